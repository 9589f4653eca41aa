package at.telratix.embsys.aat.PriscillaCore.component;

import at.telratix.embsys.aat.PriscillaCore.enums.BinaryState;
import at.telratix.embsys.aat.PriscillaCore.enums.EnoceanComponentType;
import at.telratix.embsys.aat.PriscillaCore.event.FrameEventBinary;
import at.telratix.embsys.aat.PriscillaCore.link.event.ILinkListener;
import at.telratix.embsys.aat.PriscillaCore.telegram.Telegram;

import java.util.Iterator;
import java.util.List;

/**
 * RPS telegram (ORG 05, radio F6) of a rocker switch as in F6-02-01. DB3 bits 7-5 hold the button
 * (0 = AI, 1 = A0, 2 = BI, 3 = B0), bit 4 the energy bow, bits 3-1 a second button and bit 0 whether
 * that second button is valid; the status has T21 and NU set while buttons are pressed, and NU clear
 * with DB3 0 is a release. Channels A-D are the buttons AI, A0, BI and B0.
 */
public class EEP_05_xx_xx implements IEnOceanComponent {

	Telegram telegram;
	List<ILinkListener> listeners;
	boolean telegramCreation = false;

	EnoceanComponentType enoceanComponentType = EnoceanComponentType.EEP_05_xx_xx;

	/**
	 * Channels A to D, indices 0 to 3. They start released, so a release telegram leaves all four
	 * FALSE.
	 */
	BinaryState[] contact = { BinaryState.FALSE, BinaryState.FALSE, BinaryState.FALSE, BinaryState.FALSE };

	/**
	 * Builds a telegram for sending. listeners stays null, so fireFrame must never run on this
	 * instance. Status 0x20 (T21 set, NU clear) makes the telegram a release until getTelegram
	 * encodes pressed channels.
	 */
	public EEP_05_xx_xx(String deviceID) {
		telegramCreation = true;
		telegram = new Telegram();
		telegram.setTelegram_type(0x6B);
		telegram.setORG(0x05);
		telegram.setData3(0);
		telegram.setData2(0);
		telegram.setData1(0);
		telegram.setData0(0);
		telegram.setDeviceID(deviceID);
		telegram.setStatus(0x20);
	}

	public EEP_05_xx_xx(Telegram telegram, List<ILinkListener> listeners) {
		this.telegram = telegram;
		this.listeners = listeners;

		int data = telegram.getData3();
		// NU clear: no single button is named, so none is reported as pressed.
		if (telegram.getNU()) {
			// For DB3 in 0..255, button is 0..7. Values 4 to 7 name no channel, so the checks
			// below drop them.
			int button = data >> 5;
			int secondButton = (data >> 1) & 0x07;
			// A button counts only while the energy bow bit is set.
			if ((data & 0x10) != 0 && button < 4) {
				contact[button] = BinaryState.TRUE;
			}
			if ((data & 0x01) != 0 && secondButton < 4) {
				contact[secondButton] = BinaryState.TRUE;
			}
		}
		fireFrame();
	}

	void fireFrame() {
		Iterator<ILinkListener> listen = listeners.iterator();
		FrameEventBinary frameEventBinary = new FrameEventBinary(this, telegram.getDeviceID(), contact[0], contact[1], contact[2], contact[3]);
		while (listen.hasNext()) {
			listen.next().frameReceived_Binary(frameEventBinary);
		}
	}

	@Override
	public EnoceanComponentType getType() {
		return enoceanComponentType;
	}

	/**
	 * Encodes the first pressed channel as the button and the second as the second button; with no
	 * channel pressed the telegram is a release.
	 */
	public Telegram getTelegram() {
		if (telegramCreation) {
			int data = 0;
			int pressed = 0;
			// At most two pressed channels are encoded, and a third or fourth is dropped. Example:
			// only B pressed (index 1) gives (1 << 5) | 0x10 = 0x30 and status 0x30, the packet F6
			// 30 … 30 that the tests check.
			for (int i = 0; i < contact.length && pressed < 2; i++) {
				if (contact[i] == BinaryState.TRUE) {
					data |= (pressed == 0) ? (i << 5) | 0x10 : (i << 1) | 0x01;
					pressed++;
				}
			}
			telegram.setData3(data);
			// 0x30 sets T21 and NU, as pressed buttons need. 0x20 keeps T21 alone for a release.
			telegram.setStatus(pressed > 0 ? 0x30 : 0x20);
		}
		return telegram;
	}

	public void setContactA(BinaryState state) {
		contact[0] = state;
	}

	public void setContactB(BinaryState state) {
		contact[1] = state;
	}

	public void setContactC(BinaryState state) {
		contact[2] = state;
	}

	public void setContactD(BinaryState state) {
		contact[3] = state;
	}
}
