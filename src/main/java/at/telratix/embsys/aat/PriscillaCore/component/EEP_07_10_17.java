/*
 * Decodes a telegram holding a 10-bit temperature and an occupancy bit, notifies listeners, and
 * can rebuild the telegram from edited fields. The constructor joins data1 with the low two bits
 * of data2 into a raw reading and reads bit 0 of data0 as occupancy. It then scales the reading
 * and calls fireFrame. getTelegram reverses this while telegramCreation is set, and setTemperature
 * keeps the temperature within its bounds.
 */
package at.telratix.embsys.aat.PriscillaCore.component;

import at.telratix.embsys.aat.PriscillaCore.enums.BinaryState;
import at.telratix.embsys.aat.PriscillaCore.enums.EnoceanComponentType;
import at.telratix.embsys.aat.PriscillaCore.event.FrameEventBinary;
import at.telratix.embsys.aat.PriscillaCore.event.FrameEventTemperature;
import at.telratix.embsys.aat.PriscillaCore.link.event.ILinkListener;
import at.telratix.embsys.aat.PriscillaCore.telegram.Telegram;

import java.util.Iterator;
import java.util.List;

public class EEP_07_10_17 extends EEP_07_Base {

	/**
	 * Holds -300 until the decoding constructor or setTemperature replaces it.
	 */
	float temperature = (float) -300.0;
	BinaryState occupancy = BinaryState.UNKNOWN;

	EnoceanComponentType enoceanComponentType = EnoceanComponentType.EEP_07_10_17;

	int temperature_temp;
	float temperature_max = (float) 41.2;
	float temperature_min = (float) -10.0;
	int temperature_value_max = 1023;
	int temperature_value_min = 0;

	public EEP_07_10_17() {
	}

	public EEP_07_10_17(final String deviceID) {
		super(deviceID);
	}

	public EEP_07_10_17(Telegram telegram, List<ILinkListener> listeners) {
		super(telegram, listeners);

		// Only the low two bits of data2 are read, so data1 0 and data2 2 give raw 512.
		this.temperature_temp = telegram.getData1() + (telegram.getData2() & 0x03) * 256;
		// A set bit 0 means FALSE (not occupied) and a clear bit means TRUE.
		if (checkBit(telegram.getData0(), 0))
			occupancy = BinaryState.FALSE;
		else
			occupancy = BinaryState.TRUE;

		// (41.2 - -10.0) / 1023 is about 0.05 per step, so raw 512 becomes about 15.6.
		float multiplier = (temperature_max - temperature_min) / (temperature_value_max - temperature_value_min);
		if (multiplier >= 0)
			this.temperature = multiplier * temperature_temp + temperature_min;
		else
			this.temperature = multiplier * temperature_temp + temperature_max;

		fireFrame();
	}

	/**
	 * Sends temperature first and then occupancy to every inherited listener; the three extra
	 * binary channels are UNKNOWN.
	 */
	void fireFrame() {
		// Temperature
		Iterator<?> listen = this.listeners.iterator();
		FrameEventTemperature frameEventTemperature = new FrameEventTemperature(this, this.telegram.getDeviceID(), this.temperature);
		while (listen.hasNext()) ((ILinkListener) listen.next()).frameReceived_Temperature(frameEventTemperature);

		// Binary
		listen = this.listeners.iterator();
		FrameEventBinary frameEventBinary = new FrameEventBinary(this, this.telegram.getDeviceID(), this.occupancy,
				BinaryState.UNKNOWN, BinaryState.UNKNOWN, BinaryState.UNKNOWN);
		while (listen.hasNext()) ((ILinkListener) listen.next()).frameReceived_Binary(frameEventBinary);
	}

	@Override
	public EnoceanComponentType getType() {
		return this.enoceanComponentType;
	}

	public Telegram getTelegram() {
		if (this.telegramCreation) {
			float multiplier = (temperature_max - temperature_min) / (temperature_value_max - temperature_value_min);
			if (multiplier < 0)
				this.temperature_temp = (int) ((this.temperature - temperature_max) / multiplier);
			else
				this.temperature_temp = (int) ((this.temperature - temperature_min) / multiplier);
			this.telegram.setData1((this.temperature_temp & 0x00FF));
			// data2 receives only the two high temperature bits, so its upper six bits are written
			// as zero.
			this.telegram.setData2((this.temperature_temp & 0x0300) / 256);
			// TRUE clears bit 0, while FALSE and UNKNOWN set it; the remaining data0 bits are
			// kept.
			if (this.occupancy == BinaryState.TRUE)
				this.telegram.setData0(clrBit(this.telegram.getData0(), 0));
			else
				this.telegram.setData0(setBit(this.telegram.getData0(), 0));
		}
		return this.telegram;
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
	 * Values above 41.2 or below -10.0 are ignored and the previous temperature stays.
	 */
	public void setTemperature(float temperature) {
		if (temperature > this.temperature_max)
			return;
		if (temperature < this.temperature_min)
			return;
		this.temperature = temperature;
	}
}
