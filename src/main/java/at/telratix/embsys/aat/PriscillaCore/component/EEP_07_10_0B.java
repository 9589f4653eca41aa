/*
 * Decodes a reading with a temperature and a contact flag, then reports both to the listeners. The
 * telegram constructor maps data1 onto 0 to 40 degrees and bit 0 of data0 onto the contact, then
 * calls fireFrame, which sends a temperature event and then a binary event. getTelegram writes the
 * values back into the held telegram when telegramCreation is true, so values set through the
 * setters reach the outgoing telegram.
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

public class EEP_07_10_0B extends EEP_07_Base{
    //temperature, digital converted value measurement between 0-255
    float temperature = -300;
    /**
     * Set from bit 0 of data0 with inverted sense.
     */
    BinaryState contact = BinaryState.UNKNOWN;
    EnoceanComponentType enoceanComponentType = EnoceanComponentType.EEP_07_10_0B;
	
	//for computation
	int temperature_temp;
	/**
	 * temperature_min above temperature_max makes the scale descending: raw 0 is 40 degrees and
	 * raw 255 is 0.
	 */
	float temperature_max = 0;
	float temperature_min = 40;
	int temperature_value_max = 255;
	int temperature_value_min = 0;
	
	public EEP_07_10_0B(){
	}
	
	public EEP_07_10_0B(String deviceID){
		super(deviceID);
	}
	
	public EEP_07_10_0B(Telegram telegram, List<ILinkListener> listeners){
		super(telegram,listeners);
		
		temperature_temp = telegram.getData1();
		// Bit 0 set means FALSE, clear means TRUE.
		if((checkBit(telegram.getData0(),0))){
			contact = BinaryState.FALSE;
		}
		else {
			contact = BinaryState.TRUE;
		}
		
		//get Temperature
		float multiplier = (temperature_max - temperature_min)/(temperature_value_max - temperature_value_min);
		// The negative multiplier selects the else branch: raw 64 gives 40 - 0.157*64, about 30.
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
		// All listeners get the temperature event before any binary event, because each type loops
		// over a new iterator.
		FrameEventTemperature frameEventTemperature = new FrameEventTemperature(this, telegram.getDeviceID(), temperature);
		while(listen.hasNext()){
			((ILinkListener) listen.next()).frameReceived_Temperature(frameEventTemperature);
		}
		
		//Binary
		listen = listeners.iterator();
		// Only the first channel holds the contact.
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
				// Inverts the decode with truncation: 30 degrees gives 63.75, written as 63.
				telegram.setData1((int) ((temperature - temperature_min)/(multiplier)));
			}
			else{
				telegram.setData1((int) ((temperature - temperature_max)/(multiplier)));
			}

			// binary contact state	
			if(contact == BinaryState.TRUE){
				// Only TRUE clears bit 0; UNKNOWN is encoded the same as FALSE.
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
	public BinaryState getContact() {
		return contact;
	}
	public void setContact(BinaryState contact) {
		this.contact = contact;
	}
	public void setTemperature(float temperature) {
		// Out-of-range values (below 0 or above 40) are dropped silently.
		if(temperature > Math.max(temperature_min, temperature_max)){
			return;
		}
		if(temperature < Math.min(temperature_min, temperature_max)){
			return;
		}
		this.temperature = temperature;
	}

}
