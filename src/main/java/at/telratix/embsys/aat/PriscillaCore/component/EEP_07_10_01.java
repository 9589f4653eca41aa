/*
 * Decodes and encodes a telegram that carries a temperature, a signed set point, a fan speed and
 * an occupancy flag. The telegram constructor maps data1 to temperature, data2 to the set point,
 * data3 to a fan speed band and bit 0 of data0 to occupancy. fireFrame then sends fan, set point,
 * temperature and binary events to every listener, in that order. When telegramCreation is set,
 * getTelegram writes the current fields back into the stored telegram, using fixed fan codes that
 * decode to the same speeds. The temperature bounds are stored reversed, so a larger raw byte
 * means a lower temperature.
 */
package at.telratix.embsys.aat.PriscillaCore.component;

import at.telratix.embsys.aat.PriscillaCore.enums.BinaryState;
import at.telratix.embsys.aat.PriscillaCore.enums.EnoceanComponentType;
import at.telratix.embsys.aat.PriscillaCore.enums.FanState;
import at.telratix.embsys.aat.PriscillaCore.enums.FanType;
import at.telratix.embsys.aat.PriscillaCore.event.FrameEventBinary;
import at.telratix.embsys.aat.PriscillaCore.event.FrameEventFan;
import at.telratix.embsys.aat.PriscillaCore.event.FrameEventSetPoint;
import at.telratix.embsys.aat.PriscillaCore.event.FrameEventTemperature;
import at.telratix.embsys.aat.PriscillaCore.link.event.ILinkListener;
import at.telratix.embsys.aat.PriscillaCore.telegram.Telegram;

import java.util.Iterator;
import java.util.List;

public class EEP_07_10_01 extends EEP_07_Base
{
    float temperature = -300f;
    /**
     * setPoint has no initializer, so it reads 0 until a telegram is decoded or setSetPoint
     * accepts a value.
     */
    float setPoint; 
    FanState fanspeed = FanState.INITIAL_STATE;
    FanType fantype = FanType.INITIAL_STATE;
    BinaryState occupancy = BinaryState.UNKNOWN;
    EnoceanComponentType enoceanComponentType = EnoceanComponentType.EEP_07_10_01;

    /**
     * The temperature scale is (0 - 40) / 255 ≈ -0.157 per step: raw 0 decodes to 40 and raw 255
     * decodes to 0.
     */
    int temperature_temp;
    float temperature_max = 0f; 
    float temperature_min = 40f;
    int temperature_value_max = 255; 
    int temperature_value_min = 0;


    public EEP_07_10_01()
    {
        super();
    }

    public EEP_07_10_01(String deviceID)
    {
        super(deviceID);
    }
   

    public EEP_07_10_01(Telegram telegram, List<ILinkListener> listeners)
    {
        super(telegram, listeners);

        // conversions
        this.temperature_temp = telegram.getData1();
        // The fan type is fixed for every decoded telegram, and no setter changes it.
        this.fantype = FanType.TYPE3;

        // The data3 bands are: below 145 SPEED3, 145..164 SPEED2, 165..189 SPEED1, 190..209
        // SPEED0, and 210 or more AUTO.
        if (telegram.getData3() < 145)  this.fanspeed = FanState.SPEED3;
        else if (telegram.getData3() < 165)  this.fanspeed = FanState.SPEED2;
        else if (telegram.getData3() < 190)  this.fanspeed = FanState.SPEED1;
        else if (telegram.getData3() < 210)  this.fanspeed = FanState.SPEED0;
        else this.fanspeed = FanState.AUTO;

        // Raw 0..255 maps to -128..127, so raw 150 gives 22.
        this.setPoint = telegram.getData2() - 128;

        // A set bit 0 means unoccupied and a cleared bit means occupied; getTelegram applies the
        // same inversion.
        if (checkBit(telegram.getData0(), 0))  this.occupancy = BinaryState.FALSE;
        else  this.occupancy = BinaryState.TRUE;


        // Here the multiplier is negative, so the offset is temperature_min (40): raw 127 gives
        // -0.157 * 127 + 40 ≈ 20.1.
        float multiplier = (temperature_max - temperature_min) / (temperature_value_max - temperature_value_min);
        if (multiplier >= 0) this.temperature = multiplier * temperature_temp + temperature_max;
        else this.temperature = multiplier * temperature_temp + temperature_min;

        fireFrame();
    }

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

        it = this.listeners.iterator();
        // Only the first binary channel carries occupancy; the other three are always UNKNOWN.
        FrameEventBinary frameBinaryEvent = new FrameEventBinary(this, this.telegram.getDeviceID(), occupancy, BinaryState.UNKNOWN, BinaryState.UNKNOWN, BinaryState.UNKNOWN);
        while (it.hasNext())
            ((ILinkListener)it.next()).frameReceived_Binary(frameBinaryEvent);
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
            multiplier = (temperature_max - temperature_min) / (temperature_value_max - temperature_value_min);
            // Inverse of the decode: with the negative multiplier the offset is temperature_min (40),
            // so 20 gives (20 - 40) / -0.157 = 127.
            if (multiplier < 0) this.telegram.setData1((int)((this.temperature -  temperature_min)/multiplier));
            else this.telegram.setData1((int)((this.temperature -  temperature_max)/multiplier));

            // Each code lies inside its decode band: 0xDC = 220 is AUTO, 0xC8 = 200 is SPEED0,
            // 0xB4 = 180 is SPEED1, 0xA0 = 160 is SPEED2 and 0x8C = 140 is SPEED3. Any other fan
            // state, including the initial one, returns null. By then data1 has already been
            // rewritten, while data2 and data0 are left untouched.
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
            // This inverts the decode offset, so set point 22 is written as 150.
            this.telegram.setData2((int)this.setPoint + 128);
            // Any occupancy other than TRUE, including UNKNOWN, sets bit 0 and so decodes as
            // FALSE.
            if (this.occupancy == BinaryState.TRUE)   this.telegram.setData0(clrBit(this.telegram.getData0(), 0));
            else this.telegram.setData0(setBit(this.telegram.getData0(), 0));
        }
        return this.telegram;
    }

    public float getTemperature() {
        return temperature;
    }

    public float getSetPoint() {
        return setPoint;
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
    
    /**
     * Values outside 0..40 are ignored. The bounds are stored in descending order (max 0, min 40).
     */
    public void setTemperature(float temperature) {
        if (temperature > Math.max(temperature_max, temperature_min)) return;
        if (temperature < Math.min(temperature_max, temperature_min)) return;
        this.temperature = temperature;
    }

    /**
     * Accepts -128..127, exactly the range that the +128 offset fits into one byte; any fraction
     * is dropped by the int cast on encoding.
     */
    public void setSetPoint(float setPoint) {
        if (setPoint > 127) return;
        if (setPoint < -128) return;
        this.setPoint = setPoint;
    }

    /**
     * Only the five states getTelegram can encode are accepted; null and the initial state leave
     * the old value in place.
     */
    public void setFanspeed(FanState fanspeed) {
        if (fanspeed != FanState.AUTO && fanspeed != FanState.SPEED0 &&
            fanspeed != FanState.SPEED1 && fanspeed != FanState.SPEED2 &&
            fanspeed != FanState.SPEED3) return;
        this.fanspeed = fanspeed;
    }

    public void setOccupancy(BinaryState occupancy) {
        this.occupancy = occupancy;
    }
}
