/*
 * Handles a reading with temperature, a five-step fan setting and a day/night flag. The telegram
 * constructor decodes data1 to degrees, data3 to a fan band and bit 0 of data0 to day or night. It
 * then calls fireFrame, which sends a fan event followed by a temperature event to each listener.
 * The setters hold validated values, and getTelegram encodes them back into the telegram only
 * while telegramCreation is true.
 */
package at.telratix.embsys.aat.PriscillaCore.component;

import at.telratix.embsys.aat.PriscillaCore.enums.DayNightState;
import at.telratix.embsys.aat.PriscillaCore.enums.EnoceanComponentType;
import at.telratix.embsys.aat.PriscillaCore.enums.FanState;
import at.telratix.embsys.aat.PriscillaCore.enums.FanType;
import at.telratix.embsys.aat.PriscillaCore.event.FrameEventFan;
import at.telratix.embsys.aat.PriscillaCore.event.FrameEventTemperature;
import at.telratix.embsys.aat.PriscillaCore.link.event.ILinkListener;
import at.telratix.embsys.aat.PriscillaCore.telegram.Telegram;

import java.util.Iterator;
import java.util.List;

public class EEP_07_10_09 extends EEP_07_Base{
    //temperature, digital converted value measurement between 0-255
	float temperature = -300;
    FanState fanspeed = FanState.INITIAL_STATE;
    FanType fantype = FanType.INITIAL_STATE;
    /**
     * Decoded from bit 0 of data0 but not carried in either event fireFrame sends; callers read it
     * through getDayNight.
     */
    DayNightState dayNight = DayNightState.INITIAL_STATE;
    EnoceanComponentType enoceanComponentType = EnoceanComponentType.EEP_07_10_09;

		
	//for computation
	int temperature_temp;
	/**
	 * The limits are reversed, so raw 0 means 40 and raw 255 means 0, with a negative multiplier
	 * of -40/255.
	 */
	float temperature_max = 0;
	float temperature_min = 40;
	int temperature_value_max = 255;
	int temperature_value_min = 0;
	
	public EEP_07_10_09(){

	}
	
	public EEP_07_10_09(String deviceID){
		super(deviceID);

	}
	
	public EEP_07_10_09(Telegram telegram, List<ILinkListener> listeners){
		super(telegram, listeners);
		
		temperature_temp = telegram.getData1();
		fantype = FanType.TYPE3;
		
		// Thresholds 145, 165, 190 and 210 split data3 into SPEED3, SPEED2, SPEED1, SPEED0 and
		// AUTO; for example, 200 gives SPEED0.
		if(telegram.getData3() < 145){
			fanspeed = FanState.SPEED3;
		}
		else if(telegram.getData3() < 165){
			fanspeed = FanState.SPEED2;
		}
		else if(telegram.getData3() < 190){
			fanspeed = FanState.SPEED1;
		}
		else if(telegram.getData3() < 210){
			fanspeed = FanState.SPEED0;
		}
		else {
			fanspeed = FanState.AUTO;
		}
		
		// Bit 0 set means DAY and clear means NIGHT, the direct sense and not the inverted one
		// used for occupancy.
		if((checkBit(telegram.getData0(),0))){
			dayNight = DayNightState.DAY;
		}
		else {
			dayNight = DayNightState.NIGHT;
		}
		
		//get Temperature
		float multiplier = (temperature_max - temperature_min)/(temperature_value_max - temperature_value_min);
		if(multiplier >= 0){
			temperature = (multiplier*temperature_temp) + temperature_max;
		}
		else{
			// The branch taken with these limits: raw 0 gives 40, raw 255 gives 0.
			temperature = (multiplier*temperature_temp) + temperature_min;
		}
		fireFrame();
	}
	
	void fireFrame(){
		//Fan	
		Iterator<?> listen = listeners.iterator();		
		// Each event object is built once and shared by all listeners.
		FrameEventFan frameEventFan = new FrameEventFan(this, telegram.getDeviceID(), fanspeed, fantype);
		while(listen.hasNext()){
			((ILinkListener) listen.next()).frameReceived_Fan(frameEventFan);
		}
		
		//Temperature
		listen = listeners.iterator();		
		FrameEventTemperature frameEventTemperature = new FrameEventTemperature(this, telegram.getDeviceID(), temperature);
		while(listen.hasNext()){
			((ILinkListener) listen.next()).frameReceived_Temperature(frameEventTemperature);
		}
	}


	@Override
	public EnoceanComponentType getType() {
		return enoceanComponentType;
	}
	
	public Telegram getTelegram(){
		if(telegramCreation == true){
			//convert temperatur to telegram value
			float multiplier = (temperature_max - temperature_min)/(temperature_value_max - temperature_value_min);
			
			if(multiplier < 0){
				// For example, 10 degrees gives (10-40)/-0.157 = 191.25, truncated to 191.
				telegram.setData1((int) ((temperature - temperature_min)/(multiplier)));
			}
			else{
				telegram.setData1((int) ((temperature - temperature_max)/(multiplier)));
			}
			
			// Fan
			switch(fanspeed){
			// Each written value (220, 200, 180, 160, 140) falls inside the band the constructor
			// maps back to the same state.
			case AUTO:
				telegram.setData3(220);
				break;
			case SPEED0:
				telegram.setData3(200);
				break;
			case SPEED1:
				telegram.setData3(180);
				break;
			case SPEED2:
				telegram.setData3(160);
				break;
			case SPEED3: 
				telegram.setData3(140);
				break;
			// Hit by INITIAL_STATE, which setFanspeed never stores but the constructors without a
			// telegram leave in place.
			default: 
				return null;
			}
			
			// day/night
			if(dayNight == DayNightState.NIGHT){
				telegram.setData0(clrBit(telegram.getData0(),0));
			}
			else {
				telegram.setData0(setBit(telegram.getData0(),0));
			}
		}
		return telegram;
	}

	public float getTemperature() {
		return temperature;
	}
	public FanState getFanspeed() {
		return fanspeed;
	}
	public FanType getFantype() {
		return fantype;
	}
	public DayNightState getDayNight() {
		return dayNight;
	}

	public void setFanspeed(FanState fanspeed) {
		if(fanspeed != FanState.AUTO
				&& fanspeed != FanState.SPEED0
				&& fanspeed != FanState.SPEED1
				&& fanspeed != FanState.SPEED2
				&& fanspeed != FanState.SPEED3){
			return;
		}
		this.fanspeed = fanspeed;
	}
	public void setDayNight(DayNightState dayNight) {
		this.dayNight = dayNight;
	}
	public void setTemperature(float temperature) {
		// Values outside 0 to 40 are ignored without feedback.
		if(temperature > Math.max(temperature_min, temperature_max)){
			return;
		}
		if(temperature < Math.min(temperature_min, temperature_max)){
			return;
		}
		this.temperature = temperature;
	}
}
