/*
 * Models a device reading that carries a temperature, a five-step fan setting and an occupancy
 * flag. The telegram constructor decodes data1 into degrees, data3 into a fan speed and bit 0 of
 * data0 into occupancy. fireFrame then sends fan, temperature and binary events to the listeners,
 * in that order. Going the other way, the setters store validated values and getTelegram writes
 * them back into the held telegram when telegramCreation is set, using bands and bit sense that
 * the decoder reads back the same way.
 */
package at.telratix.embsys.aat.PriscillaCore.component;

import at.telratix.embsys.aat.PriscillaCore.enums.BinaryState;
import at.telratix.embsys.aat.PriscillaCore.enums.EnoceanComponentType;
import at.telratix.embsys.aat.PriscillaCore.enums.FanState;
import at.telratix.embsys.aat.PriscillaCore.enums.FanType;
import at.telratix.embsys.aat.PriscillaCore.event.FrameEventBinary;
import at.telratix.embsys.aat.PriscillaCore.event.FrameEventFan;
import at.telratix.embsys.aat.PriscillaCore.event.FrameEventTemperature;
import at.telratix.embsys.aat.PriscillaCore.link.event.ILinkListener;
import at.telratix.embsys.aat.PriscillaCore.telegram.Telegram;

import java.util.Iterator;
import java.util.List;

public class EEP_07_10_08 extends EEP_07_Base{
    //temperature, digital converted value measurement between 0-255
	float temperature = -300;
    /**
     * Starts as INITIAL_STATE, which getTelegram's switch has no case for, so an object built
     * without a telegram gets null from getTelegram (when telegramCreation is set) until
     * setFanspeed is called.
     */
    FanState fanspeed = FanState.INITIAL_STATE;
    FanType fantype = FanType.INITIAL_STATE;
    BinaryState occupancy = BinaryState.UNKNOWN;
    EnoceanComponentType enoceanComponentType = EnoceanComponentType.EEP_07_10_08;
	
	//for computation
	int temperature_temp;
	/**
	 * The scale runs backwards: raw 0 maps to temperature_min (40) and raw 255 to temperature_max
	 * (0), giving a multiplier of -40/255, about -0.157 per step.
	 */
	float temperature_max = 0;
	float temperature_min = 40;
	int temperature_value_max = 255;
	int temperature_value_min = 0;
	
	public EEP_07_10_08(){
	}
	
	public EEP_07_10_08(String deviceID){
		super(deviceID);
		
	}
	
	public EEP_07_10_08(Telegram telegram, List<ILinkListener> listeners){
		super(telegram,listeners);
		
		temperature_temp = telegram.getData1();
		fantype = FanType.TYPE3;
		
		// Bands on data3: below 145 is SPEED3, 145-164 SPEED2, 165-189 SPEED1, 190-209 SPEED0, and
		// 210 or more AUTO, so a raw 170 gives SPEED1.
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
		
		// Inverted sense: bit 0 set decodes to FALSE, clear to TRUE.
		if((checkBit(telegram.getData0(),0))){
			occupancy = BinaryState.FALSE;
		}
		else {
			occupancy = BinaryState.TRUE;
		}
		
		//get Temperature
		float multiplier = (temperature_max - temperature_min)/(temperature_value_max - temperature_value_min);
		// With these limits the multiplier is negative, so the else branch runs: raw 128 gives
		// -0.157*128 + 40, about 19.9.
		if(multiplier >= 0){
			temperature = (multiplier*temperature_temp) + temperature_max;
		}
		else{
			temperature = (multiplier*temperature_temp) + temperature_min;
		}
		fireFrame();
	}
	
	void fireFrame(){
		//Fan	
		Iterator<?> listen = listeners.iterator();		
		// A new iterator is taken per event type, so every listener gets the fan event before any
		// gets the temperature event.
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
		
		//Binary
		listen = listeners.iterator();
		FrameEventBinary frameEventBinary = new FrameEventBinary(this, telegram.getDeviceID(), occupancy, BinaryState.UNKNOWN, BinaryState.UNKNOWN, BinaryState.UNKNOWN);
		while(listen.hasNext()){
			((ILinkListener) listen.next()).frameReceived_Binary(frameEventBinary);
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
				// Inverts the decode formula and truncates: 20 degrees gives (20-40)/-0.157 =
				// 127.5, written as 127; 40 gives 0.
				telegram.setData1((int) ((temperature - temperature_min)/(multiplier)));
			}
			else{
				telegram.setData1((int) ((temperature - temperature_max)/multiplier));
			}

			// Fan
			switch(fanspeed){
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
			// data1 has already been overwritten when this returns null.
			default: 
				return null;
			}
			
			// binary occupancy
			if(occupancy == BinaryState.TRUE){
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
	public BinaryState getOccupancy() {
		return occupancy;
	}
	
	public void setOccupancy(BinaryState occupancy) {
		this.occupancy = occupancy;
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

	public void setTemperature(float temperature) {
		// Accepts 0 to 40 inclusive and silently drops anything else, leaving the previous value
		// in place.
		if(temperature > Math.max(temperature_min, temperature_max)){
			return;
		}
		if(temperature < Math.min(temperature_min, temperature_max)){
			return;
		}
		this.temperature = temperature;
	}
}
