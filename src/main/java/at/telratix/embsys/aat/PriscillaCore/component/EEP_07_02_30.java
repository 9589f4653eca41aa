package at.telratix.embsys.aat.PriscillaCore.component;

import at.telratix.embsys.aat.PriscillaCore.enums.EnoceanComponentType;
import at.telratix.embsys.aat.PriscillaCore.event.FrameEventTemperature;
import at.telratix.embsys.aat.PriscillaCore.link.event.ILinkListener;
import at.telratix.embsys.aat.PriscillaCore.telegram.Telegram;

import java.util.Iterator;
import java.util.List;

/**
 * Represents the A5-02-30 telegram of the EEP_07 profile.
 * 
 * The A5-02-30 telegram represents a Temperature Sensor Range -40°C to +62.3°C.
 * 
 * Extends {@link EEP_07_Base}. The telegram structure of A5-02-30:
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
 * <td>Value (least significant byte)</td>
 * </tr>
 * <tr>
 * <td>DB_2</td>
 * <td>reserved | Value (two most significant bits)</td>
 * </tr>
 * <tr>
 * <td>DB_3</td>
 * <td>reserved</td>
 * </tr>
 * </table>
 * 
 */
public class EEP_07_02_30 extends EEP_07_Base {
  /**
   * -300 marks a temperature that no telegram or setter has set yet.
   */
  float temperature = -300;// in °C

  EnoceanComponentType enoceanComponentType = EnoceanComponentType.EEP_07_02_30;

  /**
   * temperature value represented by DB1 and last two bits of DB2
   */
  int temperature_temp;

  /**
   * maximum temperature of the sensor
   */
  float temperature_max = 62.3f;// in °C

  /**
   * minimum temperature of the sensor
   */
  float temperature_min = -40;// in °C

  /**
   * maximum raw value of the sensor
   */
  int value_min = 1023;

  /**
   * creates empty EEP object
   */
  public EEP_07_02_30() {
    super();
  }

  /**
   * creates empty EEP object with tx device ID
   * 
   * @param deviceID Current ID.
   */
  public EEP_07_02_30(String deviceID) {
    super(deviceID);
  }

  /**
   * creates a {@link EEP_07_02_30} from a given telegram.
   * 
   * Converts the temperature values from the telegram to °C.
   * 
   * Calls the {@link #fireFrame()} method to inform the registered listeners
   * about the received data.
   * 
   * @param telegram Telegram that gets parsed into a component.
   * @param listeners Registered link listeners.
   */
  public EEP_07_02_30(Telegram telegram, List<ILinkListener> listeners) {
    super(telegram, listeners);

    // The 10-bit raw value is DB1 plus bits 0–1 of DB2 times 256. For example, DB1=0xFF and
    // DB2=0x03 give 1023.
    temperature_temp = telegram.getData1() + (telegram.getData2() & 0b0011) * 0x100;

    // This uses the class's value_min of 1023 against the inherited value_max. The sign of the
    // result selects which end of the range raw 0 maps to.
    float multiplier = (temperature_max - temperature_min) / (value_max - value_min);// Wertebereich
                                                                                     // skalieren

    if (multiplier < 0) {
      temperature = (multiplier * temperature_temp + temperature_max);// in °C
    } else {
      temperature = (multiplier * temperature_temp + temperature_min);// in °C
    }

    fireFrame();
  }

  /**
   * Calls the frameReceived_Temperature method for all registered link listeners
   * with a {@link FrameEventTemperature}.
   * 
   * If at least one registered listener instance throws an exception (e.g. during
   * processing of the received data) the further link listeners are not notified.
   */
  void fireFrame() {
    Iterator<?> listen = listeners.iterator();
    FrameEventTemperature frameEventTemperature = new FrameEventTemperature(
        this,
        telegram.getDeviceID(),
        temperature);

    while (listen.hasNext()) {
      ((ILinkListener) listen.next()).frameReceived_Temperature(frameEventTemperature);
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
   * Get the telegram generated out of the programmed temperature value
   * 
   * @return generated {@link Telegram} object
   */
  public Telegram getTelegram() {
    // The bytes are only recomputed when telegramCreation is set.
    if (telegramCreation) {
      float multiplier = (temperature_max - temperature_min) / (value_max - value_min);

      if (multiplier < 0) {
        // This inverts the constructor conversion. The int cast truncates toward zero.
        temperature_temp = (int) ((temperature - temperature_max) / multiplier);
      } else {
        temperature_temp = (int) ((temperature - temperature_min) / multiplier);
      }

      // The low byte goes to DB1.
      telegram.setData1(temperature_temp & 0xFF);

      // Bits 8–9 go into DB2 bits 0–1, which overwrites all of DB2.
      telegram.setData2((temperature_temp & 0x300) / 0x100);
    }

    return telegram;
  }

  /**
   * Get the temperature value.
   * 
   * @return temperature in °C.
   */
  public float getTemperature() {
    return temperature;
  }

  /**
   * Set the temperature value.
   * 
   * @param temperature in °C.
   */
  public void setTemperature(float temperature) {
    // Values above 62.3 or below -40 are dropped silently; the old value is kept.
    if (temperature > temperature_max || temperature < temperature_min) {
      return;
    }
    this.temperature = temperature;
  }

}
