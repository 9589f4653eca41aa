/*
 * Receivers use this callback to report a dropped connection or a parse failure.
 */
package at.telratix.embsys.aat.PriscillaCore.connection;

public interface ISocketConnectionCallback
{
	void connectionTerminated();
	void parsingError(Throwable ex);
}
