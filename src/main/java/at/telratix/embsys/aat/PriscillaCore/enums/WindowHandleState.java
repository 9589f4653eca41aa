package at.telratix.embsys.aat.PriscillaCore.enums;

/**
 * Window handle position and direction of movement.
 */
public enum WindowHandleState {
	
	UNKNOWN,					///Unknown state
	UP,							/// fully open
	DOWN,						///fully closed
	UP_2_MIDDLE,				///From fully opened to tilted position  
	DOWN_2_MIDDLE				///From fully closed to tilted position
	
}
