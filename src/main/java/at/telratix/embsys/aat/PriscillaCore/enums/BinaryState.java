package at.telratix.embsys.aat.PriscillaCore.enums;

/**
 * Contact state for one channel of a binary telegram; UNKNOWN is the default before a value is
 * decoded.
 */
public enum BinaryState {
	
	UNKNOWN,					///Unknown state
	TRUE,						///High, button is pressed
	FALSE						///Low, button not pressed
	
}
