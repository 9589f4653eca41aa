package at.telratix.embsys.aat.PriscillaCore.link;

import at.telratix.embsys.aat.PriscillaCore.enums.BinaryState;
import at.telratix.embsys.aat.PriscillaCore.enums.ErrorCodeLRN;
import at.telratix.embsys.aat.PriscillaCore.enums.ErrorCodeSend;
import at.telratix.embsys.aat.PriscillaCore.enums.EventSend;
import at.telratix.embsys.aat.PriscillaCore.enums.FanState;
import at.telratix.embsys.aat.PriscillaCore.enums.FanType;
import at.telratix.embsys.aat.PriscillaCore.link.event.ILinkListener;
import at.telratix.embsys.aat.PriscillaCore.telegram.Telegram;

/**
 * Connection to EnOcean devices. Received frames are reported to registered ILinkListener
 * instances, and outgoing data goes through the send methods, whose results come back as
 * ErrorCodeSend values.
 */
public interface IEnOceanLink
{
	
	/**
	 * Adds a link listener to the current link
	 * 
	 * @param linkListener
	 *            the link listener
	 */
	public abstract void addLinkListener(ILinkListener linkListener);
	
  /**
   * Sends an enocean telegram to the configured device
   * 
   * @param telegram
   *            the telegram to be sent
   * @return ErrorCode.SUCCESS on success, otherwise ERROR
   */
	public ErrorCodeSend sendTelegram(Telegram telegram);
	
  /**
   * Sends an enocean telegram to the configured device
   * 
   * @param value
   *            the value to be sent
   * @return ErrorCode.SUCCESS on success, otherwise ERROR
   */
	public ErrorCodeSend sendEvent(EventSend command, int channel, float value);
	
  /**
   * Sends an enocean telegram to the configured device
   * 
   * @param value0-3
   *            the value to be sent
   * @return ErrorCode.SUCCESS on success, otherwise ERROR
   */
	public ErrorCodeSend sendEvent(EventSend command, int channel, BinaryState value0, BinaryState value1, BinaryState value2, BinaryState value3);
	
  /**
   * Sends an enocean telegram to the configured device
   * 
   * @param state
   *            the fan state to be sent
   * @param type
   *            the fan type
   * @return ErrorCode.SUCCESS on success, otherwise ERROR
   */
	public ErrorCodeSend sendEvent(EventSend command, int channel, FanState state, FanType type);
	
	/**
	 * Registers a device from its Func and Type codes and its ID rather than from a learn
	 * telegram. The outcome comes back as an ErrorCodeLRN.
	 */
	public ErrorCodeLRN addDeviceManually(int Func, int Type, String DeviceID);
		
	/**
	 * Takes the same parameters as addDeviceManually, for an existing DeviceID.
	 */
	public ErrorCodeLRN modifiyDeviceManually(int Func, int Type, String DeviceID);
		
	/**
	 * Only the device ID is needed to remove an entry.
	 */
	public ErrorCodeLRN removeDeviceManually(String DeviceID);	
	
	/**
	 * Get the mode of the EnOcean Link (Serial or IP)
	 * 
	 * @return mode of the EnOcean Link
	 */
	public EnOceanLinkMode getMode();
	
	/**
	 * Return if the Link is open or not
	 * 
	 * @return true if link is open, false otherwise
	 */
	public boolean isConnected();
  
	/**
   * Disconnects the link and releases all claimed resources
   */
	public void close();
	
}
