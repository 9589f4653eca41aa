package at.telratix.embsys.aat.PriscillaCore.component;

import at.telratix.embsys.aat.PriscillaCore.enums.BinaryState;
import at.telratix.embsys.aat.PriscillaCore.enums.EnoceanComponentType;
import at.telratix.embsys.aat.PriscillaCore.enums.FanState;
import at.telratix.embsys.aat.PriscillaCore.enums.FanType;
import at.telratix.embsys.aat.PriscillaCore.event.FrameEventBinary;
import at.telratix.embsys.aat.PriscillaCore.event.FrameEventFan;
import at.telratix.embsys.aat.PriscillaCore.event.FrameEventHumidity;
import at.telratix.embsys.aat.PriscillaCore.event.FrameEventSetPoint;
import at.telratix.embsys.aat.PriscillaCore.event.FrameEventTemperature;
import at.telratix.embsys.aat.PriscillaCore.link.event.ILinkListener;
import at.telratix.embsys.aat.PriscillaCore.telegram.Telegram;

import java.util.Iterator;
import java.util.List;

/**
 * 
 * <b>Humidity, Depressed ST/PIR (Fan switch, Humiditysensor, occupancy sensor)</b>
 * <br>Enocean  EEP_07_10_1D
 * <br><br>
 * <ul>
 * <li>type: EEP_07_10_1D</li>
 * </ul>
 * 
 *
 */
public class EEP_07_10_1D extends EEP_07_Base {

	/**
	 * member-variabel <b>humidity</b>
	 * <br>appearance: framereception
	 * <br>valid: <= humidity_max and => humidity_min
	 */
	float humidity = -300f;
	/**
	 * member-variabel <b>humiditySetPoint</b>
	 * <br>appearance: framereception
	 * <br>valid: <= humidity_set_point_max and => humidity_set_point_min
	 */
	float humiditySetPoint = -300f;
	/**
	 * member-variabel <b>temperature</b>
	 * <br>appearance: framereception
	 * <br>valid: between temperature_max and temperature_min
	 */
	float temperature = -300f;
	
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
	 * <br>valid: EnoceanComponentType.EEP_07_10_1D
	 */
	EnoceanComponentType enoceanComponentType = EnoceanComponentType.EEP_07_10_1D;
	
	/**
	 * member-variabel <b>humidity_temp</b>
	 * <br>appearance: framereception
	 * <br>valid: <= humidity_value_max and => humidity_value_min
	 * <br>Statement: temporar variable to calculate humidity
	 */
	int humidity_temp;
	/**
	 * member-variabel <b>humidity_max</b>
	 * <br>appearance: never
	 * <br>valid: only content unequal Zero
	 * <br><br>Statement: max-supported value
	 */
	float humidity_max = 100f;
	/**
	 * member-variabel <b>humidity_min</b>
	 * <br>appearance: never
	 * <br>valid: only content lower then humidity_max
	 * <br><br>Statement: min-supported value
	 */
	float humidity_min = 0f;
	/**
	 * member-variabel <b>humidity_value_max</b>
	 * <br>appearance: never
	 * <br>valid: only content unequal Zero
	 * <br><br>Statement: max-value (lowlevel) supported value by frame
	 */
	int humidity_value_max = 250;
	/**
	 * member-variabel <b>humidity_value_min</b>
	 * <br>appearance: never
	 * <br>valid: only content lower then humidity_value_max
	 * <br><br>Statement: min-value (lowlevel) supported value by frame
	 */
	int humidity_value_min = 0;
	
	/**
	 * member-variabel <b>humidity_set_point_temp</b>
	 * <br>appearance: framereception
	 * <br>valid: <= humidity_set_point_value_max and => humidity_set_point_value_min
	 * <br>Statement: temporar variable to calculate the humidity set point
	 */
	int humidity_set_point_temp;
	/**
	 * member-variabel <b>humidity_set_point_max</b>
	 * <br>appearance: never
	 * <br>valid: only content unequal Zero
	 * <br><br>Statement: max-supported value
	 */
	float humidity_set_point_max = 100f;
	/**
	 * member-variabel <b>humidity_set_point_min</b>
	 * <br>appearance: never
	 * <br>valid: only content lower then humidity_set_point_max
	 * <br><br>Statement: min-supported value
	 */
	float humidity_set_point_min = 0f;
	/**
	 * member-variabel <b>humidity_set_point_value_max</b>
	 * <br>appearance: never
	 * <br>valid: only content unequal Zero
	 * <br><br>Statement: max-value (lowlevel) supported value by frame
	 */
	int humidity_set_point_value_max = 250;
	/**
	 * member-variabel <b>humidity_set_point_value_min</b>
	 * <br>appearance: never
	 * <br>valid: only content lower then humidity_set_point_value_max
	 * <br><br>Statement: min-value (lowlevel) supported value by frame
	 */
	int humidity_set_point_value_min = 0;
	
	/**
	 * member-variabel <b>temperature_temp</b>
	 * <br>appearance: framereception
	 * <br>valid: <= temperature_value_max and => temperature_value_min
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
	public EEP_07_10_1D() {
		// Empty component; the humidity, set point and temperature stay at -300 until they are
		// set.
		super();
	}
	
	/**
	 * constructor for first creation
	 * @param deviceID
	 */
	public EEP_07_10_1D(String deviceID) {
		// Component for a given device ID, used to build telegrams through the setters and
		// getTelegram.
		super(deviceID);
	}
	
	/**
	 * constructor for handle l2-data
	 * @param telegram
	 * @param listeners
	 */
	public EEP_07_10_1D(Telegram telegram, List<ILinkListener> listeners) {
		// The base constructor must run first so that the telegram and listeners exist for
		// fireFrame.
		super(telegram, listeners);
		// data3 holds humidity, data2 the humidity set point and data1 temperature, as raw bytes
		// scaled below.
		this.humidity_temp = telegram.getData3();
		this.humidity_set_point_temp = telegram.getData2();
		this.temperature_temp = telegram.getData1();		
		// This profile always reports the fan as TYPE5.
		fantype = FanType.TYPE5;
		
		// Bits 4-6 of data0 give the fan position 0..7; e.g. data0 0x72 gives 7, which is OFF.
		// Every value is mapped.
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
		
		// Bit 1 clear means occupancy is present; otherwise occupancy stays UNKNOWN and no binary
		// event is sent.
		if(!checkBit(telegram.getData0(),1)) {
			occupancyAvailable = true;
			// Bit 0 is inverted: set means not occupied.
			if(checkBit(telegram.getData0(),0)) {
				occupancy = BinaryState.FALSE;
			} else {
				occupancy = BinaryState.TRUE;
			}
		}
		
		// calculation of humidity
		float multiplier = (humidity_max - humidity_min) / (humidity_value_max - humidity_value_min);
		// 100 over 250 raw steps gives a multiplier of 0.4, so raw 125 is 50 and raw 250 is 100.
		if(multiplier >= 0) {						
			this.humidity = (multiplier * humidity_temp) + humidity_min;
		} else {
			this.humidity = (multiplier * humidity_temp) + humidity_min;
		}
		
		// calculation of setpoint of humidity
		multiplier = (humidity_set_point_max - humidity_set_point_min) / (humidity_set_point_value_max - humidity_set_point_value_min);
		// Same 0.4 scale as humidity: raw 200 gives a set point of 80.
		if(multiplier >= 0) {						
			this.humiditySetPoint = (multiplier * humidity_set_point_temp) + humidity_set_point_min;
		} else {
			this.humiditySetPoint = (multiplier * humidity_set_point_temp) + humidity_set_point_min;
		}
		
		// calculation of temperature
		multiplier = (temperature_max - temperature_min) / (temperature_value_max - temperature_value_min);
		// Reversed scale with multiplier -0.16: raw 0 gives 40 and raw 250 gives 0.
		if(multiplier >= 0) {						
			this.temperature = (multiplier * temperature_temp) + temperature_min;
		} else {
			this.temperature = (multiplier * temperature_temp) + temperature_min;
		}
		
		// Must come after all decoding, because the events read the fields.
		fireFrame();
	}
	
	/**
	 * Event order: set point, fan, temperature, occupancy (only if present), then humidity. A new
	 * iterator is used for each pass.
	 */
	void fireFrame() {
		Iterator<?> listen = listeners.iterator();
		FrameEventSetPoint frameEventSetPoint = new FrameEventSetPoint(this,telegram.getDeviceID(),humiditySetPoint);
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
			// Only the first binary channel is used; the other three are always UNKNOWN.
			FrameEventBinary frameEventBinary = new FrameEventBinary(this,telegram.getDeviceID(),occupancy, BinaryState.UNKNOWN, BinaryState.UNKNOWN, BinaryState.UNKNOWN);
			while(listen.hasNext()) {
				((ILinkListener) listen.next()).frameReceived_Binary(frameEventBinary);
			}
		}
		listen = listeners.iterator();
		FrameEventHumidity frameEventHumidity = new FrameEventHumidity(this,telegram.getDeviceID(),humidity);
		while(listen.hasNext()) {
			((ILinkListener) listen.next()).frameReceived_Humidity(frameEventHumidity);
		}
	}
	
	@Override
	public EnoceanComponentType getType() {
		return enoceanComponentType;
	}
	
	/**
	 * The fields are encoded only when telegramCreation is set. Returns null if fanspeed has no
	 * wire code, such as INITIAL_STATE.
	 */
	public Telegram getTelegram() {
		if(telegramCreation) {
			// calculation of temperature
			float multiplier = (temperature_max - temperature_min) / (temperature_value_max - temperature_value_min);
			// Inverse of the decode: temperature 20 gives (20 - 40) / -0.16 = 125, truncated by
			// the int cast.
			if(multiplier < 0) {						
				temperature_temp = (int) ((temperature - temperature_min) / multiplier);
			} else {
				temperature_temp = (int) ((temperature - temperature_min) / multiplier);
			}	
			telegram.setData1(temperature_temp);

			// calculation of setpoint of humidity
			multiplier = (humidity_set_point_max - humidity_set_point_min) / (humidity_set_point_value_max - humidity_set_point_value_min);
			if(multiplier < 0) {						
				humidity_set_point_temp = (int) ((humiditySetPoint - humidity_set_point_max) / multiplier);
			} else {
				// With multiplier 0.4, a set point of 50.3 gives 125.75, which is truncated to
				// 125.
				humidity_set_point_temp = (int) ((humiditySetPoint - humidity_set_point_min) / multiplier);
			}
			telegram.setData2(humidity_set_point_temp);

			// calculation of humidity
			multiplier = (humidity_max - humidity_min) / (humidity_value_max - humidity_value_min);
			if(multiplier < 0) {						
				humidity_temp = (int) ((humidity - humidity_max) / multiplier);
			} else {
				// Humidity 100 gives 250; fractions are truncated toward zero.
				humidity_temp = (int) ((humidity - humidity_min) / multiplier);
			}
			telegram.setData3(humidity_temp);
			
			// fan speed is stored in bits 4-6 of data0
			switch(fanspeed) {
				case AUTO:
				// Only bits 4-6 are replaced; the occupancy bits are written afterwards.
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
			
			// Bit 1 clear marks occupancy as present; bit 0 set means not occupied.
			if(occupancy != BinaryState.UNKNOWN) {
				if(occupancy == BinaryState.TRUE) {
					telegram.setData0(clrBit(telegram.getData0(),0));	
				} else {
					telegram.setData0(setBit(telegram.getData0(),0));
				}
				telegram.setData0(clrBit(telegram.getData0(),1));
			} else {
				// UNKNOWN sets bit 1 only.
				telegram.setData0(setBit(telegram.getData0(),1));
			}
		}
		return telegram;
	}
	
	/**
	 * getter for Humidity
	 * @return humidity
	 */
	public float getHumidity() {
		return humidity;
	}
	
	/**
	 * getter for HumiditySetPoint
	 * @return humiditySetPoint
	 */
	public float getHumiditySetPoint() {
		return humiditySetPoint;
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
		// Math.max and Math.min are used because temperature_max (0) is below temperature_min
		// (40); the accepted range is 0..40.
		if(temperature > Math.max(temperature_max, temperature_min)) {
			// An out-of-range value is ignored and the old temperature is kept.
			return;
		}
		if(temperature < Math.min(temperature_max, temperature_min)) {
			return;
		}
		this.temperature = temperature;
	}
	
	/**
	 * setter for HumiditySetPoint
	 * @param humiditySetPoint
	 */
	public void setHumiditySetPoint(int humiditySetPoint) {
		// Takes an int and compares it with the 0..100 float bounds; a value outside them is
		// ignored.
		if(humiditySetPoint > humidity_set_point_max) {
			return;
		}
		if(humiditySetPoint < humidity_set_point_min) {
			return;
		}
		this.humiditySetPoint = humiditySetPoint;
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
	 * setter for humidity
	 * @param humidity
	 */
	public void setHumidity(float humidity) {
		// Values outside 0..100 are ignored and the old humidity stays.
		if(humidity > humidity_max) {
			return;
		}
		if(humidity < humidity_min) {
			return;
		}
		this.humidity = humidity;
	}
}
