package at.telratix.embsys.aat.PriscillaCore.enums;

/**
 * Fan speed as carried in fan events; which values apply depends on FanType.
 */
public enum FanState {
	
	AUTO,
	SPEED0,
	SPEED1,
	SPEED2,
	SPEED3,
	SPEED4,
	SPEED5,
	OFF,
	INITIAL_STATE				///Should be ignored, only for initialization
}
