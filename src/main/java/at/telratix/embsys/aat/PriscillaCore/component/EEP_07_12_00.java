/*
 * Decodes and encodes a four-byte telegram holding a 24-bit reading, a channel number, a two-bit
 * scale code and a flag that chooses between a current and a cumulative value. The constructor
 * reads the scale code from Data0 first, because it is needed to compute value from Data3..Data1;
 * it then calls fireFrame. When telegramCreation is set, getTelegram divides value by divisor
 * again and rebuilds all four bytes. As a result, value is kept in scaled form throughout.
 */
package at.telratix.embsys.aat.PriscillaCore.component;

import at.telratix.embsys.aat.PriscillaCore.enums.EnoceanComponentType;
import at.telratix.embsys.aat.PriscillaCore.link.event.ILinkListener;
import at.telratix.embsys.aat.PriscillaCore.telegram.Telegram;

import java.util.List;

public class EEP_07_12_00 extends EEP_07_Base {

    /**
     * Stored scaled, that is, the raw reading times divisor. getTelegram and setValue both work
     * with this scaled form.
     */
    long value = -300;
    boolean currentValue;
    boolean cumulativeValue;
    /**
     * Starts at 0, and getTelegram divides by it. A telegram or setDivisor must supply 1, 10, 100
     * or 1000 before encoding, since long division by zero throws ArithmeticException.
     */
    int divisor = 0;
    int channel = -300;

    EnoceanComponentType enoceanComponentType = EnoceanComponentType.EEP_07_12_00;

    public EEP_07_12_00() {
    }

    public EEP_07_12_00(String deviceID) {
        super(deviceID);

    }

    public EEP_07_12_00(Telegram telegram, List<ILinkListener> listeners) {
        super(telegram, listeners);
        switch (telegram.getData0() & 3) {
            case 0:
                this.divisor = 1;
                break;

            case 1:
                this.divisor = 10;
                break;

            case 2:
                this.divisor = 100;
                break;

            case 3:
                this.divisor = 1000;
                break;

            default:
                break;
        }

        // Data3..Data1 form a 24-bit number that is multiplied by the divisor. For example, bytes
        // 1, 2, 3 with divisor 10 give (65536 + 512 + 3) * 10 = 660510. A long holds the largest
        // raw value times 1000.
        this.value = (telegram.getData3() * 65536L + telegram.getData2() * 256 + telegram.getData1()) * this.divisor;

        // The channel is the high nibble of Data0, so Data0 = 0x52 gives channel 5.
        this.channel = (telegram.getData0() & 0xF0) / 16;

        // Bit 2 set means a current value and clear means cumulative. The two flags are always
        // opposites here, and the setters keep them that way.
        if (checkBit(telegram.getData0(), 2)) {
            this.currentValue = true;
            this.cumulativeValue = false;
        } else {
            this.currentValue = false;
            this.cumulativeValue = true;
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
            // For value 660510 and divisor 10, value / divisor = 66051 = 0x010203, which gives
            // bytes 1, 2 and 3.
            this.telegram.setData3((int) (value / divisor & 0xFF0000) / 65536);
            this.telegram.setData2((int) (value / divisor & 0xFF00) / 256);
            this.telegram.setData1((int) (value / divisor & 0xFF));
            // The two low bits carry the divisor's code: 1, 10, 100, 1000 give 0, 1, 2, 3.
            this.telegram.setData0(channel * 16 + (int) Math.log10(divisor));

            // Data0 was just rebuilt from scratch, so any other bits it held are gone. For
            // example, channel 5 with divisor 100 gives 0x52 before bit 2 is applied.
            if (currentValue) {
                this.telegram.setData0(setBit(telegram.getData0(), 2));
            } else {
                this.telegram.setData0(clrBit(telegram.getData0(), 2));
            }
        }
        return this.telegram;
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

    public int getChannel() {
        return channel;
    }

    /**
     * Expects the scaled form that getValue returns, since getTelegram divides it by divisor.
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

    public void setChannel(int channel) {
        // Only the upper bound is checked, because the channel must fit the high nibble of Data0.
        if (channel > 15) {
            return;
        }
        this.channel = channel;
    }

}
