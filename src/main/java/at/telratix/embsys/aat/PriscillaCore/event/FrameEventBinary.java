/*
 * Value object for the states of four binary channels, A to D, of the device named by deviceID.
 * The constructor sets all values and the getters only read them, and it is Serializable rather
 * than an EventObject.
 */
package at.telratix.embsys.aat.PriscillaCore.event;

import at.telratix.embsys.aat.PriscillaCore.enums.BinaryState;

import java.io.Serializable;
import java.rmi.MarshalledObject;

public class FrameEventBinary implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * UNKNOWN is only a field default; the constructor always overwrites it with the value passed
	 * in, which may be null.
	 */
	private BinaryState deviceA = BinaryState.UNKNOWN;
	private BinaryState deviceB = BinaryState.UNKNOWN;
	private BinaryState deviceC = BinaryState.UNKNOWN;
	private BinaryState deviceD = BinaryState.UNKNOWN;

	private String deviceID;

	public FrameEventBinary(Object source, String deviceID, BinaryState deviceA, BinaryState deviceB, BinaryState deviceC, BinaryState deviceD) {
		this.deviceID = deviceID;
		this.deviceA = deviceA;
		this.deviceB = deviceB;
		this.deviceC = deviceC;
		this.deviceD = deviceD;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public BinaryState getDeviceA() {
		return deviceA;
	}

	public BinaryState getDeviceB() {
		return deviceB;
	}

	public BinaryState getDeviceC() {
		return deviceC;
	}

	public BinaryState getDeviceD() {
		return deviceD;
	}

	public String getDeviceID() {
		return deviceID;
	}

	public MarshalledObject getRegistrationObject(){

		return null;
	}

}
