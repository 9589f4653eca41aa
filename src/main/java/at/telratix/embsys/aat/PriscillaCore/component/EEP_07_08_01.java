/*
 * Decodes a four-byte motion-detector telegram into illumination, supply voltage, temperature,
 * button and PIR values, and encodes them back. The telegram constructor maps raw bytes Data2,
 * Data3 and Data1 linearly onto 0..510, 0..5.1 and 0..51, and reads bits 0 and 1 of Data0 as
 * button and PIR, where a clear bit means TRUE. It then calls fireFrame to notify listeners.
 * getTelegram runs the inverse mapping into the inherited telegram only while telegramCreation is
 * true, and the setters keep values inside the same bounds the encoder divides against.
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
 * The float readings start at -300, below every range, until a telegram is decoded or a setter
 * accepts a value.
 */
public class EEP_07_08_01 extends EEP_07_Base
{
    // motion detector

    float illumination = (float) -300;
    float voltage = (float) -300;

    float temperature = (float) -300;
    /**
     * pir has no initializer, so it stays null after the no-arg and device-ID constructors until
     * setPir is called; getTelegram then encodes null like FALSE, with bit 1 set.
     */
    BinaryState pir;
    BinaryState button = BinaryState.UNKNOWN;
    EnoceanComponentType enoceanComponentType = EnoceanComponentType.EEP_07_08_01;

    int   illumination_temp;
    /**
     * This physical range maps onto raw 0..255, so each raw step is 510/255 = 2.0 units.
     */
    float illumination_max   = (float) 510;
    float illumination_min   = (float) 0;
    int   illumination_value_max = 255;
    int   illumination_value_min = 0;

    int   voltage_temp;
    float voltage_max = (float) 5.1;
    float voltage_min = (float) 0;
    int   voltage_value_max = 255;
    int   voltage_value_min = 0;

    int   temperature_temp;
    float temperature_max = (float) 51;
    float temperature_min = (float) 0;
    int   temperature_value_max = 255;
    int   temperature_value_min = 0;


    public EEP_07_08_01()
    {
    }

    public EEP_07_08_01(String deviceID)
    {
        super(deviceID);
    }


    /**
     * Every value is decoded from the given telegram before any listener is notified, so the
     * events carry the new readings rather than the -300 initial values.
     */
    public EEP_07_08_01(Telegram telegram, List<ILinkListener> listeners)
    {
        super(telegram, listeners);
        illumination_temp = telegram.getData2();
        voltage_temp      = telegram.getData3();
        temperature_temp  = telegram.getData1();

        // Bit 0 of Data0 is active-low: set gives FALSE and clear gives TRUE. getTelegram writes
        // it back with the same polarity.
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
        // The slope is 510/255 = 2.0. A negative slope would anchor raw 0 at max; here it is
        // positive, so raw 0 is 0 and raw 100 becomes 200.0.
        multiplier = (illumination_max-illumination_min)/(illumination_value_max-illumination_value_min);
        if(multiplier < 0)
            illumination = (multiplier*illumination_temp)+illumination_max;
        else
            illumination = (multiplier*illumination_temp)+illumination_min;

        // The slope is 5.1/255 = 0.02, so raw 150 decodes to 3.0 and raw 255 to 5.1.
        multiplier = (voltage_max-voltage_min)/(voltage_value_max-voltage_value_min);
        if(multiplier < 0)
            voltage = (multiplier*voltage_temp)+voltage_max;
        else
            voltage = (multiplier*voltage_temp)+voltage_min;

        // The slope is 51/255 = 0.2, so raw 125 decodes to 25.0.
        multiplier = (temperature_max-temperature_min)/(temperature_value_max-temperature_value_min);
        if(multiplier < 0)
            temperature = (multiplier*temperature_temp)+temperature_max;
        else
            temperature = (multiplier*temperature_temp)+temperature_min;

        fireFrame();
    }

    /**
     * This makes four passes over the listener list, each with a fresh iterator. Every listener
     * gets illumination before any gets voltage, then temperature, then the binary event. An
     * exception from a listener stops all later calls.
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
        // Button and PIR fill the first two binary slots; the last two are always UNKNOWN here.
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
     * When telegramCreation is false, the stored telegram comes back untouched. Otherwise each
     * value is divided by its slope and truncated by the int cast; for example, temperature 25.1
     * gives 25.1/0.2 = 125.5, which is written as 125.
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




            // PIR TRUE clears bit 1; FALSE, UNKNOWN and null all set it, matching the decoder's
            // active-low reading.
            if(pir == BinaryState.TRUE)
            {
                telegram.setData0(clrBit(telegram.getData0(), 1));

            }
            else
            {
                telegram.setData0(setBit(telegram.getData0(), 1));
            }
            // Button TRUE clears bit 0, and the initial UNKNOWN encodes the same as FALSE.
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
     * This accepts any value, including UNKNOWN or null, unlike setButton.
     */
    public void setPir(BinaryState pir)
    {
        this.pir = pir;
    }

    public void setButton(BinaryState button)
    {
        // Anything other than TRUE or FALSE is ignored and the previous state is kept.
        if((button != BinaryState.TRUE) && (button != BinaryState.FALSE))
            return;
        this.button = button;
    }

    public void setIllumination(float illumination)
    {
        // Out-of-range input is dropped silently. The bounds are inclusive, so 510 is kept and
        // 510.5 ignored, which keeps the encoded byte within 0..255 (510/2 = 255).
        if(illumination > illumination_max)
            return;
        if(illumination < illumination_min)
            return;
        this.illumination = illumination;
    }

    public void setVoltage(float voltage)
    {
        // This is the same inclusive check against 0..5.1; a rejected value leaves the old one in
        // place, which may still be -300.
        if(voltage > voltage_max)
            return;
        if(voltage < voltage_min)
            return;
        this.voltage = voltage;
    }

    public void setTemperature(float temperature)
    {
        if(temperature > temperature_max)
            return;
        if(temperature < temperature_min)
            return;
        this.temperature = temperature;
    }
}
