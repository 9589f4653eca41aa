package at.telratix.embsys.aat.PriscillaCore.component;

import at.telratix.embsys.aat.PriscillaCore.enums.EnoceanComponentType;
import at.telratix.embsys.aat.PriscillaCore.event.FrameEventHumidity;
import at.telratix.embsys.aat.PriscillaCore.event.FrameEventTemperature;
import at.telratix.embsys.aat.PriscillaCore.link.event.ILinkListener;
import at.telratix.embsys.aat.PriscillaCore.telegram.Telegram;

import java.util.Iterator;
import java.util.List;

/**
 * Represents the A5-04-01 telegram of the EEP_07 profile.
 * 
 * The A5-04-01 telegram represents a Temperature and Humidity Sensor Range 0°C
 * to +40°C and 0% to 100%.
 * 
 * Extends {@link EEP_07_Base}. The telegram structure of A5-04-01:
 * 
 * <table border="1">
 * <tr>
 * <td>Byte</td>
 * <td>bit 7-0</td>
 * </tr>
 * <tr>
 * <td>DB_0</td>
 * <td>reserved | temperature availability (bit 1)</td>
 * </tr>
 * <tr>
 * <td>DB_1</td>
 * <td>Temperature value</td>
 * </tr>
 * <tr>
 * <td>DB_2</td>
 * <td>Humidity</td>
 * </tr>
 * <tr>
 * <td>DB_3</td>
 * <td>reserved</td>
 * </tr>
 * </table>
 * 
 */
public class EEP_07_04_01 extends EEP_07_Base {

  /**
   * -300 marks values that have not been set yet. Humidity uses the same marker.
   */
  float temperature = -300;// in °C
  float humidity = -300;// in %
  /**
   * This stays false until a telegram with DB0 bit 1 arrives or the setter is called. It decides
   * whether temperature is decoded, sent to listeners and encoded.
   */
  boolean temperatureAvailable = false;

  EnoceanComponentType enoceanComponentType = EnoceanComponentType.EEP_07_04_01;

  /**
   * temperature value represented by DB1
   */
  int temperature_temp;

  /**
   * maximum temperature of the sensor
   */
  float temperature_max = 40;// in °C

  /**
   * minimum temperature of the sensor
   */
  float temperature_min = 0;// in °C

  /**
   * maximum raw value of the sensor
   */
  int temperature_value_max = 250;

  /**
   * minimum raw value of the sensor
   */
  int temperature_value_min = 0;

  /**
   * humidity value represented by DB2
   */
  int humidity_temp;

  /**
   * maximum humidity of the sensor
   */
  float humidity_max = 100;// in %

  /**
   * minimum humidity of the sensor
   */
  float humidity_min = 0;// in %

  /**
   * maximum raw value of the sensor
   */
  int humidity_value_max = 250;

  /**
   * minimum raw value of the sensor
   */
  int humidity_value_min = 0;

  /**
   * creates empty EEP object
   */
  public EEP_07_04_01() {
    super();
  }

  /**
   * creates empty EEP object with tx device ID
   * 
   * @param deviceID Current ID.
   */
  public EEP_07_04_01(String deviceID) {
    super(deviceID);
  }

  /**
   * creates a {@link EEP_07_04_01} from a given telegram.
   * 
   * Converts the temperature value from the telegram to °C and humidity value to
   * %.
   * 
   * Calls the {@link #fireFrame()} method to inform the registered listeners
   * about the received data.
   * 
   * @param telegram Telegram that gets parsed into a component.
   * @param listeners Registered link listeners.
   */
  public EEP_07_04_01(Telegram telegram, List<ILinkListener> listeners) {
    super(telegram, listeners);
    temperature_temp = telegram.getData1();
    humidity_temp = telegram.getData2();

    // DB0 bit 1 flags that DB1 holds a temperature. Without it, temperature keeps its previous
    // value and no temperature event is sent.
    if (checkBit(telegram.getData0(), 1)) {
      // 40 °C over 250 raw steps gives 0.16 °C per step. For example, raw 125 gives 20 °C.
      float multiplier = (temperature_max - temperature_min) / (temperature_value_max - temperature_value_min);

      if (multiplier < 0) {
        temperature = (multiplier * temperature_temp + temperature_max);// in °C
      } else {
        temperature = (multiplier * temperature_temp + temperature_min);// in °C
      }

      temperatureAvailable = true;
    } else {
      temperatureAvailable = false;
    }

    // Humidity is always decoded. 100 % over 250 raw steps gives 0.4 % per step, so raw 125 gives
    // 50 %.
    float multiplier = (humidity_max - humidity_min) / (humidity_value_max - humidity_value_min);

    if (multiplier < 0) {
      humidity = (multiplier * humidity_temp + humidity_max);// in %
    } else {
      humidity = (multiplier * humidity_temp + humidity_min);// in %
    }

    fireFrame();
  }

  /**
   * Calls the frameReceived_Humidity and frameReceived_Temperature method for all
   * registered link listeners with a {@link FrameEventHumidity} and, if available,
   * a {@link FrameEventTemperature}.
   * 
   * If at least one registered listener instance throws an exception (e.g. during
   * processing of the received data) the further link listeners are not notified.
   */
  void fireFrame() {
    // Humidity events go to all listeners before any temperature event, in a second pass over the
    // list.
    Iterator<?> listen = listeners.iterator();
    FrameEventHumidity frameEventHumidity = new FrameEventHumidity(
        this,
        telegram.getDeviceID(),
        humidity);

    while (listen.hasNext()) {
      ((ILinkListener) listen.next()).frameReceived_Humidity(frameEventHumidity);
    }

    // The temperature event is only sent when DB0 flagged the value as available.
    if (temperatureAvailable) {
      // A fresh iterator is needed because the first one is already exhausted.
      listen = listeners.iterator();
      FrameEventTemperature frameEventTemperature = new FrameEventTemperature(
          this,
          telegram.getDeviceID(),
          temperature);

      while (listen.hasNext()) {
        ((ILinkListener) listen.next()).frameReceived_Temperature(frameEventTemperature);
      }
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
   * Get the telegram generated out of the programmed temperature and humidity
   * value.
   * 
   * @return generated {@link Telegram} object
   */
  public Telegram getTelegram() {
    // The bytes are only recomputed when telegramCreation is set.
    if (telegramCreation) {
      if (temperatureAvailable) {
        float multiplier = (temperature_max - temperature_min) / (temperature_value_max - temperature_value_min);

        if (multiplier < 0) {
          // 20 °C divided by 0.16 gives raw 125. The int cast truncates.
          telegram.setData1((int) ((temperature - temperature_max) / multiplier));
        } else {
          telegram.setData1((int) ((temperature - temperature_min) / multiplier));
        }

        // 0x0A sets DB0 bit 1 (temperature available) together with bit 3. 0x08 below keeps bit 3
        // and clears bit 1.
        telegram.setData0(0x0A);
      } else {
        telegram.setData0(0x08);
      }

      float multiplier = (humidity_max - humidity_min) / (humidity_value_max - humidity_value_min);

      if (multiplier < 0) {
        // DB2 is always written. For example, 50 % gives raw 125.
        telegram.setData2((int) ((humidity - humidity_max) / multiplier));
      } else {
        telegram.setData2((int) ((humidity - humidity_min) / multiplier));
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
   * Get the humidity value.
   * 
   * @return humidity in %.
   */
  public float getHumidity() {
    return humidity;
  }

  /**
   * Check if the temperature value is available.
   * 
   * @return temperature available.
   */
  public boolean isTemperatureAvailable() {
    return temperatureAvailable;
  }

  /**
   * Set the temperature value.
   * 
   * @param temperature in °C.
   */
  public void setTemperature(float temperature) {
    // Out-of-range values are ignored and the old value is kept.
    if (temperature > temperature_max) {
      return;
    } else if (temperature < temperature_min) {
      return;
    }
    this.temperature = temperature;
  }

  /**
   * Set the humidity value.
   * 
   * @param humidity in %.
   */
  public void setHumidity(float humidity) {
    if (humidity > humidity_max) {
      return;
    } else if (humidity < humidity_min) {
      return;
    }
    this.humidity = humidity;
  }

  /**
   * Set the temperature available flag.
   * If set to false, no temperature value is sent.
   * 
   * @param temperatureAvailable
   */
  public void setTemperatureAvailable(boolean temperatureAvailable) {
    // Setting this to false stops getTelegram from writing DB1 and clears bit 1 in DB0.
    this.temperatureAvailable = temperatureAvailable;
  }

}
