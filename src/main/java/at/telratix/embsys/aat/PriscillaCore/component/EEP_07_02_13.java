/*
 * Maps a received telegram's Data1 value linearly onto -30 to 50 °C and reports the result once to
 * each listener through fireFrame, as part of construction. For sending, setTemperature accepts
 * values inside that range, and getTelegram turns the stored temperature back into Data1 with the
 * same multiplier. The two directions share only the temperature field; the raw input stays in
 * temperature_temp.
 */
package at.telratix.embsys.aat.PriscillaCore.component;

import at.telratix.embsys.aat.PriscillaCore.enums.EnoceanComponentType;
import at.telratix.embsys.aat.PriscillaCore.event.FrameEventTemperature;
import at.telratix.embsys.aat.PriscillaCore.link.event.ILinkListener;
import at.telratix.embsys.aat.PriscillaCore.telegram.Telegram;

import java.util.Iterator;
import java.util.List;

/**
 * Temperature sensor
 *
 */
public class EEP_07_02_13 extends EEP_07_Base {

	
	float temperature = -300;
	EnoceanComponentType enoceanComponentType = EnoceanComponentType.EEP_07_02_13;
	/**
	 * Holds the raw Data1 from the constructor; neither setTemperature nor getTelegram updates it.
	 */
	int temperature_temp;
	float temperature_max = 50;	//°C
	float temperature_min = -30;	//°C
	
	public EEP_07_02_13() {
		super();
	}

	public EEP_07_02_13(String deviceID) {
		super(deviceID);
	}
	
	public EEP_07_02_13(Telegram t, List<ILinkListener> listeners) {
		super(t, listeners);
		this.temperature_temp = t.getData1();
		
		// linear scaling of the raw value onto the temperature range
		float multiplier = (temperature_max - temperature_min) / (value_max - value_min);
		// 50 minus -30 is a positive 80, so only value_max - value_min sets the sign: negative
		// anchors raw 0 at 50 °C, positive at -30 °C.
		if(multiplier < 0)
			this.temperature = multiplier * temperature_temp + temperature_max;
		else
			this.temperature = multiplier * temperature_temp + temperature_min;
		
		this.fireFrame();
		
	}
	
	void fireFrame() {
		Iterator it = this.listeners.iterator();
		
		// One event is built and the same object goes to every listener, in list order.
		FrameEventTemperature fe = new FrameEventTemperature(this, this.telegram.getDeviceID(), this.temperature);
		
		while(it.hasNext()){
			((ILinkListener) it.next()).frameReceived_Temperature(fe);
		}
	}

	@Override
	public EnoceanComponentType getType()  {
		return this.enoceanComponentType;
	}
	
	public Telegram getTelegram(){
		if (this.telegramCreation) {
			//get Telegram before sending
			float multiplier = (temperature_max - temperature_min) / (value_max - value_min);
			if(multiplier < 0){
				// With a negative multiplier, 50 °C encodes to 0; with a positive one, -30 °C
				// encodes to 0 and 50 °C to about value_max - value_min.
				this.telegram.setData1((int) ((temperature - temperature_max) / multiplier));
			}else
				this.telegram.setData1((int) ((temperature - temperature_min) / multiplier));
		}
		
		// Returned unchanged when telegramCreation is false.
		return this.telegram;
	}
	
	public float getTemperature(){
		return this.temperature;
	}

	public void setTemperature(float temperature) {
		// Values above 50 °C or below -30 °C are dropped silently; the old value is kept.
		if(temperature > this.temperature_max || temperature < this.temperature_min)
			return;
		this.temperature = temperature;
	}
}
