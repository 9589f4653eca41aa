/*
 * Event carrying a gateway ID string for its source; the ID is stored as given and read back by
 * getGatewayID.
 */
package at.telratix.embsys.aat.PriscillaCore.event;

import java.util.EventObject;

public class FrameEventGetGatewayID extends EventObject {
	
	private static final long serialVersionUID = 1L;
	
	private String gatewayID;

	public FrameEventGetGatewayID(Object source, String gatewayID) {
		super(source);
		this.gatewayID = gatewayID;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getGatewayID() {
		return gatewayID;
	}


}
