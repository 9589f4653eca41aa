/*
 * Outcome of a send attempt: SUCCESS or one of five failure reasons.
 */
package at.telratix.embsys.aat.PriscillaCore.enums;

public enum ErrorCodeSend {
    SUCCESS,
    DEVICE_NR_OUT_OF_RANGE,
    NO_SOCKET_CONNECTION_AVAILABLE,
    INCOMPATIBLE_EVENT_SENDER,
    SEND_EXCEPTION,
    TIMEOUT

}
