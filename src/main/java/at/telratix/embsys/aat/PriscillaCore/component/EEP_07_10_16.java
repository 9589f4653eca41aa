/*
 * Decodes a telegram holding a 10-bit temperature, a whole-number set point and an occupancy bit,
 * tells listeners about all three, and can rebuild the telegram from edited fields. The
 * constructor joins data1 with the low two bits of data2 and takes the upper six bits of data2 as
 * the set point. It reads bit 0 of data0 as occupancy, scales the temperature, then calls
 * fireFrame. getTelegram reverses this while telegramCreation is set.
 */
package at.telratix.embsys.aat.PriscillaCore.component;

import at.telratix.embsys.aat.PriscillaCore.enums.BinaryState;
import at.telratix.embsys.aat.PriscillaCore.enums.EnoceanComponentType;
import at.telratix.embsys.aat.PriscillaCore.event.FrameEventBinary;
import at.telratix.embsys.aat.PriscillaCore.event.FrameEventSetPoint;
import at.telratix.embsys.aat.PriscillaCore.event.FrameEventTemperature;
import at.telratix.embsys.aat.PriscillaCore.link.event.ILinkListener;
import at.telratix.embsys.aat.PriscillaCore.telegram.Telegram;

import java.util.Iterator;
import java.util.List;

public class EEP_07_10_16 extends EEP_07_Base {

	float temperature = (float) -300.0;
	float setPoint;
	BinaryState occupancy = BinaryState.UNKNOWN;

	EnoceanComponentType enoceanComponentType = EnoceanComponentType.EEP_07_10_16;

	int temperature_temp;
	float temperature_max = (float) 41.2;
	float temperature_min = (float) -10.0;
	int temperature_value_max = 1023;
	int temperature_value_min = 0;

	public EEP_07_10_16() {
	}

	public EEP_07_10_16(final String deviceID) {
		super(deviceID);
	}

	public EEP_07_10_16(Telegram telegram, List<ILinkListener> listeners) {
		super(telegram, listeners);

		// Example: data1 200 and data2 142 give 200 + (142 & 3) * 256 = 712.
		this.temperature_temp = telegram.getData1() + (telegram.getData2() & 0x03) * 256;
		// With data2 142 this is 140 / 4 - 32 = 3, a whole number because the division is on ints.
		this.setPoint = (telegram.getData2() & 0xFC) / 4 - 32;
		// A set bit 0 means FALSE (not occupied) and a clear bit means TRUE.
		if (checkBit(telegram.getData0(), 0))
			occupancy = BinaryState.FALSE;
		else
			occupancy = BinaryState.TRUE;

		// 51.2 / 1023 is about 0.05 per step, so raw 712 becomes about 25.6.
		float multiplier = (temperature_max - temperature_min) / (temperature_value_max - temperature_value_min);
		if (multiplier >= 0)
			this.temperature = multiplier * temperature_temp + temperature_min;
		else
			this.temperature = multiplier * temperature_temp + temperature_max;

		fireFrame();
	}

	/**
	 * Sends the set point, then the temperature, then occupancy to every listener, each with a
	 * fresh iterator; the other three binary channels are UNKNOWN.
	 */
	void fireFrame() {
		// Set Point
		Iterator<?> listen = this.listeners.iterator();
		FrameEventSetPoint frameEventSetPoint = new FrameEventSetPoint(this, this.telegram.getDeviceID(), this.setPoint);
		while (listen.hasNext()) ((ILinkListener) listen.next()).frameReceived_SetPoint(frameEventSetPoint);

		// Temperature
		listen = this.listeners.iterator();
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
			// Packs temperature bits 8-9 into the low two bits and (set point + 32) * 4 above
			// them, so raw 712 with set point 3 gives 2 + 140 = 142, the byte decoded above.
			this.telegram.setData2((this.temperature_temp & 0x0300) / 256 + ((int) this.setPoint + 32) * 4);
			// TRUE clears bit 0, while FALSE and UNKNOWN set it; the other data0 bits are kept.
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

	public float getSetPoint() {
		return setPoint;
	}

	public BinaryState getOccupancy() {
		return occupancy;
	}

	public void setTemperature(float temperature) {
		if (temperature > this.temperature_max)
			return;
		if (temperature < this.temperature_min)
			return;
		this.temperature = temperature;
	}

	/**
	 * Limited to the inclusive -32..31 span that six bits carry after the +32 offset; anything
	 * else is ignored.
	 */
	public void setSetPoint(float setPoint) {
		if (setPoint > 31.0)
			return;
		if (setPoint < -32.0)
			return;
		this.setPoint = setPoint;
	}

	public void setOccupancy(BinaryState occupancy) {
		this.occupancy = occupancy;
	}
}
