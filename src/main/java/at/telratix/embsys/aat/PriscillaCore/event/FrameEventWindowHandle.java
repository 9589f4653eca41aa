/*
 * An event holding one device's ID and its window handle state, with the firing component as the
 * EventObject source. Both fields are set once in the constructor and are only read afterwards.
 */
package at.telratix.embsys.aat.PriscillaCore.event;

import at.telratix.embsys.aat.PriscillaCore.enums.WindowHandleState;

import java.util.EventObject;

/**
 * Window handle position of one device.
 */
public class FrameEventWindowHandle extends EventObject {

	private static final long serialVersionUID = 1L;

	private String deviceID;
	private WindowHandleState windowHandleState;

	public FrameEventWindowHandle(Object source, String deviceID, WindowHandleState windowHandleState) {
		super(source);
		this.deviceID = deviceID;
		this.windowHandleState = windowHandleState;
	}

	public String getDeviceID() {
		return deviceID;
	}

	public WindowHandleState getWindowHandleState() {
		return windowHandleState;
	}

}
