/*
 * Decodes a telegram carrying a 10-bit temperature and a whole-number set point, notifies
 * listeners, and can rebuild those bytes from edited values. The constructor joins data1 with the
 * low two bits of data2 into one raw reading and takes the upper six bits of data2 as the set
 * point. It then scales the reading and calls fireFrame. getTelegram reverses both steps while
 * telegramCreation is set.
 */
package at.telratix.embsys.aat.PriscillaCore.component;

import at.telratix.embsys.aat.PriscillaCore.enums.EnoceanComponentType;
import at.telratix.embsys.aat.PriscillaCore.event.FrameEventSetPoint;
import at.telratix.embsys.aat.PriscillaCore.event.FrameEventTemperature;
import at.telratix.embsys.aat.PriscillaCore.link.event.ILinkListener;
import at.telratix.embsys.aat.PriscillaCore.telegram.Telegram;

import java.util.Iterator;
import java.util.List;

public class EEP_07_10_15 extends EEP_07_Base {

	float temperature = (float) -300.0;
	float setPoint;

	EnoceanComponentType enoceanComponentType = EnoceanComponentType.EEP_07_10_15;

	int temperature_temp;
	float temperature_max = (float) 41.2;
	float temperature_min = (float) -10.0;
	int temperature_value_max = 1023;
	int temperature_value_min = 0;

	public EEP_07_10_15() {
	}

	public EEP_07_10_15(final String deviceID) {
		super(deviceID);
	}

	public EEP_07_10_15(Telegram telegram, List<ILinkListener> listeners) {
		super(telegram, listeners);

		// Example: data1 16 and data2 129 give 16 + (129 & 3) * 256 = 272.
		this.temperature_temp = telegram.getData1() + (telegram.getData2() & 0x03) * 256;
		// With the same data2 129: (129 & 0xFC) / 4 - 32 = 0; integer division keeps the result
		// whole, within -32..31.
		this.setPoint = (telegram.getData2() & 0xFC) / 4 - 32;

		// 51.2 / 1023 is about 0.05 per step, so raw 272 becomes about 3.6 and raw 1023 becomes
		// 41.2.
		float multiplier = (temperature_max - temperature_min) / (temperature_value_max - temperature_value_min);
		if (multiplier >= 0)
			this.temperature = multiplier * temperature_temp + temperature_min;
		else
			this.temperature = multiplier * temperature_temp + temperature_max;

		fireFrame();
	}

	/**
	 * Sends the set point first and then the temperature to every inherited listener.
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
			// The low byte goes into data1; bits 8-9 shift down to 0..3 and the set point plus 32
			// fills the upper six bits, so set point 0 with raw 272 rebuilds data2 as 1 + 128 =
			// 129. The int cast drops any set-point fraction.
			this.telegram.setData2((this.temperature_temp & 0x0300) / 256 + ((int) this.setPoint + 32) * 4);
		}
		return this.telegram;
	}

	public float getTemperature() {
		return temperature;
	}

	public float getSetPoint() {
		return setPoint;
	}

	public void setTemperature(float temperature) {
		if (temperature > this.temperature_max)
			return;
		if (temperature < this.temperature_min)
			return;
		this.temperature = temperature;
	}

	/**
	 * The inclusive -32..31 range is exactly what six bits hold after the +32 offset; values
	 * outside it are ignored.
	 */
	public void setSetPoint(float setPoint) {
		if (setPoint > 31.0)
			return;
		if (setPoint < -32.0)
			return;
		this.setPoint = setPoint;
	}
}
