/*
 * Handles a telegram with temperature, humidity, a signed set point and a day/night bit. The
 * constructor turns bytes 1 to 3 into physical values and bit 0 of byte 0 into DAY or NIGHT. It
 * then informs each listener with set-point, temperature and humidity events, in that order.
 * getTelegram writes the fields back into the same bytes only while telegramCreation is set, and
 * the range-checked setters bound what can be written.
 */
package at.telratix.embsys.aat.PriscillaCore.component;

import at.telratix.embsys.aat.PriscillaCore.enums.DayNightState;
import at.telratix.embsys.aat.PriscillaCore.enums.EnoceanComponentType;
import at.telratix.embsys.aat.PriscillaCore.event.FrameEventHumidity;
import at.telratix.embsys.aat.PriscillaCore.event.FrameEventSetPoint;
import at.telratix.embsys.aat.PriscillaCore.event.FrameEventTemperature;
import at.telratix.embsys.aat.PriscillaCore.link.event.ILinkListener;
import at.telratix.embsys.aat.PriscillaCore.telegram.Telegram;

import java.util.Iterator;
import java.util.List;

public class EEP_07_10_11 extends EEP_07_Base {

	public EEP_07_10_11() {
	}

	public EEP_07_10_11(String ID) {
		super(ID);
	}

	public EEP_07_10_11(Telegram telegram, List<ILinkListener> listeners) {
		super(telegram, listeners);

		// Humidity is read from byte 2 and temperature from byte 1; the order of these reads has
		// no effect.
		this.humidity_temp = telegram.getData2();
		this.temperature_temp = telegram.getData1();
		// Subtracting 0x80 makes the set point signed: raw 100 gives -28 and raw 200 gives 72.
		this.setPoint = telegram.getData3() - 0x80;

		// Bit 0 set means DAY and clear means NIGHT. The day/night state is decoded but not
		// included in any event fired below.
		if (checkBit(telegram.getData0(), 0))
			dayNight = DayNightState.DAY;
		else
			dayNight = DayNightState.NIGHT;

		// 0.4 percent per raw step: raw 50 gives 20 and raw 250 gives 100.
		float multiplier = (humidity_max - humidity_min)
				/ (humidity_value_max - humidity_value_min);

		if (multiplier >= 0) {
			humidity = (multiplier * humidity_temp) + humidity_min;
		} else {
			humidity = (multiplier * humidity_temp) + humidity_min;
		}

		// 0.16 degrees per raw step: raw 100 gives 16 and raw 0 gives 0.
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
	DayNightState dayNight = DayNightState.INITIAL_STATE;

	// meta
	EnoceanComponentType enoceanComponentType = EnoceanComponentType.EEP_07_10_11;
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
		// The set-point event is built once and the same instance goes to every listener.
		Iterator<?> listen = listeners.iterator();
		FrameEventSetPoint frameEventSetPoint = new FrameEventSetPoint(this,
				telegram.getDeviceID(), setPoint);

		while (listen.hasNext()) {
			((ILinkListener) listen.next()).frameReceived_SetPoint(frameEventSetPoint);
		}

		// The iterator is recreated for each event type, because the earlier loop exhausted it.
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
				// A temperature of 16 encodes as 16 / 0.16 = 100; any fraction is truncated.
				telegram.setData1((int) ((temperature - temperature_min) / multiplier));
			}

			multiplier = (humidity_max - humidity_min)
					/ (humidity_value_max - humidity_value_min);
			if (multiplier < 0) {
				telegram.setData2((int) ((humidity - humidity_max) / multiplier));
			} else {
				// A humidity of 20 encodes as 20 / 0.4 = 50.
				telegram.setData2((int) ((humidity - humidity_min) / multiplier));
			}

			telegram.setData3((int) setPoint + 0x80);

			// Only NIGHT clears bit 0. DAY and INITIAL_STATE both set it, so an untouched state
			// encodes as day.
			if (dayNight == DayNightState.NIGHT)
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

	public DayNightState getDayNight() {
		return dayNight;
	}

	public void setHumidity(float humidity) {

		// Out-of-range humidity is dropped without notice and the stored value is left as it was.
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

		// The -128..127 window matches what byte 3 can carry after the 0x80 offset.
		if (setPoint > 127)
			return;

		if (setPoint < -128)
			return;

		this.setPoint = setPoint;
	}

	/**
	 * No check is applied here; any state other than NIGHT later encodes as a set bit.
	 */
	public void setDayNight(DayNightState dayNight) {
		this.dayNight = dayNight;
	}
}
