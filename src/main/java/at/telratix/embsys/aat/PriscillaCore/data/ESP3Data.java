/*
 * Empty class that declares no fields or methods, so its instances carry no state.
 */
package at.telratix.embsys.aat.PriscillaCore.data;

public class ESP3Data
{

}
