/*
 * Declares the common contract of every link connector: a connection-state query and a close call.
 */
package at.telratix.embsys.aat.PriscillaCore.connection;

public interface IConnector
{
	public boolean isConnected();
	public void closeConnector();
}
