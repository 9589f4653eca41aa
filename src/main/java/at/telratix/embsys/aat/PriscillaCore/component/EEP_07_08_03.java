/*
 * Converts a four-byte motion-detector telegram to and from illumination on 0..1530, supply
 * voltage on 0..5.1 and temperature on -30..50. The telegram constructor scales raw Data2, Data3
 * and Data1 linearly, treating raw 0 as each minimum, and reads active-low button and PIR bits
 * from Data0. It then calls fireFrame to notify listeners. getTelegram inverts the scaling into
 * the inherited telegram only while telegramCreation is true, and the setters keep values inside
 * the ranges so the encoded bytes stay in 0..255.
 */
package at.telratix.embsys.aat.PriscillaCore.component;

import at.telratix.embsys.aat.PriscillaCore.enums.BinaryState;
import at.telratix.embsys.aat.PriscillaCore.enums.EnoceanComponentType;
import at.telratix.embsys.aat.PriscillaCore.event.FrameEventBinary;
import at.telratix.embsys.aat.PriscillaCore.event.FrameEventIllumination;
import at.telratix.embsys.aat.PriscillaCore.event.FrameEventSupplyVoltage;
import at.telratix.embsys.aat.PriscillaCore.event.FrameEventTemperature;
import at.telratix.embsys.aat.PriscillaCore.link.event.ILinkListener;
import at.telratix.embsys.aat.PriscillaCore.telegram.Telegram;

import java.util.Iterator;
import java.util.List;

/**
 * The readings start at -300, below every range including the -30 temperature floor.
 */
public class EEP_07_08_03 extends EEP_07_Base
{
	 // motion detector
    
    float illumination = (float) -300;
    float voltage = (float) -300;
    
    float temperature = (float) -300;
    /**
     * pir is null until a telegram is decoded or setPir is called, and is encoded as a set bit 1.
     */
    BinaryState pir;
    BinaryState button = BinaryState.UNKNOWN;
    
    EnoceanComponentType enoceanComponentType = EnoceanComponentType.EEP_07_08_03;
    
    int   illumination_temp;
    float illumination_max   = (float) 1530;
    float illumination_min   = (float) 0;
    int   illumination_value_max = 255;
    int   illumination_value_min = 0;

    int   voltage_temp;
    float voltage_max = (float) 5.1;
    float voltage_min = (float) 0;
    int   voltage_value_max = 255;
    int   voltage_value_min = 0;
    
    int   temperature_temp;
    /**
     * Unlike the other two classes, temperature has a negative minimum: the span is 80 over 255
     * steps, about 0.3137 per step.
     */
    float temperature_max = (float) 50;
    float temperature_min  = (float) -30;
    int   temperature_value_max = 255;
    int   temperature_value_min = 0;

    
    
    public EEP_07_08_03()
    {
    }

    public EEP_07_08_03(String deviceID)
    {
        super(deviceID);
    }

    
    /**
     * Values are decoded from the telegram before fireFrame, so listeners get real readings, not
     * the -300 initial ones.
     */
    public EEP_07_08_03(Telegram telegram, List<ILinkListener> listeners)
    {
        super(telegram, listeners);
        illumination_temp = telegram.getData2();
        voltage_temp      = telegram.getData3();
        temperature_temp  = telegram.getData1();
        
        // Bit 0 set gives FALSE and clear gives TRUE; getTelegram writes the bit back with that
        // polarity.
        if(checkBit(telegram.getData0(), 0))
        {
            // Button status (bit set = not pressed)
            button = BinaryState.FALSE;
        }
        else
        {
            button = BinaryState.TRUE;
        }

        if(checkBit(telegram.getData0(), 1))
        {
            // PIR Status
            pir = BinaryState.FALSE;
        }
        else
        {
            pir = BinaryState.TRUE;
        }

        
        float multiplier;
        // The slope is 1530/255 = 6.0; raw 100 decodes to 600.0.
        multiplier = (illumination_max-illumination_min)/(illumination_value_max-illumination_value_min);
        if(multiplier < 0)
        	illumination = (multiplier*illumination_temp)+illumination_max;
        else
        	illumination = (multiplier*illumination_temp)+illumination_min;
        
        // The slope is 5.1/255 = 0.02; raw 100 gives 2.0.
        multiplier = (voltage_max-voltage_min)/(voltage_value_max-voltage_value_min);
        if(multiplier < 0)
        	voltage = (multiplier*voltage_temp)+voltage_max;
        else
        	voltage = (multiplier*voltage_temp)+voltage_min;
        
        // The slope is 80/255 ≈ 0.3137 and positive, so the offset is the minimum -30: raw 0 gives
        // -30.0, raw 96 about 0.12, and raw 255 gives 50.0.
        multiplier = (temperature_max-temperature_min)/(temperature_value_max-temperature_value_min);
        if(multiplier < 0)
        	temperature = (multiplier*temperature_temp)+temperature_max;
        else
        	temperature = (multiplier*temperature_temp)+temperature_min;
        
        fireFrame();
    }
    
	 /**
	  * Each of the four event kinds gets its own pass over all listeners, in the order
	  * illumination, voltage, temperature, binary. A listener that throws stops every later call.
	  */
	 void fireFrame()
    {
		 Iterator listen = listeners.iterator();
		 FrameEventIllumination frameEventIllumination = new FrameEventIllumination(this, telegram.getDeviceID(), illumination);
		 while(listen.hasNext())
		 {
			 ((ILinkListener) listen.next()).frameReceived_Illumination(frameEventIllumination);
		 }
		 
		 listen = listeners.iterator();
		 FrameEventSupplyVoltage frameEventSupplyVoltage = new FrameEventSupplyVoltage(this, telegram.getDeviceID(), voltage);
		 while(listen.hasNext())
		 {
			 ((ILinkListener) listen.next()).frameReceived_SupplyVoltage(frameEventSupplyVoltage);
		 }
		 
		 listen = listeners.iterator();
		 FrameEventTemperature frameEventTemperature = new FrameEventTemperature(this, telegram.getDeviceID(), temperature);
		 while(listen.hasNext())
		 {
			 ((ILinkListener) listen.next()).frameReceived_Temperature(frameEventTemperature);
		 }
		 
		 listen = listeners.iterator();
		 // Button and pir go in the first two slots; the other two binary states are always
		 // UNKNOWN.
		 FrameEventBinary frameEventBinary = new FrameEventBinary(this, telegram.getDeviceID(), button, pir, BinaryState.UNKNOWN, BinaryState.UNKNOWN);
		 while(listen.hasNext())
		 {
			 ((ILinkListener) listen.next()).frameReceived_Binary(frameEventBinary);
		 }
    }
    
    @Override
    public EnoceanComponentType getType()
    {
    	return enoceanComponentType;
    }
    
    
    /**
     * The telegram is rewritten only while telegramCreation is true. Subtracting the minimum first
     * matters for temperature: 20 becomes (20 + 30)/0.3137 ≈ 159.4, truncated to 159.
     */
    public Telegram getTelegram()
    {
    	if(telegramCreation)
    	{
    		float multiplier = (temperature_max-temperature_min)/(temperature_value_max-temperature_value_min);
    		if(multiplier < 0)
    			telegram.setData1(((int)( (temperature-temperature_max)/multiplier) ) );
    		else
    			telegram.setData1(((int)( (temperature-temperature_min)/multiplier) ) );
    		
    		multiplier = (illumination_max-illumination_min)/(illumination_value_max-illumination_value_min);
    		if(multiplier < 0)
    			telegram.setData2(((int)( (illumination-illumination_max)/multiplier) ) );
    		else
    			telegram.setData2(((int)( (illumination-illumination_min)/multiplier) ) );
    
    		multiplier = (voltage_max-voltage_min)/(voltage_value_max-voltage_value_min);
    		if(multiplier < 0)
    			telegram.setData3(((int)( (voltage-voltage_max)/multiplier) ) );
    		else
    			telegram.setData3(((int)( (voltage-voltage_min)/multiplier) ) );
    		
    		
    		
    		
    		// PIR TRUE clears bit 1; FALSE, UNKNOWN or null set it.
    		if(pir == BinaryState.TRUE)
    		{   
    			telegram.setData0(clrBit(telegram.getData0(), 1));
    			
    		}
    		else
    		{
    			telegram.setData0(setBit(telegram.getData0(), 1));
    		}
    		// Button TRUE clears bit 0; any other state, including the initial UNKNOWN, sets it.
    		if(button == BinaryState.TRUE)
    		{
    			telegram.setData0(clrBit(telegram.getData0(), 0));
    			
    		}
    		else
    		{
    			telegram.setData0(setBit(telegram.getData0(), 0));
    		}
    	}
		
		return telegram;
    }
    
    public float getIllumination()
    {
        return illumination;
    }

    public float getVoltage()
    {
        return voltage;
    }

    public float getTemperature()
    {
        return temperature;
    }

    public BinaryState getOccupancyButton()
    {
        return button;
    }

    public BinaryState getPIR()
    {
        return pir;
    }
    
    /**
     * Any state, even null, is stored as given.
     */
    public void setPir(BinaryState pir)
    {
        this.pir = pir;
    }

    public void setButton(BinaryState button)
    {
    	// Only TRUE or FALSE is accepted; other values leave the button unchanged.
    	if((button != BinaryState.TRUE) && (button != BinaryState.FALSE))
    		return;
        this.button = button;
    }
    
    public void setIllumination(float illumination)
    {
        // Values outside 0..1530 are ignored; 1530 encodes as raw 255.
        if(illumination > illumination_max)
            return;
        if(illumination < illumination_min)
            return;
        this.illumination = illumination;
    }

    public void setVoltage(float voltage)
    {
        // The inclusive bounds are 0..5.1; rejected input keeps the previous voltage.
        if(voltage > voltage_max)
            return;
        if(voltage < voltage_min)
            return;
        this.voltage = voltage;
    }

    public void setTemperature(float temperature)
    {
        // Because the bounds are -30..50 inclusive, -30 is accepted and encodes as raw 0, while
        // -31 is dropped.
        if(temperature > temperature_max)
            return;
        if(temperature < temperature_min)
            return;
        this.temperature = temperature;
    }
}
