package at.telratix.embsys.aat.PriscillaCore.component;

import at.telratix.embsys.aat.PriscillaCore.enums.DayNightState;
import at.telratix.embsys.aat.PriscillaCore.enums.EnoceanComponentType;
import at.telratix.embsys.aat.PriscillaCore.event.FrameEventSetPoint;
import at.telratix.embsys.aat.PriscillaCore.event.FrameEventTemperature;
import at.telratix.embsys.aat.PriscillaCore.link.event.ILinkListener;
import at.telratix.embsys.aat.PriscillaCore.telegram.Telegram;

import java.util.Iterator;
import java.util.List;

/**
 * The Class describes a EEP (<actuators>) - EUROPEAN EQUIPMENT PROFILE
 * for a temperature sensor and set point with 2 different values and day/night settings.
 * <pre>
 * {@code
 * [temperature_calc]=Temperature calculated [Byte1]
 * [setPoint]=Set point [Byte2]
 * [off_on]=off_on/day_night [Byte0]
 * }
 * </pre>
 *
 */
@SuppressWarnings("unused")
public class EEP_07_10_06 extends EEP_07_Base {

    /** Temperature Sensor */
    float temperature = -300;
    /**
     * Raw byte 2 minus 128, giving a range of -128 to 127.
     */
    float setPoint;
    /**
     * Stays INITIAL_STATE until it is decoded or set.
     */
    DayNightState dayNight = DayNightState.INITIAL_STATE;
    EnoceanComponentType enoceanComponentType = EnoceanComponentType.EEP_07_10_06;

    /** Linear temperature scaling - describes the range between the minimum and the maximum value. */
    int temperature_temp;
    /**
     * The names are swapped: max holds 0 °C and min holds 40 °C. The multiplier is negative, so
     * raw 0 = 40 °C and raw 255 = 0 °C.
     */
    float temperature_max = 0;
    float temperature_min = 40;
    int temperature_value_max = 255;
    int temperature_value_min = 0;

    public EEP_07_10_06() {
        super();
    }

    public EEP_07_10_06(String deviceID) {
        super(deviceID);
    }

    /**
     * Constructor - create a object with the relevant telegram and listeners.
     *
     * @param telegram  Telegram object
     * @param listeners List with Receiver objects
     */
    public EEP_07_10_06(Telegram telegram, List<ILinkListener> listeners) {
        // The base constructor stores the telegram and listeners used by fireFrame.
        super(telegram, listeners);

        temperature_temp = telegram.getData1();
        setPoint = telegram.getData2() - 128;

        // Night when bit = 0, day otherwise.
        if (checkBit(telegram.getData0(), 0)) {
            dayNight = DayNightState.DAY;
        } else {
            dayNight = DayNightState.NIGHT;
        }

        // (0 - 40) / 255 ≈ -0.157 °C per step, computed in float.
        float multiplier = (temperature_max - temperature_min) / (temperature_value_max - temperature_value_min);
        if (multiplier >= 0) {
            temperature = multiplier * temperature_temp + temperature_max;
        } else {
            // Example: raw 64 gives -0.157 * 64 + 40 ≈ 30 °C.
            temperature = multiplier * temperature_temp + temperature_min;
        }
        // Fired only after every field is decoded. The day/night state is decoded but not sent to
        // listeners.
        fireFrame();
    }

    /**
     * Sends the events to the listener.
     */
    @SuppressWarnings("rawtypes")
    void fireFrame() {
        // Separate passes in the order set point, then temperature, each with its own iterator.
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
            // This inverts the decode scaling. Example: 30 °C gives (30 - 40) / -0.157 = 63.75,
            // which becomes 63.
            float multiplier = (temperature_max - temperature_min) / (temperature_value_max - temperature_value_min);
            if (multiplier < 0) {
                telegram.setData1((int) ((temperature - temperature_min) / multiplier));
            } else {
                telegram.setData1((int) ((temperature - temperature_max) / multiplier));
            }

            // The int cast truncates the fraction before the 128 offset is added.
            telegram.setData2((int) setPoint + 128);
            // Only NIGHT clears bit 0. Every other state, including INITIAL_STATE, is sent as day.
            // The other bits of byte 0 are kept.
            if (dayNight == DayNightState.NIGHT) {
                telegram.setData0(clrBit(telegram.getData0(), 0));
            } else {
                telegram.setData0(setBit(telegram.getData0(), 0));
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
     * Returns the set point.
     * @return setPoint
     */
    public float getSetPoint() {
        return setPoint;
    }

    /**
     * Returns the day and night.
     * @return dayNight
     */
    public DayNightState getDayNight() {
        return dayNight;
    }

    /**
     * Sets the day and night
     * @param dayNight day, night
     */
    public void setDayNight(DayNightState dayNight) {
        // Any state is accepted without a check.
        this.dayNight = dayNight;
    }

    /**
     * Sets the temperature
     * @param temperature internal temperature, min: 0°C, max: 40°C
     */
    public void setTemperature(float temperature) {
        // Values outside 0 to 40 °C are ignored and the previous temperature is kept.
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
}
