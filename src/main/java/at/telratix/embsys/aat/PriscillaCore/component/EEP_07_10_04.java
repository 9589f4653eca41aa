package at.telratix.embsys.aat.PriscillaCore.component;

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

/**
 * The Class describes a EEP (<actuators>) - EUROPEAN EQUIPMENT PROFILE
 * for a Temperature sensor and set point with 2 different values and fan control.
 * <pre>
 * {@code
 * [temperature_calc]=Temperature calculated [Byte1]
 * [setPoint]=Set point [Byte2]
 * [fanspeed]=auto,speed3...0 [Byte3]
 * [fantype]=Fan control type [Byte3]
 * }
 * </pre>
 *
 */
@SuppressWarnings("unused")
public class EEP_07_10_04 extends EEP_07_Base {

    /** Temperature Sensor */
    float temperature = -300;
    /**
     * Raw byte 2 minus 128, giving a range of -128 to 127.
     */
    float setPoint;
    FanState fanspeed = FanState.INITIAL_STATE;
    FanType fantype = FanType.INITIAL_STATE;

    EnoceanComponentType enoceanComponentType = EnoceanComponentType.EEP_07_10_04;

    /** Linear temperature scaling - describes the range between the minimum and the maximum value. */
    int temperature_temp;
    /**
     * The names are swapped: max holds 0 °C and min holds 40 °C. This gives a negative multiplier,
     * so raw 0 reads as 40 °C and raw 255 as 0 °C.
     */
    float temperature_max = 0;
    float temperature_min = 40;
    int temperature_value_max = 255;
    int temperature_value_min = 0;

    public EEP_07_10_04() {
        super();
    }

    public EEP_07_10_04(String deviceID) {
        super(deviceID);
    }
    /**
     * Constructor - create a object with the relevant telegram and listeners.
     *
     * @param telegram  Telegram object
     * @param listeners List with Receiver objects
     */
    public EEP_07_10_04(Telegram telegram, List<ILinkListener> listeners) {
        // The base constructor stores the telegram and listeners, which fireFrame needs later.
        super(telegram, listeners);

        temperature_temp = telegram.getData1();

        // The fan type is always TYPE3 for this profile; only the fan speed is read.
        fantype = FanType.TYPE3;
        // Byte 3 is split into bands: below 145 is SPEED3, 145–164 is SPEED2, 165–189 is SPEED1,
        // 190–209 is SPEED0, and 210 or above is AUTO. The values written by getTelegram
        // (140/160/180/200/220) each fall inside their own band, so a telegram survives being
        // encoded and decoded again.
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

        setPoint = telegram.getData2() - 128;

        // (0 - 40) / 255 ≈ -0.157 °C per raw step. This is float division because the numerator is
        // a float.
        float multiplier = (temperature_max - temperature_min) / (temperature_value_max - temperature_value_min);
        if (multiplier >= 0) {
            temperature = multiplier * temperature_temp + temperature_max;
        } else {
            // Example: raw 0 gives 40 °C, and raw 255 gives about 0 °C.
            temperature = multiplier * temperature_temp + temperature_min;
        }
        // Events are fired only after every field has been decoded.
        fireFrame();
    }

    /**
     * Sends the events to the listener.
     */
    @SuppressWarnings("rawtypes")
    void fireFrame() {
        // Listeners are notified in three separate passes, in the order fan, set point,
        // temperature. A fresh iterator is needed for each pass.
        Iterator listen;
        listen = listeners.iterator();

        FrameEventFan frameEventFan = new FrameEventFan(this,telegram.getDeviceID(), fanspeed, fantype);
        while (listen.hasNext()) {
            ((ILinkListener) listen.next()).frameReceived_Fan(frameEventFan);
        }

        listen = listeners.iterator();

        FrameEventSetPoint frameEventSetPoint= new FrameEventSetPoint(this,telegram.getDeviceID(),setPoint);
        while (listen.hasNext()) {
            ((ILinkListener) listen.next()).frameReceived_SetPoint(frameEventSetPoint);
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
        // When telegramCreation is false, the received telegram is returned as it is.
        if (telegramCreation) {
            // This inverts the decode scaling. Example: 20 °C gives (20 - 40) / -0.157 = 127.5,
            // which becomes 127 after truncation.
            float multiplier = (temperature_max - temperature_min) / (temperature_value_max - temperature_value_min);
            if (multiplier < 0) {
                telegram.setData1((int) ((temperature - temperature_min) / multiplier));
            } else {
                telegram.setData1((int) ((temperature - temperature_max) / multiplier));
            }
            // Each speed is written at a value in the middle of its decode band.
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
                // Any other state, such as INITIAL_STATE before a speed has been set, makes this
                // method return null. Byte 1 has already been written to the telegram at that
                // point.
                default:
                    return null;
            }
            // The int cast truncates the fraction before the 128 offset is added back.
            telegram.setData2((int) setPoint + 128);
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
     * Returns the set point.
     * @return setPoint
     */
    public float getSetPoint() {
        return setPoint;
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
     * Sets the temperature
     * @param temperature internal temperature, min: 0°C, max: 40°C
     */
    public void setTemperature(float temperature) {
        // Values outside 0 to 40 °C are ignored without any signal, and the previous temperature
        // is kept.
        if (temperature > Math.max(temperature_max, temperature_min)) {
            return;
        }
        if (temperature < Math.min(temperature_max, temperature_min)) {
            return;
        }
        this.temperature = temperature;
    }

    /**
     * Sets the set point
     * @param setPoint set point, min: -128, max: 127
     */
    public void setSetPoint(float setPoint) {
        // Limited so that the value plus 128 fits into byte 2.
        if (setPoint > 127) {
            return;
        }
        if (setPoint < -128) {
            return;
        }
        this.setPoint = setPoint;
    }

    /**
     * Sets the fanspeed
     *
     * @param fanspeed auto, speed0, speed1, speed2, speed3
     */
    public void setFanspeed(FanState fanspeed) {
        // Only the five states that getTelegram can encode are accepted. Anything else, including
        // INITIAL_STATE, leaves the current speed unchanged.
        if (fanspeed != FanState.AUTO
                && fanspeed != FanState.SPEED0
                && fanspeed != FanState.SPEED1
                && fanspeed != FanState.SPEED2
                && fanspeed != FanState.SPEED3) {
            return;
        }
        this.fanspeed = fanspeed;
    }
}
