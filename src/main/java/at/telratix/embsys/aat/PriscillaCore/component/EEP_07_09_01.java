/*
 * Decodes and encodes a telegram that carries a concentration reading and an optional temperature,
 * each scaled linearly from a raw byte. The telegram constructor reads data2 as concentration and,
 * when bit 1 of data0 is set, data1 as temperature. It converts both with the min/max fields and
 * then notifies listeners through fireFrame. When telegramCreation is set, getTelegram runs the
 * same scaling backwards from the current fields into the stored telegram, so setters must run
 * before it. Both readings stay at -300 until a telegram is decoded or a setter accepts a value.
 */
package at.telratix.embsys.aat.PriscillaCore.component;

import at.telratix.embsys.aat.PriscillaCore.enums.EnoceanComponentType;
import at.telratix.embsys.aat.PriscillaCore.event.FrameEventTemperature;
import at.telratix.embsys.aat.PriscillaCore.link.event.ILinkListener;
import at.telratix.embsys.aat.PriscillaCore.telegram.Telegram;

import java.util.Iterator;
import java.util.List;

public class EEP_07_09_01 extends EEP_07_Base
{
    /**
     * -300 lies outside the 0..255 range the setters accept, so it marks a reading that has not
     * yet been decoded or set.
     */
    float concentration = -300f;
    float temperature = -300f;
    boolean temperatureAvailable = false;
    EnoceanComponentType enoceanComponentType = EnoceanComponentType.EEP_07_09_01;

    /**
     * The scale maps raw 0..255 onto 0..255, so the multiplier is 1: raw 42 decodes to 42.0 and
     * encodes back to 42.
     */
    int concentration_temp = 0;
    float concentration_max = 255f; 
    float concentration_min = 0f;
    int concentration_value_max = 255; 
    int concentration_value_min = 0;

    int temperature_temp = 0;
    float temperature_max = 255f; 
    float temperature_min = 0f;
    int temperature_value_max = 255; 
    int temperature_value_min = 0;

    public EEP_07_09_01()
    {
        super();
    }

    public EEP_07_09_01(String deviceID)
    {
        super(deviceID);
    }
    
    public EEP_07_09_01(Telegram telegram, List<ILinkListener> listeners)
    {
        super(telegram, listeners);

        // Concentration must arrive identically in data2 and data3. If the two differ, the
        // constructor returns before any decoding, so both readings stay -300 and no listener is
        // called.
        if (telegram.getData2() != telegram.getData3()) return;

        // get float values out of data values
        this.concentration_temp = telegram.getData2();
        if (checkBit(telegram.getData0(), 1))    //temperature available?
        {
            this.temperatureAvailable = true;
            this.temperature_temp = telegram.getData1();
        }

        // The multiplier is (255 - 0) / (255 - 0) = 1. Its sign picks which bound a raw 0 maps to:
        // positive uses the min bound, negative the max bound.
        float multiplier = (concentration_max - concentration_min) / (concentration_value_max - concentration_value_min);
        if (multiplier < 0) this.concentration = multiplier * concentration_temp + concentration_max;
        else this.concentration = multiplier * concentration_temp + concentration_min;

        if (this.temperatureAvailable)
        {
            multiplier = (temperature_max - temperature_min) / (temperature_value_max - temperature_value_min);
            if (multiplier < 0) this.temperature = multiplier * temperature_temp + temperature_max;
            else this.temperature = multiplier * temperature_temp + temperature_min;
        }

        fireFrame();
    }


    /**
     * Only a temperature event is sent, and only when the temperature bit was set; concentration
     * reaches callers solely through getConcentration.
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
    }


    public EnoceanComponentType getType()
    {
        return this.enoceanComponentType;
    }

    public Telegram getTelegram()
    {
        float multiplier;
        // When telegramCreation is false, the stored telegram is returned untouched.
        if (this.telegramCreation)
        {
            // data1 is always written from the temperature field; the availability flag only
            // decides bit 1 of data0 further down.
            multiplier = (temperature_max - temperature_min) / (temperature_value_max - temperature_value_min);
            if (multiplier < 0) this.telegram.setData1((int)((this.temperature -  temperature_max)/multiplier));
            else this.telegram.setData1((int)((this.temperature -  temperature_min)/multiplier));

            multiplier = (concentration_max - concentration_min) / (concentration_value_max - concentration_value_min);
            if (multiplier < 0) this.telegram.setData2((int)((this.concentration -  concentration_max)/multiplier));
            else this.telegram.setData2((int)((this.concentration -  concentration_min)/multiplier));
            // data3 copies data2 so that decoding this telegram again passes the equality check in
            // the constructor.
            this.telegram.setData3(this.telegram.getData2());

            if (this.temperatureAvailable) this.telegram.setData0(setBit(this.telegram.getData0(), 1));
            else this.telegram.setData0(clrBit(this.telegram.getData0(), 1));
        }
        return this.telegram;
    }



    public float getConcentration() {
        return concentration;
    }

    public float getTemperature() {
        return temperature;
    }

    public boolean isTemperatureAvailable() {
        return temperatureAvailable;
    }

    /**
     * Values outside 0..255 are dropped silently and the old value stays; setTemperature follows
     * the same rule.
     */
    public void setConcentration(float concentration) {
        if (concentration > concentration_max) return;
        if (concentration < concentration_min) return;
        this.concentration = concentration;
    }

    public void setTemperature(float temperature) {
        if (temperature > temperature_max) return;
        if (temperature < temperature_min) return;
        this.temperature = temperature;
    }

    public void setTemperatureAvailable(boolean temperatureAvailable) {
        this.temperatureAvailable = temperatureAvailable;
    }

}
