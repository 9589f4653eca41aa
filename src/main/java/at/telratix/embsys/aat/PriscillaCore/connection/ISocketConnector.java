/*
 * Extends the connector contract with access to the underlying TCP socket.
 */
package at.telratix.embsys.aat.PriscillaCore.connection;

import java.net.Socket;

public interface ISocketConnector extends IConnector
{
	public Socket getSocket();
}
