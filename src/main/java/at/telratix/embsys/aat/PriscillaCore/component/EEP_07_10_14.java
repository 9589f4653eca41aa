/*
 * Decodes a telegram into humidity, temperature and a day/night state, tells listeners about the
 * first two, and can write edited values back. The decoding constructor reads data2 as raw
 * humidity, data1 as raw temperature and bit 0 of data0 as day/night. It scales both bytes
 * linearly into physical units, then calls fireFrame. getTelegram reverses the scaling from the
 * current fields while the inherited telegramCreation flag is set, and the setters keep humidity
 * and temperature inside their bounds.
 */
package at.telratix.embsys.aat.PriscillaCore.component;

import at.telratix.embsys.aat.PriscillaCore.enums.DayNightState;
import at.telratix.embsys.aat.PriscillaCore.enums.EnoceanComponentType;
import at.telratix.embsys.aat.PriscillaCore.event.FrameEventHumidity;
import at.telratix.embsys.aat.PriscillaCore.event.FrameEventTemperature;
import at.telratix.embsys.aat.PriscillaCore.link.event.ILinkListener;
import at.telratix.embsys.aat.PriscillaCore.telegram.Telegram;

import java.util.Iterator;
import java.util.List;

public class EEP_07_10_14 extends EEP_07_Base {

	/**
	 * -300 remains until a telegram is decoded or a setter accepts a value.
	 */
	float humidity = (float) -300.0;
	float temperature = (float) -300.0;
	DayNightState dayNight = DayNightState.INITIAL_STATE;

	EnoceanComponentType enoceanComponentType = EnoceanComponentType.EEP_07_10_14;

	int humidity_temp;
	float humidity_max = 100;
	float humidity_min = 0;
	int humidity_value_max = 250;
	int humidity_value_min = 0;

	int temperature_temp;
	float temperature_max = (float) 40.0;
	float temperature_min = 0;
	int temperature_value_max = 250;
	int temperature_value_min = 0;

	public EEP_07_10_14() {
	}

	public EEP_07_10_14(final String deviceID) {
		super(deviceID);
	}

	public EEP_07_10_14(Telegram telegram, List<ILinkListener> listeners) {
		super(telegram, listeners);

		this.humidity_temp = telegram.getData2();
		this.temperature_temp = telegram.getData1();
		// Bit 0 set means DAY, clear means NIGHT.
		if (checkBit(telegram.getData0(), 0))
			this.dayNight = DayNightState.DAY;
		else
			this.dayNight = DayNightState.NIGHT;
		// 100/250 = 0.4 per raw step, so raw 200 gives 80.0 humidity.
		float multiplier = (humidity_max - humidity_min) / (humidity_value_max - humidity_value_min);
		if (multiplier >= 0)
			this.humidity = multiplier * humidity_temp + humidity_min;
		else
			this.humidity = multiplier * humidity_temp + humidity_max;
		// 40/250 = 0.16 per step, so raw 250 gives the 40.0 maximum.
		multiplier = (temperature_max - temperature_min) / (temperature_value_max - temperature_value_min);
		if (multiplier >= 0)
			this.temperature = multiplier * temperature_temp + temperature_min;
		else
			this.temperature = multiplier * temperature_temp + temperature_max;

		// Runs only after every field is decoded, so the events carry the scaled values.
		fireFrame();
	}

	/**
	 * Notifies every inherited listener of temperature and then humidity, each with its own
	 * iterator; the day/night state is never sent and is reachable only through getDayNight.
	 */
	void fireFrame() {
		// Temperature
		Iterator<?> listen = this.listeners.iterator();
		FrameEventTemperature frameEventTemperature = new FrameEventTemperature(this, this.telegram.getDeviceID(), this.temperature);
		while (listen.hasNext()) ((ILinkListener) listen.next()).frameReceived_Temperature(frameEventTemperature);

		// Humidity
		listen = this.listeners.iterator();
		FrameEventHumidity frameEventHumidity = new FrameEventHumidity(this, this.telegram.getDeviceID(), this.humidity);
		while (listen.hasNext()) ((ILinkListener) listen.next()).frameReceived_Humidity(frameEventHumidity);
	}

	@Override
	public EnoceanComponentType getType() {
		return this.enoceanComponentType;
	}

	/**
	 * Encoding divides by the same multiplier, so 80.0 humidity writes about raw 200, with the int
	 * cast dropping the fraction. NIGHT clears bit 0, while DAY and INITIAL_STATE both set it,
	 * leaving the other data0 bits as they were.
	 */
	public Telegram getTelegram() {
		if (this.telegramCreation) {
			float multiplier = (temperature_max - temperature_min) / (temperature_value_max - temperature_value_min);
			if (multiplier < 0)
				this.telegram.setData1((int) ((this.temperature - temperature_max) / multiplier));
			else
				this.telegram.setData1((int) ((this.temperature - temperature_min) / multiplier));
			multiplier = (humidity_max - humidity_min) / (humidity_value_max - humidity_value_min);
			if (multiplier < 0)
				this.telegram.setData2((int) ((this.humidity - humidity_max) / multiplier));
			else
				this.telegram.setData2((int) ((this.humidity - humidity_min) / multiplier));
			if (this.dayNight == DayNightState.NIGHT)
				this.telegram.setData0(clrBit(this.telegram.getData0(), 0));
			else
				this.telegram.setData0(setBit(this.telegram.getData0(), 0));
		}
		return this.telegram;
	}

	public float getHumidity() {
		return humidity;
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

	/**
	 * Values outside the inclusive 0..100 range are ignored without error.
	 */
	public void setHumidity(float humidity) {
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
}
