package at.telratix.embsys.aat.PriscillaCore.enums;

/**
 * How a teach-in treats a device entry.
 */
public enum TeachInOptions {

	OVERWRITE,				///Device shall be learned
	ONE_TIME				///Neither Overwrite nor DeleteE available here state is kept
	
}
