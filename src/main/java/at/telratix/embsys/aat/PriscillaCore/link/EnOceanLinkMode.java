package at.telratix.embsys.aat.PriscillaCore.link;

/**
 * How a link reaches its gateway: an EnOcean/IP gateway over TCP, or a USB gateway on a serial port.
 */
public enum EnOceanLinkMode {

	/**
	 * A link built on an InetSocketAddress reports SOCKET, as the tests check.
	 */
	SOCKET,
	SERIAL
}
