/*
 * Decodes a telegram carrying temperature, humidity, a signed set point and an occupancy bit. It
 * then pushes four events to each listener in a fixed order: set point, temperature, occupancy,
 * humidity. When telegramCreation is set, getTelegram runs the scaling backwards to write the
 * current fields into bytes 0 to 3. The setters range-check values first, so the scaled readings
 * encode to 0..250 and the set point to 0..255.
 */
package at.telratix.embsys.aat.PriscillaCore.component;

import at.telratix.embsys.aat.PriscillaCore.enums.BinaryState;
import at.telratix.embsys.aat.PriscillaCore.enums.EnoceanComponentType;
import at.telratix.embsys.aat.PriscillaCore.event.FrameEventBinary;
import at.telratix.embsys.aat.PriscillaCore.event.FrameEventHumidity;
import at.telratix.embsys.aat.PriscillaCore.event.FrameEventSetPoint;
import at.telratix.embsys.aat.PriscillaCore.event.FrameEventTemperature;
import at.telratix.embsys.aat.PriscillaCore.link.event.ILinkListener;
import at.telratix.embsys.aat.PriscillaCore.telegram.Telegram;

import java.util.Iterator;
import java.util.List;

public class EEP_07_10_10 extends EEP_07_Base {

	public EEP_07_10_10() {
	}

	public EEP_07_10_10(Telegram telegram, List<ILinkListener> listeners) {
		super(telegram, listeners);

		this.temperature_temp = telegram.getData1();
		this.humidity_temp = telegram.getData2();
		// Byte 3 is offset by 0x80: raw 128 gives 0, raw 0 gives -128 and raw 255 gives 127.
		this.setPoint = telegram.getData3() - 0x80;

		// Occupancy is inverted relative to the bit: a set bit means FALSE and a clear bit means
		// TRUE.
		if (checkBit(telegram.getData0(), 0))
			occupancy = BinaryState.FALSE;
		else
			occupancy = BinaryState.TRUE;

		// The multiplier is 100 / 250 = 0.4 per step, so raw 125 gives 50. Both branches compute
		// the same sum, and the result is stored as a float.
		float multiplier = (humidity_max - humidity_min)
				/ (humidity_value_max - humidity_value_min);

		if (multiplier >= 0) {
			humidity = (multiplier * humidity_temp) + humidity_min;
		} else {
			humidity = (multiplier * humidity_temp) + humidity_min;
		}

		// This gives 0.16 degrees per step: raw 125 gives 20 degrees and raw 250 gives 40.
		multiplier = (temperature_max - temperature_min)
				/ (temperature_value_max - temperature_value_min);

		if (multiplier >= 0) {
			temperature = (multiplier * temperature_temp) + temperature_min;
		} else {
			temperature = (multiplier * temperature_temp) + temperature_min;
		}
		fireFrame();
	}

	public EEP_07_10_10(String ID) {
		super(ID);
	}

	// data
	float humidity = -300;
	float temperature = -300;
	float setPoint;
	BinaryState occupancy = BinaryState.UNKNOWN;

	// metadata
	EnoceanComponentType enoceanComponentType = EnoceanComponentType.EEP_07_10_10;
	int humidity_temp;
	float humidity_max = 100;
	float humidity_min = 0;
	int humidity_value_max = 250;
	int humidity_value_min = 0;
	int temperature_temp;
	float temperature_max = 40;
	float temperature_min = 0;
	int temperature_value_max = 250;
	int temperature_value_min = 0;

	void fireFrame() {
		Iterator<?> listen = listeners.iterator();
		FrameEventSetPoint frameEventSetPoint = new FrameEventSetPoint(this,
				telegram.getDeviceID(), setPoint);

		while (listen.hasNext()) {
			((ILinkListener) listen.next()).frameReceived_SetPoint(frameEventSetPoint);
		}

		// Each event needs a fresh iterator, because the previous loop used up the last one.
		listen = listeners.iterator();
		FrameEventTemperature frameEventTemperature = new FrameEventTemperature(this,
				telegram.getDeviceID(), temperature);

		while (listen.hasNext()) {
			((ILinkListener) listen.next()).frameReceived_Temperature(frameEventTemperature);
		}

		listen = listeners.iterator();
		// Only the first binary slot carries data, namely occupancy; the other three are always
		// UNKNOWN.
		FrameEventBinary frameEventBinary = new FrameEventBinary(this, telegram.getDeviceID(),
				occupancy, BinaryState.UNKNOWN, BinaryState.UNKNOWN,
				BinaryState.UNKNOWN);

		while (listen.hasNext()) {
			((ILinkListener) listen.next()).frameReceived_Binary(frameEventBinary);
		}

		listen = listeners.iterator();
		FrameEventHumidity frameEventHumidity = new FrameEventHumidity(this,
				telegram.getDeviceID(), humidity);

		while (listen.hasNext()) {
			((ILinkListener) listen.next()).frameReceived_Humidity(frameEventHumidity);
		}
	}

	@Override
	public EnoceanComponentType getType() {
		return enoceanComponentType;
	}

	public Telegram getTelegram() {

		if (telegramCreation) {
			float multiplier = (temperature_max - temperature_min)
					/ (temperature_value_max - temperature_value_min);
			if (multiplier < 0) {
				telegram.setData1((int) ((temperature - temperature_max) / multiplier));
			} else {
				// 20 degrees encodes as 20 / 0.16 = 125, and the cast drops any fraction.
				telegram.setData1((int) ((temperature - temperature_min) / multiplier));
			}

			multiplier = (humidity_max - humidity_min)
					/ (humidity_value_max - humidity_value_min);
			if (multiplier < 0) {
				telegram.setData2((int) ((humidity - humidity_max) / multiplier));
			} else {
				telegram.setData2((int) ((humidity - humidity_min) / multiplier));
			}

			// The cast truncates toward zero before the offset is added, so 3.7 becomes 131 and
			// -3.7 becomes 125.
			telegram.setData3((int) setPoint + 0x80);

			// TRUE clears bit 0; FALSE and UNKNOWN both set it, which mirrors the inverted decode.
			if (occupancy == BinaryState.TRUE)
				telegram.setData0(clrBit(telegram.getData0(), 0));
			else
				telegram.setData0(setBit(telegram.getData0(), 0));
		}

		return telegram;
	}

	public float getHumidity() {
		return humidity;
	}

	public float getTemperature() {
		return temperature;
	}

	public float getSetPoint() {
		return setPoint;
	}

	public BinaryState getOccupancy() {
		return occupancy;
	}

	public void setHumidity(float humidity) {

		// Values outside 0..100 are ignored rather than clamped, so the previous humidity stays.
		if (humidity > this.humidity_max)
			return;

		if (humidity < this.humidity_min)
			return;

		this.humidity = humidity;
	}

	public void setTemperature(float temperature) {

		if (temperature > this.temperature_max)
			return;

		if (temperature < this.temperature_min)
			return;

		this.temperature = temperature;
	}

	public void setSetPoint(float setPoint) {

		// Limiting to -128..127 keeps setPoint + 0x80 within a single unsigned byte, 0..255.
		if (setPoint > 127)
			return;

		if (setPoint < -128)
			return;

		this.setPoint = setPoint;
	}

	public void setOccupancy(BinaryState occupancy) {
		this.occupancy = occupancy;
	}
}
