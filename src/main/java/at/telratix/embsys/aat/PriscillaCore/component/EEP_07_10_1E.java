/*
 * Decodes and encodes a four-byte telegram carrying illumination, temperature, supply voltage, fan
 * speed and occupancy. The telegram constructor reads Data0..Data3 into the raw *_temp fields and
 * scales each raw byte linearly to a physical value using that quantity's range fields. It then
 * calls fireFrame, which hands one event per quantity to every listener. The setters only store
 * range-checked values. When telegramCreation is set, getTelegram inverts the same scaling and
 * writes the bytes back. Both directions share the same range fields, so changing a range changes
 * decoding and encoding together.
 */
package at.telratix.embsys.aat.PriscillaCore.component;

import at.telratix.embsys.aat.PriscillaCore.enums.BinaryState;
import at.telratix.embsys.aat.PriscillaCore.enums.EnoceanComponentType;
import at.telratix.embsys.aat.PriscillaCore.enums.FanState;
import at.telratix.embsys.aat.PriscillaCore.enums.FanType;
import at.telratix.embsys.aat.PriscillaCore.event.FrameEventBinary;
import at.telratix.embsys.aat.PriscillaCore.event.FrameEventFan;
import at.telratix.embsys.aat.PriscillaCore.event.FrameEventIllumination;
import at.telratix.embsys.aat.PriscillaCore.event.FrameEventSupplyVoltage;
import at.telratix.embsys.aat.PriscillaCore.event.FrameEventTemperature;
import at.telratix.embsys.aat.PriscillaCore.link.event.ILinkListener;
import at.telratix.embsys.aat.PriscillaCore.telegram.Telegram;

import java.util.Iterator;
import java.util.List;

public class EEP_07_10_1E extends EEP_07_Base {

    /**
     * These hold -300 until a telegram is decoded or a setter stores a value.
     */
    float illumination = -300.0F;
    float temperature = -300.0F;
    float voltage = -300.0F;
    FanState fanspeed = FanState.INITIAL_STATE;
    FanType fantype = FanType.INITIAL_STATE;
    BinaryState occupancy = BinaryState.UNKNOWN;
    /**
     * This is set only when Data0 bit 1 is clear, and fireFrame uses it to decide whether to send
     * the binary event at all.
     */
    boolean occupancyAvailable = false;

    EnoceanComponentType enoceanComponentType = EnoceanComponentType.EEP_07_10_1E;

    /**
     * These keep the raw byte values next to the scaled results: Data2 for illumination, Data1 for
     * temperature, Data3 for voltage. getTelegram overwrites them when encoding.
     */
    int illumination_temp;
    float illumination_max = 1000.0F;
    float illumination_min = 0.0F;
    int illumination_value_max = 250;
    int illumination_value_min = 0;

    int temperature_temp;
    /**
     * With these bounds the multiplier is (0 - 40) / 250 = -0.16. That sends both decoding and
     * encoding down their negative branches, so raw 0 maps to 40 and raw 250 maps to 0.
     */
    float temperature_max = 0.0F;
    float temperature_min = 40.0F;
    int temperature_value_max = 250;
    int temperature_value_min = 0;

    int voltage_temp;
    float voltage_max = 5.0F;
    float voltage_min = 0.0F;
    int voltage_value_max = 250;
    int voltage_value_min = 0;

    public EEP_07_10_1E() {
    }

    public EEP_07_10_1E(String deviceID) {
        super(deviceID);
    }

    public EEP_07_10_1E(Telegram telegram, List<ILinkListener> listeners) {
        super(telegram, listeners);

        illumination_temp = telegram.getData2();
        temperature_temp = telegram.getData1();
        voltage_temp = telegram.getData3();
        // Every decoded telegram reports fan type TYPE5; getTelegram writes no fan type back.
        fantype = FanType.TYPE5;

        // Masking with 0x70 and dividing by 16 yields bits 4 to 6 as 0..7. For Data0 = 0x35, (0x35
        // & 0x70) / 16 = 3, which selects SPEED2.
        switch ((telegram.getData0() & 0x70) / 16) {
            case 0:
                fanspeed = FanState.AUTO;
                break;
            case 1:
                fanspeed = FanState.SPEED0;
                break;
            case 2:
                fanspeed = FanState.SPEED1;
                break;
            case 3:
                fanspeed = FanState.SPEED2;
                break;
            case 4:
                fanspeed = FanState.SPEED3;
                break;
            case 5:
                fanspeed = FanState.SPEED4;
                break;
            case 6:
                fanspeed = FanState.SPEED5;
                break;
            case 7:
                fanspeed = FanState.OFF;
                break;
            default:
        }

        // A clear bit 1 marks the occupancy bit as valid, and a set bit 0 then means not occupied.
        // For Data0 = 0x35, bit 1 is clear and bit 0 is set, so occupancy becomes FALSE. If bit 1
        // is set, occupancy stays UNKNOWN.
        if ((!checkBit((telegram.getData0()), 1))) {
            occupancyAvailable = true;
            if (checkBit((telegram.getData0()), 0)) {
                occupancy = BinaryState.FALSE;
            } else {
                occupancy = BinaryState.TRUE;
            }
        }


        // The multiplier is 1000 / 250 = 4, so illumination = 4 * raw. A raw value of 10 gives 40.
        float multiplier = (illumination_max - illumination_min) / (illumination_value_max - illumination_value_min);
        if (multiplier >= 0) {
            illumination = multiplier * illumination_temp + illumination_min;
        } else {
            illumination = multiplier * illumination_temp + illumination_max;
        }

        // The multiplier is negative, so the else branch runs and adds temperature_min, which
        // holds the upper bound 40. This gives temperature = 40 - 0.16 * raw, so a raw value of
        // 125 gives 20.
        multiplier = (temperature_max - temperature_min) / (temperature_value_max - temperature_value_min);
        if (multiplier >= 0) {
            temperature = multiplier * temperature_temp + temperature_max;
        } else {
            temperature = multiplier * temperature_temp + temperature_min;
        }

        // The multiplier is 5 / 250 = 0.02, so voltage = 0.02 * raw. A raw value of 100 gives 2.
        multiplier = (voltage_max - voltage_min) / (voltage_value_max - voltage_value_min);
        if (multiplier >= 0) {
            voltage = multiplier * voltage_temp + voltage_min;
        } else {
            voltage = multiplier * voltage_temp + voltage_max;
        }

        // Listeners are notified only after every field is decoded, so each event carries the
        // final values.
        fireFrame();

    }

    /**
     * Sends the events in a fixed order: supply voltage, fan, temperature, the optional binary
     * event, then illumination. Each event object is built once and passed to every listener in
     * list order. A fresh iterator is taken before each loop because the previous one is
     * exhausted.
     */
    void fireFrame() {
        Iterator<?> listen = listeners.iterator();
        FrameEventSupplyVoltage frameEventSupplyVoltage = new FrameEventSupplyVoltage(this, telegram.getDeviceID(), voltage);
        while (listen.hasNext()) {
            ((ILinkListener) listen.next()).frameReceived_SupplyVoltage(frameEventSupplyVoltage);
        }
        listen = listeners.iterator();

        FrameEventFan frameEventFan = new FrameEventFan(this, telegram.getDeviceID(), fanspeed, fantype);
        while (listen.hasNext()) {
            ((ILinkListener) listen.next()).frameReceived_Fan(frameEventFan);
        }
        listen = listeners.iterator();

        FrameEventTemperature frameEventTemperature = new FrameEventTemperature(this, telegram.getDeviceID(), temperature);
        while (listen.hasNext()) {
            ((ILinkListener) listen.next()).frameReceived_Temperature(frameEventTemperature);
        }
        // The binary event is sent only when the telegram carried a valid occupancy bit.
        if (occupancyAvailable) {
            listen = listeners.iterator();

            // Only the first state carries occupancy; the other three slots are always UNKNOWN.
            FrameEventBinary frameEventBinary = new FrameEventBinary(this, telegram.getDeviceID(), occupancy, BinaryState.UNKNOWN, BinaryState.UNKNOWN, BinaryState.UNKNOWN);
            while (listen.hasNext()) {
                ((ILinkListener) listen.next()).frameReceived_Binary(frameEventBinary);
            }
        }
        listen = listeners.iterator();

        FrameEventIllumination frameEventIllumination = new FrameEventIllumination(this, telegram.getDeviceID(), illumination);
        while (listen.hasNext()) {
            ((ILinkListener) listen.next()).frameReceived_Illumination(frameEventIllumination);
        }

    }

    @Override
    public EnoceanComponentType getType() {
        return this.enoceanComponentType;
    }

    public Telegram getTelegram() {
        // Without telegramCreation, the stored telegram is returned unchanged and none of the
        // fields below are encoded.
        if (this.telegramCreation) {
            float multiplier = (temperature_max - temperature_min) / (temperature_value_max - temperature_value_min);
            if (multiplier < 0) {
                // Inverts the decoding as (temperature - 40) / -0.16. Setting 20 gives (20 - 40) /
                // -0.16 = 125, which decodes back to 20.
                temperature_temp = (int) ((temperature - temperature_min) / (multiplier));
            } else {
                temperature_temp = (int) ((temperature - temperature_max) / (multiplier));
            }
            telegram.setData1(temperature_temp);


            multiplier = (illumination_max - illumination_min) / (illumination_value_max - illumination_value_min);
            if (multiplier < 0) {
                illumination_temp = (int) ((illumination - illumination_max) / (multiplier));
            } else {
                // The int cast truncates. Illumination 42 gives 42 / 4 = 10.5, stored as 10, which
                // decodes back to 40.
                illumination_temp = (int) ((illumination - illumination_min) / (multiplier));
            }
            telegram.setData2(illumination_temp);

            multiplier = (voltage_max - voltage_min) / (voltage_value_max - voltage_value_min);
            if (multiplier < 0) {
                voltage_temp = (int) ((voltage - voltage_max) / (multiplier));
            } else {
                voltage_temp = (int) ((voltage - voltage_min) / (multiplier));
            }
            telegram.setData3(voltage_temp);

            // The fan code goes to bits 4 to 6 of Data0, where the constructor reads it; the other
            // bits of Data0 are kept.
            switch (fanspeed) {
                case AUTO:
                    telegram.setData0((telegram.getData0() & ~0x70) | 0x0);
                    break;

                case SPEED0:
                    telegram.setData0((telegram.getData0() & ~0x70) | 0x10);
                    break;

                case SPEED1:
                    telegram.setData0((telegram.getData0() & ~0x70) | 0x20);
                    break;

                case SPEED2:
                    telegram.setData0((telegram.getData0() & ~0x70) | 0x30);
                    break;

                case SPEED3:
                    telegram.setData0((telegram.getData0() & ~0x70) | 0x40);
                    break;

                case SPEED4:
                    telegram.setData0((telegram.getData0() & ~0x70) | 0x50);
                    break;

                case SPEED5:
                    telegram.setData0((telegram.getData0() & ~0x70) | 0x60);
                    break;

                case OFF:
                    telegram.setData0((telegram.getData0() & ~0x70) | 0x70);
                    break;

                // Any other fan state, including the initial INITIAL_STATE, makes the method
                // return null. By then Data1..Data3 have already been rewritten, while Data0 is
                // left as it was.
                default:
                    return null;
            }

            // Mirrors the constructor. UNKNOWN sets bit 1 so a reader treats occupancy as absent.
            // Otherwise bit 0 is cleared for TRUE and set for FALSE, and bit 1 is cleared to mark
            // it valid. Bits 2, 3 and 7 of Data0 keep whatever the telegram held.
            if (occupancy == BinaryState.UNKNOWN) {
                telegram.setData0(setBit(telegram.getData0(), 1));
            } else {
                if (occupancy == BinaryState.TRUE) {
                    telegram.setData0(clrBit(telegram.getData0(), 0));
                } else {
                    telegram.setData0(setBit(telegram.getData0(), 0));
                }
                telegram.setData0(clrBit(telegram.getData0(), 1));
            }
        }
        return telegram;
    }

    public float getIllumination() {
        return illumination;
    }

    public float getTemperature() {
        return temperature;
    }

    public float getVoltage() {
        return voltage;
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
     * Values outside 0..40 are dropped without any error, and the old value is kept. The bounds
     * are stored in descending order (max 0, min 40).
     */
    public void setTemperature(float temperature) {
        if (temperature > Math.max(temperature_max, temperature_min)) {
            return;
        }

        if (temperature < Math.min(temperature_max, temperature_min)) {
            return;
        }
        this.temperature = temperature;
    }

    /**
     * Takes an int although the field is a float. Values outside 0..1000 are dropped without
     * error.
     */
    public void setIllumination(int illumination) {
        if (illumination > illumination_max) {
            return;
        }

        if (illumination < illumination_min) {
            return;
        }
        this.illumination = illumination;
    }

    public void setOccupancy(BinaryState occupancy) {
        this.occupancy = occupancy;
    }

    /**
     * Any state is stored as given. A state missing from getTelegram's fan switch makes that
     * method return null.
     */
    public void setFanspeed(FanState fanspeed) {
        this.fanspeed = fanspeed;
    }

    /**
     * Values outside 0..5 are dropped without error, and the previous voltage is kept.
     */
    public void setVoltage(float voltage) {
        if (voltage > voltage_max)
            return;
        if (voltage < voltage_min)
            return;
        this.voltage = voltage;
    }
}
