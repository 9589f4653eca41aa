/*
 * Maps the Data1 byte of a received telegram to a temperature in the -10..30 range by linear
 * scaling against the base class's value_min..value_max, and maps it back. The telegram
 * constructor decodes the byte and then notifies every listener before it returns. getTelegram
 * re-encodes the current temperature into Data1 only while telegramCreation is set.
 */
package at.telratix.embsys.aat.PriscillaCore.component;

import at.telratix.embsys.aat.PriscillaCore.enums.EnoceanComponentType;
import at.telratix.embsys.aat.PriscillaCore.event.FrameEventTemperature;
import at.telratix.embsys.aat.PriscillaCore.link.event.ILinkListener;
import at.telratix.embsys.aat.PriscillaCore.telegram.Telegram;

import java.util.Iterator;
import java.util.List;

public class EEP_07_02_04 extends EEP_07_Base {

    /**
     * Sentinel outside -10..30: getTemperature returns -300 until a telegram is decoded or
     * setTemperature accepts a value.
     */
    float temperature = -300;
    EnoceanComponentType enoceanComponentType = EnoceanComponentType.EEP_07_02_04;
    int temperature_temp;
    float temperature_max = 30;
    float temperature_min = -10;


    public EEP_07_02_04() {
    }

    public EEP_07_02_04(String deviceID) {
        super(deviceID);
    }

    public EEP_07_02_04(Telegram telegram, List<ILinkListener> listeners) {
        super(telegram, listeners);
        temperature_temp =  telegram.getData1();
        // Temperature change per raw step. Its sign picks the anchor: raw 0 decodes to -10
        // (temperature_min) when it is positive and to 30 (temperature_max) when it is negative.
        float multiplier = (temperature_max-temperature_min) / (value_max - value_min);
        if(multiplier < 0)
            temperature = multiplier * temperature_temp + temperature_max;
        else
            temperature = multiplier * temperature_temp + temperature_min;
        fireFrame();
    }

    void fireFrame() {
        Iterator listen = listeners.iterator();
        FrameEventTemperature frameEventTemperature = new FrameEventTemperature(this, telegram.getDeviceID(), temperature);
        while (listen.hasNext())
            ((ILinkListener) listen.next()).frameReceived_Temperature(frameEventTemperature);
    }

    @Override
    public EnoceanComponentType getType() {
        return enoceanComponentType;
    }

    public Telegram getTelegram() {
        if (telegramCreation) {
            // Inverse of the constructor's formula. The (int) cast truncates toward zero, so an
            // in-range temperature that falls between two steps is written as the step nearer the
            // anchor.
            float multiplier = (temperature_max-temperature_min) / (value_max - value_min);
            if(multiplier < 0)
                telegram.setData1((int) ((temperature - temperature_max) / multiplier));
            else
                telegram.setData1((int) ((temperature - temperature_min) / multiplier));
        }
        return telegram;
    }

    public float getTemperature() {
        return temperature;
    }

    public void setTemperature(float temperature) {
        // Values above 30 or below -10 are dropped silently; the old value is kept.
        if(temperature > temperature_max || temperature < temperature_min)
            return;
        // The bounds are inclusive, so exactly -10 or 30 is stored.
        this.temperature = temperature;
    }

}
