/*
 * Decodes and encodes a four-byte room-panel telegram carrying illumination, temperature, set
 * point, fan speed and occupancy. The telegram constructor reads data bytes 3, 1 and 2 as raw
 * illumination, temperature and set point, takes fan speed and occupancy from bits of data byte 0,
 * and scales the raw bytes linearly into floats. It then calls fireFrame, which sends one event
 * per quantity to each registered listener. For sending, the setters update the same fields and
 * getTelegram scales them back into the inherited telegram's data bytes. The range fields drive
 * both directions, so changing one changes decoding and encoding together.
 */
package at.telratix.embsys.aat.PriscillaCore.component;

import at.telratix.embsys.aat.PriscillaCore.enums.BinaryState;
import at.telratix.embsys.aat.PriscillaCore.enums.EnoceanComponentType;
import at.telratix.embsys.aat.PriscillaCore.enums.FanState;
import at.telratix.embsys.aat.PriscillaCore.enums.FanType;
import at.telratix.embsys.aat.PriscillaCore.event.FrameEventBinary;
import at.telratix.embsys.aat.PriscillaCore.event.FrameEventFan;
import at.telratix.embsys.aat.PriscillaCore.event.FrameEventIllumination;
import at.telratix.embsys.aat.PriscillaCore.event.FrameEventSetPoint;
import at.telratix.embsys.aat.PriscillaCore.event.FrameEventTemperature;
import at.telratix.embsys.aat.PriscillaCore.link.event.ILinkListener;
import at.telratix.embsys.aat.PriscillaCore.telegram.Telegram;

import java.util.Iterator;
import java.util.List;

/**
 * Sensor for room control panels with communication interface: illumination,
 * temperature, set point, fan speed and occupancy.
 */
public class EEP_07_10_18 extends EEP_07_Base {

	/**
	 * Minus 300 lies outside every mapped range and marks a quantity that neither a received
	 * telegram nor a setter has filled yet.
	 */
	float illumination = (float) -300.0;
	float temperature = (float) -300.0;
	float temperatureSetPoint = (float) -300.0;
	FanState fanspeed = FanState.INITIAL_STATE;
	FanType fantype = FanType.INITIAL_STATE;
	BinaryState occupancy = BinaryState.UNKNOWN;
	/**
	 * Only the telegram constructor sets this; fireFrame checks it to skip the occupancy event
	 * when the received telegram did not carry occupancy.
	 */
	boolean occupancyAvailable = false;
	EnoceanComponentType enoceanComponentType = EnoceanComponentType.EEP_07_10_18;

	/**
	 * Raw byte for illumination, read from data byte 3 and written back there by getTelegram; the
	 * max/min pairs below map raw 0..250 onto the float range, a step of (1000 - 0) / 250 = 4 per
	 * count.
	 */
	int illumination_temp;
	float illumination_max = (float) 1000.0;
	float illumination_min = (float) 0.0;
	int illumination_value_max = 250;
	int illumination_value_min = 0;
	int temperature_temp;
	/**
	 * Raw 0 maps to temperature_min and raw 250 to temperature_max, so the value falls 0.16 per
	 * count: raw 125 gives 40 - 20 = 20.0.
	 */
	float temperature_max = (float) 0.0;
	float temperature_min = (float) 40.0;
	int temperature_value_max = 250;
	int temperature_value_min = 0;
	int temperature_set_point_temp;
	float temperature_set_point_max = (float) 0.0;
	float temperature_set_point_min = (float) 40.0;
	int temperature_set_point_value_max = 250;
	int temperature_set_point_value_min = 0;

	public EEP_07_10_18() {
		super();
	}

	public EEP_07_10_18(String deviceID) {
		super(deviceID);
	}

	/**
	 * Decodes every field before calling fireFrame, so each event carries the decoded values.
	 */
	public EEP_07_10_18(Telegram telegram, List<ILinkListener> listeners) {
		super(telegram, listeners);

		illumination_temp = telegram.getData3();
		temperature_temp = telegram.getData1();
		temperature_set_point_temp = telegram.getData2();
		fantype = FanType.TYPE5;

		// Masking with 0x70 keeps bits 4-6 and dividing by 0x10 shifts them down to 0..7; data
		// byte 0 = 0x35 gives 0x30 / 0x10 = 3, i.e. SPEED2.
		switch ((telegram.getData0() & 0x70) / 0x10) {
		case 0:
			fanspeed = FanState.AUTO;
			break;
		case 1:
			fanspeed = FanState.SPEED0;
			break;
		case 2:
			fanspeed = FanState.SPEED1;
			break;
		case 3:
			fanspeed = FanState.SPEED2;
			break;
		case 4:
			fanspeed = FanState.SPEED3;
			break;
		case 5:
			fanspeed = FanState.SPEED4;
			break;
		case 6:
			fanspeed = FanState.SPEED5;
			break;
		case 7:
			fanspeed = FanState.OFF;
			break;
		default:
			break;
		}
		// Bit 1 clear means the occupancy bit is valid, and bit 0 is inverted, so a clear bit 0
		// means occupied (TRUE); with bit 1 set occupancy stays UNKNOWN and no occupancy event is
		// sent.
		if (!checkBit(telegram.getData0(), 1)) {
			occupancyAvailable = true;
			if (checkBit(telegram.getData0(), 0)) {
				occupancy = BinaryState.FALSE;
			} else {
				occupancy = BinaryState.TRUE;
			}
		}
		// map the illumination
		float multiplier = (illumination_max - illumination_min) / (illumination_value_max - illumination_value_min);
		// check the multiplier
		if (multiplier >= 0) {
			// With the multiplier of 4, raw 100 gives 400.0 and raw 250 gives 1000.0.
			illumination = (multiplier * illumination_temp) + illumination_min;
		} else {
			illumination = (multiplier * illumination_temp) + illumination_min;
		}

		// map the temperature
		multiplier = (temperature_max - temperature_min) / (temperature_value_max - temperature_value_min);
		// check the multiplier
		if (multiplier >= 0) {
			// The multiplier is (0 - 40) / 250 = -0.16, so raw 50 gives -8.0 + 40 = 32.0.
			temperature = (multiplier * temperature_temp) + temperature_min;
		} else {
			temperature = (multiplier * temperature_temp) + temperature_min;
		}

		// map the temperature of set point
		multiplier = (temperature_set_point_max - temperature_set_point_min)
				/ (temperature_set_point_value_max - temperature_set_point_value_min);
		// check the multiplier
		if (multiplier >= 0) {
			// Same -0.16 scale as temperature: raw 113 gives 40 - 18.08 = 21.92.
			temperatureSetPoint = (multiplier * temperature_set_point_temp) + temperature_set_point_min;
		} else {
			temperatureSetPoint = (multiplier * temperature_set_point_temp) + temperature_set_point_min;
		}
		fireFrame();
	}

	/**
	 * Notifies each listener in list order, one event type at a time: set point, fan, temperature,
	 * occupancy when available, then illumination. Each block takes a fresh iterator because the
	 * previous one is exhausted, and an exception from any listener stops all later notifications.
	 */
	void fireFrame() {
		Iterator<?> listen;

		// fire the frame received
		listen = listeners.iterator();

		// new setpoint received
		FrameEventSetPoint frameEventSetPoint = new FrameEventSetPoint(this, telegram.getDeviceID(), temperatureSetPoint);
		while (listen.hasNext()) {
			ILinkListener listener = (ILinkListener) listen.next();
			listener.frameReceived_SetPoint(frameEventSetPoint);
		}

		// new fan received
		listen = listeners.iterator();
		FrameEventFan frameEventFan = new FrameEventFan(this, telegram.getDeviceID(), fanspeed, fantype);
		while (listen.hasNext()) {
			ILinkListener listener = (ILinkListener) listen.next();
			listener.frameReceived_Fan(frameEventFan);
		}

		// new temperature received
		listen = listeners.iterator();
		FrameEventTemperature frameEventTemperature = new FrameEventTemperature(this, telegram.getDeviceID(), temperature);
		while (listen.hasNext()) {
			ILinkListener listener = (ILinkListener) listen.next();
			listener.frameReceived_Temperature(frameEventTemperature);
		}
		// new occupancy received
		if (occupancyAvailable) {
			listen = listeners.iterator();
			FrameEventBinary frameEventBinary = new FrameEventBinary(this, telegram.getDeviceID(), occupancy, BinaryState.UNKNOWN,
				BinaryState.UNKNOWN, BinaryState.UNKNOWN);
			while (listen.hasNext()) {
				ILinkListener listener = (ILinkListener) listen.next();
				listener.frameReceived_Binary(frameEventBinary);
			}
		}
		// new illumination received
		listen = listeners.iterator();
		FrameEventIllumination frameEventIllumination = new FrameEventIllumination(this, telegram.getDeviceID(), illumination);
		while (listen.hasNext()) {
			ILinkListener listener = (ILinkListener) listen.next();
			listener.frameReceived_Illumination(frameEventIllumination);
		}
	}

	@Override
	public EnoceanComponentType getType() {
		return enoceanComponentType;
	}

	/**
	 * Rewrites the inherited telegram in place only while telegramCreation is set; otherwise it is
	 * returned as it was.
	 */
	public Telegram getTelegram() {
		if (telegramCreation) {
			// map the temperature
			float multiplier = (temperature_max - temperature_min) / (temperature_value_max - temperature_value_min);
			// check the multiplier
			if (multiplier < 0) {
				// This is the inverse of the decode step: (20.0 - 40) / -0.16 = 125, rounded to the
				// nearest step. A field still at -300 has no valid byte.
				temperature_temp = Math.round((temperature - temperature_min) / multiplier);
			} else {
				temperature_temp = Math.round((temperature - temperature_min) / multiplier);
			}
			telegram.setData1(temperature_temp);

			// map the temperature of set point
			multiplier = (temperature_set_point_max - temperature_set_point_min)
					/ (temperature_set_point_value_max - temperature_set_point_value_min);
			// check the multiplier
			if (multiplier < 0) {
				// Set point 22.0 gives (22 - 40) / -0.16 = 112.5, which Math.round turns into 113.
				temperature_set_point_temp = Math.round((temperatureSetPoint - temperature_set_point_min) / multiplier);
			} else {
				temperature_set_point_temp = Math.round((temperatureSetPoint - temperature_set_point_min) / multiplier);
			}
			telegram.setData2(temperature_set_point_temp);

			// map the illumination
			multiplier = (illumination_max - illumination_min) / (illumination_value_max - illumination_value_min);
			// check the multiplier
			if (multiplier < 0) {
				// A truncating cast, not rounding: 403 gives 100.75 and is stored as 100.
				illumination_temp = (int) ((illumination - illumination_min) / multiplier);
			} else {
				illumination_temp = (int) ((illumination - illumination_min) / multiplier);
			}
			telegram.setData3(illumination_temp);

			// fan speed is stored in bits 4-6 of data byte 0
			switch (fanspeed) {
			// Each case clears bits 4-6 with ~0x70 and ORs in the decoder's code (SPEED2 writes
			// 0x30), so other bits of data byte 0 are kept.
			case AUTO:
				telegram.setData0((telegram.getData0() & ~0x70) | 0x00);
				break;
			case SPEED0:
				telegram.setData0((telegram.getData0() & ~0x70) | (0x01 * 0x10));
				break;
			case SPEED1:
				telegram.setData0((telegram.getData0() & ~0x70) | (0x02 * 0x10));
				break;
			case SPEED2:
				telegram.setData0((telegram.getData0() & ~0x70) | (0x03 * 0x10));
				break;
			case SPEED3:
				telegram.setData0((telegram.getData0() & ~0x70) | (0x04 * 0x10));
				break;
			case SPEED4:
				telegram.setData0((telegram.getData0() & ~0x70) | (0x05 * 0x10));
				break;
			case SPEED5:
				telegram.setData0((telegram.getData0() & ~0x70) | (0x06 * 0x10));
				break;
			case OFF:
				telegram.setData0((telegram.getData0() & ~0x70) | (0x07 * 0x10));
				break;
			// Any other state, such as INITIAL_STATE, returns null after data bytes 1 to 3 were
			// already written; a null fanspeed throws NullPointerException at the switch.
			default:
				return null;
			}

			// Mirrors the decoder: a known occupancy clears bit 1 and encodes TRUE as bit 0
			// cleared, FALSE as bit 0 set; UNKNOWN sets bit 1 and leaves bit 0 as it was.
			if (occupancy != BinaryState.UNKNOWN) {
				if (occupancy == BinaryState.TRUE) {
					telegram.setData0(clrBit(telegram.getData0(), 0));
				} else {
					telegram.setData0(setBit(telegram.getData0(), 0));
				}
				telegram.setData0(clrBit(telegram.getData0(), 1));
			} else {
				telegram.setData0(setBit(telegram.getData0(), 1));
			}
		}

		return telegram;
	}

	public float getIllumination() {
		return illumination;
	}

	public float getTemperature() {
		return temperature;
	}

	public float getTemperatureSetPoint() {
		return temperatureSetPoint;
	}

	public FanState getFanspeed() {
		return fanspeed;
	}

	public FanType getFantype() {
		return fantype;
	}

	/**
	 * Stays UNKNOWN until a telegram with bit 1 of data byte 0 clear is decoded or setOccupancy is
	 * called.
	 */
	public BinaryState getOccupancy() {
		return occupancy;
	}

	/**
	 * Accepts 0.0 to 40.0 inclusive and silently ignores anything outside; NaN fails both
	 * comparisons and is stored.
	 */
	public void setTemperature(float temperature) {
		// the temperature bounds are stored in descending order
		if (temperature > Math.max(temperature_max, temperature_min)) {
			return;
		}
		if (temperature < Math.min(temperature_max, temperature_min)) {
			return;
		}
		this.temperature = temperature;
	}

	/**
	 * Takes whole degrees only: 41 is ignored while 40 is stored as 40.0.
	 */
	public void setSetPoint(int setPoint) {
		// the set point bounds are stored in descending order
		if (setPoint > Math.max(temperature_set_point_max, temperature_set_point_min)) {
			return;
		}
		if (setPoint < Math.min(temperature_set_point_max, temperature_set_point_min)) {
			return;
		}
		this.temperatureSetPoint = setPoint;
	}

	public void setOccupancy(BinaryState occupancy) {
		this.occupancy = occupancy;
	}

	public void setFanspeed(FanState fanspeed) {
		this.fanspeed = fanspeed;
	}

	/**
	 * Accepts 0.0 to 1000.0 inclusive; an out-of-range value leaves the previous illumination in
	 * place.
	 */
	public void setIllumination(float illumination) {
		if (illumination > illumination_max) {
			return;
		}
		if (illumination < illumination_min) {
			return;
		}
		this.illumination = illumination;
	}
}
