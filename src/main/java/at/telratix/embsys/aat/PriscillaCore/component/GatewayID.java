/*
 * Turns the gateway's answer to the base ID request into an event. The four data bytes are
 * formatted as an eight-digit ID and delivered to each listener in list order as a
 * FrameEventGetGatewayID. The object keeps no state.
 */
package at.telratix.embsys.aat.PriscillaCore.component;

import at.telratix.embsys.aat.PriscillaCore.enums.EnoceanComponentType;
import at.telratix.embsys.aat.PriscillaCore.event.FrameEventGetGatewayID;
import at.telratix.embsys.aat.PriscillaCore.link.event.ILinkListener;
import at.telratix.embsys.aat.PriscillaCore.telegram.Telegram;

import java.util.Iterator;
import java.util.List;

/**
 * The gateway's answer to the base ID request: the base ID stands in DB3..DB0.
 */
public class GatewayID implements IEnOceanComponent {

	public GatewayID(Telegram telegram, List<ILinkListener> listeners) {
		// Each byte becomes two upper-case hex digits, DB3 first. For example, bytes FF 8A 3B 80
		// give "FF8A3B80", the value the serial test expects.
		String gatewayID = String.format("%02X%02X%02X%02X", telegram.getData3(), telegram.getData2(), telegram.getData1(), telegram.getData0());
		Iterator<ILinkListener> listen = listeners.iterator();
		FrameEventGetGatewayID frameEventGetGatewayID = new FrameEventGetGatewayID(this, gatewayID);
		while (listen.hasNext()) {
			listen.next().frameReceived_GatewayID(frameEventGetGatewayID);
		}
	}

	@Override
	public EnoceanComponentType getType() {
		// Answers INVALID because a base ID answer is not a device profile.
		return EnoceanComponentType.INVALID;
	}
}
