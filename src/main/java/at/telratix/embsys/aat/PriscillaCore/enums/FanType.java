package at.telratix.embsys.aat.PriscillaCore.enums;

/**
 * Fan control range; selects the three-stage or five-stage profile when sending.
 */
public enum FanType {

	TYPE3,                ///control range 3
	TYPE5,                ///control range 5
	INITIAL_STATE                ///Should be ignored, only for initialization
}
