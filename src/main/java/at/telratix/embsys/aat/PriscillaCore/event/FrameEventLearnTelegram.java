/*
 * Event that reports a learn telegram from one device, with the device ID and the func and type
 * numbers.
 */
package at.telratix.embsys.aat.PriscillaCore.event;

import java.util.EventObject;

public class FrameEventLearnTelegram extends EventObject {

    private static final long serialVersionUID = 1L;
    
    private String deviceID;
    /**
     * func and type are package-private ints, so code in this package can read or write them
     * directly as well as through the getters.
     */
    int func;
    int type;


    public FrameEventLearnTelegram(Object source, String deviceID, int func, int type) {
        super(source);
        this.deviceID = deviceID;
        this.func = func;
        this.type = type;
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
     * @return the func
     */
    public int getFunc() {
        return func;
    }

    /**
     * @return the type
     */
    public int getType() {
        return type;
    }

}
