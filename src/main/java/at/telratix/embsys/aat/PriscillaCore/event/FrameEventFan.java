/*
 * Event that reports a fan reading for one device, its FanState and FanType, set in the
 * constructor and read through getters.
 */
package at.telratix.embsys.aat.PriscillaCore.event;

import at.telratix.embsys.aat.PriscillaCore.enums.FanState;
import at.telratix.embsys.aat.PriscillaCore.enums.FanType;

import java.util.EventObject;

public class FrameEventFan extends EventObject {

    private static final long serialVersionUID = 1L;

    private String deviceID;

    /**
     * fanState and fanType are package-private, so classes in this package can read or change them
     * directly without the getters.
     */
    FanState fanState;
    /**
     * Control range of the fan, TYPE3 or TYPE5; INITIAL_STATE is the placeholder value.
     */
    FanType fanType;

    public FrameEventFan(Object source, String deviceID,FanState fanState,FanType fanType) {
        super(source);
        this.deviceID = deviceID;
        this.fanState = fanState;
        this.fanType = fanType;
    }

    /**
     * @return the serialversionuid
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    /**
     * @return the deviceID
     */
    public String getDeviceID() {
        return deviceID;
    }

    /**
     * @return the fanState
     */
    public FanState getFanState() {
        return fanState;
    }

    /**
     * @return the fanType
     */
    public FanType getFanType() {
        return fanType;
    }

}
