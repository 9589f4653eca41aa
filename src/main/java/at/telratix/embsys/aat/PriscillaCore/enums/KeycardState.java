/*
 * Two keycard states, IN and OUT; unlike several enums here, it has no INITIAL_STATE value.
 */
package at.telratix.embsys.aat.PriscillaCore.enums;

public enum KeycardState {
	
	IN,
	OUT

}
