/*
 * Tests the link against a fake USB gateway. Once per class, a socat process creates two linked
 * pseudo-terminals: the link opens one as its serial port, and a daemon thread reads every ESP3
 * packet the link writes on the other into a shared queue as hex. Each test builds a fresh link
 * with a device list in a temporary folder, waits for the packet the link writes on opening, feeds
 * gateway packets in through gatewaySends, and checks both the listener's events and the packets
 * the link writes. The link is closed after each test, while socat runs until the class ends.
 */
package at.telratix.embsys.aat.PriscillaCore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import at.telratix.embsys.aat.PriscillaCore.connection.SerialDataReceiver;
import at.telratix.embsys.aat.PriscillaCore.enums.BinaryState;
import at.telratix.embsys.aat.PriscillaCore.enums.ErrorCodeLRN;
import at.telratix.embsys.aat.PriscillaCore.enums.ErrorCodeSend;
import at.telratix.embsys.aat.PriscillaCore.enums.EventSend;
import at.telratix.embsys.aat.PriscillaCore.event.FrameEventBinary;
import at.telratix.embsys.aat.PriscillaCore.event.FrameEventGetGatewayID;
import at.telratix.embsys.aat.PriscillaCore.event.FrameEventLearnTelegram;
import at.telratix.embsys.aat.PriscillaCore.event.FrameEventTemperature;
import at.telratix.embsys.aat.PriscillaCore.link.EnOceanLinkImpl;
import at.telratix.embsys.aat.PriscillaCore.link.EnOceanLinkMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

/**
 * The link over a USB gateway: socat makes a pseudo-terminal pair, the link opens one end through
 * nrjavaserial and the test plays the gateway on the other.
 */
public class LinkSerialTest {

	/**
	 * Shared by all tests and created once in startPseudoTerminals, so the pseudo-terminals
	 * outlive each link.
	 */
	static Process socat;
	static File linkEnd;
	static File gatewayEnd;
	static OutputStream gatewayOut;
	/**
	 * Filled by the reader thread and consumed by next. Packets a test skips are not seen again by
	 * later calls that consume them.
	 */
	static final LinkedBlockingQueue<String> received = new LinkedBlockingQueue<String>();

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** A close that waits on the port fails the test instead of hanging the build. */
	@Rule
	public Timeout timeout = Timeout.seconds(30);

	File devices;
	EnOceanLinkImpl link;
	RecordingListener listener = new RecordingListener();

	@BeforeClass
	public static void startPseudoTerminals() throws Exception {
		// createTempFile reserves a unique name, which is then deleted and reused as a directory
		// to hold socat's two symlinks.
		File dir = File.createTempFile("pty", "");
		dir.delete();
		dir.mkdir();
		linkEnd = new File(dir, "ttyLINK");
		gatewayEnd = new File(dir, "ttyGATEWAY");
		socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + linkEnd, "pty,raw,echo=0,link=" + gatewayEnd).start();
		// socat creates the links asynchronously, so the test polls for up to 100 × 50 ms = 5 s.
		for (int i = 0; i < 100 && !(linkEnd.exists() && gatewayEnd.exists()); i++) {
			Thread.sleep(50);
		}
		// Lists the pseudo-terminal as a serial port so the serial library accepts its path, which
		// is not a usual device name.
		System.setProperty("gnu.io.rxtx.SerialPorts", linkEnd.getPath());
		gatewayOut = new FileOutputStream(gatewayEnd);
		final InputStream in = new FileInputStream(gatewayEnd);
		Thread reader = new Thread() {
			public void run() {
				try {
					// each packet the link writes, as hex: sync, header, data and CRCs
					for (int b; (b = in.read()) >= 0;) {
						// Skips bytes until the sync byte, so the reader realigns on the next
						// packet start.
						if (b != 0x55) {
							continue;
						}
						byte[] header = new byte[5];
						for (int i = 0; i < 5; i++) {
							header[i] = (byte) in.read();
						}
						// Reads the data length low byte, the optional length and the data CRC.
						// For example, "5500010005700838" has data length 1 and optional length 0,
						// so 2 bytes follow the header: 08 and 38.
						byte[] rest = new byte[(header[1] & 0xFF) + (header[2] & 0xFF) + 1];
						for (int i = 0; i < rest.length; i++) {
							rest[i] = (byte) in.read();
						}
						received.add("55" + SerialDataReceiver.bytesToHex(header) + SerialDataReceiver.bytesToHex(rest));
					}
				} catch (Exception e) {
					// the pseudo-terminal is gone
				}
			}
		};
		reader.setDaemon(true);
		reader.start();
	}

	@AfterClass
	public static void stopPseudoTerminals() {
		socat.destroy();
	}

	@Before
	public void connect() throws Exception {
		devices = new File(folder.getRoot(), "devices.xml");
		link = new EnOceanLinkImpl(linkEnd.getPath(), devices);
		link.addLinkListener(listener);
		// On opening, the link writes the same packet that requestGatewayID writes, as the base ID
		// test shows. Waiting for it here means the link is fully connected before the test
		// starts.
		assertEquals("5500010005700838", next("5500010005"));
	}

	@After
	public void close() {
		// Frees the serial port for the next test's link. The 30 s timeout rule catches a close
		// that hangs.
		link.close();
	}

	/**
	 * The next packet the link wrote that starts with prefix, skipping the others; null after 5 s.
	 */
	String next(String prefix) throws InterruptedException {
		return RecordingListener.next(received, frame -> frame.startsWith(prefix));
	}

	/**
	 * Bytes written on the gateway end arrive at the link's end as if the USB gateway had sent
	 * them.
	 */
	static void gatewaySends(String packet) throws Exception {
		gatewayOut.write(SerialTest.bytes(packet));
		gatewayOut.flush();
	}

	@Test
	public void radioPacketsReachTheListenerAndATeachInIsLearned() throws Exception {
		// A RADIO packet with DB3 0x30 and status 0x30. Bits 7 to 5 give button 1 (A0) and bit 4
		// is the energy bow, so channel B is TRUE.
		gatewaySends("550007000111" + "F6300180A1B230" + "51");
		assertEquals(BinaryState.TRUE, listener.next(FrameEventBinary.class).getDeviceB());

		// A 4BS packet whose DB0 0x80 has bit 7 set and bit 3 clear, which makes it a teach-in
		// with func and type. The next assertions show it is learned as func 02, type 05.
		gatewaySends("55000A000180" + "A5082FFF800180A1B200" + "93");
		assertEquals(5, listener.next(FrameEventLearnTelegram.class).getType());
		// KNOWN_DEVICE shows the teach-in has already written 0180A1B2 to the device list.
		assertEquals(ErrorCodeLRN.KNOWN_DEVICE, link.addDeviceManually(0x02, 0x05, "0180A1B2"));

		// A5-02-05: raw 0x33 = 32 °C
		gatewaySends("55000A000180" + "A5000033080180A1B200" + "2E");
		// The A5-02-05 range is 0 to 40 °C, with raw 255 at the bottom. So 0x33 = 51 gives 40 − 51
		// × 40 / 255 = 32.
		assertEquals(32f, listener.next(FrameEventTemperature.class).getTemperatureValue(), 0.01);
	}

	@Test
	public void theBaseIDResponseReachesTheListenerAndSetsDeviceNumbers() throws Exception {
		assertEquals(ErrorCodeSend.SUCCESS, link.requestGatewayID());
		// The request packet is identical to the one written on opening.
		assertEquals("5500010005700838", next("5500010005"));
		// A RESPONSE packet (type 02) with 5 data bytes: return code 00, then the base ID
		// FF8A3B80.
		gatewaySends("5500050002CE" + "00FF8A3B80" + "BA");
		assertEquals("FF8A3B80", listener.next(FrameEventGetGatewayID.class).getGatewayID());

		// Device number 2 sends from the base ID plus 2, so the expected packet carries sender ID
		// FF8A3B82.
		assertEquals(ErrorCodeSend.SUCCESS, link.sendEvent(EventSend.TEMPERATURE_EVENT, 2, 20f));
		assertEquals("55000A000180" + "A50001A708FF8A3B8200" + "01", next("55000A0001"));
	}

	@Test
	public void sendBySenderIDWritesARadioPacket() throws Exception {
		assertEquals(ErrorCodeSend.SUCCESS, link.sendEvent(EventSend.BINARY_EVENT, "0180A1B2", BinaryState.FALSE, BinaryState.TRUE, BinaryState.FALSE, BinaryState.FALSE));
		// Only B is TRUE, so EEP_05_xx_xx encodes channel 1 as (1 << 5) | 0x10 = 0x30 with status
		// 0x30. This is byte for byte the packet the gateway sent in the first test.
		assertEquals("550007000111" + "F6300180A1B230" + "51", next("5500070001"));
	}

	@Test
	public void theLinkReportsItsStateUntilClosed() throws Exception {
		assertTrue(link.isConnected());
		assertEquals(EnOceanLinkMode.SERIAL, link.getMode());
		// Closing the link directly in the test is followed by a second close in the @After
		// method.
		link.close();
		assertFalse(link.isConnected());
	}
}
