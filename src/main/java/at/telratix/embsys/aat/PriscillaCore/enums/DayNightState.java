package at.telratix.embsys.aat.PriscillaCore.enums;

/**
 * Day or night state reported by a device.
 */
public enum DayNightState {
		
	DAY,
	NIGHT,
	INITIAL_STATE				///Should be ignored, only for initialization

}
