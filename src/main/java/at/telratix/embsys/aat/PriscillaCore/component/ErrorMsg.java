/*
 * Reports a telegram that could not be decoded into a profile. The constructor builds one
 * FrameEventError from the telegram's device ID and the given code and message, then delivers it
 * to each listener in list order. No state is kept afterwards, and getType always answers Error.
 */
package at.telratix.embsys.aat.PriscillaCore.component;

import at.telratix.embsys.aat.PriscillaCore.enums.EnoceanComponentType;
import at.telratix.embsys.aat.PriscillaCore.enums.ErrorCode;
import at.telratix.embsys.aat.PriscillaCore.event.FrameEventError;
import at.telratix.embsys.aat.PriscillaCore.link.event.ILinkListener;
import at.telratix.embsys.aat.PriscillaCore.telegram.Telegram;

import java.util.Iterator;
import java.util.List;

/**
 * A telegram the parser could not turn into a profile; tells the listeners why.
 */
public class ErrorMsg implements IEnOceanComponent {

	public ErrorMsg(Telegram telegram, ErrorCode errorCode, String errorMsg, List<ILinkListener> listeners) {
		Iterator<ILinkListener> listen = listeners.iterator();
		// The same event object is passed to every listener.
		FrameEventError frameEventError = new FrameEventError(this, telegram.getDeviceID(), errorCode, errorMsg);
		while (listen.hasNext()) {
			listen.next().frameReceived_Error(frameEventError);
		}
	}

	@Override
	public EnoceanComponentType getType() {
		return EnoceanComponentType.Error;
	}
}
