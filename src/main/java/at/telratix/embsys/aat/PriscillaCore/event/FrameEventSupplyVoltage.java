/*
 * Event carrying one supply-voltage reading as a float for a device ID. The constructor fixes the
 * values, and getSerialversionuid only exposes the constant 1L, as in the other event classes.
 */
package at.telratix.embsys.aat.PriscillaCore.event;

import java.util.EventObject;

public class FrameEventSupplyVoltage extends EventObject {

    private static final long serialVersionUID = 1L;
    
    private String deviceID;
    /**
     * Stored exactly as passed, with no range check or unit conversion.
     */
    private float supplyVoltageValue;
    
    public FrameEventSupplyVoltage(Object source, String deviceID, float supplyVoltageValue) {
        super(source);
        this.deviceID = deviceID;
        this.supplyVoltageValue = supplyVoltageValue;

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
     * @return the supplyVoltageValue
     */
    public float getSupplyVoltageValue() {
        return supplyVoltageValue;
    }

}
