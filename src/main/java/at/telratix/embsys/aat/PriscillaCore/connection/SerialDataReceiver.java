/*
 * Runs as a daemon thread that reads a serial input stream byte by byte, frames ESP3 packets and
 * passes complete ones to an EnoceanComponentParser, which reports to the listeners. The framing
 * state lives in run: syncMsgReceived opens a packet, offsetCounter tracks the byte position, and
 * the reused telegramESP3 collects bytes, lengths and type. The last byte of a packet triggers the
 * CRC check and dispatch by packet type. bytesToHex is a standalone helper that run does not use.
 */
package at.telratix.embsys.aat.PriscillaCore.connection;

import at.telratix.embsys.aat.PriscillaCore.enums.TeachInOptions;
import at.telratix.embsys.aat.PriscillaCore.link.event.ILinkListener;
import at.telratix.embsys.aat.PriscillaCore.parsing.EnoceanComponentParser;
import at.telratix.embsys.aat.PriscillaCore.telegram.TelegramESP3;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.log4j.Logger;
import org.xml.sax.SAXException;

public class SerialDataReceiver extends Thread
{
	public final static String ESP3_SYNC_BYTE = "1010101";
    private final static Logger log = Logger.getLogger(SerialDataReceiver.class);
    private InputStream in = null;
    private TeachInOptions options;
    private List<ILinkListener> listeners;
    private File devicesFile;
    /**
     * One telegram is reused for every packet and is reset when a new packet starts at offset 0.
     */
    private TelegramESP3 telegramESP3 = new TelegramESP3();

    public SerialDataReceiver(InputStream in, TeachInOptions options, List<ILinkListener> listeners)
    {
    	this(in, options, listeners, null);
    }

    /**
     * devicesFile is the link's device list file; null keeps the parser's default.
     */
    public SerialDataReceiver(InputStream in, TeachInOptions options, List<ILinkListener> listeners, File devicesFile)
    {
    	this.devicesFile = devicesFile;
    	this.in = in;
    	this.options = options;
    	this.listeners = listeners;

    	// Daemon, so a read blocked on the port does not keep the JVM alive.
    	setDaemon(true);
    }

    public SerialDataReceiver(InputStream in, TeachInOptions options)
    {
    	System.err.println("x");
    	this.in = in;
    	this.options = options;
    	setDaemon(true);
    }

    /**
     * Leaves listeners and devicesFile null and uses ONE_TIME.
     */
    public SerialDataReceiver(InputStream in)
    {
    	System.err.println("x");
    	this.in = in;
    	this.options = TeachInOptions.ONE_TIME;
    	setDaemon(true);
    }

    @Override
	public void run()
    {
    	int data;
    	int offsetCounter = 0;
    	boolean syncMsgReceived = false;

    	// The parser is built once per run, with the fields as the constructor set them.
    	EnoceanComponentParser parser = new EnoceanComponentParser(devicesFile, listeners, options);

    	// closeConnector interrupts the receiver, whose port then fails every read.
    	while (!isInterrupted())
    	{
	    	try
	    	{
	    		data = in.read();

	    		// toBinaryString drops leading zeros, so this matches exactly one byte value. A
	    		// sync-valued byte inside a packet does not restart framing, because offsetCounter
	    		// is only reset at the packet end.
	    		if (Integer.toBinaryString(data).equals(ESP3_SYNC_BYTE))
	    		{
	    			syncMsgReceived = true;
	    		}

	    		if (syncMsgReceived)
	    		{

	    			if (offsetCounter == 0)
	    			{
	    				telegramESP3.reset();
	    				telegramESP3.setRawMessage(data, offsetCounter);
	    				offsetCounter++;
	    				// Skips the increment at the end of the loop. Without it, offset 1 would
	    				// be counted twice and every later field would be shifted.
	    				continue;
	    			}
	    			else
	    			{
	    				telegramESP3.setRawMessage(data, offsetCounter);
	    			}

	    			if (offsetCounter == 2)
	    			{
	    				telegramESP3.setDataLength(data);
	    			}

	    			if (offsetCounter == 3)
	    			{
	    				telegramESP3.setOptionalDataLenght(data);
	    			}

	    			if (offsetCounter == 4)
	    			{
	    				telegramESP3.setPacketType(data);
	    			}

	    			if (offsetCounter >= 6 && offsetCounter < telegramESP3.getDataLength() + 6)
	    			{			
	    			}

	    			if (offsetCounter >= telegramESP3.getDataLength() + 6 && offsetCounter < telegramESP3.getDataLength() + telegramESP3.getOptionalDataLenght() + 6)
	    			{

	    			}

	    			// The last byte sits at dataLength + optionalLength + 6. For example, with 10
	    			// data and 7 optional bytes, data is at 6..15, optional at 16..22, and the
	    			// packet ends at 23, 24 bytes in all.
	    			if (offsetCounter == telegramESP3.getDataLength() + telegramESP3.getOptionalDataLenght() + 6)
	    			{
	    				// Resetting counter
	    				syncMsgReceived = false;
	    				// Framing is reset before the CRC check, so a dropped packet still leaves
	    				// the receiver waiting for the next sync byte.
	    				offsetCounter = 0;

	    				// CRC error check
	    				if (telegramESP3.checkCRC() != 0)
	    				{
	    					System.err.println("CRC error, remaining sum: " + telegramESP3.checkCRC());
	    					// The packet is dropped and the next sync starts a fresh one.
	    					continue;
	    				}

						try
						{									
							log.debug("serial packet received");

							switch (telegramESP3.getPacketType())
							{
								case RADIO:
									log.debug("serial packet type <radio>, starting parsing");
									parser.parseEnoceanData(telegramESP3);
									break;

								case RESPONSE:
									log.debug("serial packet type <response>");
									// Only responses whose first data byte is 0 and whose data
									// length is 5 reach the parser. Other responses with code 0
									// are ignored without a log entry.
									if (telegramESP3.getDataIntOffset(0) == 0)
									{
										// check for 4 data bytes
										if (telegramESP3.getDataLength() == 5)
										{
											log.debug("received response, try to extract sending base ID");
											parser.parseEnoceanData(telegramESP3);
										}
									}
									else
									{
										log.info("serial response not OK! " + telegramESP3.getDataIntOffset(0));
									}
									break;

								default:
									// no feature has been implemented yet
									log.info("Unimplemented ESP packet type");
									break;
							}
						}
						catch (ParserConfigurationException e)
						{
							// A parser failure loses only this packet; the loop continues with the
							// next byte.
							log.error("exception: " + e.getMessage());
						}
						catch (SAXException e)
						{
							log.error("exception: " + e.getMessage());
						}	
	    			}

	    			if (offsetCounter > telegramESP3.getDataLength() + telegramESP3.getOptionalDataLenght() + 6 && offsetCounter > 5)
	    			{
	    				log.info("serial packet error!");
	    			}

	    			// valid data
	    			if (offsetCounter > 0)
	    			{
	    				offsetCounter++;
	    			}
	    		}
	    	}
	    	catch (IOException e)
	    	{
				// A read error means the port is closed or gone, and every further read fails too.
				log.error("exception: " + e.getMessage());
				// Returning ends the thread; nothing restarts it.
				return;
			}
    	}
    }

    /**
     * Helper method to transform a byte array into an hex string
     */
    public static String bytesToHex(byte[] bytes)
    {
    	final char[] hexArray = {'0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F'};
    	char[] hexChars = new char[bytes.length * 2];
    	int v;
    	for ( int j = 0; j < bytes.length; j++ )
    	{
    		// Masking maps negative bytes into 0..255. For example, byte -1 becomes 255, giving
    		// "FF" rather than a negative array index.
    		v = bytes[j] & 0xFF;
    		// The high nibble comes first: {0x0A, 0x1F} gives "0A1F", and an empty array gives "".
    		hexChars[j * 2] = hexArray[v >>> 4];
    		hexChars[j * 2 + 1] = hexArray[v & 0x0F];
    	}
    	return new String(hexChars);
    }
}
