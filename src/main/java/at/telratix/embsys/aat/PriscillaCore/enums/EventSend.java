/*
 * Selects which telegram FrameEventSend builds; INVALID marks an event passed to the wrong
 * constructor.
 */
package at.telratix.embsys.aat.PriscillaCore.enums;

public enum EventSend {

	BINARY_EVENT,
	TEMPERATURE_EVENT,
	ILLUMINATION_EVENT,
	HUMIDITY_EVENT,
	FAN_EVENT,
	SETPOINT_EVENT,
	INVALID
}
