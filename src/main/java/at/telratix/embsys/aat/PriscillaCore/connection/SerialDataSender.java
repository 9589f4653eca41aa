package at.telratix.embsys.aat.PriscillaCore.connection;

import at.telratix.embsys.aat.PriscillaCore.telegram.TelegramESP3;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.log4j.Logger;

/**
 * Writes ESP3 packets to the serial port. Each send writes on the caller's thread and holds the port
 * until its packet is out, so packets go out whole and in order.
 */
public class SerialDataSender extends Thread
{
	private final static Logger log = Logger.getLogger(SerialDataSender.class);
	private OutputStream out = null;

	public SerialDataSender(OutputStream out)
	{
		super("EnOcean serial sender");
		this.out = out;
		setDaemon(true);
	}

	public boolean send(TelegramESP3 telegramESP3) throws IOException
	{
		return send(telegramESP3.getRawMessage());
	}

	/**
	 * hex is a whole packet as hex text, two digits a byte, as "5500010005700838".
	 */
	public boolean send(String hex) throws IOException
	{
		// An odd length drops the last digit. A character that is not a hex digit throws
		// NumberFormatException before anything is written.
		byte[] packet = new byte[hex.length() / 2];
		for (int i = 0; i < packet.length; i++)
		{
			// The cast keeps the low 8 bits, so "8A" becomes the byte 0x8A.
			packet[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return send(packet);
	}

	/**
	 * The lock is this sender. Packets stay whole only while every write to out goes through it.
	 */
	private synchronized boolean send(byte[] packet) throws IOException
	{
		out.write(packet);
		out.flush();
		log.debug("serial packet sent: " + SerialDataReceiver.bytesToHex(packet));
		// A failed write comes out as the IOException, so true is all this ever returns.
		return true;
	}
}
