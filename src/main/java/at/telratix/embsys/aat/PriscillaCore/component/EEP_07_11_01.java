/*
 * Decodes and encodes a four-byte telegram holding an illumination reading, a set point, a dimming
 * output level and seven flags packed into Data0. The telegram constructor reads the bytes, scales
 * illumination by 2, turns each flag bit into a boolean or state, and calls fireFrame. The setters
 * store values and range-check the numeric ones. When telegramCreation is set, getTelegram writes
 * the values back into the same bytes and bit positions the constructor reads, so the two must
 * change together.
 */
package at.telratix.embsys.aat.PriscillaCore.component;

import at.telratix.embsys.aat.PriscillaCore.enums.BinaryState;
import at.telratix.embsys.aat.PriscillaCore.enums.EnoceanComponentType;
import at.telratix.embsys.aat.PriscillaCore.enums.OccupancyState;
import at.telratix.embsys.aat.PriscillaCore.link.event.ILinkListener;
import at.telratix.embsys.aat.PriscillaCore.telegram.Telegram;

import java.util.List;

public class EEP_07_11_01 extends EEP_07_Base {

    float illumination = -300.0F;
    /**
     * These hold -300 until a telegram or setter supplies a value. The set point and dimming level
     * are kept as raw bytes without scaling.
     */
    int illuminationSetPoint = -300;
    int dimmingOutputLevel = -300;
    boolean repeater;
    boolean powerRelayTimer;
    boolean daylightHarvesting;
    boolean dimming;
    /**
     * This has no initializer, so it is null until a telegram is decoded or setContact is called;
     * getTelegram treats null as not TRUE.
     */
    BinaryState contact;
    boolean powerRelay;
    OccupancyState occupancy = OccupancyState.INITIAL_STATE;

    EnoceanComponentType enoceanComponentType = EnoceanComponentType.EEP_07_11_01;

    int illumination_temp;
    float illumination_max = 510.0F;
    float illumination_min = 0.0F;
    int illumination_value_max = 255;
    int illumination_value_min = 0;

    public EEP_07_11_01() {
    }

    public EEP_07_11_01(String deviceID) {
        super(deviceID);

    }

    public EEP_07_11_01(Telegram telegram, List<ILinkListener> listeners) {
        super(telegram, listeners);

        // Data3 is illumination, Data2 the set point and Data1 the dimming level. Data0 carries
        // flags in bits 7, 6, 5, 4, 2, 1 and 0; bit 3 is not read.
        illumination_temp = telegram.getData3();
        illuminationSetPoint = telegram.getData2();
        dimmingOutputLevel = telegram.getData1();

        if (checkBit(telegram.getData0(), 7)) {
            repeater = true;
        } else {
            repeater = false;
        }

        if (checkBit(telegram.getData0(), 6)) {
            powerRelayTimer = true;
        } else {
            powerRelayTimer = false;
        }

        if (checkBit(telegram.getData0(), 5)) {
            daylightHarvesting = true;
        } else {
            daylightHarvesting = false;
        }

        if (checkBit(telegram.getData0(), 4)) {
            dimming = true;
        } else {
            dimming = false;
        }

        if (checkBit(telegram.getData0(), 2)) {
            contact = BinaryState.TRUE;
        } else {
            contact = BinaryState.FALSE;
        }

        // Decoding yields only OCCUPIED or UNOCCUPIED. Other OccupancyState values reach this
        // field only through setOccupancy.
        if (checkBit(telegram.getData0(), 1)) {
            occupancy = OccupancyState.OCCUPIED;
        } else {
            occupancy = OccupancyState.UNOCCUPIED;
        }

        if (checkBit(telegram.getData0(), 0)) {
            powerRelay = true;
        } else {
            powerRelay = false;
        }

        // The multiplier is 510 / 255 = 2, so illumination = 2 * raw. A raw value of 20 gives 40.
        float multiplier = (illumination_max - illumination_min) / (illumination_value_max - illumination_value_min);
        if (multiplier >= 0) {
            illumination = multiplier * illumination_temp + illumination_min;
        } else {
            illumination = multiplier * illumination_temp + illumination_max;
        }

        fireFrame();
    }

    void fireFrame() {

    }

    @Override
    public EnoceanComponentType getType() {
        return this.enoceanComponentType;
    }

    public Telegram getTelegram() {
        if (this.telegramCreation) {
            float multiplier = (illumination_max - illumination_min) / (illumination_value_max - illumination_value_min);
            if (multiplier < 0) {
                illumination_temp = (int) ((illumination - illumination_max) / (multiplier));
            } else {
                // The cast truncates. Illumination 41 gives 41 / 2 = 20.5, stored as 20, which
                // decodes back to 40. The range check in setIllumination keeps the result within
                // 0..255, since 510 / 2 = 255.
                illumination_temp = (int) ((illumination - illumination_min) / (multiplier));
            }
            telegram.setData3(illumination_temp);
            // Set point and dimming level are written unchanged, as the constructor reads them
            // without scaling.
            telegram.setData2(illuminationSetPoint);
            telegram.setData1(dimmingOutputLevel);

            // Each flag is set or cleared on the current Data0 one bit at a time, so bit 3 keeps
            // whatever the telegram already held.
            if (!repeater) {
                telegram.setData0(clrBit(telegram.getData0(), 7));
            } else {
                telegram.setData0(setBit(telegram.getData0(), 7));
            }

            if (!powerRelayTimer) {
                telegram.setData0(clrBit(telegram.getData0(), 6));
            } else {
                telegram.setData0(setBit(telegram.getData0(), 6));
            }

            if (!daylightHarvesting) {
                telegram.setData0(clrBit(telegram.getData0(), 5));
            } else {
                telegram.setData0(setBit(telegram.getData0(), 5));
            }

            if (!dimming) {
                telegram.setData0(clrBit(telegram.getData0(), 4));
            } else {
                telegram.setData0(setBit(telegram.getData0(), 4));
            }

            // Only TRUE sets bit 2; FALSE, UNKNOWN and an unset contact clear it.
            if (contact != BinaryState.TRUE) {
                telegram.setData0(clrBit(telegram.getData0(), 2));
            } else {
                telegram.setData0(setBit(telegram.getData0(), 2));
            }

            // OFF and UNOCCUPIED clear bit 1, as the constructor reads a clear bit as UNOCCUPIED.
            // Every other state, including OCCUPIED, sets it.
            if (occupancy == OccupancyState.OFF || occupancy == OccupancyState.UNOCCUPIED) {
                telegram.setData0(clrBit(telegram.getData0(), 1));
            } else {
                telegram.setData0(setBit(telegram.getData0(), 1));
            }

            if (!powerRelay) {
                telegram.setData0(clrBit(telegram.getData0(), 0));
            } else {
                telegram.setData0(setBit(telegram.getData0(), 0));
            }
        }
        return telegram;
    }

    public float getIllumination() {
        return illumination;
    }

    public OccupancyState getOccupancy() {
        return occupancy;
    }

    public int getIlluminationSetPoint() {
        return illuminationSetPoint;
    }

    public int getDimmingOutputLevel() {
        return dimmingOutputLevel;
    }

    public boolean isRepeater() {
        return repeater;
    }

    public boolean isPowerRelayTimer() {
        return powerRelayTimer;
    }

    public boolean isDaylightHarvesting() {
        return daylightHarvesting;
    }

    public boolean isDimming() {
        return dimming;
    }

    public BinaryState getContact() {
        return contact;
    }

    public boolean isPowerRelay() {
        return powerRelay;
    }

    /**
     * Values outside 0..510 are ignored, which keeps the encoded raw value within one byte.
     */
    public void setIllumination(float illumination) {
        if (illumination > illumination_max) {
            return;
        }

        if (illumination < illumination_min) {
            return;
        }
        this.illumination = illumination;
    }

    public void setIlluminationSetPoint(int illuminationSetPoint) {
        // Values outside 0..255 are dropped without error, so the byte that getTelegram writes
        // stays in range.
        if (illuminationSetPoint > 255) {
            return;
        }

        if (illuminationSetPoint < 0) {
            return;
        }
        this.illuminationSetPoint = illuminationSetPoint;
    }

    /**
     * Same 0..255 rule as the set point, because the level is written straight into Data1.
     */
    public void setDimmingOutputLevel(int dimmingOutputLevel) {
        if (dimmingOutputLevel > 255) {
            return;
        }

        if (dimmingOutputLevel < 0) {
            return;
        }
        this.dimmingOutputLevel = dimmingOutputLevel;
    }

    public void setRepeater(boolean repeater) {
        this.repeater = repeater;
    }

    public void setPowerRelayTimer(boolean powerRelayTimer) {
        this.powerRelayTimer = powerRelayTimer;
    }

    public void setDaylightHarvesting(boolean daylightHarvesting) {
        this.daylightHarvesting = daylightHarvesting;
    }

    public void setDimming(boolean dimming) {
        this.dimming = dimming;
    }

    public void setContact(BinaryState contact) {
        this.contact = contact;
    }

    public void setPowerRelay(boolean powerRelay) {
        this.powerRelay = powerRelay;
    }

    public void setOccupancy(OccupancyState occupancy) {
        this.occupancy = occupancy;
    }

}
