/*
 * Decodes and encodes a four-byte telegram holding a 24-bit meter reading, a tariff number in the
 * high nibble of Data0, a two-bit scale code and a current/cumulative flag. The constructor
 * derives divisor from the low two bits of Data0 before scaling Data3..Data1 into value, then
 * calls fireFrame. When telegramCreation is set, getTelegram divides value by divisor and rebuilds
 * every byte.
 */
package at.telratix.embsys.aat.PriscillaCore.component;

import at.telratix.embsys.aat.PriscillaCore.enums.EnoceanComponentType;
import at.telratix.embsys.aat.PriscillaCore.link.event.ILinkListener;
import at.telratix.embsys.aat.PriscillaCore.telegram.Telegram;

import java.util.List;

public class EEP_07_12_01 extends EEP_07_Base {

    long value = -300;
    boolean currentValue;
    boolean cumulativeValue;
    /**
     * Holds -300 until a telegram or setDivisor supplies 1, 10, 100 or 1000. getTelegram divides
     * value by it and uses its base-10 logarithm as the code, so it needs one of those four
     * values.
     */
    int divisor = -300;
    int tariff = -300;

    EnoceanComponentType enoceanComponentType = EnoceanComponentType.EEP_07_12_01;

    public EEP_07_12_01() {
    }

    public EEP_07_12_01(String deviceID) {
        super(deviceID);
    }

    public EEP_07_12_01(Telegram telegram, List<ILinkListener> listeners) {
        super(telegram, listeners);
        switch (telegram.getData0() & 3) {
            case 0:
                divisor = 1;
                break;

            case 1:
                divisor = 10;
                break;

            case 2:
                divisor = 100;
                break;

            case 3:
                divisor = 1000;
                break;

            default:
                break;
        }

        // The raw 24-bit reading is multiplied by divisor. For example, bytes 0, 1, 0 with code 3
        // give 256 * 1000 = 256000.
        this.value = (telegram.getData3() * 65536L + telegram.getData2() * 256 + telegram.getData1()) * divisor;

        // For Data0 = 0x37, this gives tariff 3; the low bits give code 3 (divisor 1000), and bit
        // 2 is set, which means a current value.
        this.tariff = (telegram.getData0() & 0xF0) / 16;

        if (checkBit(telegram.getData0(), 2)) {
            currentValue = true;
            cumulativeValue = false;
        } else {
            currentValue = false;
            cumulativeValue = true;
        }

        fireFrame();
    }

    void fireFrame() {

    }

    @Override
    public EnoceanComponentType getType() {
        return enoceanComponentType;
    }

    public Telegram getTelegram() {
        if (telegramCreation) {
            telegram.setData3((int) (value / divisor & 0xFF0000) / 65536);
            telegram.setData2((int) (value / divisor & 0xFF00) / 256);
            telegram.setData1((int) (value / divisor & 0xFF));
            // The two low bits carry the divisor's code: 1, 10, 100, 1000 give 0, 1, 2, 3.
            telegram.setData0(tariff * 16 + (int) Math.log10(divisor));

            // Data0 was overwritten whole just before this, so any other bits it held are dropped;
            // only bit 2 is reapplied.
            if (currentValue) {
                telegram.setData0(setBit(telegram.getData0(), 2));
            } else {
                telegram.setData0(clrBit(telegram.getData0(), 2));
            }
        }
        return telegram;
    }

    public long getValue() {
        return value;
    }

    public boolean isCurrentValue() {
        return currentValue;
    }

    public boolean isCumulativeValue() {
        return cumulativeValue;
    }

    public int getDivisor() {
        return divisor;
    }

    public int getTariff() {
        return tariff;
    }

    /**
     * Stores the value in the scaled form that getValue returns; getTelegram divides it by
     * divisor.
     */
    public void setValue(int value) {
        // Values of 2^24 or more are ignored without error.
        if (value >= 1 << 24) {
            return;
        }
        this.value = value;
    }

    public void setCurrentValue(boolean currentValue) {
        this.currentValue = currentValue;
        this.cumulativeValue = !currentValue;
    }

    public void setCumulativeValue(boolean cumulativeValue) {
        this.cumulativeValue = cumulativeValue;
        this.currentValue = !cumulativeValue;
    }

    public void setDivisor(int divisor) {
        if (divisor != 1 && divisor != 10 && divisor != 100 && divisor != 1000) {
            return;
        }
        this.divisor = divisor;
    }

    public void setTariff(int tariff) {
        // Only values above 15 are rejected, because the tariff must fit the high nibble of Data0.
        if (tariff > 15) {
            return;
        }
        this.tariff = tariff;
    }

}
