/*
 * Event carrying one illumination reading as a float for a device ID. The value is stored as
 * passed, with no range check or conversion.
 */
package at.telratix.embsys.aat.PriscillaCore.event;

import java.util.EventObject;

public class FrameEventIllumination extends EventObject {
	
	private static final long serialVersionUID = 1L;
	
	private String deviceID;
	private float illuminationValue;

	
	public FrameEventIllumination(Object source, String deviceID, float illuminationValue) {
		super(source);
		this.deviceID = deviceID;
		this.illuminationValue = illuminationValue;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getDeviceID() {
		return deviceID;
	}

	public float getIlluminationValue() {
		return illuminationValue;
	}


}
