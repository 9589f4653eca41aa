/*
 * Decodes and encodes a telegram that carries a concentration plus an optional temperature and an
 * optional humidity, each scaled linearly from one raw data byte. The telegram constructor takes
 * concentration from data2, temperature from data1 when bit 1 of data0 is set, and humidity from
 * data3 when bit 2 is set. It scales each value with the matching min/max fields and then reports
 * the optional readings to listeners through fireFrame. When telegramCreation is set, getTelegram
 * reverses the scaling from the current fields into the stored telegram. Readings not yet decoded
 * or set stay at -300.
 */
package at.telratix.embsys.aat.PriscillaCore.component;

import at.telratix.embsys.aat.PriscillaCore.enums.EnoceanComponentType;
import at.telratix.embsys.aat.PriscillaCore.event.FrameEventHumidity;
import at.telratix.embsys.aat.PriscillaCore.event.FrameEventTemperature;
import at.telratix.embsys.aat.PriscillaCore.link.event.ILinkListener;
import at.telratix.embsys.aat.PriscillaCore.telegram.Telegram;

import java.util.Iterator;
import java.util.List;

public class EEP_07_09_04 extends EEP_07_Base
{
    float concentration = -300f;
    float temperature = -300f;
    float humidity = -300f;  
    boolean temperatureAvailable = false;   
    boolean humidityAvailable = false;
    EnoceanComponentType enoceanComponentType = EnoceanComponentType.EEP_07_09_04;

    /**
     * The concentration scale is (2550 - 0) / (255 - 0) = 10 per step, so raw 40 decodes to 400.
     */
    int concentration_temp = 0;
    float concentration_max = 2550f; 
    float concentration_min = 0f;
    int concentration_value_max = 255; 
    int concentration_value_min = 0;

    /**
     * The humidity scale is 100 / 200 = 0.5 per step, so raw 90 decodes to 45 and raw 200 is the
     * top of the range.
     */
    int humidity_temp = 0;
    float humidity_max = 100f;
    float humidity_min = 0f;
    int humidity_value_max = 200; 
    int humidity_value_min = 0;

    /**
     * The temperature scale is 51 / 255 = 0.2 per step, so raw 125 decodes to about 25.
     */
    int temperature_temp = 0;
    float temperature_max = 51f; 
    float temperature_min = 0f;
    int temperature_value_max = 255; 
    int temperature_value_min = 0;

    public EEP_07_09_04()
    {
        super();
    }

    public EEP_07_09_04(String deviceID)
    {
        super(deviceID);
    }
    
    /**
     * No byte comparison guards decoding here, so every telegram is decoded and fireFrame always
     * runs at the end.
     */
    public EEP_07_09_04(Telegram telegram, List<ILinkListener> listeners)
    {
        super(telegram, listeners);

        // get float values out of data values
        this.concentration_temp = telegram.getData2();
        if (checkBit(telegram.getData0(), 1))    //temperature available?
        {
            this.temperatureAvailable = true;
            this.temperature_temp = telegram.getData1();
            this.temperature_max = 51f;
        }

        // The two availability bits are independent, so either reading may arrive alone. A cleared
        // bit leaves that reading at -300 on the new object.
        if (checkBit(telegram.getData0(), 2))   //humidity available?
        {
            this.humidityAvailable = true;
            this.humidity_temp = telegram.getData3();
        }

        // The sign of the multiplier picks the offset: positive uses the min bound for raw 0,
        // negative uses the max bound. All three scales in this class are positive.
        float multiplier = (concentration_max - concentration_min) / (concentration_value_max - concentration_value_min);
        if (multiplier < 0) this.concentration = multiplier * concentration_temp + concentration_max;
        else this.concentration = multiplier * concentration_temp + concentration_min;

        if (this.humidityAvailable)
        {
            multiplier = (humidity_max - humidity_min) / (humidity_value_max - humidity_value_min);
            if (multiplier < 0) this.humidity = multiplier * humidity_temp + humidity_max;
            else this.humidity = multiplier * humidity_temp + humidity_min;
        }

        if (this.temperatureAvailable)
        {
            multiplier = (temperature_max - temperature_min) / (temperature_value_max - temperature_value_min);
            if (multiplier < 0) this.temperature = multiplier * temperature_temp + temperature_max;
            else this.temperature = multiplier * temperature_temp + temperature_min;
        }

        fireFrame();
    }

    /**
     * All temperature listeners are called before any humidity listener, and concentration is
     * never sent as an event. A fresh iterator is taken before each pass because the previous one
     * is exhausted.
     */
    void fireFrame()
    {
        Iterator<?> it;

        // tell listeners
        it = this.listeners.iterator();
        if (temperatureAvailable)
        {
            FrameEventTemperature frameEvent = new FrameEventTemperature(this, this.telegram.getDeviceID(), this.temperature);
            while (it.hasNext())
                ((ILinkListener)it.next()).frameReceived_Temperature(frameEvent);
        }

        it = this.listeners.iterator();
        if (humidityAvailable)
        {
            FrameEventHumidity frameEvent = new FrameEventHumidity(this, this.telegram.getDeviceID(), this.humidity);
            while (it.hasNext())
                ((ILinkListener)it.next()).frameReceived_Humidity(frameEvent);
        }
    }


    public EnoceanComponentType getType()
    {
        return this.enoceanComponentType;
    }

    public Telegram getTelegram()
    {
        float multiplier;
        if (this.telegramCreation)
        {
            // data1, data2 and data3 are always written, whatever the availability flags say; the
            // flags only set or clear bits 1 and 2 of data0.
            multiplier = (temperature_max - temperature_min) / (temperature_value_max - temperature_value_min);
            if (multiplier < 0) this.telegram.setData1((int)((this.temperature -  temperature_max)/multiplier));
            else this.telegram.setData1((int)((this.temperature -  temperature_min)/multiplier));

            multiplier = (concentration_max - concentration_min) / (concentration_value_max - concentration_value_min);
            // For example, concentration 400 gives (400 - 0) / 10 = 40 in data2.
            if (multiplier < 0) this.telegram.setData2((int)((this.concentration -  concentration_max)/multiplier));
            else this.telegram.setData2((int)((this.concentration -  concentration_min)/multiplier));

            multiplier = (humidity_max - humidity_min) / (humidity_value_max - humidity_value_min);
            // For example, humidity 45 gives 45 / 0.5 = 90 in data3; the int cast truncates any
            // fraction.
            if (multiplier < 0) this.telegram.setData3((int)((this.humidity -  humidity_max)/multiplier));
            else this.telegram.setData3((int)((this.humidity -  humidity_min)/multiplier));

            if (this.temperatureAvailable) this.telegram.setData0(setBit(this.telegram.getData0(), 1));
            else this.telegram.setData0(clrBit(this.telegram.getData0(), 1));
            if (this.humidityAvailable) this.telegram.setData0(setBit(this.telegram.getData0(), 2));
            else this.telegram.setData0(clrBit(this.telegram.getData0(), 2));
        }
        return this.telegram;
    }

    public float getConcentration()
    {
        return concentration;
    }

    public float getHumidity()
    {
        return humidity;
    }
    
    public float getTemperature()
    {
        return temperature;
    }

    public boolean isHumidityAvailable()
    {
        return humidityAvailable;
    }

    public boolean isTemperatureAvailable()
    {
        return temperatureAvailable;
    }

    /**
     * Each setter drops values outside its range silently and keeps the old value: concentration
     * 0..2550, temperature 0..51, humidity 0..100.
     */
    public void setConcentration(float concentration)
    {
        if (concentration > concentration_max) return;
        if (concentration < concentration_min) return;
        this.concentration = concentration;
    }

    public void setTemperature(float temperature)
    {
        if (temperature >temperature_max) return;
        if (temperature <temperature_min) return;
        this.temperature = temperature;
    }

    public void setHumidity(float humidity)
    {
        if (humidity > humidity_max) return;
        if (humidity < humidity_min) return;
        this.humidity = humidity;
    }

    /**
     * The availability flags only affect which bits getTelegram sets in data0; they do not change
     * the stored readings.
     */
    public void setTemperatureAvailable(boolean temperatureAvailable)
    {
        this.temperatureAvailable = temperatureAvailable;
    }

    public void setHumidityAvailable(boolean humidityAvailable)
    {
        this.humidityAvailable = humidityAvailable;
    }
}
