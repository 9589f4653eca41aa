/*
 * Checks the EEP profile classes in both directions. A profile built from an ID and filled with
 * setters yields a Telegram whose raw data bytes are compared. A profile built from a received
 * Telegram and the listener list decodes the values into getters and sends events to
 * RecordingListener. received() and data() both use DB3..DB0 hex order, so an encoded telegram can
 * be compared with the string a received one was built from.
 */
package at.telratix.embsys.aat.PriscillaCore;

import static org.junit.Assert.assertEquals;

import at.telratix.embsys.aat.PriscillaCore.component.EEP_07_02_18;
import at.telratix.embsys.aat.PriscillaCore.component.EEP_07_10_01;
import at.telratix.embsys.aat.PriscillaCore.component.EEP_07_10_19;
import at.telratix.embsys.aat.PriscillaCore.component.EEP_07_10_1E;
import at.telratix.embsys.aat.PriscillaCore.component.EEP_07_11_01;
import at.telratix.embsys.aat.PriscillaCore.component.EEP_07_12_00;
import at.telratix.embsys.aat.PriscillaCore.enums.BinaryState;
import at.telratix.embsys.aat.PriscillaCore.enums.FanState;
import at.telratix.embsys.aat.PriscillaCore.enums.OccupancyState;
import at.telratix.embsys.aat.PriscillaCore.event.FrameEventBinary;
import at.telratix.embsys.aat.PriscillaCore.event.FrameEventFan;
import at.telratix.embsys.aat.PriscillaCore.event.FrameEventIllumination;
import at.telratix.embsys.aat.PriscillaCore.event.FrameEventSupplyVoltage;
import at.telratix.embsys.aat.PriscillaCore.event.FrameEventTemperature;
import at.telratix.embsys.aat.PriscillaCore.link.event.ILinkListener;
import at.telratix.embsys.aat.PriscillaCore.telegram.Telegram;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * Profiles that a caller builds to send, and received 4BS telegrams decoded as the parser does, by
 * the profile's (telegram, listeners) constructor.
 */
public class ProfileTest {

	static final String ID = "0180A1B2";

	RecordingListener listener = new RecordingListener();
	List<ILinkListener> listeners = new ArrayList<ILinkListener>();
	{
		// This runs in an instance initializer, so each test method's fresh instance registers its
		// own listener.
		listeners.add(listener);
	}

	/** A received 4BS telegram of ID with the data bytes DB3..DB0 in hex. */
	static Telegram received(String data) {
		// The body is 0B, 07, the four data bytes, the ID and status 00, which makes the eleven
		// bytes frame() expects.
		return new Telegram(ParserTest.frame("0B07" + data + ID + "00"));
	}

	/** DB3..DB0 of telegram in hex. */
	static String data(Telegram telegram) {
		return String.format("%02X%02X%02X%02X", telegram.getData3(), telegram.getData2(), telegram.getData1(), telegram.getData0());
	}

	@Test
	public void aTemperatureOutOfRangeKeepsTheLastOneSet() {
		EEP_07_02_18 sensor = new EEP_07_02_18(ID);
		sensor.setTemperature(50);
		// 10 °C is below the 20..100 °C range, so the setter leaves DB1 at the raw value for 50
		// °C: 255 - 30 * 255 / 80 = 159.375, stored as 159.
		sensor.setTemperature(10);
		// 20..100 °C over raw 255..0: 50 °C is raw 159
		assertEquals(159, sensor.getTelegram().getData1());
	}

	@Test
	public void aRoomPanelTemperatureIsEncodedAsItIsDecoded() {
		EEP_07_10_01 panel = new EEP_07_10_01(ID);
		panel.setTemperature(20);
		panel.setFanspeed(FanState.AUTO);
		Telegram telegram = panel.getTelegram();
		assertEquals(127, telegram.getData1());
		assertEquals(20f, new EEP_07_10_01(telegram, listeners).getTemperature(), 0.2);
	}

	@Test
	public void aDecodedTemperatureIsEncodedToTheSameRawValue() {
		// A5-10-19: raw temperature 1 decodes to 39.84 °C
		EEP_07_10_19 received = new EEP_07_10_19(received("32010108"), listeners);
		EEP_07_10_19 panel = new EEP_07_10_19(ID);
		// 39.84 °C scaled back is (40 - 39.84) * 250 / 40, which in float need not be exactly 1,
		// so the encoder has to round rather than truncate to give raw 1 again.
		panel.setTemperature(received.getTemperature());
		panel.setSetPoint(21);
		panel.setHumidity(50);
		panel.setFanspeed(FanState.AUTO);
		Telegram telegram = panel.getTelegram();
		assertEquals(1, telegram.getData1());
		// 40..0 °C over raw 0..250: 21 °C is raw 118.75
		assertEquals(119, telegram.getData2());
	}

	@Test
	public void illuminationTemperatureVoltageAndFanPanelRoundTrips() throws Exception {
		// A5-10-1E: DB3 voltage 100 = 2 V, DB2 illumination 10 = 40 lx, DB1 temperature 125 = 20 °C,
		// DB0 fan SPEED1 (0x20), occupancy valid and occupied
		new EEP_07_10_1E(received("640A7D28"), listeners);
		// next discards events of other types, so these assertions must follow the order in which
		// the profile emits its events. Asking for an event that was already skipped waits 5 s and
		// gets null.
		assertEquals(2f, listener.next(FrameEventSupplyVoltage.class).getSupplyVoltageValue(), 0.01);
		assertEquals(FanState.SPEED1, listener.next(FrameEventFan.class).getFanState());
		assertEquals(20f, listener.next(FrameEventTemperature.class).getTemperatureValue(), 0.01);
		assertEquals(BinaryState.TRUE, listener.next(FrameEventBinary.class).getDeviceA());
		assertEquals(40f, listener.next(FrameEventIllumination.class).getIlluminationValue(), 0.01);

		// Setting the values just decoded must give back exactly the bytes 640A7D28, including the
		// combined fan and occupancy bits in DB0.
		EEP_07_10_1E panel = new EEP_07_10_1E(ID);
		panel.setTemperature(20);
		panel.setIllumination(40);
		panel.setVoltage(2);
		panel.setFanspeed(FanState.SPEED1);
		panel.setOccupancy(BinaryState.TRUE);
		assertEquals("640A7D28", data(panel.getTelegram()));

		// A5-11-01: DB3 illumination 20 = 40 lx
		assertEquals(40f, new EEP_07_11_01(received("14000000"), listeners).getIllumination(), 0.01);
		EEP_07_11_01 controller = new EEP_07_11_01(ID);
		controller.setIllumination(40);
		controller.setIlluminationSetPoint(0);
		controller.setDimmingOutputLevel(0);
		controller.setOccupancy(OccupancyState.UNOCCUPIED);
		assertEquals(OccupancyState.UNOCCUPIED, new EEP_07_11_01(controller.getTelegram(), listeners).getOccupancy());
	}

	@Test
	public void aMeterReadingCarriesTheDivisorCodeAndAllItsBits() {
		EEP_07_12_00 meter = new EEP_07_12_00(ID);
		meter.setDivisor(10);
		meter.setValue(660510);
		meter.setChannel(3);
		Telegram telegram = meter.getTelegram();
		// 660510 with divisor 10 is stored as 66051 = 0x010203 in DB3..DB1, and DB0 0x31 carries
		// channel 3 and divisor code 1.
		assertEquals("01020331", data(telegram));
		EEP_07_12_00 received = new EEP_07_12_00(telegram, listeners);
		// Decoding multiplies the 24-bit count by the divisor again. With code 3 the largest
		// count, 0xFFFFFF, gives 16777215000, which is beyond the int range.
		assertEquals(660510, received.getValue());
		assertEquals(3, received.getChannel());

		// the largest count with divisor code 3 (1000)
		assertEquals(16777215000L, new EEP_07_12_00(received("FFFFFF03"), listeners).getValue());
	}
}
