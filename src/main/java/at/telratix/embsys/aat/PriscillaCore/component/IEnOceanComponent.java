package at.telratix.embsys.aat.PriscillaCore.component;

import at.telratix.embsys.aat.PriscillaCore.enums.EnoceanComponentType;

/**
 * A decoded telegram, as the parser hands it back; its constructor has already told the listeners.
 */
public interface IEnOceanComponent
{
	/**
	 * Which profile or kind of message the telegram was decoded as.
	 */
	public EnoceanComponentType getType();
}
