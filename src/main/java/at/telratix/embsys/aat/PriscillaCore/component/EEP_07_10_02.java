/*
 * Decodes and encodes a telegram that carries a temperature, a signed set point, a fan speed and a
 * day/night flag. The telegram constructor maps data1 to temperature, data2 to the set point,
 * data3 to a fan speed band and bit 0 of data0 to day or night. fireFrame then sends fan, set
 * point and temperature events to listeners, in that order. The day/night state is not sent as an
 * event and can only be read through getDayNight. When telegramCreation is set, getTelegram writes
 * the fields back into the stored telegram.
 */
package at.telratix.embsys.aat.PriscillaCore.component;

import at.telratix.embsys.aat.PriscillaCore.enums.DayNightState;
import at.telratix.embsys.aat.PriscillaCore.enums.EnoceanComponentType;
import at.telratix.embsys.aat.PriscillaCore.enums.FanState;
import at.telratix.embsys.aat.PriscillaCore.enums.FanType;
import at.telratix.embsys.aat.PriscillaCore.event.FrameEventFan;
import at.telratix.embsys.aat.PriscillaCore.event.FrameEventSetPoint;
import at.telratix.embsys.aat.PriscillaCore.event.FrameEventTemperature;
import at.telratix.embsys.aat.PriscillaCore.link.event.ILinkListener;
import at.telratix.embsys.aat.PriscillaCore.telegram.Telegram;

import java.util.Iterator;
import java.util.List;

public class EEP_07_10_02 extends EEP_07_Base
{
    float temperature = -300f;
    /**
     * setPoint has no initializer, so it reads 0 until a telegram is decoded or setSetPoint
     * accepts a value.
     */
    float setPoint; 
    FanState fanspeed = FanState.INITIAL_STATE;
    FanType fantype = FanType.INITIAL_STATE;
    DayNightState dayNight = DayNightState.INITIAL_STATE;
    EnoceanComponentType enoceanComponentType = EnoceanComponentType.EEP_07_10_02;

    /**
     * The reversed bounds give a negative scale of (0 - 40) / 255 ≈ -0.157, so raw 0 is 40 and raw
     * 255 is 0.
     */
    int temperature_temp;
    float temperature_max = 0f; 
    float temperature_min = 40f;
    int temperature_value_max = 255; 
    int temperature_value_min = 0;


    public EEP_07_10_02()
    {
        super();
    }

    public EEP_07_10_02(String deviceID)
    {
        super(deviceID);
    }
    

    public EEP_07_10_02(Telegram telegram, List<ILinkListener> listeners)
    {
        super(telegram, listeners);

        // conversions
        this.temperature_temp = telegram.getData1();
        this.fantype = FanType.TYPE3;

        // The data3 bands are: under 145 SPEED3, under 165 SPEED2, under 190 SPEED1, under 210
        // SPEED0, else AUTO. For example, raw 170 lands in SPEED1.
        if (telegram.getData3() < 145)  this.fanspeed = FanState.SPEED3;
        else if (telegram.getData3() < 165)  this.fanspeed = FanState.SPEED2;
        else if (telegram.getData3() < 190)  this.fanspeed = FanState.SPEED1;
        else if (telegram.getData3() < 210)  this.fanspeed = FanState.SPEED0;
        else this.fanspeed = FanState.AUTO;

        // The raw byte minus 128 gives -128..127, so raw 108 gives -20.
        this.setPoint = telegram.getData2() - 128;

        // Bit 0 set means DAY, and cleared means NIGHT.
        if (checkBit(telegram.getData0(), 0))  this.dayNight = DayNightState.DAY;
        else  this.dayNight = DayNightState.NIGHT;


        // With the negative multiplier the offset is temperature_min (40): raw 51 gives 40 - 8 =
        // 32.
        float multiplier = (temperature_max - temperature_min) / (temperature_value_max - temperature_value_min);
        if (multiplier >= 0) this.temperature = multiplier * temperature_temp + temperature_max;
        else this.temperature = multiplier * temperature_temp + temperature_min;

        fireFrame();
    }

    /**
     * This makes three passes, each with a new iterator: all fan listeners are called first, then
     * all set point listeners, then all temperature listeners.
     */
    void fireFrame()
    {
        Iterator<?> it;

        // tell listeners
        it = this.listeners.iterator();
        FrameEventFan frameFanEvent = new FrameEventFan(this, this.telegram.getDeviceID(), this.fanspeed, this.fantype);
        while (it.hasNext())
            ((ILinkListener)it.next()).frameReceived_Fan(frameFanEvent);

        it = this.listeners.iterator();
        FrameEventSetPoint frameSetPointEvent = new FrameEventSetPoint(this, this.telegram.getDeviceID(), this.setPoint);
        while (it.hasNext())
            ((ILinkListener)it.next()).frameReceived_SetPoint(frameSetPointEvent);

        it = this.listeners.iterator();
        FrameEventTemperature frameTempEvent = new FrameEventTemperature(this, this.telegram.getDeviceID(), this.temperature);
        while (it.hasNext())
            ((ILinkListener)it.next()).frameReceived_Temperature(frameTempEvent);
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
            // For example, temperature 32 gives (32 - 40) / -0.157 ≈ 51 in data1, before the int
            // cast truncates the fraction.
            multiplier = (temperature_max - temperature_min) / (temperature_value_max - temperature_value_min);
            if (multiplier < 0) this.telegram.setData1((int)((this.temperature -  temperature_min)/multiplier));
            else this.telegram.setData1((int)((this.temperature -  temperature_max)/multiplier));

            // Each fixed code lies inside its decode band: 220 is AUTO, 200 is SPEED0, 180 is
            // SPEED1, 160 is SPEED2 and 140 is SPEED3. Any other state, such as the initial one,
            // returns null with data1 already rewritten and data2 and data0 unchanged.
            switch (this.fanspeed)
            {
                case  AUTO:
                    this.telegram.setData3(0xDC);
                    break;
                case SPEED0:
                    this.telegram.setData3(0xC8);
                    break;
                case SPEED1:
                    this.telegram.setData3(0xB4);
                    break;
                case SPEED2:
                    this.telegram.setData3(0xA0);
                    break;
                case SPEED3:
                    this.telegram.setData3(0x8C);
                    break;
                default:
                    return null;
            }
            this.telegram.setData2((int)this.setPoint + 128);
            // Only NIGHT clears bit 0; DAY and the initial state both set it, so an object whose
            // day/night was never set encodes as DAY.
            if (this.dayNight == DayNightState.NIGHT)   this.telegram.setData0(clrBit(this.telegram.getData0(), 0));
            else this.telegram.setData0(setBit(this.telegram.getData0(), 0));
        }

        return this.telegram;
    }

    public float getTemperature()
    {
        return temperature;
    }

    public float getSetPoint()
    {
        return setPoint;
    }

    public FanState getFanspeed()
    {
        return fanspeed;
    }

    public FanType getFantype()
    {
        return fantype;
    }

    public DayNightState getDayNight()
    {
        return dayNight;
    }

    
    /**
     * Values outside 0..40 are ignored. The bounds are stored in descending order (max 0, min 40).
     */
    public void setTemperature(float temperature)
    {
        if (temperature > Math.max(temperature_max, temperature_min)) return;
        if (temperature < Math.min(temperature_max, temperature_min)) return;
        this.temperature = temperature;
    }

    /**
     * Accepts -128..127, the span that +128 maps onto a single byte 0..255.
     */
    public void setSetPoint(float setPoint)
    {
        if (setPoint > 127) return;
        if (setPoint < -128) return;
        this.setPoint = setPoint;
    }

    /**
     * Rejects null and any state without a fan code, so a state set here never makes getTelegram
     * return null.
     */
    public void setFanspeed(FanState fanspeed)
    {
        if (fanspeed != FanState.AUTO && fanspeed != FanState.SPEED0 &&
            fanspeed != FanState.SPEED1 && fanspeed != FanState.SPEED2 &&
            fanspeed != FanState.SPEED3) return;
        this.fanspeed = fanspeed;
    }

    /**
     * Any value is stored, but only NIGHT is encoded as a cleared bit.
     */
    public void setDayNight(DayNightState dayNight)
    {
        this.dayNight = dayNight;
    }
}
