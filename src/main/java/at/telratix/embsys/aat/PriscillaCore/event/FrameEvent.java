/*
 * Event that wraps one EnoceanRawData frame together with its source and returns the frame as
 * stored. EventObject's constructor rejects a null source with IllegalArgumentException.
 */
package at.telratix.embsys.aat.PriscillaCore.event;

import at.telratix.embsys.aat.PriscillaCore.data.EnoceanRawData;

import java.util.EventObject;

public class FrameEvent extends EventObject {
	
	private static final long serialVersionUID = 1L;
	private EnoceanRawData frame = null;

	public FrameEvent(Object source, EnoceanRawData frame) {
		super(source);
		this.frame = frame;
	}

	public EnoceanRawData getEnoceanDataFrame() {
		return frame;
	}

}
