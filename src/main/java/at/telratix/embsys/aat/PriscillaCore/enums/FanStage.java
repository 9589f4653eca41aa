package at.telratix.embsys.aat.PriscillaCore.enums;

/**
 * Fan speed with manual or automatic flag, four speeds each.
 */
public enum FanStage {

	SPEED0_MANUAL,				///off
	SPEED1_MANUAL,				///half speed
	SPEED2_MANUAL,				///full speed
	SPEED3_MANUAL,				///boost mode
	SPEED0_AUTO,				///automatic off
	SPEED1_AUTO,				///automatic half speed 
	SPEED2_AUTO,				///automatic full speed
	SPEED3_AUTO,				///automatic boost
	NOT_AVAILABLE,				///No automatic mode possible
	INITIAL_STATE				///Should be ignored, only for initialization
}
