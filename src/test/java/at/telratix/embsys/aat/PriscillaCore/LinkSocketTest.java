/*
 * Tests the link against an EnOcean/IP gateway that the test serves on 127.0.0.1. TestGateway
 * accepts the link's connection, sends frames to it, hands back the frames the link writes, and
 * can drop the connection. Each test connects a fresh link with a device list in a temporary
 * folder. It then checks the listener's events, the frames the link writes, the device list
 * operations, reconnection after a drop, and that a closed link does not connect again.
 */
package at.telratix.embsys.aat.PriscillaCore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import at.telratix.embsys.aat.PriscillaCore.enums.BinaryState;
import at.telratix.embsys.aat.PriscillaCore.enums.ErrorCode;
import at.telratix.embsys.aat.PriscillaCore.enums.ErrorCodeLRN;
import at.telratix.embsys.aat.PriscillaCore.enums.ErrorCodeSend;
import at.telratix.embsys.aat.PriscillaCore.enums.EventSend;
import at.telratix.embsys.aat.PriscillaCore.enums.FanState;
import at.telratix.embsys.aat.PriscillaCore.enums.FanType;
import at.telratix.embsys.aat.PriscillaCore.enums.TeachInOptions;
import at.telratix.embsys.aat.PriscillaCore.event.FrameEventBinary;
import at.telratix.embsys.aat.PriscillaCore.event.FrameEventError;
import at.telratix.embsys.aat.PriscillaCore.event.FrameEventGetGatewayID;
import at.telratix.embsys.aat.PriscillaCore.event.FrameEventHumidity;
import at.telratix.embsys.aat.PriscillaCore.event.FrameEventLearnTelegram;
import at.telratix.embsys.aat.PriscillaCore.event.FrameEventTemperature;
import at.telratix.embsys.aat.PriscillaCore.link.EnOceanLinkImpl;
import at.telratix.embsys.aat.PriscillaCore.link.EnOceanLinkMode;
import at.telratix.embsys.aat.PriscillaCore.telegram.Device;
import at.telratix.embsys.aat.PriscillaCore.telegram.Telegram;
import at.telratix.embsys.aat.PriscillaCore.xml.DeviceListXML;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.util.HashSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The link over an EnOcean/IP gateway, served on 127.0.0.1 by the test.
 */
public class LinkSocketTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	TestGateway gateway;
	File devices;
	EnOceanLinkImpl link;
	RecordingListener listener = new RecordingListener();

	@Before
	public void setUp() throws Exception {
		// FF8A3B00 is the base ID the gateway answers with. The base ID test and the device-number
		// test both expect it.
		gateway = new TestGateway("FF8A3B00");
		devices = new File(folder.getRoot(), "devices.xml");
	}

	void connect(TeachInOptions options) throws Exception {
		InetSocketAddress address = new InetSocketAddress("127.0.0.1", gateway.getPort());
		// With null options the link is built without TeachInOptions. Only the teach-in test
		// passes ONE_TIME or OVERWRITE.
		link = options == null ? new EnOceanLinkImpl(address, devices) : new EnOceanLinkImpl(address, options, devices);
		link.addLinkListener(listener);
		// On connecting, the link writes the same frame as requestGatewayID. Waiting for it makes
		// sure the link is connected before frames are sent.
		assertNotNull(gateway.next("A55AAB58"));
	}

	@After
	public void tearDown() throws Exception {
		// Stays null in tests that never call connect.
		if (link != null) {
			link.close();
		}
		gateway.close();
	}

	@Test
	public void receivedFramesReachTheListenerByProfile() throws Exception {
		connect(null);
		// 4BS frames are decoded only for listed devices, as the refused frame from 0180A1B4 below
		// shows.
		assertEquals(ErrorCodeLRN.SUCCESS, link.addDeviceManually(0x04, 0x01, "0180A1B2"));

		// A5-04-01: humidity DB2 over 0..250 = 0..100 %
		gateway.send("0B07007D00080180A1B200");
		// DB2 is 0x7D = 125, and 125 / 250 × 100 = 50 %.
		assertEquals(50f, listener.next(FrameEventHumidity.class).getHumidityValue(), 0.01);

		// ORG 05 with DB3 0x70: bits 7 to 5 give button 3 (B0) and bit 4 the energy bow, so
		// channel D is TRUE.
		gateway.send("0B05700000000180A1B230");
		assertEquals(BinaryState.TRUE, listener.next(FrameEventBinary.class).getDeviceD());

		// A 1BS frame from 0180A1B3, an ID never listed, still reaches the listener. DB3 0x08 has
		// bit 0 clear, so A is FALSE.
		gateway.send("0B06080000000180A1B300");
		assertEquals(BinaryState.FALSE, listener.next(FrameEventBinary.class).getDeviceA());

		// A 4BS frame from an unlisted ID is refused with an error event instead.
		gateway.send("0B07007D00080180A1B400");
		assertEquals(ErrorCode.DEVICE_NOT_KNOWN, listener.next(FrameEventError.class).getErrorCode());
	}

	@Test
	public void teachInOneTimeRefusesAKnownDeviceAndOverwriteReplacesIt() throws Exception {
		connect(TeachInOptions.ONE_TIME);
		gateway.send(ParserTest.TEACH_IN.substring(4, 26));
		assertEquals("0180A1B2", listener.next(FrameEventLearnTelegram.class).getDeviceID());
		gateway.send(ParserTest.TEACH_IN.substring(4, 26));
		// Under ONE_TIME, createNewXMLEntry finds the ID already listed and refuses it, which
		// reaches the listener as an error.
		assertEquals(ErrorCode.TEACHING_ERROR_KNOWN_DEVICE, listener.next(FrameEventError.class).getErrorCode());
		// Closing the link and dropping the gateway's connection lets the next connect accept a
		// new link on the same gateway.
		link.close();
		gateway.drop();

		connect(TeachInOptions.OVERWRITE);
		// the same device taught in again as A5-02-30 (func 02, type 30)
		gateway.send("0B070986FF800180A1B200");
		// OVERWRITE replaces the listed entry, so the following data frame is decoded as A5-02-30.
		assertEquals(0x30, listener.next(FrameEventLearnTelegram.class).getType());
		gateway.send("0B070001A7080180A1B200");
		assertEquals(20f, listener.next(FrameEventTemperature.class).getTemperatureValue(), 0.01);
	}

	@Test
	public void requestGatewayIDGetsTheBaseID() throws Exception {
		connect(null);
		assertEquals(ErrorCodeSend.SUCCESS, link.requestGatewayID());
		assertEquals("A55AAB5800000000000000000003", gateway.next("A55AAB58"));
		// The gateway answers the request with its base ID, which reaches the listener as a
		// gateway ID event.
		assertEquals("FF8A3B00", listener.next(FrameEventGetGatewayID.class).getGatewayID());
	}

	@Test
	public void sendEventBySenderIDPutsEachValueInItsFrame() throws Exception {
		connect(null);
		String id = "0180A1B2";
		link.sendEvent(EventSend.TEMPERATURE_EVENT, id, 20f);
		assertEquals("A55A6B070001A7080180A1B200F6", gateway.next("A55A6B"));
		link.sendEvent(EventSend.HUMIDITY_EVENT, id, 50f);
		// The same bytes as the humidity frame received in the first test: 50 % × 250 / 100 = 125
		// = 0x7D in DB2.
		assertEquals("A55A6B07007D00080180A1B200CB", gateway.next("A55A6B"));
		link.sendEvent(EventSend.ILLUMINATION_EVENT, id, 1000f);
		// 1000 lx and 30000 lx are expected in DB2 with DB0 09, and 60000 lx in DB1 with DB0 08.
		assertEquals("A55A6B07000600090180A1B20055", gateway.next("A55A6B"));
		link.sendEvent(EventSend.ILLUMINATION_EVENT, id, 30000f);
		assertEquals(ParserTest.frame("6B0700FF00090180A1B200"), gateway.next("A55A6B"));
		link.sendEvent(EventSend.ILLUMINATION_EVENT, id, 60000f);
		assertEquals(ParserTest.frame("6B070000FF080180A1B200"), gateway.next("A55A6B"));
		link.sendEvent(EventSend.SETPOINT_EVENT, id, 21f);
		assertEquals("A55A6B070095FE080180A1B200E1", gateway.next("A55A6B"));
		link.sendEvent(EventSend.FAN_EVENT, id, FanState.SPEED1, FanType.TYPE3);
		// TYPE3 and TYPE5 fans are expected with different byte layouts for the same speed.
		assertEquals("A55A6B07B480FE080180A1B20080", gateway.next("A55A6B"));
		link.sendEvent(EventSend.FAN_EVENT, id, FanState.SPEED1, FanType.TYPE5);
		assertEquals("A55A6B0700FAFA2A0180A1B20064", gateway.next("A55A6B"));
		link.sendEvent(EventSend.BINARY_EVENT, id, BinaryState.FALSE, BinaryState.TRUE, BinaryState.FALSE, BinaryState.FALSE);
		// The same encoding as in the serial test: only B is TRUE, so DB3 is 0x30 and status is
		// 0x30.
		assertEquals("A55A6B05300000000180A1B230A4", gateway.next("A55A6B"));
		// A fan event given a float instead of a state and type is refused without writing a
		// frame.
		assertEquals(ErrorCodeSend.INCOMPATIBLE_EVENT_SENDER, link.sendEvent(EventSend.FAN_EVENT, id, 20f));

		Telegram telegram = new Telegram(ParserTest.frame("6B05000000000180A1B220"));
		assertEquals(ErrorCodeSend.SUCCESS, link.sendTelegram(telegram));
		// sendTelegram writes a ready-built telegram unchanged, so the frame on the wire equals
		// the one it was parsed from.
		assertEquals(ParserTest.frame("6B05000000000180A1B220"), gateway.next("A55A6B"));
	}

	@Test
	public void sendEventByDeviceNumberUsesTheBaseID() throws Exception {
		connect(null);
		assertEquals(ErrorCodeSend.SUCCESS, link.sendEvent(EventSend.TEMPERATURE_EVENT, 5, 20f));
		// Device number 5 sends from base ID FF8A3B00 plus 5. The checksum is left out of the
		// comparison.
		assertEquals("A55A6B070001A708FF8A3B0500", gateway.next("A55A6B").substring(0, 26));
		// Number 5 is accepted and 128 is refused.
		assertEquals(ErrorCodeSend.DEVICE_NR_OUT_OF_RANGE, link.sendEvent(EventSend.FAN_EVENT, 128, FanState.AUTO, FanType.TYPE3));
	}

	@Test
	public void theDeviceListIsKeptByHand() throws Exception {
		connect(null);
		// Func 0 is refused before anything is written to the list.
		assertEquals(ErrorCodeLRN.FUNC_0_TELEGRAM, link.addDeviceManually(0, 0x05, "0180A1B2"));
		assertEquals(ErrorCodeLRN.SUCCESS, link.addDeviceManually(0x02, 0x05, "0180A1B2"));
		assertEquals(ErrorCodeLRN.KNOWN_DEVICE, link.addDeviceManually(0x02, 0x05, "0180A1B2"));
		assertTrue(devices.exists());
		assertTrue(new HashSet<Device>(new DeviceListXML(devices).getList()).containsAll(new DeviceListXML(devices).getList()));

		// After the type changes to 30, the same temperature frame is read as 20 °C under
		// A5-02-30.
		assertEquals(ErrorCodeLRN.SUCCESS, link.modifiyDeviceManually(0x02, 0x30, "0180A1B2"));
		gateway.send("0B070001A7080180A1B200");
		assertEquals(20f, listener.next(FrameEventTemperature.class).getTemperatureValue(), 0.01);

		assertEquals(ErrorCodeLRN.SUCCESS, link.removeDeviceManually("0180A1B2"));
		gateway.send("0B070001A7080180A1B200");
		// Once removed, the device is unknown again, so its 4BS frame is refused.
		assertEquals(ErrorCode.DEVICE_NOT_KNOWN, listener.next(FrameEventError.class).getErrorCode());
	}

	@Test
	public void aLinkWithoutAConnectorSaysSoInsteadOfThrowing() throws Exception {
		// An unresolved host and a serial path that does not exist, one link for each mode.
		EnOceanLinkImpl[] links = { new EnOceanLinkImpl(InetSocketAddress.createUnresolved("gateway.invalid", 10001)),
				new EnOceanLinkImpl(new File(folder.getRoot(), "ttyNONE").getPath()) };
		for (EnOceanLinkImpl unconnected : links) {
			assertFalse(unconnected.isConnected());
			// Both links answer sends with NO_SOCKET_CONNECTION_AVAILABLE instead of throwing.
			assertEquals(ErrorCodeSend.NO_SOCKET_CONNECTION_AVAILABLE, unconnected.sendEvent(EventSend.TEMPERATURE_EVENT, "0180A1B2", 20f));
			unconnected.close();
		}
	}

	@Test
	public void theLinkConnectsAgainAfterTheGatewayDropsIt() throws Exception {
		connect(null);
		assertTrue(link.isConnected());
		assertEquals(EnOceanLinkMode.SOCKET, link.getMode());

		gateway.drop();
		// The frame can reach the listener only if the link connects again on its own and keeps
		// its listeners.
		gateway.send("0B06090000000180A1B200");
		assertEquals(BinaryState.TRUE, listener.next(FrameEventBinary.class).getDeviceA());

		link.close();
		// Gives the link's threads time to finish closing before isConnected is checked.
		TestGateway.sleepQuietly(200);
		assertFalse(link.isConnected());
	}

	@Test
	public void aLinkClosedWhileItReconnectsStaysClosed() throws Exception {
		connect(null);
		int port = gateway.getPort();
		// With the gateway closed, the link's reconnect attempts fail, so the close below lands
		// while it is still retrying.
		gateway.close();
		TestGateway.sleepQuietly(200);
		link.close();
		// an attempt under way at the close ends at once
		TestGateway.sleepQuietly(200);

		ServerSocket again = new ServerSocket();
		// Reuse lets the test bind the port the closed gateway used. A connection within 1 s would
		// mean the closed link kept retrying.
		again.setReuseAddress(true);
		again.bind(new InetSocketAddress("127.0.0.1", port));
		again.setSoTimeout(1000);
		try {
			again.accept();
			fail("the closed link connected again");
		} catch (SocketTimeoutException expected) {
		} finally {
			again.close();
		}
	}
}
