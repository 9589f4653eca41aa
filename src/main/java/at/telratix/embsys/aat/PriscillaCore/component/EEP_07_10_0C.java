/*
 * Decodes a temperature and an occupancy flag from a telegram and passes them to the listeners.
 * The telegram constructor scales data1 into 0 to 40 degrees and reads occupancy from bit 0 of
 * data0, then fireFrame sends a temperature event followed by a binary event. When
 * telegramCreation is set, getTelegram applies the inverse mappings to the held telegram, so
 * values set through the setters are encoded there.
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

public class EEP_07_10_0C extends EEP_07_Base{
    //temperature, digital converted value measurement between 0-255
    float temperature = -300;
    /**
     * Bit 0 of data0 set means FALSE and clear means TRUE.
     */
    BinaryState occupancy = BinaryState.UNKNOWN;
    EnoceanComponentType enoceanComponentType = EnoceanComponentType.EEP_07_10_0C;
	
	//for computation
	int temperature_temp;
	/**
	 * The limits are swapped on purpose for a falling scale: raw 0 is 40 degrees, raw 255 is 0.
	 */
	float temperature_max = 0;
	float temperature_min = 40;
	int temperature_value_max = 255;
	int temperature_value_min = 0;
	
	public EEP_07_10_0C(){

	}
	
	public EEP_07_10_0C(String deviceID){
		super(deviceID);
	}
		
	public EEP_07_10_0C(Telegram telegram, List<ILinkListener> listeners){
		super(telegram,listeners);
		
		temperature_temp = telegram.getData1();
		
		// A data0 of 1 gives FALSE and a data0 of 0 gives TRUE.
		if((checkBit(telegram.getData0(),0))){
			occupancy = BinaryState.FALSE;
		}
		else {
			occupancy = BinaryState.TRUE;
		}
		
		//get Temperature
		float multiplier = (temperature_max - temperature_min)/(temperature_value_max - temperature_value_min);
		// Not taken with these limits; the else branch gives 40 + (-40/255)*raw, so raw 255 yields
		// 0.
		if(multiplier >= 0){
			temperature = (multiplier*temperature_temp) + temperature_max;
		}
		else{
			temperature = (multiplier*temperature_temp) + temperature_min;
		}
		fireFrame();
	}

	void fireFrame(){
		//Temperature
		Iterator<?> listen = listeners.iterator();		
		// Events are created once per call and shared, and the temperature event reaches every
		// listener first.
		FrameEventTemperature frameEventTemperature = new FrameEventTemperature(this, telegram.getDeviceID(), temperature);
		while(listen.hasNext()){
			((ILinkListener) listen.next()).frameReceived_Temperature(frameEventTemperature);
		}
		
		//Binary
		listen = listeners.iterator();
		// Occupancy takes the first binary channel; the rest are UNKNOWN.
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
				// For example, 20 degrees gives 127.5, truncated to 127.
				telegram.setData1((int) ((temperature - temperature_min)/(multiplier)));
			}
			else{
				telegram.setData1((int) ((temperature - temperature_max)/(multiplier)));
			}

			// binary occupancy
			if(occupancy == BinaryState.TRUE){
				// UNKNOWN is written like FALSE, with bit 0 set.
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
	public BinaryState getOccupancy() {
		return occupancy;
	}
	public void setOccupancy(BinaryState occupancy) {
		this.occupancy = occupancy;
	}
	public void setTemperature(float temperature) {
		// Keeps the previous value when given anything outside 0 to 40.
		if(temperature > Math.max(temperature_min, temperature_max)){
			return;
		}
		if(temperature < Math.min(temperature_min, temperature_max)){
			return;
		}
		this.temperature = temperature;
	}
}
