package at.telratix.embsys.aat.PriscillaCore.component;

import at.telratix.embsys.aat.PriscillaCore.enums.BinaryState;
import at.telratix.embsys.aat.PriscillaCore.enums.EnoceanComponentType;
import at.telratix.embsys.aat.PriscillaCore.event.FrameEventBinary;
import at.telratix.embsys.aat.PriscillaCore.link.event.ILinkListener;
import at.telratix.embsys.aat.PriscillaCore.telegram.Telegram;

import java.util.Iterator;
import java.util.List;

/**
 * Represents the A5-07-01 telegram of the EEP_07 profile.
 * 
 * The A5-07-01 telegram represents an Occupancy Sensor.
 * 
 * Extends {@link EEP_07_Base}. The telegram structure of A5-07-01:
 * 
 * <table border="1">
 * <tr>
 * <td>Byte</td>
 * <td>bit 7-0</td>
 * </tr>
 * <tr>
 * <td>DB_0</td>
 * <td>reserved</td>
 * </tr>
 * <tr>
 * <td>DB_1</td>
 * <td>Occupancy</td>
 * </tr>
 * <tr>
 * <td>DB_2</td>
 * <td>reserved</td>
 * </tr>
 * <tr>
 * <td>DB_3</td>
 * <td>reserved</td>
 * </tr>
 * </table>
 * 
 */
public class EEP_07_07_01 extends EEP_07_Base {

  /**
   * The state stays UNKNOWN until a telegram is parsed or the setter is used.
   */
  BinaryState occupancy = BinaryState.UNKNOWN;

  EnoceanComponentType enoceanComponentType = EnoceanComponentType.EEP_07_07_01;

  /**
   * creates empty EEP object
   */
  public EEP_07_07_01() {
    super();
  }

  /**
   * creates empty EEP object with tx device ID
   * 
   * @param deviceID Current ID.
   */
  public EEP_07_07_01(String deviceID) {
    super(deviceID);
  }

  /**
   * creates a {@link EEP_07_07_01} from a given telegram.
   * 
   * Converts the occupancy value from the telegram.
   * 
   * Calls the {@link #fireFrame()} method to inform the registered listeners
   * about the received data.
   * 
   * @param telegram Telegram that gets parsed into a component.
   * @param listeners Registered link listeners.
   */
  public EEP_07_07_01(Telegram telegram, List<ILinkListener> listeners) {
    super(telegram, listeners);

    // DB1 values from 0x80 to 0xFF mean occupied and 0x00 to 0x7F mean unoccupied.
    if (telegram.getData1() > 0x7F) {
      occupancy = BinaryState.TRUE;
    } else {
      occupancy = BinaryState.FALSE;
    }

    fireFrame();
  }

  /**
   * Calls the frameReceived_Binary method for all registered link
   * listeners with a {@link FrameEventBinary}.
   * If at least one registered listener instance throws an exception (e.g. during processing of the receive data)
   * the further link listeners are not notified.
   */
  void fireFrame() {
    Iterator<?> listen = listeners.iterator();
    // Only the first state slot carries occupancy. The other three are always UNKNOWN.
    FrameEventBinary frameEventBinary = new FrameEventBinary(this, telegram.getDeviceID(), occupancy, BinaryState.UNKNOWN, BinaryState.UNKNOWN,
        BinaryState.UNKNOWN);

    while (listen.hasNext()) {
      ((ILinkListener) listen.next()).frameReceived_Binary(frameEventBinary);
    }
  }
  
  /**
   * Get the Enocean Component type.
   * 
   * @return the enocean component type
   */
  @Override
  public EnoceanComponentType getType() {
    return this.enoceanComponentType;
  }

  /**
   * Get the telegram generated out of the programmed occupancy value.
   * 
   * @return generated {@link Telegram} object
   */
  public Telegram getTelegram() {
    if (telegramCreation) {
      if (occupancy == BinaryState.TRUE) {
        // 0x82 lies above the 0x7F threshold, so it decodes back to TRUE.
        telegram.setData1(0x82);
      } else {
        // FALSE and UNKNOWN both encode as 0x78, which is below the threshold, so UNKNOWN comes
        // back as FALSE.
        telegram.setData1(0x78);
      }
    }

    return telegram;
  }

  /**
   * Get the occupancy value.
   * 
   * @return occupancy.
   */
  public BinaryState getOccupancy() {
    return occupancy;
  }

  /**
   * Set the occupancy value.
   * 
   * @param occupancy
   */
  public void setOccupancy(BinaryState occupancy) {
    // Null is not rejected. getTelegram then encodes it as unoccupied.
    this.occupancy = occupancy;
  }

}
