package at.telratix.embsys.aat.PriscillaCore.connection;

import at.telratix.embsys.aat.PriscillaCore.data.EnoceanRawData;
import at.telratix.embsys.aat.PriscillaCore.enums.TeachInOptions;
import at.telratix.embsys.aat.PriscillaCore.link.event.ILinkListener;
import at.telratix.embsys.aat.PriscillaCore.parsing.EnoceanComponentParser;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.net.Socket;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.log4j.Logger;
import org.xml.sax.SAXException;

public final class SocketConnectorDataReceiver extends Thread
{
	private final static Logger log = Logger.getLogger(SocketConnectorDataReceiver.class);
	private Socket socket;
	private List<ILinkListener> listeners;
	private final TeachInOptions options;
	private final ISocketConnectionCallback callback;
	private File devicesFile;
	private volatile boolean cancelThread = false;

	/**
	 * Constructor to create receiver thread.
	 * Parameters are a Socket, a List of ILinkListeners and a callback
	 * @param socket The socket which contains the InputStreamReader for the receiver thread.
	 * @param listeners The list of listeners which will be used as receivers of parsed telegrams.
	 * @param callback The callback which will be used to notify in case of error.
	 */
	protected SocketConnectorDataReceiver(Socket socket, List<ILinkListener> listeners, ISocketConnectionCallback callback)
	{
		// Named thread; daemon so it does not keep the JVM alive.
		super("EnoceanNet/IP receiver");

		this.socket = socket;
		this.listeners = listeners;
		this.options = null;
		this.callback = callback;

		setDaemon(true);

		log.debug("IP receiver thread started");
	}

	/**
	 * Constructor to create receiver thread.
	 * Parameters are a Socket, a List of ILinkListeners, a callback and TeachInOptions
	 * @param socket The socket which contains the InputStreamReader for the receiver thread.
	 * @param listeners The list of listeners which will be used as receivers of parsed telegrams.
	 * @param callback The callback which will be used to notify in case of error.
	 * @param options The e.g. TeachInOptions which should be used for parsing
	 * @param devicesFile The device list file of the link; null keeps the parser's default.
	 */
	protected SocketConnectorDataReceiver(Socket socket, List<ILinkListener> listeners, ISocketConnectionCallback callback, TeachInOptions options, File devicesFile)
	{
		super("EnoceanNet/IP receiver");

		this.devicesFile = devicesFile;
		this.socket = socket;
		this.listeners = listeners;
		this.options = options;
		this.callback = callback;

		setDaemon(true);

		log.debug("IP receiver thread started");
	}

  @Override
	public void run()
	{
		// Reader for current input stream.
		InputStreamReader inputStreamReader = null;
		// Character buffer containing string.
		char[] charBuf;
		// EnoceanComponentParser instance.
		EnoceanComponentParser parser = new EnoceanComponentParser(devicesFile, listeners, options);

		try
		{
			inputStreamReader = new InputStreamReader(socket.getInputStream());
			charBuf = new char[28];

			/*
			 * Loop as long as
			 * -> the receiver has not been cancelled
			 * -> no error occurs.
			 */
			while (!cancelThread)
			{
				// A null result means no telegram was framed in this pass; the loop just reads
				// again.
				charBuf = checkInputStream(inputStreamReader);

				if (charBuf != null)
				{
					log.debug("IP character telegram received");
					EnoceanRawData data = new EnoceanRawData();
					data.setEnoceanData(charBuf);
					parser.parseEnoceanData(data);
				}
			}
		}
		catch (InterruptedIOException ex)
		{
			// InterruptedIOException covers a socket read timeout and is handled like a lost
			// connection.
			log.error("IP thread exception", ex);
			if(callback != null) {
				callback.connectionTerminated();
			}
		}
		catch (IOException ex)
		{
			log.error("IP thread exception", ex);
			// A receiver cancelled by closeConnector sees its socket closed: no reconnect then.
			if(callback != null && !cancelThread) {
				callback.connectionTerminated();
			}
		} catch (ParserConfigurationException ex) {
			log.error("IP thread exception", ex);
			if(callback != null) {
				callback.parsingError(ex);
			}
		} catch (SAXException ex) {
			log.error("IP thread exception", ex);
			if(callback != null) {
				callback.parsingError(ex);
			}
		}
	}

	/**
	 * Get the input from the given input stream reader.
	 * Make sure to get an ENOCEAN/IP syncronization number to proceed.
	 * Once an ENOCEAN/IP syncron.number and loop condition are fullfilled, return char buffer.
	 *
	 * @param inputStreamReader Current stream reader to read from.
	 *
	 * @return Receiving sub array of char buffer which contains content like:
	 * 				 "A55A ;0200 0900 6B08 80E2 0F81 8A58 3910 3701 006E A600 0100 004B"
	 *
	 * @throws IOException If reading from the stream fails.
	 */
	protected char[] checkInputStream(InputStreamReader inputStreamReader) throws IOException {
		try {
			int data;
			boolean enoceanPackageReceived = false;
			int bufferCounter = 0;
			int syncMsgReceived;

			// Up to 99 characters are searched for the sync marker; filling the buffer discards
			// everything read.
			char[] charBuf = new char[100];
			char[] charReturn = new char[28];

			String stringBuf = "";

			while (!enoceanPackageReceived) {
				data = inputStreamReader.read();
				// End of stream: the gateway closed the connection.
				if (data == -1) {
					throw new EOFException("connection closed by the gateway");
				}
				charBuf[bufferCounter++] = (char) data;

				// if something went wrong
				if (bufferCounter == charBuf.length) {
					return null;
				}

				// The whole 100-char buffer, unread slots included, is converted each time, so the
				// search covers only characters read so far plus empty slots.
				stringBuf = String.valueOf(charBuf);
				syncMsgReceived = stringBuf.indexOf("A55A");

				// Completes once 28 characters from the start of "A55A" have arrived; since each
				// step adds one char, exactly 28 are copied.
				if (syncMsgReceived != -1 && bufferCounter >= (syncMsgReceived + charReturn.length)) {
					int j = 0;
					for (int i = syncMsgReceived; i < bufferCounter; i++) {
						charReturn[j++] = charBuf[i];
					}

					enoceanPackageReceived = true;
				}
			}

			return charReturn;
		} catch (ArrayIndexOutOfBoundsException ex) {
			log.error("IP thread exception", ex);
			return null;
		}
	}

	public void cancel() {
		cancelThread = true;
	}
}
