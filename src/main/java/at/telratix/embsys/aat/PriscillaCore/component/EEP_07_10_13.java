/*
 * Decodes a telegram into humidity, temperature and occupancy, tells listeners about all three,
 * and can write edited values back into the same telegram. The decoding constructor takes data2 as
 * raw humidity, data1 as raw temperature and bit 0 of data0 as occupancy. It scales both bytes
 * linearly into physical units, then calls fireFrame. getTelegram applies the inverse scaling to
 * the current fields, but only while the inherited telegramCreation flag is set. The setters store
 * only values inside the bounds fields.
 */
package at.telratix.embsys.aat.PriscillaCore.component;

import at.telratix.embsys.aat.PriscillaCore.enums.BinaryState;
import at.telratix.embsys.aat.PriscillaCore.enums.EnoceanComponentType;
import at.telratix.embsys.aat.PriscillaCore.event.FrameEventBinary;
import at.telratix.embsys.aat.PriscillaCore.event.FrameEventHumidity;
import at.telratix.embsys.aat.PriscillaCore.event.FrameEventTemperature;
import at.telratix.embsys.aat.PriscillaCore.link.event.ILinkListener;
import at.telratix.embsys.aat.PriscillaCore.telegram.Telegram;

import java.util.Iterator;
import java.util.List;

public class EEP_07_10_13 extends EEP_07_Base {

	/**
	 * Starts at -300 and keeps that value until the decoding constructor or a setter replaces it.
	 */
	float humidity = (float) -300.0;
	float temperature = (float) -300.0;
	BinaryState occupancy = BinaryState.UNKNOWN;

	EnoceanComponentType enoceanComponentType = EnoceanComponentType.EEP_07_10_13;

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

    public EEP_07_10_13() {
    }

    public EEP_07_10_13(final String deviceID) {
		super(deviceID);
	}

	public EEP_07_10_13(Telegram telegram, List<ILinkListener> listeners) {
		super(telegram, listeners);

		this.humidity_temp = telegram.getData2();
		this.temperature_temp = telegram.getData1();
		// A set bit 0 means not occupied and a clear bit means occupied; getTelegram writes the
		// same inverted mapping back.
		if (checkBit(telegram.getData0(), 0))
			occupancy = BinaryState.FALSE;
		else
			occupancy = BinaryState.TRUE;
		// Float division gives 100/250 = 0.4 per raw step, so raw 125 becomes 50.0; a negative
		// multiplier would count down from the maximum instead.
		float multiplier = (humidity_max - humidity_min) / (humidity_value_max - humidity_value_min);
		if (multiplier >= 0)
			humidity = multiplier * humidity_temp + humidity_min;
		else
			humidity = multiplier * humidity_temp + humidity_max;
		// Here 40/250 = 0.16 per step, so raw 100 becomes 16.0.
		multiplier = (temperature_max - temperature_min) / (temperature_value_max - temperature_value_min);
		if (multiplier >= 0)
			temperature = multiplier * temperature_temp + temperature_min;
		else
			temperature = multiplier * temperature_temp + temperature_max;

		// Called last so every event carries the decoded values; the other constructors never
		// notify.
		fireFrame();
	}

	/**
	 * Sends temperature, then occupancy, then humidity to every inherited listener, using a fresh
	 * iterator for each event; the three extra binary channels are always UNKNOWN.
	 */
	void fireFrame() {
		// Temperature
		Iterator<?> listen = this.listeners.iterator();
		FrameEventTemperature frameEventTemperature = new FrameEventTemperature(this, this.telegram.getDeviceID(), this.temperature);
		while (listen.hasNext()) ((ILinkListener) listen.next())
				.frameReceived_Temperature(frameEventTemperature);

		// Binary
		listen = this.listeners.iterator();
		FrameEventBinary frameEventBinary = new FrameEventBinary(this, this.telegram.getDeviceID(), this.occupancy,
				BinaryState.UNKNOWN, BinaryState.UNKNOWN, BinaryState.UNKNOWN);
		while (listen.hasNext()) ((ILinkListener) listen.next()).frameReceived_Binary(frameEventBinary);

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
	 * Temperature 16.0 divided by 0.16 gives about raw 100, and the int cast drops any fraction
	 * rather than rounding. Occupancy TRUE clears bit 0 while any other state, UNKNOWN included,
	 * sets it; the other data0 bits are kept.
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
			if (this.occupancy == BinaryState.TRUE)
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

	public BinaryState getOccupancy() {
		return occupancy;
	}

	public void setOccupancy(BinaryState occupancy) {
		this.occupancy = occupancy;
	}

	/**
	 * Bounds are inclusive; a value outside them is dropped silently and the old humidity stays.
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
