package at.telratix.embsys.aat.PriscillaCore;

import static org.junit.Assert.assertTrue;

import at.telratix.embsys.aat.PriscillaCore.connection.SerialDataReceiver;
import at.telratix.embsys.aat.PriscillaCore.enums.TeachInOptions;
import at.telratix.embsys.aat.PriscillaCore.link.event.ILinkListener;

import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * ESP3 packets through SerialDataReceiver as SerialConnector starts it, a stream pair standing in for
 * the port.
 */
public class SerialTest {

	static byte[] bytes(String hex) {
		byte[] b = new byte[hex.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return b;
	}

	@Test
	public void aPacketWithABadCrcIsRefused() throws Exception {
		RecordingListener listener = new RecordingListener();
		List<ILinkListener> listeners = new ArrayList<ILinkListener>();
		listeners.add(listener);
		PipedInputStream in = new PipedInputStream();
		PipedOutputStream port = new PipedOutputStream(in);
		new SerialDataReceiver(in, TeachInOptions.ONE_TIME, listeners).start();

		// the data CRC should be 51: the receiver refuses the packet and reads no further
		port.write(bytes("5500070001" + "11" + "F6300180A1B230" + "52"));
		port.write(bytes("5500070001" + "11" + "F6300180A1B230" + "51"));
		port.flush();
		Thread.sleep(500);
		assertTrue(listener.events.isEmpty());
	}
}
