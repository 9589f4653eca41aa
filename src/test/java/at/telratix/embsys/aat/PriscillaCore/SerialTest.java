/*
 * Feeds SerialDataReceiver recorded ESP3 bytes from a temporary file in place of a serial port. It
 * checks that a packet with a wrong data CRC is dropped and that the receiver thread ends once its
 * stream is closed.
 */
package at.telratix.embsys.aat.PriscillaCore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import at.telratix.embsys.aat.PriscillaCore.connection.SerialDataReceiver;
import at.telratix.embsys.aat.PriscillaCore.enums.BinaryState;
import at.telratix.embsys.aat.PriscillaCore.enums.TeachInOptions;
import at.telratix.embsys.aat.PriscillaCore.event.FrameEventBinary;
import at.telratix.embsys.aat.PriscillaCore.link.event.ILinkListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * ESP3 packets through SerialDataReceiver as SerialConnector starts it, a file standing in for the
 * port.
 */
public class SerialTest {

	static byte[] bytes(String hex) {
		// Each two hex digits make one byte; values above 7F wrap to negative bytes in the cast,
		// and write sends them unchanged.
		byte[] b = new byte[hex.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return b;
	}

	@Test
	public void aPacketWithABadCrcIsDroppedAndAClosedPortEndsTheReceiver() throws Exception {
		RecordingListener listener = new RecordingListener();
		List<ILinkListener> listeners = new ArrayList<ILinkListener>();
		listeners.add(listener);
		File received = File.createTempFile("port", "");
		received.deleteOnExit();
		OutputStream port = new FileOutputStream(received);
		// the data CRC should be 51: the receiver drops the first packet and reads the second
		port.write(bytes("5500070001" + "11" + "F6300180A1B230" + "52"));
		// Header 55 00 07 00 01 means seven data bytes, no optional data and packet type 1. It is
		// followed by header CRC 11, the seven RADIO data bytes and the data CRC.
		port.write(bytes("5500070001" + "11" + "F6300180A1B230" + "51"));
		// Closing the file before the receiver starts puts both packets in it before anything is
		// read.
		port.close();
		FileInputStream in = new FileInputStream(received);
		SerialDataReceiver receiver = new SerialDataReceiver(in, TeachInOptions.ONE_TIME, listeners);
		receiver.start();
		assertEquals(BinaryState.TRUE, listener.next(FrameEventBinary.class).getDeviceB());
		// next has already removed any events queued before the binary one, so this checks only
		// that nothing followed it.
		assertTrue(listener.events.isEmpty());

		// every read of a closed port fails
		in.close();
		// Waits at most 2 s for the receiver thread to end after its stream is closed.
		receiver.join(2000);
		assertFalse(receiver.isAlive());
	}
}
