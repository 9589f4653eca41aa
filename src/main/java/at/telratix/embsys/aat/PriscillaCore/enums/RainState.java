package at.telratix.embsys.aat.PriscillaCore.enums;

/**
 * Rain sensor state.
 */
public enum RainState {
	RAIN,
	NO_RAIN,
	INITIAL_STATE			///Should be ignored, only for initialization

}
