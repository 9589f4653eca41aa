/*
 * Event that reports a failure for one device: an ErrorCode giving its category and a free-text
 * message, attached to the EventObject source. The constructor sets deviceID, errorCode and
 * errorMsg once, and the getters only read them.
 */
package at.telratix.embsys.aat.PriscillaCore.event;

import at.telratix.embsys.aat.PriscillaCore.enums.ErrorCode;

import java.util.EventObject;

public class FrameEventError extends EventObject {

    private static final long serialVersionUID = 1L;
    private String deviceID;
    private String errorMsg;
    private String rawString;
    /**
     * Category of the failure, such as DEVICE_NOT_KNOWN or EMPTY_EVENT_LIST; errorMsg holds the
     * readable detail.
     */
    private ErrorCode errorCode;

    public FrameEventError(Object source, String deviceID, ErrorCode errorCode, String errorMsg) {
        super(source);
        this.deviceID = deviceID;
        this.errorMsg = errorMsg;
        this.errorCode = errorCode;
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
     * @return the errorMsg
     */
    public String getErrorMsg() {
        return errorMsg;
    }
    
    /**
     * @return the rawString
     */
    public String getRawString() {
        return rawString;
    }
    
    /**
     * @return the errorCode
     */
    public ErrorCode getErrorCode() {
        return errorCode;
    }
}
