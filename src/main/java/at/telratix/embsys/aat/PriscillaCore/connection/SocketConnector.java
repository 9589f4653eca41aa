package at.telratix.embsys.aat.PriscillaCore.connection;

import at.telratix.embsys.aat.PriscillaCore.enums.TeachInOptions;
import at.telratix.embsys.aat.PriscillaCore.link.event.ILinkListener;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.List;

import org.apache.log4j.Logger;

public class SocketConnector implements ISocketConnector, ISocketConnectionCallback
{
	private final static Logger log = Logger.getLogger(SocketConnector.class);
	public final static Integer DEFAULT_TIMEOUT = 5000;
	/**
	 * -1 means unlimited reconnect attempts.
	 */
	public final static Integer DEFAULT_RETRIES = -1;

	private final Integer socketConnectionRetryCountMax;
	/**
	 * volatile because the count is changed from reconnect threads as well as the caller.
	 */
	private volatile Integer socketConnectionRetryCount = 0;
	private Socket socket;
	
	private final InetSocketAddress socketConnectionRemoteAddress;
	private final Integer socketConnectionTimeout;

	private List<ILinkListener> listeners;
	private SocketConnectorDataReceiver receiver;
	private TeachInOptions options;
	/**
	 * The link's device list file, handed to every receiver; null keeps the parser's default.
	 */
	private File devicesFile;
	/**
	 * Set by closeConnector; a closed connector does not reconnect.
	 */
	private volatile boolean closed = false;

	/**
	 * Constructor to establish IP connection.
	 * Parameters are an InetSocketAddress and a List of ILinkListeners
	 * Retries will be set to -1 by default.
	 * @param remoteAddress The socket address which will be used as remote address.
	 * @param listeners The list of listeners which will be used as receivers of parsed telegrams.
	 * @throws IOException if socket cannot be created
	 */
	public SocketConnector(InetSocketAddress remoteAddress, List<ILinkListener> listeners) throws IOException
	{
		this.listeners = listeners;

		this.socketConnectionRemoteAddress = remoteAddress;
		this.socketConnectionTimeout = DEFAULT_TIMEOUT;
		this.socketConnectionRetryCountMax = DEFAULT_RETRIES;

		// A failed first connect does not throw; a reconnect starts in the background and the
		// constructor returns without a receiver.
		try
		{
			prepareSocket(remoteAddress, socketConnectionTimeout);
		}
		catch (SocketTimeoutException ex)
		{
			connectionTerminated();
			return;
		}
		catch(SocketException ex) {
			connectionTerminated();
			return;
		}

		log.info("*** Connected *** to " + socketConnectionRemoteAddress);

		startReceiver();
	}

	/**
	 * Constructor to establish IP connection.
	 * Parameters are an InetSocketAddress, a List of ILinkListeners and TeachInOptions
	 * Retries will be set to -1 by default.
	 * @param remoteAddress The socket address which will be used as remote address.
	 * @param listeners The list of listeners which will be used as receivers of parsed telegrams.
	 * @param options TeachInOptions which should be used for ESP3 -> EEP conversion.
	 * @throws IOException if socket cannot be created
	 */
	public SocketConnector(InetSocketAddress remoteAddress, List<ILinkListener> listeners, TeachInOptions options) throws IOException
	{
		this(remoteAddress, listeners, options, DEFAULT_TIMEOUT, DEFAULT_RETRIES);
	}

	/**
	 * Constructor to establish IP connection.
	 * Parameters are an InetSocketAddress, a List of ILinkListeners, TeachInOptions and a timeout.
	 * Retries will be set to -1 by default.
	 * @param remoteAddress The socket address which will be used as remote address.
	 * @param listeners The list of listeners which will be used as receivers of parsed telegrams.
	 * @param options TeachInOptions which should be used for ESP3 -> EEP conversion.
	 * @param timeout The maximum time to wait for a IP response.
	 * @throws IOException if socket cannot be created.
	 */
	public SocketConnector(InetSocketAddress remoteAddress, List<ILinkListener> listeners, TeachInOptions options, Integer timeout) throws IOException
	{
		this(remoteAddress, listeners, options, timeout, DEFAULT_RETRIES);
	}

	/**
	 * Constructor to establish IP connection.
	 * Parameters are an InetSocketAddress, a List of ILinkListeners, TeachInOptions, a timeout and a retry count.
	 * Retry counts of zero or below other than -1 are replaced by -1 (unlimited retries).
	 * @param remoteAddress The socket address which will be used as remote address.
	 * @param listeners The list of listeners which will be used as receivers of parsed telegrams.
	 * @param options TeachInOptions which should be used for ESP3 -> EEP conversion.
	 * @param timeout The maximum time to wait for a IP response.
	 * @param retries The maximum number of retries for connection creation.
	 * @throws IOException if socket cannot be created.
	 */
	public SocketConnector(InetSocketAddress remoteAddress, List<ILinkListener> listeners, TeachInOptions options, Integer timeout, Integer retries) throws IOException
	{
		this(remoteAddress, listeners, options, timeout, retries, null);
	}

	/**
	 * As the constructor above, with the device list file that the parser decodes and teaches in with.
	 * @param devicesFile The device list file; null keeps the parser's default.
	 * @throws IOException if socket cannot be created.
	 */
	public SocketConnector(InetSocketAddress remoteAddress, List<ILinkListener> listeners, TeachInOptions options, Integer timeout, Integer retries, File devicesFile) throws IOException
	{
		this.devicesFile = devicesFile;
		this.listeners = listeners;
		this.options = options;
		this.socketConnectionRemoteAddress = remoteAddress;
		// A null or negative timeout falls back to 5000 ms; 0 is kept and means no timeout on
		// connect and read.
		this.socketConnectionTimeout = (timeout != null && timeout >= 0) ? timeout : DEFAULT_TIMEOUT;
		
		// Null retries would throw here when unboxed.
		if (retries <= 0 && !retries.equals(DEFAULT_RETRIES))
		{
			this.socketConnectionRetryCountMax = DEFAULT_RETRIES;
		}
		else
		{
			this.socketConnectionRetryCountMax = retries;
		}

		log.info("*** Retries *** set to " + this.socketConnectionRetryCountMax);

		log.info("*** Timeout *** set to " + socketConnectionTimeout);

		try
		{
			prepareSocket(socketConnectionRemoteAddress, socketConnectionTimeout);
		}
		catch (SocketTimeoutException ex)
		{
			connectionTerminated();
			return;
		}
		catch(SocketException ex) {
			connectionTerminated();
			return;
		}

		log.info("*** Connected *** to " + socketConnectionRemoteAddress);

		startReceiver();
	}

	/**
	 * The arguments are ignored; the fields are used. The retry count resets only after a
	 * successful connect.
	 */
	private final Socket prepareSocket(InetSocketAddress remoteAddress, Integer timeout) throws IOException
	{
		if (socket != null)
		{
			socket.close();
		}
		socket = new Socket();
		// Read timeout equals the connect timeout, so a quiet link times out and triggers a
		// reconnect through the receiver.
		socket.setSoTimeout(socketConnectionTimeout);

		//try to connect to given host
		socket.connect(socketConnectionRemoteAddress, socketConnectionTimeout);
		socketConnectionRetryCount = 0;
		return socket;
	}

	private final void startReceiver()
	{
    // Null check prevents a second thread; stopReceiver must clear the field before a reconnect
    // can start a new receiver.
    if (receiver == null) {
      receiver = new SocketConnectorDataReceiver(socket, listeners, this, options, devicesFile);
      receiver.start();
    }
  }

  private final void stopReceiver() {
    if (receiver != null) {
      // Only sets a flag; the thread stops after its current blocking read returns.
      receiver.cancel();
      receiver = null;
    }
  }

  @Override
	public boolean isConnected()
	{
		if (socket == null)
		{
			return false;
		}
		// Socket.isConnected stays true after close, so a closed socket is checked for too.
		return socket.isConnected() && !socket.isClosed();
	}

	@Override
	public void closeConnector()
	{
    closed = true;
    stopReceiver();
    try
    {
      // Throws NullPointerException if no socket was ever created.
      socket.close();
    }
    catch (IOException ex)
    {
      log.error("Error while closing socket", ex);
    }
  }

  @Override
	public Socket getSocket()
	{
		return socket;
	}

	@Override
	public void connectionTerminated()
	{
    stopReceiver();
    // With a finite limit, attempts stop once the count reaches the maximum, e.g. retries 3 allows
    // three further attempts.
    if (!closed && (socketConnectionRetryCountMax.equals(DEFAULT_RETRIES) || socketConnectionRetryCount < socketConnectionRetryCountMax))
			{
				log.info("Trying to reconnect");
        new Thread(new Runnable() {
          @Override
          public void run()
          {
            try {
              // Each failed attempt calls connectionTerminated again from this thread, so retries
              // run back to back with no delay between them.
              socketConnectionRetryCount++;

              try {
                prepareSocket(socketConnectionRemoteAddress, socketConnectionTimeout);
              }
              catch (SocketTimeoutException ex)
              {
                connectionTerminated();
                return;
              }
              catch(SocketException ex) {
                connectionTerminated();
                return;
              }

              // closeConnector may have run while this attempt connected.
              if (closed) {
                socket.close();
                return;
              }
              log.info("*** Connected *** to " + socketConnectionRemoteAddress);

              startReceiver();
            } catch (IOException ex) {
              log.error("Error connecting to socket", ex);
            } catch (Throwable ex) {
              log.error("Error connecting to socket", ex);
            }
          }
        }).start();
			}
  }

  @Override
  public void parsingError(Throwable ex) {
    log.error("Parsing error", ex);
  }
}
