/*
 * Extends the connector contract with access to the serial data sender.
 */
package at.telratix.embsys.aat.PriscillaCore.connection;

public interface ISerialConnector extends IConnector
{
	public SerialDataSender getSender();
}
