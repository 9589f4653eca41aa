package at.telratix.embsys.aat.PriscillaCore.component;

import at.telratix.embsys.aat.PriscillaCore.enums.EnoceanComponentType;
import at.telratix.embsys.aat.PriscillaCore.event.FrameEventSetPoint;
import at.telratix.embsys.aat.PriscillaCore.event.FrameEventTemperature;
import at.telratix.embsys.aat.PriscillaCore.link.event.ILinkListener;
import at.telratix.embsys.aat.PriscillaCore.telegram.Telegram;

import java.util.Iterator;
import java.util.List;

/**
 * The Class describes a EEP (<actuators>) - EUROPEAN EQUIPMENT PROFILE
 * for a Temperature sensor and set point with 2 different values.
 * <pre>
 * {@code
 * [temperature_temp]=Temperature Temporary [Byte1]
 * [setPoint]=Set point [Byte2]
 * }
 * </pre>
 *
 */
@SuppressWarnings("unused")
public class EEP_07_10_03 extends EEP_07_Base {

    /** Temperature Sensor */
    float temperature = -300;
    /**
     * Raw byte 2 minus 128, so values from 0 to 255 map to -128 to 127. getTelegram adds the 128
     * back.
     */
    float setPoint;
    EnoceanComponentType enoceanComponentType = EnoceanComponentType.EEP_07_10_03;

    /** Linear temperature scaling - describes the range between the minimum and the maximum value. */
    int temperature_temp;
    /**
     * The names are swapped: max holds 0 °C and min holds 40 °C. This makes the multiplier
     * negative, so raw 0 reads as 40 °C and raw 255 as 0 °C.
     */
    float temperature_max = 0;
    float temperature_min = 40;
    int temperature_value_max = 255;
    int temperature_value_min = 0;

    /**
     * Creates an empty component. Values stay at their defaults until the setters are called.
     */
    public EEP_07_10_03() {
        super();
    }

    public EEP_07_10_03(String deviceID) {
        super(deviceID);
    }

    /**
     * Constructor - create a object with the relevant telegram and listeners.
     *
     * @param telegram  Telegram object
     * @param listeners List with Receiver objects
     */
    public EEP_07_10_03(Telegram telegram, List<ILinkListener> listeners) {
        // The base constructor must run first because it stores the telegram and listeners that
        // fireFrame uses.
        super(telegram, listeners);

        temperature_temp = telegram.getData1();
        setPoint = telegram.getData2() - 128;

        // (0 - 40) / (255 - 0) ≈ -0.157 °C per step. The numerator is a float, so the division is
        // not integer division.
        float multiplier = (temperature_max - temperature_min) / (temperature_value_max - temperature_value_min);
        // With the current constants this branch is never taken. It is kept so the formula still
        // works if the limits are set in rising order.
        if (multiplier >= 0) {
            temperature = multiplier * temperature_temp + temperature_max;
        } else {
            // Example: raw 128 gives -0.157 * 128 + 40 ≈ 19.9 °C.
            temperature = multiplier * temperature_temp + temperature_min;
        }
        // Listeners are notified at the end, after every field has been decoded.
        fireFrame();
    }

    /**
     * Sends the events to the listener.
     */
    @SuppressWarnings("rawtypes")
    void fireFrame() {
        // Each event type gets its own pass over the listeners. Every listener receives the set
        // point before any listener receives the temperature.
        Iterator listen;
        listen = listeners.iterator();

        FrameEventSetPoint frameEventSetPoint = new FrameEventSetPoint(this, telegram.getDeviceID(), setPoint);
        while (listen.hasNext()) {
            ((ILinkListener) listen.next()).frameReceived_SetPoint(frameEventSetPoint);
        }

        listen = listeners.iterator();

        FrameEventTemperature frameEventTemperature = new FrameEventTemperature(this, telegram.getDeviceID(), temperature);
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
        // When telegramCreation is false, the received telegram is returned unchanged.
        if (telegramCreation) {
            // This inverts the decode formula. Example: 20 °C gives (20 - 40) / -0.157 = 127.5,
            // and the int cast truncates it to 127.
            float multiplier = (temperature_max - temperature_min) / (temperature_value_max - temperature_value_min);
            if (multiplier < 0) {
                telegram.setData1((int) ((temperature - temperature_min) / multiplier));
            } else {
                telegram.setData1((int) ((temperature - temperature_max) / multiplier));
            }
            // The int cast truncates the fraction, so a set point of 12.7 is sent as 140 (12 +
            // 128).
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
     * Sets the temperature
     * @param temperature internal temperature, min: 0°C, max: 40°C
     */
    public void setTemperature(float temperature) {
        // Out-of-range values are ignored without any signal. The bounds come from the scaling
        // limits, which gives 0 to 40 °C whatever their order.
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
        // Values outside -128 to 127 are dropped so that the value plus 128 still fits in one
        // byte.
        if (setPoint > 127) {
            return;
        }
        if (setPoint < -128) {
            return;
        }
        this.setPoint = setPoint;
    }
}
