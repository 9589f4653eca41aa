/*
 * Decodes a received 1BS telegram into one contact state and reports it immediately. The
 * constructor reads DB3 bit 0, then fireFrame builds a single FrameEventBinary and hands it to
 * each listener in list order. The object keeps the telegram, but nothing in it is read again
 * after the event has fired.
 */
package at.telratix.embsys.aat.PriscillaCore.component;

import at.telratix.embsys.aat.PriscillaCore.enums.BinaryState;
import at.telratix.embsys.aat.PriscillaCore.enums.EnoceanComponentType;
import at.telratix.embsys.aat.PriscillaCore.event.FrameEventBinary;
import at.telratix.embsys.aat.PriscillaCore.link.event.ILinkListener;
import at.telratix.embsys.aat.PriscillaCore.telegram.Telegram;

import java.util.Iterator;
import java.util.List;

/**
 * 1BS telegram (ORG 06, radio D5) of a single contact as in D5-00-01: DB3 bit 0 set means closed,
 * reported on channel A.
 */
public class EEP_06_xx_xx implements IEnOceanComponent {

	Telegram telegram;
	List<ILinkListener> listeners;

	EnoceanComponentType enoceanComponentType = EnoceanComponentType.EEP_06_xx_xx;

	BinaryState contact;

	public EEP_06_xx_xx(Telegram telegram, List<ILinkListener> listeners) {
		this.telegram = telegram;
		this.listeners = listeners;
		// Only bit 0 counts. For example, DB3 0x09 gives TRUE and 0x08 gives FALSE, as the link
		// tests expect.
		contact = ((telegram.getData3() & 0x01) != 0) ? BinaryState.TRUE : BinaryState.FALSE;
		// Runs last because the event needs both the listener list and the decoded contact.
		fireFrame();
	}

	void fireFrame() {
		Iterator<ILinkListener> listen = listeners.iterator();
		// Channels B to D are UNKNOWN, not FALSE, because this profile has only one contact.
		FrameEventBinary frameEventBinary = new FrameEventBinary(this, telegram.getDeviceID(), contact, BinaryState.UNKNOWN, BinaryState.UNKNOWN, BinaryState.UNKNOWN);
		while (listen.hasNext()) {
			listen.next().frameReceived_Binary(frameEventBinary);
		}
	}

	@Override
	public EnoceanComponentType getType() {
		return enoceanComponentType;
	}
}
