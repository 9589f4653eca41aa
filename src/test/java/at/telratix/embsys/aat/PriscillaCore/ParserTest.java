/*
 * Drives EnoceanComponentParser with hex frame strings built by frame(), which adds the "A55A"
 * header and checksum, and checks what it returns and what reaches a RecordingListener. setUp
 * gives each test a parser whose device file lies in a fresh temporary folder and does not exist
 * yet, so a test can see whether teach-in wrote it.
 */
package at.telratix.embsys.aat.PriscillaCore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import at.telratix.embsys.aat.PriscillaCore.data.EnoceanRawData;
import at.telratix.embsys.aat.PriscillaCore.enums.BinaryState;
import at.telratix.embsys.aat.PriscillaCore.enums.ErrorCode;
import at.telratix.embsys.aat.PriscillaCore.event.FrameEventBinary;
import at.telratix.embsys.aat.PriscillaCore.event.FrameEventError;
import at.telratix.embsys.aat.PriscillaCore.link.event.ILinkListener;
import at.telratix.embsys.aat.PriscillaCore.parsing.EnoceanComponentParser;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Frames as SocketConnectorDataReceiver hands them to the parser.
 */
public class ParserTest {

	/** Teach-in of 0180A1B2 as A5-02-05: DB3..DB0 08 2F FF 80 (LRN type bit set, bit 3 clear). */
	static final String TEACH_IN = frame("0B07082FFF800180A1B200");

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * JUnit creates a new instance for each test method, so each test starts with an empty
	 * listener.
	 */
	RecordingListener listener = new RecordingListener();
	File devices;
	EnoceanComponentParser parser;

	/**
	 * "A55A" + body (11 bytes in hex) + the checksum, the low byte of their sum.
	 */
	static String frame(String body) {
		// Worked example for TEACH_IN: its eleven bytes add up to 924, and the low byte 0x9C is
		// appended, giving a frame of 28 characters.
		int sum = 0;
		for (int i = 0; i < body.length(); i += 2) {
			// Each two characters make one hex byte, so an odd body length makes substring throw
			// StringIndexOutOfBoundsException.
			sum += Integer.parseInt(body.substring(i, i + 2), 16);
		}
		return "A55A" + body + String.format("%02X", sum & 0xFF);
	}

	@Before
	public void setUp() {
		devices = new File(folder.getRoot(), "devices.xml");
		List<ILinkListener> listeners = new ArrayList<ILinkListener>();
		listeners.add(listener);
		parser = new EnoceanComponentParser(devices, listeners);
	}

	/**
	 * Returns whatever parseEnoceanData gives; the malformed-frame test expects null for a frame
	 * the parser refuses.
	 */
	Object parse(String frame) throws Exception {
		EnoceanRawData data = new EnoceanRawData();
		data.setEnoceanData(frame.toCharArray());
		return parser.parseEnoceanData(data);
	}

	@Test
	public void aTeachInWithoutProfileIsNotLearned() throws Exception {
		// This body matches TEACH_IN except that DB0 is 00, so the LRN type bit is clear; the
		// parser must report an error event and must not create devices.xml.
		parse(frame("0B07082FFF000180A1B200"));
		assertEquals(ErrorCode.TEACHING_ERROR_UNABLE_TO_LEARN, listener.next(FrameEventError.class).getErrorCode());
		assertFalse(devices.exists());
	}

	@Test
	public void aRockerGivesBothPressedButtonsAndItsRelease() throws Exception {
		// button A0 and, as second button, BI pressed
		parse(frame("0B05350000000180A1B230"));
		FrameEventBinary rocker = listener.next(FrameEventBinary.class);
		assertEquals(BinaryState.FALSE, rocker.getDeviceA());
		assertEquals(BinaryState.TRUE, rocker.getDeviceB());
		assertEquals(BinaryState.TRUE, rocker.getDeviceC());
		assertEquals(BinaryState.FALSE, rocker.getDeviceD());

		// release
		parse(frame("0B05000000000180A1B220"));
		// next skips any events of other types queued before the binary one, so only the release
		// state of B is checked.
		assertEquals(BinaryState.FALSE, listener.next(FrameEventBinary.class).getDeviceB());
	}

	@Test
	public void malformedFramesAreRefused() throws Exception {
		// substring(1) drops the leading 'A', leaving 27 characters that start with "55A"; the
		// second frame keeps its length but has a wrong header; both must give null and no event.
		assertNull(parse(frame("0B06090000000180A1B200").substring(1)));
		assertNull(parse(frame("0B06090000000180A1B200").replace("A55A", "A55B")));
		assertTrue(listener.events.isEmpty());
	}
}
