/*
 * Decodes one four-byte telegram into temperature, temperature set point, supply voltage, fan
 * speed and optional occupancy, then reports each of them to every listener. It can also write the
 * current values back into that same telegram. The telegram constructor reads data bytes 0..3 and
 * turns the three raw 0..250 bytes into physical units through linear scales held in fields. It
 * then calls fireFrame once. The setters change only the fields, so a later getTelegram (with the
 * inherited telegramCreation flag set) is what encodes them into the held telegram.
 */
package at.telratix.embsys.aat.PriscillaCore.component;

import at.telratix.embsys.aat.PriscillaCore.enums.BinaryState;
import at.telratix.embsys.aat.PriscillaCore.enums.EnoceanComponentType;
import at.telratix.embsys.aat.PriscillaCore.enums.FanState;
import at.telratix.embsys.aat.PriscillaCore.enums.FanType;
import at.telratix.embsys.aat.PriscillaCore.event.FrameEventBinary;
import at.telratix.embsys.aat.PriscillaCore.event.FrameEventFan;
import at.telratix.embsys.aat.PriscillaCore.event.FrameEventSetPoint;
import at.telratix.embsys.aat.PriscillaCore.event.FrameEventSupplyVoltage;
import at.telratix.embsys.aat.PriscillaCore.event.FrameEventTemperature;
import at.telratix.embsys.aat.PriscillaCore.link.event.ILinkListener;
import at.telratix.embsys.aat.PriscillaCore.telegram.Telegram;

import java.util.Iterator;
import java.util.List;

public class EEP_07_10_1A extends EEP_07_Base {

	float temperature;
	float temperatureSetPoint;
	float voltage;
	/**
	 * Stays INITIAL_STATE until the telegram constructor or setFanspeed assigns one of the eight
	 * wire values; while it is none of them, getTelegram returns null.
	 */
	FanState fanspeed = FanState.INITIAL_STATE;
	FanType fantype = FanType.INITIAL_STATE;
	BinaryState occupancy = BinaryState.UNKNOWN;
	/**
	 * Only the telegram constructor sets this, and nothing resets it; fireFrame sends the
	 * occupancy event only when it is true.
	 */
	boolean occupancyAvailable = false;
	EnoceanComponentType enoceanComponentType = EnoceanComponentType.EEP_07_10_1A;

	int temperature_temp; // Temperature 0..250
	/**
	 * Max is 0 and min is 40 here, so the derived multiplier (0 - 40) / (250 - 0) = -0.16 is
	 * negative: raw 0 means 40 °C and raw 250 means 0 °C. The setters' range checks and both
	 * conversion directions depend on this ordering.
	 */
	float temperature_max = 0; // Temperature 0..40 deg Celsius
	float temperature_min = 40; // Temperature 0..40 deg Celsius
	int temperature_value_max = 250; // Temperature 0..250 -> Temperature max..min
	int temperature_value_min = 0; // Temperature 0..250 -> Temperature max..min

	int temperature_set_point_temp; // Temperaturesetpoint 0..250
	float temperature_set_point_max = 0; // Temperature 0..40 deg Celsius
	float temperature_set_point_min = 40; // Temperature 0..40 deg Celsius
	int temperature_set_point_value_max = 250; // Temperature 0..250 -> Temperature max..min
	int temperature_set_point_value_min = 0; // Temperature 0..250 -> Temperature max..min

	int voltage_temp; // Supplyvoltage 0..250
	/**
	 * Gives the positive multiplier 5 / 250 = 0.02 V per raw step.
	 */
	float voltage_max = 5; // Supplyvoltage 0..5 Volt
	float voltage_min = 0; // Supplyvoltage 0..5 Volt
	int voltage_value_max = 250; // Supplyvoltage 0..250 -> Supplyvoltage min..max
	int voltage_value_min = 0; // Supplyvoltage 0..250 -> Supplyvoltage min..max

	public EEP_07_10_1A() {
	}

	public EEP_07_10_1A(String deviceID) {
		super(deviceID);
	}

	public EEP_07_10_1A(Telegram telegram, List<ILinkListener> listeners) {
		super(telegram, listeners);

		float multiplier;

		temperature_temp = telegram.getData1();
		temperature_set_point_temp = telegram.getData2();
		voltage_temp = telegram.getData3();
		fantype = FanType.TYPE5;
		// Masking with 0x70 keeps bits 4..6, and dividing by 0x10 brings them down to 0..7. For
		// example, data0 0x35 gives 0x30 / 0x10 = 3, which is SPEED2. Every value 0..7 has a case,
		// so fanspeed is always assigned here.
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

		// Bit 1 clear means the device reports occupancy, and bit 0 is then inverted: set means
		// FALSE, clear means TRUE. With bit 1 set, occupancy stays UNKNOWN.
		if (!checkBit(telegram.getData0(), 1)) { // occupancy available
			occupancyAvailable = true;
			if (checkBit(telegram.getData0(), 0)) { // occupancy
				occupancy = BinaryState.FALSE;
			} else {
				occupancy = BinaryState.TRUE;
			}
		}

		// With the multiplier at -0.16 the else branch runs: raw 125 gives 125 * -0.16 + 40 = 20
		// °C.
		multiplier = (temperature_max - temperature_min) / (temperature_value_max - temperature_value_min); // temperature in deg Celsius / Temperature in temperature value
		if (multiplier >= 0) {
			temperature = temperature_temp * multiplier + temperature_max;
		}
		else {
			temperature = temperature_temp * multiplier + temperature_min;
		}

		// Uses the same scale as the temperature, so raw 100 gives 100 * -0.16 + 40 = 24 °C.
		multiplier = (temperature_set_point_max - temperature_set_point_min) / (temperature_set_point_value_max - temperature_set_point_value_min); // temperature in deg Celsius / Temperature in temperature value
		if (multiplier >= 0) {
			temperatureSetPoint = temperature_set_point_temp * multiplier + temperature_set_point_max;
		}
		else {
			temperatureSetPoint = temperature_set_point_temp * multiplier + temperature_set_point_min;
		}

		// The multiplier 0.02 is positive, and both branches add voltage_min: raw 150 gives 3.0 V.
		multiplier = (voltage_max - voltage_min) / (voltage_value_max - voltage_value_min); // voltage in Volt / Voltage in voltage value
		if (multiplier >= 0) {
			voltage = voltage_temp * multiplier + voltage_min;
		}
		else {
			voltage = voltage_temp * multiplier + voltage_min;
		}

		// Called only after all fields are decoded, so listeners see the complete state.
		fireFrame();
	}

	/**
	 * Builds one event per quantity and hands it to each listener, taking a fresh iterator each
	 * time. The order is set point, fan, temperature, occupancy (only when available), then supply
	 * voltage.
	 */
	void fireFrame() {
		Iterator<?> listen = listeners.iterator();
		FrameEventSetPoint frameEventSetPoint = new FrameEventSetPoint(this, telegram.getDeviceID(), temperatureSetPoint);
		while (listen.hasNext()) {
			((ILinkListener) listen.next()).frameReceived_SetPoint(frameEventSetPoint);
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
			// Occupancy fills the first state slot; the other three slots are always UNKNOWN.
			FrameEventBinary frameEventBinary = new FrameEventBinary(this, telegram.getDeviceID(), occupancy, BinaryState.UNKNOWN, BinaryState.UNKNOWN, BinaryState.UNKNOWN);
			while (listen.hasNext()) {
				((ILinkListener) listen.next()).frameReceived_Binary(frameEventBinary);
			}
		}

		listen = listeners.iterator();
		FrameEventSupplyVoltage frameEventSupplyVoltage = new FrameEventSupplyVoltage(this, telegram.getDeviceID(), voltage);
		while (listen.hasNext()) {
			((ILinkListener) listen.next()).frameReceived_SupplyVoltage(frameEventSupplyVoltage);
		}
	}

	@Override
	public EnoceanComponentType getType() {
		return enoceanComponentType;
	}

	/**
	 * Returns the held telegram untouched when telegramCreation is false. Otherwise it overwrites
	 * data bytes 1..3 and the fan and occupancy bits of byte 0 in place.
	 */
	public Telegram getTelegram() {

		float multiplier;

		if (telegramCreation) {
			// Inverts the decode as (temperature - 40) / -0.16, so 20 °C gives 125. The int cast
			// truncates toward zero: 20.05 °C gives 124.6875, which becomes 124.
			multiplier = (temperature_max - temperature_min) / (temperature_value_max - temperature_value_min); // temperature in deg Celsius / Temperature in temperature value
			if (multiplier < 0) {
				temperature_temp = (int) ((temperature - temperature_min) / multiplier);
			}
			else {
				temperature_temp = (int) ((temperature - temperature_min) / multiplier);
			}
			telegram.setData1(temperature_temp);

			// Same inverse for the set point: 24 °C gives (24 - 40) / -0.16 = 100.
			multiplier = (temperature_set_point_max - temperature_set_point_min) / (temperature_set_point_value_max - temperature_set_point_value_min); // temperature in deg Celsius / Temperature in temperature value
			if (multiplier < 0) {
				temperature_set_point_temp = (int) ((temperatureSetPoint - temperature_set_point_min) / multiplier);
			}
			else {
				temperature_set_point_temp = (int) ((temperatureSetPoint - temperature_set_point_min) / multiplier);
			}
			telegram.setData2(temperature_set_point_temp);

			multiplier = (voltage_max - voltage_min) / (voltage_value_max - voltage_value_min); // voltage in Volt / Voltage in voltage value
			if (multiplier < 0) {
				// This branch is never reached here, because the voltage multiplier is positive;
				// 3.0 V therefore takes the else branch, giving 3.0 / 0.02 before truncation.
				voltage_temp = (int) ((voltage - voltage_max) / multiplier);
			}
			else {
				voltage_temp = (int) ((voltage - voltage_min) / multiplier);
			}
			telegram.setData3(voltage_temp);

			// fan speed lives in bits 4..6 of data byte 0
			switch (fanspeed) {
				case AUTO:
					// Clearing with ~0x70 before OR-ing leaves the bits of byte 0 outside 4..6,
					// such as the occupancy bits, intact. The index times 0x10 matches the
					// constructor's decode.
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
				// Reached for INITIAL_STATE, which a component built without a telegram keeps
				// until setFanspeed. The null comes after data bytes 1..3 have already been
				// written.
				default:
					return null;
			}

			// Mirrors the decode. UNKNOWN sets bit 1 and leaves bit 0 as it was. TRUE clears bit 0
			// and FALSE sets it, and both clear bit 1.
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

	public float getTemperature() {
		return temperature;
	}

	public float getTemperatureSetPoint() {
		return temperatureSetPoint;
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

	/**
	 * Because temperature_min is 40 and temperature_max is 0, only values from 0 to 40 °C are
	 * stored. Anything outside that range is dropped without notice.
	 */
	public void setTemperature(float temperature) {
		if (temperature > temperature_min) {
			return;
		}
		if (temperature < temperature_max) {
			return;
		}
		this.temperature = temperature;
	}

	/**
	 * Accepts whole degrees only and applies the same 0..40 check as setTemperature.
	 */
	public void setSetPoint(int setPoint) {
		if (setPoint > temperature_set_point_min) {
			return;
		}
		if (setPoint < temperature_set_point_max) {
			return;
		}
		this.temperatureSetPoint = setPoint;
	}

	public void setOccupancy(BinaryState occupancy) {
		this.occupancy = occupancy;
	}

	public void setFanspeed(FanState fanspeed) {
		this.fanspeed = fanspeed;
	}

	/**
	 * Stores only 0..5 V; any other value leaves the previous voltage in place.
	 */
	public void setVoltage(float voltage) {
		if (voltage > voltage_max) {
			return;
		}
		if (voltage < voltage_min) {
			return;
		}
		this.voltage = voltage;
	}
}
