/*
 * Event carrying one humidity reading as a float for the device named by deviceID. Both values are
 * fixed at construction, and EventObject requires a non-null source.
 */
package at.telratix.embsys.aat.PriscillaCore.event;

import java.util.EventObject;

public class FrameEventHumidity extends EventObject {
	
	private static final long serialVersionUID = 1L;
	
	private String deviceID;
	private float humidityValue;
	
	
	public FrameEventHumidity(Object source, String deviceID, float humidityValue) {
		super(source);
		this.deviceID = deviceID;
		this.humidityValue = humidityValue;

	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getDeviceID() {
		return deviceID;
	}

	public float getHumidityValue() {
		return humidityValue;
	}

}
