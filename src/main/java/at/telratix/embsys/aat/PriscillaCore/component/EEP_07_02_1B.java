package at.telratix.embsys.aat.PriscillaCore.component;

import at.telratix.embsys.aat.PriscillaCore.enums.EnoceanComponentType;
import at.telratix.embsys.aat.PriscillaCore.event.FrameEventTemperature;
import at.telratix.embsys.aat.PriscillaCore.link.event.ILinkListener;
import at.telratix.embsys.aat.PriscillaCore.telegram.Telegram;

import java.util.Iterator;
import java.util.List;

/**
 * Represents the A5-02-1B telegram of the EEP_07 profile.
 * 
 * The A5-02-1B telegram represents a Temperature Sensor Range +50°C to +130°C.
 * 
 * Extends {@link EEP_07_Base}. The telegram structure of A5-02-1B:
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
 * <td>Value</td>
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
public class EEP_07_02_1B extends EEP_07_Base {

  /**
   * -300 lies below every range this class can produce, so it marks a temperature that no telegram
   * or setter has set yet.
   */
  float temperature = -300;// in °C

  EnoceanComponentType enoceanComponentType = EnoceanComponentType.EEP_07_02_1B;

  /**
   * temperature value represented by DB1
   */
  int temperature_temp;

  /**
   * maximum temperature of the sensor
   */
  float temperature_max = 130;// in °C

  /**
   * minimum temperature of the sensor
   */
  float temperature_min = 50;// in °C

  /**
   * creates empty EEP object
   */
  public EEP_07_02_1B() {
    super();
  }

  /**
   * creates empty EEP object with tx device ID
   * 
   * @param deviceID Current ID.
   */
  public EEP_07_02_1B(String deviceID) {
    super(deviceID);
  }

  /**
   * creates a {@link EEP_07_02_1B} from a given telegram.
   * 
   * Converts the temperature value from the telegram to °C
   * 
   * Calls the {@link #fireFrame()} method to inform the registered listeners
   * about the received data.
   * 
   * @param telegram Telegram that gets parsed into a component.
   * @param listeners Registered link listeners.
   */
  public EEP_07_02_1B(Telegram telegram, List<ILinkListener> listeners) {
    super(telegram, listeners);

    // DB1 is read as the raw value. DB0, DB2 and DB3 are ignored for this profile.
    temperature_temp = telegram.getData1();

    // This is the degrees per raw step. value_max and value_min come from the base class, so the
    // sign of this number depends on their order there.
    float multiplier = (temperature_max - temperature_min) / (value_max - value_min);// Wertebereich
                                                                                     // skalieren

    if (multiplier < 0) {
      temperature = (multiplier * temperature_temp + temperature_max);// in °C
    } else {
      temperature = (multiplier * temperature_temp + temperature_min);// in °C
    }

    // Listeners are notified only after temperature is computed, so the event carries the
    // converted value.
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
    // One event object is built and shared by every listener.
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
   * Get the telegram generated out of the programmed temperature value.
   * 
   * @return generated {@link Telegram} object
   */
  public Telegram getTelegram() {
    // The data bytes are only rewritten when telegramCreation is set. Otherwise the telegram is
    // returned as it was received or constructed.
    if (telegramCreation) {
      float multiplier = (temperature_max - temperature_min) / (value_max - value_min);

      // This inverts the conversion in the constructor. The cast to int truncates toward zero, so
      // the raw value can come out one step lower than a round trip would give.
      if (multiplier < 0) {
        telegram.setData1((int) ((temperature - temperature_max) / multiplier));
      } else {
        telegram.setData1((int) ((temperature - temperature_min) / multiplier));
      }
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
    // Values above 130 or below 50 are dropped silently; the old value is kept.
    if (temperature > temperature_max || temperature < temperature_min)
      return;
    this.temperature = temperature;
  }

}
