package at.telratix.embsys.aat.PriscillaCore.component;

import at.telratix.embsys.aat.PriscillaCore.enums.BinaryState;
import at.telratix.embsys.aat.PriscillaCore.enums.EnoceanComponentType;
import at.telratix.embsys.aat.PriscillaCore.enums.FanState;
import at.telratix.embsys.aat.PriscillaCore.enums.FanType;
import at.telratix.embsys.aat.PriscillaCore.event.FrameEventBinary;
import at.telratix.embsys.aat.PriscillaCore.event.FrameEventFan;
import at.telratix.embsys.aat.PriscillaCore.event.FrameEventIllumination;
import at.telratix.embsys.aat.PriscillaCore.event.FrameEventSetPoint;
import at.telratix.embsys.aat.PriscillaCore.event.FrameEventTemperature;
import at.telratix.embsys.aat.PriscillaCore.link.event.ILinkListener;
import at.telratix.embsys.aat.PriscillaCore.telegram.Telegram;

import java.util.Iterator;
import java.util.List;

/**
 * 
 * <b>Illumination, Depressed ST/PIR (Fan switch, Illuminationsensor, occupancy sensor)</b>
 * <br>Enocean  EEP_07_10_1C
 * <br><br>
 * <ul>
 * <li>type: EEP_07_10_1C</li>
 * </ul>
 * 
 *
 */
public class EEP_07_10_1C extends EEP_07_Base {

	/**
	 * member-variabel <b>illumination</b>
	 * <br>appearance: framereception
	 * <br>valid: <=illumination_max and => illumination_min
	 */
	float illumination;

	/**
	 * Set point in the same 0..1000 range as illumination, filled from data2 on reception or by
	 * setIlluminationSetPoint.
	 */
	float illuminationSetPoint;
	/**
	 * member-variabel <b>temperature</b>
	 * <br>appearance: framereception
	 * <br>valid: between temperature_max and temperature_min
	 */
	float temperature;
	
	/**
	 * member-variabel <b>fanspeed</b>
	 * <br>appearance: framereception
	 * <br>valid: all elements of class: FanState
	 */
	FanState fanspeed = FanState.INITIAL_STATE;
	/**
	 * member-variabel <b>fantype</b>
	 * <br>appearance: framereception
	 * <br>valid: all elements of class: FanType
	 */
	FanType fantype = FanType.INITIAL_STATE;
	
	/**
	 * member-variabel <b>occupancy</b>
	 * <br>appearance: framereception
	 * <br>valid: all elements of class: BinaryState
	 */
	BinaryState occupancy = BinaryState.UNKNOWN;
	/**
	 * member-variabel <b>occupancyAvailable</b>
	 * <br>appearance: framereception
	 * <br>valid: true or false
	 */
	boolean occupancyAvailable = false;
	
	/**
	 * member-variabel <b>enoceanComponentType</b>
	 * <br>appearance: <b>constructor-level</b>
	 * <br>valid: EnoceanComponentType.EEP_07_10_1C
	 */
	EnoceanComponentType enoceanComponentType = EnoceanComponentType.EEP_07_10_1C;
	
	/**
	 * member-variabel <b>illumination_temp</b>
	 * <br>appearance: framereception
	 * <br>valid: <=illumination_value_max and => illumination_value_min
	 * <br>Statement: temporar variable to calculate illumination
	 */
	int illumination_temp;
	/**
	 * member-variabel <b>illumination_max</b>
	 * <br>appearance: never
	 * <br>valid: only content unequal Zero
	 * <br><br>Statement: max-supported value
	 */
	float illumination_max = 1000f;
	/**
	 * member-variabel <b>illumination_min</b>
	 * <br>appearance: never
	 * <br>valid: only content lower then illumination_max
	 * <br><br>Statement: min-supported value
	 */
	float illumination_min = 0f;
	/**
	 * member-variabel <b>illumination_value_max</b>
	 * <br>appearance: never
	 * <br>valid: only content unequal Zero
	 * <br><br>Statement: max-value (lowlevel) supported value by frame
	 */
	int illumination_value_max = 250;
	/**
	 * member-variabel <b>illumination_value_min</b>
	 * <br>appearance: never
	 * <br>valid: only content lower then illumination_value_max
	 * <br><br>Statement: min-value (lowlevel) supported value by frame
	 */
	int illumination_value_min = 0;
	
	/**
	 * member-variabel <b>illumination_set_point_temp</b>
	 * <br>appearance: framereception
	 * <br>valid: <=illumination_set_point_value_max and => illumination_set_point_value_min
	 * <br>Statement: temporar variable to calculate the illumination set point
	 */
	int illumination_set_point_temp;
	/**
	 * member-variabel <b>illumination_set_point_max</b>
	 * <br>appearance: never
	 * <br>valid: only content unequal Zero
	 * <br><br>Statement: max-supported value
	 */
	float illumination_set_point_max = 1000f;
	/**
	 * member-variabel <b>illumination_set_point_min</b>
	 * <br>appearance: never
	 * <br>valid: only content lower then illumination_set_point_max
	 * <br><br>Statement: min-supported value
	 */
	float illumination_set_point_min = 0f;
	/**
	 * member-variabel <b>illumination_set_point_value_max</b>
	 * <br>appearance: never
	 * <br>valid: only content unequal Zero
	 * <br><br>Statement: max-value (lowlevel) supported value by frame
	 */
	int illumination_set_point_value_max = 250;
	/**
	 * member-variabel <b>illumination_set_point_value_min</b>
	 * <br>appearance: never
	 * <br>valid: only content lower then illumination_set_point_value_max
	 * <br><br>Statement: min-value (lowlevel) supported value by frame
	 */
	int illumination_set_point_value_min = 0;
	
	/**
	 * member-variabel <b>temperature_temp</b>
	 * <br>appearance: framereception
	 * <br>valid: <=temperature_value_max and => temperature_value_min
	 * <br>Statement: temporar variable to calculate temperature
	 */
	int temperature_temp;
	/**
	 * member-variabel <b>temperature_max</b>
	 * <br>appearance: never
	 * <br><br>Statement: value at the max-value (lowlevel) of the frame
	 */
	float temperature_max = 0f;
	/**
	 * member-variabel <b>temperature_min</b>
	 * <br>appearance: never
	 * <br><br>Statement: value at the min-value (lowlevel) of the frame
	 */
	float temperature_min = 40f;
	/**
	 * member-variabel <b>temperature_value_max</b>
	 * <br>appearance: never
	 * <br>valid: only content unequal Zero
	 * <br><br>Statement: max-value (lowlevel) supported value by frame
	 */
	int temperature_value_max = 250;
	/**
	 * member-variabel <b>temperature_value_min</b>
	 * <br>appearance: never
	 * <br>valid: only content lower then temperature_value_max
	 * <br><br>Statement: min-value (lowlevel) supported value by frame
	 */
	int temperature_value_min = 0;
	
	/**
	 * constructor
	 */
	public EEP_07_10_1C() {
		// Empty component; the measured values stay at their defaults until set through the
		// setters.
		super();
	}
	
	/**
	 * constructor for first creation
	 * @param deviceID
	 */
	public EEP_07_10_1C(String deviceID) {
		// Component for a given device ID, used to build telegrams through the setters and
		// getTelegram.
		super(deviceID);
	}
	
	/**
	 * constructor for handle l2-data
	 * @param telegram
	 * @param listeners
	 */
	public EEP_07_10_1C(Telegram telegram, List<ILinkListener> listeners) {
		// The base constructor must run first because it stores the telegram and the listener list
		// that fireFrame reads at the end.
		super(telegram, listeners);
		// Raw bytes are kept in the *_temp fields and scaled below; data3 is illumination, data2
		// the set point, data1 temperature.
		this.illumination_temp = telegram.getData3();
		this.illumination_set_point_temp = telegram.getData2();
		this.temperature_temp = telegram.getData1();		
		// This profile always reports the fan as TYPE5, whatever the telegram holds.
		fantype = FanType.TYPE5;
		
		// Bits 4-6 of data0 give the fan position 0..7; e.g. data0 0x35 gives 0x30 / 0x10 = 3,
		// which is SPEED2. All eight values are covered, so fanspeed never stays INITIAL_STATE
		// here.
		switch((telegram.getData0() & 0x70) / 0x10) {
		case(0):
			fanspeed = FanState.AUTO;
			break;
		case(1):
			fanspeed = FanState.SPEED0;
			break;
		case(2):
			fanspeed = FanState.SPEED1;
			break;
		case(3):
			fanspeed = FanState.SPEED2;
			break;
		case(4):
			fanspeed = FanState.SPEED3;
			break;
		case(5):
			fanspeed = FanState.SPEED4;
			break;
		case(6):
			fanspeed = FanState.SPEED5;
			break;
		case(7):
			fanspeed = FanState.OFF;
			break;
		}
		
		// Bit 1 clear means the telegram carries occupancy; if it is set, occupancy stays UNKNOWN
		// and no binary event is sent.
		if(!checkBit(telegram.getData0(),1)) {
			occupancyAvailable = true;
			// Bit 0 is inverted: set means not occupied, clear means occupied.
			if(checkBit(telegram.getData0(),0)) {
				occupancy = BinaryState.FALSE;
			} else {
				occupancy = BinaryState.TRUE;
			}
		}
		
		// calculation of the setpoint of illumination
		float multiplier = (illumination_set_point_max - illumination_set_point_min) / (illumination_set_point_value_max - illumination_set_point_value_min);
		// Both branches use the same linear formula. With 1000 over 250 raw steps the multiplier
		// is 4, so raw 100 gives a set point of 400.
		if(multiplier >= 0) {						
			this.illuminationSetPoint = (multiplier * illumination_set_point_temp) + illumination_set_point_min;
		} else {
			this.illuminationSetPoint = (multiplier * illumination_set_point_temp) + illumination_set_point_min;
		}
		
		// calculation of illumination
		multiplier = (illumination_max - illumination_min) / (illumination_value_max - illumination_value_min);
		// Same scale as the set point: raw 100 gives 400 and raw 250 gives 1000.
		if(multiplier >= 0) {						
			this.illumination = (multiplier * illumination_temp) + illumination_min;
		} else {
			this.illumination = (multiplier * illumination_temp) + illumination_min;
		}
		
		// calculation of temperature
		multiplier = (temperature_max - temperature_min) / (temperature_value_max - temperature_value_min);
		// The temperature scale runs backwards because temperature_max is 0 and temperature_min is
		// 40, so the multiplier is -40 / 250 = -0.16. Raw 0 gives 40, raw 125 gives 20 and raw 250
		// gives 0.
		if(multiplier >= 0) {						
			this.temperature = (multiplier * temperature_temp) + temperature_min;
		} else {
			this.temperature = (multiplier * temperature_temp) + temperature_min;
		}		
		// All values must be decoded before this call, because the events are built from the
		// fields.
		fireFrame();
	}
	
	/**
	 * Sends one event type after another to every listener: set point, fan, temperature, occupancy
	 * (only if data0 carried it), then illumination. A fresh iterator is needed for each pass.
	 */
	void fireFrame() {
		Iterator<?> listen = listeners.iterator();
		FrameEventSetPoint frameEventSetPoint = new FrameEventSetPoint(this,telegram.getDeviceID(),illuminationSetPoint);
		while(listen.hasNext()) {
			((ILinkListener) listen.next()).frameReceived_SetPoint(frameEventSetPoint);
		}
		listen = listeners.iterator();
		FrameEventFan frameEventFan = new FrameEventFan(this,telegram.getDeviceID(),fanspeed,fantype);
		while(listen.hasNext()) {
			((ILinkListener) listen.next()).frameReceived_Fan(frameEventFan);
		}
		listen = listeners.iterator();
		FrameEventTemperature frameEventTemperature = new FrameEventTemperature(this,telegram.getDeviceID(),temperature);
		while(listen.hasNext()) {
			((ILinkListener) listen.next()).frameReceived_Temperature(frameEventTemperature);
		}
		if(occupancyAvailable) {
			listen = listeners.iterator();
			// Only the first binary channel is used; the other three are always sent as UNKNOWN.
			FrameEventBinary frameEventBinary = new FrameEventBinary(this,telegram.getDeviceID(),occupancy, BinaryState.UNKNOWN, BinaryState.UNKNOWN, BinaryState.UNKNOWN);
			while(listen.hasNext()) {
				((ILinkListener) listen.next()).frameReceived_Binary(frameEventBinary);
			}
		}
		listen = listeners.iterator();
		FrameEventIllumination frameEventIllumination = new FrameEventIllumination(this,telegram.getDeviceID(),illumination);
		while(listen.hasNext()) {
			((ILinkListener) listen.next()).frameReceived_Illumination(frameEventIllumination);
		}
	}
	
	@Override
	public EnoceanComponentType getType() {
		return enoceanComponentType;
	}
	
	/**
	 * The fields are encoded only when telegramCreation is set; otherwise the telegram is returned
	 * unchanged. Returns null if fanspeed has no wire code, for example while it is still
	 * INITIAL_STATE.
	 */
	public Telegram getTelegram() {
		if(telegramCreation) {
			// calculation of temperature
			float multiplier = (temperature_max - temperature_min) / (temperature_value_max - temperature_value_min);
			// This reverses the decode scale: temperature 20 gives (20 - 40) / -0.16 = 125. The
			// int cast truncates toward zero, so 19.99 gives 125.
			if(multiplier < 0) {						
				temperature_temp = (int) ((temperature - temperature_min) / multiplier);
			} else {
				temperature_temp = (int) ((temperature - temperature_min) / multiplier);
			}	
			telegram.setData1(temperature_temp);

			// calculation of setpoint of illumination
			multiplier = (illumination_set_point_max - illumination_set_point_min) / (illumination_set_point_value_max - illumination_set_point_value_min);
			if(multiplier < 0) {						
				illumination_set_point_temp = (int) ((illuminationSetPoint - illumination_set_point_max) / multiplier);
			} else {
				// With multiplier 4, a set point of 401 gives 100.25, which is truncated to 100;
				// the step size is 4.
				illumination_set_point_temp = (int) ((illuminationSetPoint - illumination_set_point_min) / multiplier);
			}
			telegram.setData2(illumination_set_point_temp);

			// calculation of illumination
			multiplier = (illumination_max - illumination_min) / (illumination_value_max - illumination_value_min);
			if(multiplier < 0) {						
				illumination_temp = (int) ((illumination - illumination_max) / multiplier);
			} else {
				// Same truncation as the set point: illumination 1000 gives 250, the top of the
				// raw range.
				illumination_temp = (int) ((illumination - illumination_min) / multiplier);
			}
			telegram.setData3(illumination_temp);
			
			// fan speed is stored in bits 4-6 of data0
			switch(fanspeed) {
				case AUTO:
				// Only bits 4-6 are cleared and replaced; the occupancy bits in data0 are kept
				// until they are written below.
				telegram.setData0(telegram.getData0() & ~0x70);
				break;
				case SPEED0:
				telegram.setData0((telegram.getData0() & ~0x70) | 0x10);
				break;					
				case SPEED1:
				telegram.setData0((telegram.getData0() & ~0x70) | 0x20);
				break;					
				case SPEED2:
				telegram.setData0((telegram.getData0() & ~0x70) | 0x30);
				break;					
				case SPEED3:
				telegram.setData0((telegram.getData0() & ~0x70) | 0x40);
				break;					
				case SPEED4:
				telegram.setData0((telegram.getData0() & ~0x70) | 0x50);
				break;					
				case SPEED5:
				telegram.setData0((telegram.getData0() & ~0x70) | 0x60);
				break;
				case OFF:
				telegram.setData0((telegram.getData0() & ~0x70) | 0x70);
				break;
				default:
					// Leaves the method before the occupancy bits are written, so the telegram is
					// only partly updated.
					return null;
			}
			
			// This is the inverse of the decode: bit 1 clear marks occupancy as present, and bit 0
			// is set for not occupied.
			if(occupancy != BinaryState.UNKNOWN) {
				if(occupancy == BinaryState.TRUE) {
					telegram.setData0(clrBit(telegram.getData0(),0));	
				} else {
					telegram.setData0(setBit(telegram.getData0(),0));
				}
				telegram.setData0(clrBit(telegram.getData0(),1));
			} else {
				// UNKNOWN is encoded by setting bit 1 only, so a receiver ignores bit 0.
				telegram.setData0(setBit(telegram.getData0(),1));
			}
		}
		return telegram;
	}
	
	/**
	 * getter for illuminance
	 * @return illuminance
	 */
	public float getIllumination() {
		return illumination;
	}
	
	/**
	 * getter for illumination set point
	 * @return illuminationSetPoint
	 */
	public float getIlluminationSetPoint() {
		return illuminationSetPoint;
	}
	
	/**
	 * getter for temperature
	 * @return temperature
	 */
	public float getTemperature() {
		return temperature;
	}
	
	/**
	 * getter for fanspeed
	 * @return fanspeed
	 */
	public FanState getFanspeed() {
		return fanspeed;
	}
	
	/**
	 * getter for fantype
	 * @return fantype
	 */
	public FanType getFantype() {
		return fantype;
	}
	
	/**
	 * getter for BinaryState-Value of occupancy
	 * <p>::{@link BinaryState}</p>
	 * @return occupancy
	 */
	public BinaryState getOccupancy() {
		return occupancy;
	}

	/**
	 * setter for temperature
	 * @param temperature
	 */
	public void setTemperature(float temperature) {
		// Math.max and Math.min are needed because temperature_max (0) is lower than
		// temperature_min (40); the accepted range is 0..40.
		if(temperature > Math.max(temperature_max, temperature_min)) {
			// An out-of-range value is dropped without notice and the previous temperature is
			// kept.
			return;
		}
		if(temperature < Math.min(temperature_max, temperature_min)) {
			return;
		}
		this.temperature = temperature;
	}
	
	/**
	 * setter for Illuminancesensor
	 * @param illumination
	 */
	public void setIllumination(float illumination) {
		// Values outside 0..1000 are ignored and the old illumination stays.
		if(illumination > illumination_max) {
			return;
		}
		if(illumination < illumination_min) {
			return;
		}
		this.illumination = illumination;
	}
	
	/**
	 * setter for BinaryState-Value of occupancy
	 * <p>::{@link BinaryState}</p>
	 * @param occupancy
	 */
	public void setOccupancy(BinaryState occupancy) {
		this.occupancy = occupancy;
	}

	/**
	 * setter for FanState of fanspeed
	 * <p>::{@link FanState}</p>
	 * @param fanspeed
	 */
	public void setFanspeed(FanState fanspeed) {
		this.fanspeed = fanspeed;
	}

	/**
	 * setter for illumination SetPoint
	 * @param illuminationSetPoint
	 */
	public void setIlluminationSetPoint(float illuminationSetPoint) {
		// Values outside 0..1000 are ignored and the old set point stays.
		if(illuminationSetPoint > illumination_set_point_max) {
			return;
		}
		if(illuminationSetPoint < illumination_set_point_min) {
			return;
		}
		this.illuminationSetPoint = illuminationSetPoint;
	}
}
