package at.telratix.embsys.aat.PriscillaCore.component;

import at.telratix.embsys.aat.PriscillaCore.enums.BinaryState;
import at.telratix.embsys.aat.PriscillaCore.enums.EnoceanComponentType;
import at.telratix.embsys.aat.PriscillaCore.event.FrameEventBinary;
import at.telratix.embsys.aat.PriscillaCore.event.FrameEventSetPoint;
import at.telratix.embsys.aat.PriscillaCore.event.FrameEventTemperature;
import at.telratix.embsys.aat.PriscillaCore.link.event.ILinkListener;
import at.telratix.embsys.aat.PriscillaCore.telegram.Telegram;

import java.util.Iterator;
import java.util.List;

/**
 * The Class describes a EEP (<actuators>) - EUROPEAN EQUIPMENT PROFILE
 * for a temperature sensor and set point with 2 different values and occupancy.
 * <pre>
 * {@code
 * [temperature_calc]=Temperature calculated [Byte1]
 * [setPoint]=Set point [Byte2]
 * [occupancy]=occupied [Byte0]
 * }
 * </pre>
 *
 */

@SuppressWarnings("unused")
public class EEP_07_10_05 extends EEP_07_Base {

    /** Temperature Sensor */
    float temperature = -300;
    /**
     * Raw byte 2 minus 128, giving a range of -128 to 127.
     */
    float setPoint;
    /**
     * Stays UNKNOWN until it is decoded or set.
     */
    BinaryState occupancy = BinaryState.UNKNOWN;
    EnoceanComponentType enoceanComponentType = EnoceanComponentType.EEP_07_10_05;

    /** Linear temperature scaling - describes the range between the minimum and the maximum value. */
    int temperature_temp;
    /**
     * The names are swapped: max holds 0 °C and min holds 40 °C. The scale therefore runs
     * downwards, with raw 0 = 40 °C and raw 255 = 0 °C.
     */
    float temperature_max = 0;
    float temperature_min = 40;
    int temperature_value_max = 255;
    int temperature_value_min = 0;

    public EEP_07_10_05() {
        super();
    }

    public EEP_07_10_05(String deviceID) {
        super(deviceID);
    }
    /**
     * Constructor - create a object with the relevant telegram and listeners.
     *
     * @param telegram  Telegram object
     * @param listeners List with Receiver objects
     */
    public EEP_07_10_05(Telegram telegram, List<ILinkListener> listeners) {
        // The base constructor stores the telegram and listeners that fireFrame reads.
        super(telegram, listeners);

        temperature_temp = telegram.getData1();
        setPoint = telegram.getData2() - 128;

        //Occupied when bit = 0
        if (checkBit(telegram.getData0(),0)){
            // A set bit 0 means not occupied. The logic is inverted relative to the bit.
            occupancy = BinaryState.FALSE;
        }else{
            occupancy = BinaryState.TRUE;
        }

        // (0 - 40) / 255 ≈ -0.157 °C per step, computed in float.
        float multiplier = (temperature_max - temperature_min) / (temperature_value_max - temperature_value_min);
        if (multiplier >= 0) {
            temperature = multiplier * temperature_temp + temperature_max;
        } else {
            // Example: raw 128 gives about 19.9 °C.
            temperature = multiplier * temperature_temp + temperature_min;
        }

        // Called last, so every event carries fully decoded values.
        fireFrame();
    }

    /**
     * Sends the events to the listener.
     */
    @SuppressWarnings("rawtypes")
    void fireFrame() {
        // Three separate passes in the order set point, temperature, occupancy. Each pass needs a
        // new iterator.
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

        listen = listeners.iterator();

        // Currently, the other values that can be controlled are not read in this EEP.
        FrameEventBinary frameEventBinary = new FrameEventBinary(this, telegram.getDeviceID(), occupancy, BinaryState.UNKNOWN,
                BinaryState.UNKNOWN, BinaryState.UNKNOWN);
        while (listen.hasNext()) {
            ((ILinkListener) listen.next()).frameReceived_Binary(frameEventBinary);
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
        // When telegramCreation is false, the telegram is returned untouched.
        if (telegramCreation) {
            // This inverts the decode scaling. Example: 20 °C becomes raw 127 after truncation.
            float multiplier = (temperature_max - temperature_min) / (temperature_value_max - temperature_value_min);
            if (multiplier < 0) {
                telegram.setData1((int) ((temperature - temperature_min) / multiplier));
            } else {
                telegram.setData1((int) ((temperature - temperature_max) / multiplier));
            }
            // The int cast truncates the fraction before the 128 offset is added.
            telegram.setData2((int) setPoint + 128);
            // Bit 0 cleared means occupied.
            if (occupancy == BinaryState.TRUE) {
                // Only bit 0 of byte 0 is changed. The other bits keep whatever the telegram
                // already held.
                telegram.setData0(clrBit(telegram.getData0(), 0));
            } else {
                // Every state other than TRUE, including UNKNOWN, is sent as not occupied.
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

    public BinaryState getOccupancy() {
        return occupancy;
    }

    /**
     * No check is made here, so any state, including UNKNOWN, is accepted.
     */
    public void setOccupancy(BinaryState occupancy) {
        this.occupancy = occupancy;
    }

    /**
     * Sets the temperature
     * @param temperature internal temperature, min: 0°C, max: 40°C
     */
    public void setTemperature(float temperature) {
        // Values outside 0 to 40 °C are dropped without any signal.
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
        // Limited so that the value plus 128 fits into a single byte.
        if (setPoint > 127) {
            return;
        }
        if (setPoint < -128) {
            return;
        }
        this.setPoint = setPoint;
    }
}
