package at.telratix.embsys.aat.PriscillaCore;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Test helper: an EnOcean/IP gateway on 127.0.0.1 that keeps the frames the link sends and answers
 * the base ID request with the ORG 98 frame of its base ID.
 */
public class TestGateway extends Thread {

	final ServerSocket server;
	final String baseID;
	final LinkedBlockingQueue<String> received = new LinkedBlockingQueue<String>();
	/**
	 * Set by the gateway thread and read by the test thread in send and drop.
	 */
	volatile Socket client;

	TestGateway(String baseID) throws IOException {
		this.baseID = baseID;
		// Port 0 picks a free port, and the server is bound to loopback only.
		server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		setDaemon(true);
		start();
	}

	int getPort() {
		return server.getLocalPort();
	}

	public void run() {
		try {
			while (true) {
				client = server.accept();
				InputStream in = client.getInputStream();
				// A frame is 28 ASCII characters: A55A, 22 hex digits of body and 2 of checksum.
				byte[] frame = new byte[28];
				try {
					while (true) {
						for (int i = 0; i < frame.length; i++) {
							int c = in.read();
							if (c < 0) {
								throw new IOException("closed");
							}
							frame[i] = (byte) c;
						}
						String text = new String(frame, "US-ASCII").toUpperCase();
						if (text.startsWith("A55AAB58")) {
							send("8B98" + baseID + "0000000000");
						}
						received.add(text);
					}
				} catch (IOException e) {
					// the link or the test closed this connection; wait for the next
				}
			}
		} catch (IOException e) {
			// server closed
		}
	}

	/**
	 * Sends the frame of body (11 bytes in hex) with header and checksum.
	 */
	synchronized void send(String body) throws IOException {
		// Waits up to 100 × 50 ms = 5 s for the link to connect, including after drop.
		for (int i = 0; i < 100 && client == null; i++) {
			sleepQuietly(50);
		}
		OutputStream out = client.getOutputStream();
		out.write(ParserTest.frame(body).getBytes("US-ASCII"));
		out.flush();
	}

	/**
	 * The next frame the link sent that starts with prefix, skipping the others; null after 5 s.
	 */
	String next(String prefix) throws InterruptedException {
		return RecordingListener.next(received, frame -> frame.startsWith(prefix));
	}

	static void sleepQuietly(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Drops the link's connection, as a gateway that restarts.
	 */
	void drop() throws IOException {
		Socket dropped = client;
		// Cleared before closing, so a send in the meantime waits for the next connection instead
		// of writing to this socket.
		client = null;
		dropped.close();
	}

	void close() throws IOException {
		server.close();
		if (client != null) {
			client.close();
		}
	}
}
