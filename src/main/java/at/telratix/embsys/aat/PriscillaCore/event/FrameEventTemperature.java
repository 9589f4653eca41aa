/*
 * Event carrying one temperature reading as a float for the device named by deviceID, fixed at
 * construction; EventObject rejects a null source with IllegalArgumentException.
 */
package at.telratix.embsys.aat.PriscillaCore.event;

import java.util.EventObject;

public class FrameEventTemperature extends EventObject {
	
	private static final long serialVersionUID = 1L;
	
	private String deviceID;
	private float temperatureValue;

	public FrameEventTemperature(Object source, String deviceID, float temperatureValue) {
		super(source);
		this.deviceID = deviceID;
		this.temperatureValue = temperatureValue;

	}


	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getDeviceID() {
		return deviceID;
	}

	public float getTemperatureValue() {
		return temperatureValue;
	}

}
