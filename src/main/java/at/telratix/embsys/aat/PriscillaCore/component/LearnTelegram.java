/*
 * Reports a teach-in telegram that has already been written to the device list. The constructor
 * reads the telegram's device ID, func and type into one FrameEventLearnTelegram and delivers it
 * to each listener in list order. getType answers LearnTelegram.
 */
package at.telratix.embsys.aat.PriscillaCore.component;

import at.telratix.embsys.aat.PriscillaCore.enums.EnoceanComponentType;
import at.telratix.embsys.aat.PriscillaCore.event.FrameEventLearnTelegram;
import at.telratix.embsys.aat.PriscillaCore.link.event.ILinkListener;
import at.telratix.embsys.aat.PriscillaCore.telegram.Telegram;

import java.util.Iterator;
import java.util.List;

/**
 * A teach-in telegram that was written to the device list; tells the listeners its func and type.
 */
public class LearnTelegram implements IEnOceanComponent {

	public LearnTelegram(Telegram telegram, List<ILinkListener> listeners) {
		Iterator<ILinkListener> listen = listeners.iterator();
		FrameEventLearnTelegram frameEventLearnTelegram = new FrameEventLearnTelegram(this, telegram.getDeviceID(), telegram.getFunc(), telegram.getType());
		while (listen.hasNext()) {
			listen.next().frameReceived_LearnTelegram(frameEventLearnTelegram);
		}
	}

	@Override
	public EnoceanComponentType getType() {
		return EnoceanComponentType.LearnTelegram;
	}
}
