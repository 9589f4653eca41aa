package at.telratix.embsys.aat.PriscillaCore.component;

import at.telratix.embsys.aat.PriscillaCore.enums.EnoceanComponentType;
import at.telratix.embsys.aat.PriscillaCore.enums.FanState;
import at.telratix.embsys.aat.PriscillaCore.enums.FanType;
import at.telratix.embsys.aat.PriscillaCore.event.FrameEventFan;
import at.telratix.embsys.aat.PriscillaCore.event.FrameEventTemperature;
import at.telratix.embsys.aat.PriscillaCore.link.event.ILinkListener;
import at.telratix.embsys.aat.PriscillaCore.telegram.Telegram;

import java.util.Iterator;
import java.util.List;

/**
 * The Class describes a EEP (<actuators>) - EUROPEAN EQUIPMENT PROFILE
 * for  a temperature sensor and fan control.
 * <pre>
 * {@code
 * [temperature_calc]=Temperature calculated [Byte1]
 * [fanspeed]=auto,speed3...0 [Byte3]
 * [fantype]=Fan control type [Byte3]
 * }
 * </pre>
 *
 */
@SuppressWarnings("unused")
public class EEP_07_10_07 extends EEP_07_Base {

    /** Temperature Sensor */
    float temperature = -300;
    /**
     * Stays INITIAL_STATE until it is decoded or set. In that state getTelegram returns null.
     */
    FanState fanspeed = FanState.INITIAL_STATE;
    FanType fantype = FanType.INITIAL_STATE;

    EnoceanComponentType enoceanComponentType = EnoceanComponentType.EEP_07_10_07;

    /** Linear temperature scaling - describes the range between the minimum and the maximum value. */
    int temperature_temp;
    /**
     * The names are swapped: max holds 0 °C and min holds 40 °C. The scale is inverted, with raw 0
     * = 40 °C and raw 255 = 0 °C.
     */
    float temperature_max = 0;
    float temperature_min = 40;
    int temperature_value_max = 255;
    int temperature_value_min = 0;

    public EEP_07_10_07() {
        super();
    }

    public EEP_07_10_07(String deviceID) {
        super(deviceID);
    }

    /**
     * Constructor - create a object with the relevant telegram and listeners.
     *
     * @param telegram  Telegram object
     * @param listeners List with Receiver objects
     */
    public EEP_07_10_07(Telegram telegram, List<ILinkListener> listeners) {
        // The base constructor stores the telegram and listeners that fireFrame uses.
        super(telegram, listeners);

        temperature_temp = telegram.getData1();

        // The fan type is always TYPE3 for this profile; only the fan speed is read.
        fantype = FanType.TYPE3;
        // Byte 3 bands: below 145 is SPEED3, 145–164 is SPEED2, 165–189 is SPEED1, 190–209 is
        // SPEED0, and 210 or above is AUTO. The encode values 140/160/180/200/220 sit inside these
        // bands, so changing one side means changing the other as well.
        if (telegram.getData3() < 145) {
            fanspeed = FanState.SPEED3;
        } else if (telegram.getData3() < 165) {
            fanspeed = FanState.SPEED2;
        } else if (telegram.getData3() < 190) {
            fanspeed = FanState.SPEED1;
        } else if (telegram.getData3() < 210) {
            fanspeed = FanState.SPEED0;
        } else {
            fanspeed = FanState.AUTO;
        }

        // (0 - 40) / 255 ≈ -0.157 °C per step, computed in float.
        float multiplier = (temperature_max - temperature_min) / (temperature_value_max - temperature_value_min);
        if (multiplier >= 0) {
            temperature = multiplier * temperature_temp + temperature_max;
        } else {
            // Example: raw 255 gives -0.157 * 255 + 40 = 0 °C.
            temperature = multiplier * temperature_temp + temperature_min;
        }
        // Events are fired only after the fan and temperature have both been decoded.
        fireFrame();
    }

    /**
     * Sends the events to the listener.
     */
    @SuppressWarnings("rawtypes")
    void fireFrame() {
        // Two passes, fan first and then temperature, each with a fresh iterator.
        Iterator listen;
        listen = listeners.iterator();

        FrameEventFan frameEventFan = new FrameEventFan(this,telegram.getDeviceID(), fanspeed, fantype);
        while (listen.hasNext()) {
            ((ILinkListener) listen.next()).frameReceived_Fan(frameEventFan);
        }

        listen = listeners.iterator();
        
        FrameEventTemperature frameEventTemperature  = new FrameEventTemperature(this,telegram.getDeviceID(),temperature);
        while (listen.hasNext()) {
            ((ILinkListener) listen.next()).frameReceived_Temperature(frameEventTemperature);
        }
    }

    /**
     * Returns the module type.
     *
     * @return the type EnoceanComponentType
     */
    @Override
    public EnoceanComponentType getType() {
        return enoceanComponentType;
    }

    /**
     * Returns a telegram from the given values.
     */
    public Telegram getTelegram() {
        // When telegramCreation is false, the received telegram is returned untouched.
        if (telegramCreation) {
            // This inverts the decode scaling. Example: 20 °C gives 127.5, which is truncated to
            // 127.
            float multiplier = (temperature_max - temperature_min) / (temperature_value_max - temperature_value_min);
            if (multiplier < 0) {
                telegram.setData1((int) ((temperature - temperature_min) / multiplier));
            } else {
                telegram.setData1((int) ((temperature - temperature_max) / multiplier));
            }

            // Each speed is written at a value inside its decode band.
            switch (fanspeed) {
                case AUTO:
                    telegram.setData3(220);
                    break;
                case SPEED0:
                    telegram.setData3(200);
                    break;
                case SPEED1:
                    telegram.setData3(180);
                    break;
                case SPEED2:
                    telegram.setData3(160);
                    break;
                case SPEED3:
                    telegram.setData3(140);
                    break;
                // Unset states such as INITIAL_STATE give null, even though byte 1 has already
                // been written.
                default:
                    return null;
            }
        }
        return telegram;
    }

    /**
     * Returns the temperature.
     * @return temperature
     */
    public float getTemperature() {
        return temperature;
    }

    /**
     * Returns the fanspeed.
     * @return fanspeed
     */
    public FanState getFanspeed() {
        return fanspeed;
    }

    /**
     * Returns the fantype.
     * @return fantype
     */
    public FanType getFantype() {
        return fantype;
    }

    /**
     * Sets the fanspeed
     * @param fanspeed auto, speed0, speed1, speed2, speed3
     */
    public void setFanspeed(FanState fanspeed) {
        // Only the five encodable states are accepted. Others are ignored without any signal.
        if (fanspeed != FanState.AUTO
                && fanspeed != FanState.SPEED0
                && fanspeed != FanState.SPEED1
                && fanspeed != FanState.SPEED2
                && fanspeed != FanState.SPEED3) {
            return;
        }
        this.fanspeed = fanspeed;
    }

    /**
     * sets the temperature
     * @param temperature internal temperature, min: 0°C, max: 40°C
     */
    public void setTemperature(float temperature) {
        // Values outside 0 to 40 °C are dropped and the previous temperature is kept.
        if (temperature > Math.max(temperature_max, temperature_min)) {
            return;
        }
        if (temperature < Math.min(temperature_max, temperature_min)) {
            return;
        }
        this.temperature = temperature;
    }
}
