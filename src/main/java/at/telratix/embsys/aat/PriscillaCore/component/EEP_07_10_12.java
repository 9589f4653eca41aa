/*
 * Decodes a telegram holding temperature in byte 1, humidity in byte 2 and a signed set point in
 * byte 3, with no flag bit read from byte 0. It sends set-point, temperature and humidity events
 * to each listener in that order. When telegramCreation is set, getTelegram reverses the same
 * linear scaling to write the fields back into bytes 1 to 3, and leaves byte 0 untouched.
 */
package at.telratix.embsys.aat.PriscillaCore.component;

import at.telratix.embsys.aat.PriscillaCore.enums.EnoceanComponentType;
import at.telratix.embsys.aat.PriscillaCore.event.FrameEventHumidity;
import at.telratix.embsys.aat.PriscillaCore.event.FrameEventSetPoint;
import at.telratix.embsys.aat.PriscillaCore.event.FrameEventTemperature;
import at.telratix.embsys.aat.PriscillaCore.link.event.ILinkListener;
import at.telratix.embsys.aat.PriscillaCore.telegram.Telegram;

import java.util.Iterator;
import java.util.List;

public class EEP_07_10_12 extends EEP_07_Base {

	public EEP_07_10_12() {
	}

	public EEP_07_10_12(String ID) {
		super(ID);
	}

	public EEP_07_10_12(Telegram telegram, List<ILinkListener> listeners) {
		super(telegram, listeners);

		this.temperature_temp = telegram.getData1();
		this.humidity_temp = telegram.getData2();
		// The 0x80 offset centres the byte on zero: raw 128 gives 0 and raw 150 gives 22.
		this.setPoint = telegram.getData3() - 0x80;

		// 100 / 250 gives 0.4 percent per step, so raw 200 gives 80; both branches compute the
		// same value.
		float multiplier = (humidity_max - humidity_min)
				/ (humidity_value_max - humidity_value_min);

		if (multiplier >= 0) {
			humidity = (multiplier * humidity_temp) + humidity_min;
		} else {
			humidity = (multiplier * humidity_temp) + humidity_min;
		}

		// 40 / 250 gives 0.16 degrees per step, so raw 200 gives 32.
		multiplier = (temperature_max - temperature_min)
				/ (temperature_value_max - temperature_value_min);

		if (multiplier >= 0) {
			temperature = (multiplier * temperature_temp) + temperature_min;
		} else {
			temperature = (multiplier * temperature_temp) + temperature_min;
		}

		fireFrame();
	}

	// data
	float humidity = -300;
	float temperature = -300;
	float setPoint;

	// object-internal stuff
	int humidity_temp;
	int temperature_temp;

	// metadata
	EnoceanComponentType enoceanComponentType = EnoceanComponentType.EEP_07_10_12;
	float humidity_max = 100;
	float humidity_min = 0;
	int humidity_value_max = 250;
	int humidity_value_min = 0;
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

		// A new iterator is taken because the set-point loop has already walked to the end.
		listen = listeners.iterator();
		FrameEventTemperature frameEventTemperature = new FrameEventTemperature(this,
				telegram.getDeviceID(), temperature);

		while (listen.hasNext()) {
			((ILinkListener) listen.next()).frameReceived_Temperature(frameEventTemperature);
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
				// The positive branch applies for these ranges: 32 degrees gives 32 / 0.16 = 200.
				telegram.setData1((int) ((temperature - temperature_min) / multiplier));
			}

			multiplier = (humidity_max - humidity_min)
					/ (humidity_value_max - humidity_value_min);
			if (multiplier < 0) {
				telegram.setData2((int) ((humidity - humidity_max) / multiplier));
			} else {
				// Humidity 80 gives 80 / 0.4 = 200; the cast truncates, so the value never rounds
				// up.
				telegram.setData2((int) ((humidity - humidity_min) / multiplier));
			}

			// 22.9 truncates to 22 and then becomes 150 with the offset.
			telegram.setData3((int) setPoint + 0x80);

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

	public void setHumidity(float humidity) {

		if (humidity > this.humidity_max)
			return;

		if (humidity < this.humidity_min)
			return;

		this.humidity = humidity;
	}

	public void setTemperature(float temperature) {

		// Only 0..40 inclusive is stored; other values are ignored silently, which keeps the
		// encoded byte within 0..250.
		if (temperature > this.temperature_max)
			return;

		if (temperature < this.temperature_min)
			return;

		this.temperature = temperature;
	}

	public void setSetPoint(float setPoint) {

		// The set point must fit -128..127 so that the offset result stays within 0..255.
		if (setPoint > 127)
			return;

		if (setPoint < -128)
			return;

		this.setPoint = setPoint;
	}
}
