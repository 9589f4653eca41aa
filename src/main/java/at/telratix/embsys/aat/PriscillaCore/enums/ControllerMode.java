package at.telratix.embsys.aat.PriscillaCore.enums;

/**
 * Heating or cooling mode of a room controller.
 */
public enum ControllerMode {
	
	INITIAL_STATE,					///Should be ignored, only for initialization
	HEATING,
	COOLING,
	OFF

}
