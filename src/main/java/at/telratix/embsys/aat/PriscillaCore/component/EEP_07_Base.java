package at.telratix.embsys.aat.PriscillaCore.component;

import at.telratix.embsys.aat.PriscillaCore.link.event.ILinkListener;
import at.telratix.embsys.aat.PriscillaCore.telegram.Telegram;

import java.util.List;

/**
 * Base of the 4BS (ORG 07) profiles: holds the telegram and the listeners, and the raw range of the
 * 07-02 temperature profiles, whose raw 0 is the top of the range and raw 255 the bottom.
 */
public abstract class EEP_07_Base implements IEnOceanComponent {

	Telegram telegram;
	List<ILinkListener> listeners;

	/**
	 * True for a telegram built to be sent; getTelegram then encodes the set values into it.
	 */
	boolean telegramCreation = false;

	int value_max = 0;
	int value_min = 255;

	/**
	 * Leaves telegram and listeners null for a subclass to set.
	 */
	public EEP_07_Base() {
	}

	/**
	 * Starts an outgoing 4BS telegram (type 0x6B, ORG 07) from deviceID, with DB0 bit 3 set, as a
	 * data telegram and not a teach-in.
	 */
	public EEP_07_Base(String deviceID) {
		telegramCreation = true;
		telegram = new Telegram();
		telegram.setTelegram_type(0x6B);
		telegram.setORG(0x07);
		telegram.setData3(0);
		telegram.setData2(0);
		telegram.setData1(0);
		telegram.setData0(setBit(0, 3));
		telegram.setDeviceID(deviceID);
		telegram.setStatus(0);
	}

	/**
	 * telegramCreation stays false here, so a received telegram is never re-encoded.
	 */
	public EEP_07_Base(Telegram telegram, List<ILinkListener> listeners) {
		this.telegram = telegram;
		this.listeners = listeners;
	}

	/**
	 * bitNr counts from 0, the least significant bit.
	 */
	boolean checkBit(int a, int bitNr) {
		// Java masks the shift distance to 5 bits, so bitNr 32 tests bit 0. Keep bitNr within
		// 0..31.
		return ((a & (1 << bitNr)) != 0);
	}

	int setBit(int a, int bitNr) {
		return (a | (1 << bitNr));
	}

	int clrBit(int a, int bitNr) {
		return (a & ~(1 << bitNr));
	}
}
