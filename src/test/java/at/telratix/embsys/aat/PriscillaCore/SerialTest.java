package at.telratix.embsys.aat.PriscillaCore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import at.telratix.embsys.aat.PriscillaCore.connection.SerialDataReceiver;
import at.telratix.embsys.aat.PriscillaCore.connection.SerialDataSender;
import at.telratix.embsys.aat.PriscillaCore.enums.BinaryState;
import at.telratix.embsys.aat.PriscillaCore.enums.EventSend;
import at.telratix.embsys.aat.PriscillaCore.enums.TeachInOptions;
import at.telratix.embsys.aat.PriscillaCore.event.FrameEventBinary;
import at.telratix.embsys.aat.PriscillaCore.event.FrameEventGetGatewayID;
import at.telratix.embsys.aat.PriscillaCore.event.FrameEventSend;
import at.telratix.embsys.aat.PriscillaCore.link.event.ILinkListener;
import at.telratix.embsys.aat.PriscillaCore.telegram.Telegram;
import at.telratix.embsys.aat.PriscillaCore.telegram.TelegramESP3;

import java.io.ByteArrayOutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * ESP3 packets through SerialDataReceiver and SerialDataSender, as SerialConnector joins them.
 */
public class SerialTest {

	static byte[] bytes(String hex) {
		byte[] b = new byte[hex.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return b;
	}

	RecordingListener listener = new RecordingListener();

	PipedOutputStream startReceiver() throws Exception {
		PipedInputStream in = new PipedInputStream();
		PipedOutputStream port = new PipedOutputStream(in);
		List<ILinkListener> listeners = new ArrayList<ILinkListener>();
		listeners.add(listener);
		new SerialDataReceiver(in, TeachInOptions.ONE_TIME, listeners).start();
		return port;
	}

	@Test
	public void receivedRadioAndResponsePacketsReachTheListener() throws Exception {
		PipedOutputStream port = startReceiver();
		// noise before the sync byte, then an F6 packet: A0 pressed
		port.write(bytes("0013" + "5500070001" + "11" + "F6300180A1B230" + "51"));
		FrameEventBinary rocker = listener.next(FrameEventBinary.class);
		assertEquals("0180A1B2", rocker.getDeviceID());
		assertEquals(BinaryState.TRUE, rocker.getDeviceB());

		// the answer to the base ID request 5500010005700838
		port.write(bytes("5500050002" + "CE" + "00FF8A3B80" + "BA"));
		assertEquals("FF8A3B80", listener.next(FrameEventGetGatewayID.class).getGatewayID());
	}

	@Test
	public void aPacketWithABadCrcIsRefused() throws Exception {
		PipedOutputStream port = startReceiver();
		port.write(bytes("5500070001" + "11" + "F6300180A1B230" + "52"));
		port.write(bytes("5500070001" + "11" + "F6300180A1B230" + "51"));
		port.flush();
		Thread.sleep(500);
		assertFalse(listener.events.iterator().hasNext());
	}

	@Test
	public void aValueToSendBecomesItsFrameAndPacket() throws Exception {
		// A5-02-30: 20 °C is raw 423 (0x1A7) from 62.3 °C down in steps of 0.1 °C
		Telegram telegram = new FrameEventSend(EventSend.TEMPERATURE_EVENT, "0180A1B2", 20f).getTelegram();
		assertEquals("A55A6B070001A7080180A1B200F6", telegram.getIPTelegramString().toUpperCase());

		ByteArrayOutputStream port = new ByteArrayOutputStream();
		SerialDataSender sender = new SerialDataSender(port);
		sender.send(new TelegramESP3(telegram));
		sender.send("5500010005700838");
		assertEquals("55000A000180" + "A50001A7080180A1B200" + "11" + "5500010005700838",
				SerialDataReceiver.bytesToHex(port.toByteArray()));
	}
}
