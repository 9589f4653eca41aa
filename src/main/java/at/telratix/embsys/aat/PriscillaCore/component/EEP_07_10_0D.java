/*
 * Models a temperature sensor that also carries a day/night flag. The telegram constructor decodes
 * byte 1 into degrees and bit 0 of byte 0 into DAY or NIGHT, then sends one temperature event to
 * each listener. When telegramCreation is set, getTelegram writes the current fields back into the
 * same telegram, so setters called beforehand decide the encoded bytes.
 */
package at.telratix.embsys.aat.PriscillaCore.component;

import at.telratix.embsys.aat.PriscillaCore.enums.DayNightState;
import at.telratix.embsys.aat.PriscillaCore.enums.EnoceanComponentType;
import at.telratix.embsys.aat.PriscillaCore.event.FrameEventTemperature;
import at.telratix.embsys.aat.PriscillaCore.link.event.ILinkListener;
import at.telratix.embsys.aat.PriscillaCore.telegram.Telegram;

import java.util.Iterator;
import java.util.List;

public class EEP_07_10_0D extends EEP_07_Base {

	public EEP_07_10_0D() {
	}

	public EEP_07_10_0D(Telegram telegram, List<ILinkListener> listeners) {
		super(telegram, listeners);

		// Field initializers have already run once super() returned, so the range fields below
		// hold their values by the time this body uses them.
		this.temperature_temp = telegram.getData1();

		if (checkBit(telegram.getData0(), 0))
			dayNight = DayNightState.DAY;
		else
			dayNight = DayNightState.NIGHT;

		// With the fields as set, the multiplier is (0 - 40) / 255 ≈ -0.157. The else branch is
		// taken, so raw 0 gives 40 degrees, raw 255 gives 0 and raw 128 gives about 19.9.
		float multiplier = (temperature_max - temperature_min)
				/ (temperature_value_max - temperature_value_min);

		if (multiplier >= 0) {
			temperature = (multiplier * temperature_temp) + temperature_max;
		} else {
			temperature = (multiplier * temperature_temp) + temperature_min;
		}

		fireFrame();
	}

	public EEP_07_10_0D(String ID) {
		super(ID);
	}

	// data
	float temperature = -300;
	DayNightState dayNight = DayNightState.INITIAL_STATE;

	// internal stuff
	int temperature_temp;

	// metadata
	EnoceanComponentType enoceanComponentType = EnoceanComponentType.EEP_07_10_0D;

	// metadata
	float temperature_max = 0;
	float temperature_min = 40;
	int temperature_value_max = 255;
	int temperature_value_min = 0;

	void fireFrame() {
		Iterator<?> listen = listeners.iterator();
		FrameEventTemperature frameEventTemperature = new FrameEventTemperature(this,
				telegram.getDeviceID(), temperature);

		while (listen.hasNext()) {
			((ILinkListener) listen.next()).frameReceived_Temperature(frameEventTemperature);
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
				// This runs the decode backwards: 20 degrees gives (20 - 40) / -0.157 = 127.5, and
				// the cast truncates it to 127.
				telegram.setData1((int) ((temperature - temperature_min) / multiplier));
			} else {
				telegram.setData1((int) ((temperature - temperature_max) / multiplier));
			}

			// Only NIGHT clears bit 0; DAY and INITIAL_STATE both set it.
			if (dayNight == DayNightState.NIGHT)
				telegram.setData0(clrBit(telegram.getData0(), 0));
			else
				telegram.setData0(setBit(telegram.getData0(), 0));
		}

		return telegram;
	}

	public float getTemperature() {
		return temperature;
	}

	public DayNightState getDayNight() {
		return dayNight;
	}

	public void setDayNight(DayNightState dayNight) {
		this.dayNight = dayNight;
	}

	public void setTemperature(float temperature) {

		// The bounds take the max and min of the two range fields, so any value from 0 to 40
		// inclusive is accepted. Anything outside is dropped silently and the old value stays.
		if (temperature > Math.max(this.temperature_max, this.temperature_min))
			return;

		if (temperature < Math.min(this.temperature_max, this.temperature_min))
			return;

		this.temperature = temperature;
	}

}
