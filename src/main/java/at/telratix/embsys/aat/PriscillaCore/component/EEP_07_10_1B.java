/*
 * Turns one four-byte telegram into illumination, temperature, supply voltage, fan speed and
 * optional occupancy, sends these to every listener, and can write the current values back into
 * that telegram. Byte layout: data1 is temperature, data2 is illumination, data3 is voltage, and
 * data0 carries the fan bits 4..6 and the occupancy bits 0..1. Decoding happens once, in the
 * telegram constructor, which then calls fireFrame. Setters only change fields, and getTelegram
 * encodes them when telegramCreation is set.
 */
package at.telratix.embsys.aat.PriscillaCore.component;

import at.telratix.embsys.aat.PriscillaCore.enums.BinaryState;
import at.telratix.embsys.aat.PriscillaCore.enums.EnoceanComponentType;
import at.telratix.embsys.aat.PriscillaCore.enums.FanState;
import at.telratix.embsys.aat.PriscillaCore.enums.FanType;
import at.telratix.embsys.aat.PriscillaCore.event.FrameEventBinary;
import at.telratix.embsys.aat.PriscillaCore.event.FrameEventFan;
import at.telratix.embsys.aat.PriscillaCore.event.FrameEventIllumination;
import at.telratix.embsys.aat.PriscillaCore.event.FrameEventSupplyVoltage;
import at.telratix.embsys.aat.PriscillaCore.event.FrameEventTemperature;
import at.telratix.embsys.aat.PriscillaCore.link.event.ILinkListener;
import at.telratix.embsys.aat.PriscillaCore.telegram.Telegram;

import java.util.Iterator;
import java.util.List;

public class EEP_07_10_1B extends EEP_07_Base {

	float illumination;
	float temperature;
	float voltage;
	FanState fanspeed = FanState.INITIAL_STATE;
	FanType fantype = FanType.INITIAL_STATE;
	BinaryState occupancy = BinaryState.UNKNOWN;
	/**
	 * Becomes true only in the telegram constructor and is never cleared; fireFrame checks it
	 * before sending occupancy.
	 */
	boolean occupancyAvailable = false;
	EnoceanComponentType enoceanComponentType = EnoceanComponentType.EEP_07_10_1B;

	int illumination_temp; // Illumination 0..250
	/**
	 * Gives the positive multiplier (1000 - 0) / 250 = 4, so raw 50 decodes to 200 and 200 encodes
	 * back to 50.
	 */
	float illumination_max = 1000; // Illumination 0..1000
	float illumination_min = 0; // Illumination 0..1000
	int illumination_value_max = 250; // Illumination 0..250 -> Illumination min..max
	int illumination_value_min = 0; // Illumination 0..250 -> Illumination min..max

	int temperature_temp; // Temperature 0..250
	/**
	 * The inverted pair makes the multiplier -0.16: raw 0 is 40 °C and raw 250 is 0 °C.
	 */
	float temperature_max = 0; // Temperature 0..40 deg Celsius
	float temperature_min = 40; // Temperature 0..40 deg Celsius
	int temperature_value_max = 250; // Temperature 0..250 -> Temperature max..min
	int temperature_value_min = 0; // Temperature 0..250 -> Temperature max..min

	int voltage_temp; // Supplyvoltage 0..250
	/**
	 * Gives 0.02 V per raw step; raw 100 is 2.0 V.
	 */
	float voltage_max = 5; // Supplyvoltage 0..5 Volt
	float voltage_min = 0; // Supplyvoltage 0..5 Volt
	int voltage_value_max = 250; // Supplyvoltage 0..250 -> Supplyvoltage min..max
	int voltage_value_min = 0; // Supplyvoltage 0..250 -> Supplyvoltage min..max

	public EEP_07_10_1B() {
	}

	public EEP_07_10_1B(String deviceID) {
		super(deviceID);
	}

	public EEP_07_10_1B(Telegram telegram, List<ILinkListener> listeners) {
		super(telegram, listeners);

		float multiplier;

		illumination_temp = telegram.getData2();
		temperature_temp = telegram.getData1();
		voltage_temp = telegram.getData3();
		fantype = FanType.TYPE5;
		// Bits 4..6 shifted down to 0..7. For example, data0 0x72 gives 7, which is OFF. All eight
		// values are covered, so fanspeed is always set.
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
		}

		// Occupancy counts only when bit 1 is clear. A set bit 0 then means FALSE and a clear one
		// TRUE; otherwise occupancy stays UNKNOWN.
		if (!checkBit(telegram.getData0(), 1)) { // occupancy available
			occupancyAvailable = true;
			if (checkBit(telegram.getData0(), 0)) { // occupancy
				occupancy = BinaryState.FALSE;
			} else {
				occupancy = BinaryState.TRUE;
			}
		}

		// Both branches add illumination_min, and with the multiplier at 4 raw 250 gives 1000.
		multiplier = (illumination_max - illumination_min) / (illumination_value_max - illumination_value_min); // illumination / Illumination in illumination value
		if (multiplier >= 0) {
			illumination = illumination_temp * multiplier + illumination_min;
		}
		else {
			illumination = illumination_temp * multiplier + illumination_min;
		}

		// The negative multiplier selects the else branch: raw 200 gives 200 * -0.16 + 40 = 8 °C.
		multiplier = (temperature_max - temperature_min) / (temperature_value_max - temperature_value_min); // temperature in deg Celsius / Temperature in temperature value
		if (multiplier >= 0) {
			temperature = temperature_temp * multiplier + temperature_max;
		}
		else {
			temperature = temperature_temp * multiplier + temperature_min;
		}

		multiplier = (voltage_max - voltage_min) / (voltage_value_max - voltage_value_min); // voltage in Volt / Voltage in voltage value
		if (multiplier >= 0) {
			voltage = voltage_temp * multiplier + voltage_min;
		}
		else {
			voltage = voltage_temp * multiplier + voltage_min;
		}

		// Called last so that every event carries decoded values.
		fireFrame();
	}

	/**
	 * Dispatch order is supply voltage, fan, temperature, occupancy (only when available), then
	 * illumination. Each event is built once and given to every listener.
	 */
	void fireFrame() {
		Iterator<?> listen = listeners.iterator();
		FrameEventSupplyVoltage frameEventSupplyVoltage = new FrameEventSupplyVoltage(this, telegram.getDeviceID(), voltage);
		while (listen.hasNext()) {
			((ILinkListener) listen.next()).frameReceived_SupplyVoltage(frameEventSupplyVoltage);
		}

		listen = listeners.iterator();
		FrameEventFan frameEventFan = new FrameEventFan(this, telegram.getDeviceID(), fanspeed, fantype);
		while (listen.hasNext()) {
			((ILinkListener) listen.next()).frameReceived_Fan(frameEventFan);
		}

		listen = listeners.iterator();
		FrameEventTemperature frameEventTemperature = new FrameEventTemperature(this, telegram.getDeviceID(), temperature);
		while (listen.hasNext()) {
			((ILinkListener) listen.next()).frameReceived_Temperature(frameEventTemperature);
		}

		if (occupancyAvailable) {
			listen = listeners.iterator();
			// Only the first state slot holds occupancy; the remaining three are always UNKNOWN.
			FrameEventBinary frameEventBinary = new FrameEventBinary(this, telegram.getDeviceID(), occupancy, BinaryState.UNKNOWN, BinaryState.UNKNOWN, BinaryState.UNKNOWN);
			while (listen.hasNext()) {
				((ILinkListener) listen.next()).frameReceived_Binary(frameEventBinary);
			}
		}

		listen = listeners.iterator();
		FrameEventIllumination frameEventIllumination = new FrameEventIllumination(this, telegram.getDeviceID(), illumination);
		while (listen.hasNext()) {
			((ILinkListener) listen.next()).frameReceived_Illumination(frameEventIllumination);
		}
	}

	@Override
	public EnoceanComponentType getType() {
		return enoceanComponentType;
	}

	/**
	 * When telegramCreation is false, the held telegram is returned as is. Otherwise data bytes
	 * 1..3 and the fan and occupancy bits of byte 0 are overwritten in place.
	 */
	public Telegram getTelegram() {

		float multiplier;

		if (telegramCreation) {
			// (8 - 40) / -0.16 = 200 for 8 °C, and the int cast truncates any fraction toward
			// zero.
			multiplier = (temperature_max - temperature_min) / (temperature_value_max - temperature_value_min); // temperature in deg Celsius / Temperature in temperature value
			if (multiplier < 0) {
				temperature_temp = (int) ((temperature - temperature_min) / multiplier);
			}
			else {
				temperature_temp = (int) ((temperature - temperature_min) / multiplier);
			}
			telegram.setData1(temperature_temp);

			// The multiplier is positive, so the else branch runs: 200 gives 200 / 4 = 50.
			multiplier = (illumination_max - illumination_min) / (illumination_value_max - illumination_value_min); // illumination / Illumination in illumination value
			if (multiplier < 0) {
				illumination_temp = (int) ((illumination - illumination_max) / multiplier);
			}
			else {
				illumination_temp = (int) ((illumination - illumination_min) / multiplier);
			}
			telegram.setData2(illumination_temp);

			multiplier = (voltage_max - voltage_min) / (voltage_value_max - voltage_value_min); // voltage in Volt / Voltage in voltage value
			if (multiplier < 0) {
				// Not taken, since 0.02 is positive; 2.0 V takes the else branch, giving 2.0 /
				// 0.02 before truncation.
				voltage_temp = (int) ((voltage - voltage_max) / multiplier);
			}
			else {
				voltage_temp = (int) ((voltage - voltage_min) / multiplier);
			}
			telegram.setData3(voltage_temp);

			// fan speed lives in bits 4..6 of data byte 0
			switch (fanspeed) {
				case AUTO:
					// Bits 4..6 are cleared with ~0x70 and the index times 0x10 is OR-ed in,
					// keeping the occupancy bits of byte 0.
					telegram.setData0((telegram.getData0() & ~0x70) | 0 * 0x10);
					break;
				case SPEED0:
					telegram.setData0((telegram.getData0() & ~0x70) | 1 * 0x10);
					break;
				case SPEED1:
					telegram.setData0((telegram.getData0() & ~0x70) | 2 * 0x10);
					break;
				case SPEED2:
					telegram.setData0((telegram.getData0() & ~0x70) | 3 * 0x10);
					break;
				case SPEED3:
					telegram.setData0((telegram.getData0() & ~0x70) | 4 * 0x10);
					break;
				case SPEED4:
					telegram.setData0((telegram.getData0() & ~0x70) | 5 * 0x10);
					break;
				case SPEED5:
					telegram.setData0((telegram.getData0() & ~0x70) | 6 * 0x10);
					break;
				case OFF:
					telegram.setData0((telegram.getData0() & ~0x70) | 7 * 0x10);
					break;
				// Hit while fanspeed is still INITIAL_STATE. Data bytes 1..3 have already been
				// rewritten by this point.
				default:
					return null;
			}

			// UNKNOWN sets bit 1 only. TRUE clears bit 0, FALSE sets it, and both clear bit 1,
			// matching the constructor's reading.
			if (occupancy == BinaryState.UNKNOWN) {
				telegram.setData0(setBit(telegram.getData0(), 1));
			}
			else {
				if (occupancy == BinaryState.TRUE) {
					telegram.setData0(clrBit(telegram.getData0(), 0));
				}
				else {
					telegram.setData0(setBit(telegram.getData0(), 0));
				}
				telegram.setData0(clrBit(telegram.getData0(), 1));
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

	public float getVoltage() {
		return voltage;
	}

	public FanState getFanspeed() {
		return fanspeed;
	}

	public FanType getFantype() {
		return fantype;
	}

	public BinaryState getOccupancy() {
		return occupancy;
	}

	public void setTemperature(float temperature){
		// With min 40 and max 0, only 0..40 °C passes both tests; other values are silently
		// ignored.
		if(temperature > temperature_min){
			return;
		}
		if(temperature < temperature_max){
			return;
		}
		this.temperature = temperature;
	}

	/**
	 * Keeps only 0..1000; out-of-range input is discarded without notice.
	 */
	public void setIllumination(float illumination){
		if(illumination > illumination_max){
			return;
		}
		if(illumination < illumination_min){
			return;
		}
		this.illumination = illumination;
	}

	public void setOccupancy(BinaryState occupancy){
		this.occupancy = occupancy;
	}

	public void setFanspeed(FanState fanspeed){
		this.fanspeed = fanspeed;
	}

	/**
	 * Keeps only 0..5 V, otherwise the old voltage remains.
	 */
	public void setVoltage(float voltage){
		if(voltage > voltage_max){
			return;
		}
		if(voltage < voltage_min){
			return;
		}
		this.voltage = voltage;
	}
}
