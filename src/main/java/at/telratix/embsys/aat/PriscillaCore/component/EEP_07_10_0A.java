/*
 * Represents a reading with temperature, a signed set point and a contact flag. The telegram
 * constructor takes the temperature from data1, the set point from data2 shifted by 128, and the
 * contact from bit 0 of data0. fireFrame then sends set point, temperature and binary events to
 * each listener in that order. getTelegram reverses these mappings into the held telegram when
 * telegramCreation is set, with setters limiting the values to ranges the encoding can hold.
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

public class EEP_07_10_0A extends EEP_07_Base{
    //temperature and set point, digital converted values measurement between 0-255
	float temperature = -300;
	/**
	 * Defaults to 0, which getTelegram encodes as data2 = 128.
	 */
	float setPoint;		
    BinaryState contact = BinaryState.UNKNOWN;
    
    EnoceanComponentType enoceanComponentType = EnoceanComponentType.EEP_07_10_0A;
	
	//for computation
	int temperature_temp;
	/**
	 * Reversed scale: raw 0 is 40 degrees and raw 255 is 0, with a multiplier of -40/255.
	 */
	float temperature_max = 0;
	float temperature_min = 40;
	int temperature_value_max = 255;
	int temperature_value_min = 0;
	
	public EEP_07_10_0A(){
	}
	
	public EEP_07_10_0A(String deviceID){
		super(deviceID);
	}
	
	public EEP_07_10_0A(Telegram telegram, List<ILinkListener> listeners){
		super(telegram,listeners);
		
		temperature_temp = telegram.getData1();
		// Removes a fixed offset of 128: raw 200 gives 72 and raw 0 gives -128.
		setPoint = telegram.getData2()-128;
		
		// Inverted: bit 0 set gives FALSE, clear gives TRUE.
		if((checkBit(telegram.getData0(),0))){
			contact = BinaryState.FALSE;
		}
		else {
			contact = BinaryState.TRUE;
		}
		
		//get Temperature
		float multiplier = (temperature_max - temperature_min)/(temperature_value_max - temperature_value_min);
		// Always false for these limits, so the result is 40 minus 0.157 per raw step.
		if(multiplier >= 0){
			temperature = (multiplier*temperature_temp) + temperature_max;
		}
		else{
			temperature = (multiplier*temperature_temp) + temperature_min;
		}
		fireFrame();
	}

	void fireFrame(){
		//SetPoint	
		Iterator<?> listen = listeners.iterator();		
		// A fresh iterator per event means all listeners see the set point before any sees the
		// temperature.
		FrameEventSetPoint frameEventSetPoint = new FrameEventSetPoint(this, telegram.getDeviceID(), setPoint);
		while(listen.hasNext()){
			((ILinkListener) listen.next()).frameReceived_SetPoint(frameEventSetPoint);
		}
		
		//Temperature
		listen = listeners.iterator();		
		FrameEventTemperature frameEventTemperature = new FrameEventTemperature(this, telegram.getDeviceID(), temperature);
		while(listen.hasNext()){
			((ILinkListener) listen.next()).frameReceived_Temperature(frameEventTemperature);
		}
		
		//Binary
		listen = listeners.iterator();
		// The contact fills the first binary channel; the other three are UNKNOWN.
		FrameEventBinary frameEventBinary = new FrameEventBinary(this, telegram.getDeviceID(), contact, BinaryState.UNKNOWN, BinaryState.UNKNOWN, BinaryState.UNKNOWN);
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
				// Truncates toward zero: 30 degrees gives (30-40)/-0.157 = 63.75, written as 63.
				telegram.setData1((int) ((temperature - temperature_min)/(multiplier)));
			}
			else{
				telegram.setData1((int) ((temperature - temperature_max)/(multiplier)));
			}
			
			//setpoint
			telegram.setData2(128+(int)setPoint);
			
			// binary contact
			if(contact == BinaryState.TRUE){
				// FALSE or UNKNOWN sets bit 0, and other bits of data0 are preserved.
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
	public float getSetPoint() {
		return setPoint;
	}
	public BinaryState getContact() {
		return contact;
	}
	public void setContact(BinaryState contact) {
		this.contact = contact;
	}

	public void setTemperature(float temperature) {
		// Rejects values outside 0 to 40 and keeps the old value.
		if(temperature > Math.max(temperature_min, temperature_max)){
			return;
		}
		if(temperature < Math.min(temperature_min, temperature_max)){
			return;
		}
		this.temperature = temperature;
	}

	public void setSetPoint(float setPoint) {
		// Accepts -128 to 127, which 128+setPoint maps onto 0 to 255; the fraction is cut when
		// encoding, so 12.7 becomes 140.
		if(setPoint > 127){
			return;
		}
		if(setPoint < -128){
			return;
		}
		this.setPoint = setPoint;
	}

}
