/*
 * Generic two-way result, SUCCESS or ERROR, carrying no detail about the cause.
 */
package at.telratix.embsys.aat.PriscillaCore.enums;

public enum returnStatement {

	SUCCESS,
	ERROR
}
