package at.telratix.embsys.aat.PriscillaCore.component;

import at.telratix.embsys.aat.PriscillaCore.enums.EnoceanComponentType;
import at.telratix.embsys.aat.PriscillaCore.event.FrameEventIllumination;
import at.telratix.embsys.aat.PriscillaCore.event.FrameEventSupplyVoltage;
import at.telratix.embsys.aat.PriscillaCore.link.event.ILinkListener;
import at.telratix.embsys.aat.PriscillaCore.telegram.Telegram;

import java.util.Iterator;
import java.util.List;

/**
 * Represents the A5-06-01 telegram of the EEP_07 profile.
 * 
 * The A5-06-01 telegram represents a Luminance (300 lux to 30.000 lux /
 * 600 lux to 60.000 lux).
 * 
 * Extends {@link EEP_07_Base}. The telegram structure of A5-06-01:
 * 
 * <table border="1">
 * <tr>
 * <td>Byte</td>
 * <td>bit 7-0</td>
 * </tr>
 * <tr>
 * <td>DB_0</td>
 * <td>reserved | HB | SV</td>
 * </tr>
 * <tr>
 * <td>DB_1</td>
 * <td>Illumination from sensor with range LB</td>
 * </tr>
 * <tr>
 * <td>DB_2</td>
 * <td>Illumination from sensor with range HB</td>
 * </tr>
 * <tr>
 * <td>DB_3</td>
 * <td>Supply voltage</td>
 * </tr>
 * </table>
 * 
 */
public class EEP_07_06_01 extends EEP_07_Base {

  /**
   * -300 marks values not yet set. The voltage field uses the same marker.
   */
  float illumination = -300;// in lux

  float voltage = -300;// in V

  EnoceanComponentType enoceanComponentType = EnoceanComponentType.EEP_07_06_01;

  /**
   * illumination value represented by DB1 or DB2
   */
  int illumination_temp;

  /**
   * maximum illumination of the sensor
   */
  float illumination_max;// in lux

  /**
   * minimum illumination of the sensor
   */
  float illumination_min;// in lux

  /**
   * maximum raw value of the sensor
   */
  int illumination_value_max = 255;

  /**
   * minimum raw value of the sensor
   */
  int illumination_value_min = 0;

  /**
   * voltage value represented by DB3
   */
  int voltage_temp;

  /**
   * maximum voltage of the sensor
   */
  float voltage_max = 5.1f;// in V

  /**
   * minimum voltage of the sensor
   */
  float voltage_min = 0;// in V

  /**
   * maximum raw value of the sensor
   */
  int voltage_value_max = 255;

  /**
   * minimum raw value of the sensor
   */
  int voltage_value_min = 0;

  /**
   * creates empty EEP object
   */
  public EEP_07_06_01() {
    super();
  }

  /**
   * creates empty EEP object with tx device ID
   * 
   * @param deviceID Current ID.
   */
  public EEP_07_06_01(String deviceID) {
    super(deviceID);
  }

  /**
   * creates a {@link EEP_07_06_01} from a given telegram.
   * 
   * Converts the illumination value from the telegram to lux depending on the
   * sensor range HB and the voltage value to V.
   * 
   * Calls the {@link #fireFrame()} method to inform the registered listeners
   * about the received data.
   * 
   * @param telegram Telegram that gets parsed into a component.
   * @param listeners Registered link listeners.
   */
  public EEP_07_06_01(Telegram telegram, List<ILinkListener> listeners) {
    super(telegram, listeners);

    // DB0 bit 0 selects which byte holds the reading and which lux range applies.
    if (checkBit(telegram.getData0(), 0)) {
      illumination_temp = telegram.getData2();// HB set, DB2 gibt Illumination
                                              // Wert aus
      illumination_max = 30000;// in lux high range
      illumination_min = 300;// in lux high range
    } else {
      illumination_temp = telegram.getData1();// HB nicht gesetzt, DB1 gibt Illumination Wert aus
      // 59400 lux over 255 steps gives about 232.9 lux per step, so raw 0 gives 600 lux and raw
      // 255 gives 60000 lux.
      illumination_max = 60000;// in lux low range
      illumination_min = 600;// in lux low range
    }

    // DB3 is always decoded as supply voltage. 5.1 V over 255 steps gives 0.02 V per step, so raw
    // 150 gives 3.0 V.
    voltage_temp = telegram.getData3();
    float multiplier = (illumination_max - illumination_min) / (illumination_value_max - illumination_value_min);

    if (multiplier < 0) {
      illumination = (multiplier * illumination_temp + illumination_max);// in lux
    } else {
      illumination = (multiplier * illumination_temp + illumination_min);// in lux
    }

    multiplier = (voltage_max - voltage_min) / (voltage_value_max - voltage_value_min);

    if (multiplier < 0) {
      voltage = (multiplier * voltage_temp + voltage_max);// in V
    } else {
      voltage = (multiplier * voltage_temp + voltage_min);// in V
    }

    fireFrame();
  }

  /**
   * Calls the frameReceived_Illumination and frameReceived_SupplyVoltage method
   * for all registered link listeners with a {@link FrameEventIllumination} and a
   * {@link FrameEventSupplyVoltage}.
   * 
   * If at least one registered listener instance throws an exception (e.g. during
   * processing of the received data) the further link listeners are not notified.
   */
  void fireFrame() {
    // All illumination events are sent before the voltage pass starts.
    Iterator<?> listen = listeners.iterator();
    FrameEventIllumination frameEventIllumination = new FrameEventIllumination(
        this,
        telegram.getDeviceID(),
        illumination);

    while (listen.hasNext()) {
      ((ILinkListener) listen.next()).frameReceived_Illumination(frameEventIllumination);
    }

    // A new iterator is needed for the second pass.
    listen = listeners.iterator();
    FrameEventSupplyVoltage frameEventSupplyVoltage = new FrameEventSupplyVoltage(
        this,
        telegram.getDeviceID(),
        voltage);

    while (listen.hasNext()) {
      ((ILinkListener) listen.next()).frameReceived_SupplyVoltage(frameEventSupplyVoltage);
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
   * Get the telegram generated out of the programmed illumination and voltage
   * value.
   * 
   * @return generated {@link Telegram} object
   */
  public Telegram getTelegram() {
    if (telegramCreation) {
      // Readings above 30000 lux can only be expressed in the 600–60000 lux range through DB1 with
      // DB0=0x08. Lower readings use DB2 with DB0=0x09, which sets bit 0.
      if (illumination > 30000) {
        // The decoding scale, about 232.9 lux per step.
        float multiplier = 59400f / (illumination_value_max - illumination_value_min);

        if (multiplier < 0) {
          telegram.setData1((int) ((illumination - 60000) / multiplier));
        } else {
          telegram.setData1((int) ((illumination - 600) / multiplier));
        }

        telegram.setData0(0x08);
      } else {
        // The decoding scale, about 116.5 lux per step.
        float multiplier = 29700f / (illumination_value_max - illumination_value_min);

        if (multiplier < 0) {
          telegram.setData2((int) ((illumination - 30000) / multiplier));
        } else {
          telegram.setData2((int) ((illumination - 300) / multiplier));
        }

        telegram.setData0(0x09);
      }

      float multiplier = (voltage_max - voltage_min) / (voltage_value_max - voltage_value_min);

      if (multiplier < 0) {
        // For example, 3.0 V encodes to raw 150. The int cast truncates.
        telegram.setData3((int) ((voltage - voltage_max) / multiplier));
      } else {
        telegram.setData3((int) ((voltage - voltage_min) / multiplier));
      }

    }

    return telegram;
  }

  /**
   * Get the illumination value.
   * 
   * @return illumination in lux.
   */
  public float getIllumination() {
    return illumination;
  }

  /**
   * Get the voltage value.
   * 
   * @return supply voltage in V.
   */
  public float getVoltage() {
    return voltage;
  }

  /**
   * Set the illumination value.
   * 
   * @param illumination in lux.
   */
  public void setIllumination(float illumination) {
    // Only the upper bound is checked. Values below 300 lux are stored as given.
    if (illumination > 60000) {
      return;
    }
    this.illumination = illumination;
  }

  /**
   * Set the voltage value.
   * 
   * @param voltage in V.
   */
  public void setVoltage(float voltage) {
    // Only the upper bound is checked. Negative voltages are stored as given.
    if (voltage > 5.1f) {
      return;
    }
    this.voltage = voltage;
  }

}
