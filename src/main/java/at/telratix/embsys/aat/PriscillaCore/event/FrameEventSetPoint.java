/*
 * Event carrying one temperature set point as a float for the device named by deviceID; the
 * constructor fixes both values and the getters only read them.
 */
package at.telratix.embsys.aat.PriscillaCore.event;

import java.util.EventObject;

public class FrameEventSetPoint extends EventObject {

	private static final long serialVersionUID = 1L;

	private String deviceID;
	private float setPointValue;

	public FrameEventSetPoint(Object source, String deviceID, float setPointValue) {
		super(source);
		this.deviceID = deviceID;
		this.setPointValue = setPointValue;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getDeviceID() {
		return deviceID;
	}

	public float getSetPointValue() {
		return setPointValue;
	}

}
