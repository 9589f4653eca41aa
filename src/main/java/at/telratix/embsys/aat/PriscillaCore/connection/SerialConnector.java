/*
 * Wraps an already opened serial port and turns its input and output streams into a
 * SerialDataReceiver and a SerialDataSender. Each constructor runs the same fixed order:
 * setSerialPort first, which fills the streams and resets options, then any fields the receiver
 * needs, then startReceiver and startSender. The receiver takes options, listeners and devicesFile
 * as they stand when it is built. closeConnector interrupts the receiver and closes the port.
 * isConnected only tests whether the port reference is still set.
 */
package at.telratix.embsys.aat.PriscillaCore.connection;

import at.telratix.embsys.aat.PriscillaCore.enums.TeachInOptions;
import at.telratix.embsys.aat.PriscillaCore.link.event.ILinkListener;

import gnu.io.SerialPort;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import org.apache.log4j.Logger;

public class SerialConnector implements ISerialConnector
{
    private SerialDataReceiver receiver;
    private SerialDataSender sender;

    /**
     * Set by setSerialPort and cleared by closeConnector; isConnected reads nothing else.
     */
    private SerialPort serialPort = null;
    private InputStream in = null;
    private OutputStream out = null;

    /**
     * setSerialPort resets this to ONE_TIME, so constructors that take options must assign them
     * after that call.
     */
    private TeachInOptions options;
    private List<ILinkListener> listeners;
    private File devicesFile;

    private final static Logger log = Logger.getLogger(SerialConnector.class);

    // Constructors.
    // The port's streams are used for receiving and sending; optional
    // TeachInOptions and ILinkListeners are handed to the receiver.
    public SerialConnector(SerialPort serialPort) throws IOException
    {
	setSerialPort(serialPort);
	startReceiver();
	startSender();

	log.debug("Serial thread started");
    }

    public SerialConnector(SerialPort serialPort, List<ILinkListener> listeners) throws IOException
    {
	this(serialPort, listeners, null);
    }

    /**
     * devicesFile is the link's device list file; null keeps the parser's default.
     */
    public SerialConnector(SerialPort serialPort, List<ILinkListener> listeners, File devicesFile) throws IOException
    {
	// setSerialPort must come first: it supplies the streams the receiver and sender are built on.
	// This constructor never sets options, so they stay ONE_TIME.
	setSerialPort(serialPort);
	this.listeners = listeners;
	// Must be set before startReceiver, because the receiver gets devicesFile only at
	// construction.
	this.devicesFile = devicesFile;
	startReceiver();
	startSender();

	log.debug("Serial thread started");
    }

    public SerialConnector(SerialPort serialPort, TeachInOptions options) throws IOException
    {
	setSerialPort(serialPort);
	// Assigned after setSerialPort, which would otherwise overwrite it with ONE_TIME.
	this.options = options;
	startReceiver();
	startSender();

	log.debug("Serial thread started");
    }

    public SerialConnector(SerialPort serialPort, TeachInOptions options, List<ILinkListener> listeners) throws IOException
    {
	setSerialPort(serialPort);
	this.options = options;
	this.listeners = listeners;
	startReceiver();
	startSender();

	log.debug("Serial thread started");
    }

    private final void setSerialPort(SerialPort serialPort) throws IOException
    {
	this.serialPort = serialPort;
	in = serialPort.getInputStream();
	out = serialPort.getOutputStream();
	// Constructors without an options argument keep this default.
	this.options = TeachInOptions.ONE_TIME;
    }

    private final void startReceiver()
    {
	// The null check keeps one receiver per connector. Reassigning these fields later does not
	// change the receiver that was already built.
	if (receiver == null)
	{
	    receiver = new SerialDataReceiver(in, options, listeners, devicesFile);
	    receiver.start();
	}
    }

    private final void startSender()
    {
	if (sender == null)
	{
	    sender = new SerialDataSender(out);
	    sender.start();
	}
    }

    @Override
    public boolean isConnected()
    {
	// The port is open from the constructor until closeConnector.
	return serialPort != null;
    }

    @Override
    public void closeConnector()
    {
	// Stops the receiver and closes the port; the sender has no thread of its own to stop.
	if (serialPort != null)
	{
	    // receiver is never null here, since every constructor starts it.
	    receiver.interrupt();
	    serialPort.close();
	    // Nulling the port makes isConnected false and turns a second close into a no-op.
	    serialPort = null;
	}
    }

	@Override
	public SerialDataSender getSender()
	{
		return sender;
	}
}
