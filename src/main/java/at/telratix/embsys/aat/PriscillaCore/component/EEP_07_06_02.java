package at.telratix.embsys.aat.PriscillaCore.component;

import at.telratix.embsys.aat.PriscillaCore.enums.EnoceanComponentType;
import at.telratix.embsys.aat.PriscillaCore.event.FrameEventIllumination;
import at.telratix.embsys.aat.PriscillaCore.event.FrameEventSupplyVoltage;
import at.telratix.embsys.aat.PriscillaCore.link.event.ILinkListener;
import at.telratix.embsys.aat.PriscillaCore.telegram.Telegram;

import java.util.Iterator;
import java.util.List;

/**
 * Represents the A5-06-02 telegram of the EEP_07 profile.
 * 
 * The A5-06-02 telegram represents a Luminance (0 lux to 1.020 lux / 0 lux to
 * 510 lux).
 * 
 * Extends {@link EEP_07_Base}. The telegram structure of A5-06-02:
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
public class EEP_07_06_02 extends EEP_07_Base {

  /**
   * -300 marks values not yet set. The voltage field uses the same marker.
   */
  float illumination = -300;// in lux

  float voltage = -300;// in V

  EnoceanComponentType enoceanComponentType = EnoceanComponentType.EEP_07_06_02;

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
  public EEP_07_06_02() {
    super();
  }

  /**
   * creates empty EEP object with tx device ID
   * 
   * @param deviceID Current ID.
   */
  public EEP_07_06_02(String deviceID) {
    super(deviceID);
  }

  /**
   * creates a {@link EEP_07_06_02} from a given telegram.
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
  public EEP_07_06_02(Telegram telegram, List<ILinkListener> listeners) {
    super(telegram, listeners);

    // DB0 bit 0 selects DB2 with the 0–510 lux range. Otherwise DB1 with the 0–1020 lux range is
    // used.
    if (checkBit(telegram.getData0(), 0)) {
      illumination_temp = telegram.getData2();// HB set, DB2 gibt Illumination
                                              // Wert aus
      illumination_max = 510;// in lux high range
      illumination_min = 0;// in lux high range
    } else {
      illumination_temp = telegram.getData1();// HB nicht gesetzt, DB1 gibt Illumination Wert aus
      // 1020 lux over 255 steps gives 4 lux per step, so raw 100 gives 400 lux.
      illumination_max = 1020;// in lux low range
      illumination_min = 0;// in lux low range
    }

    // DB3 is decoded as voltage at 0.02 V per step.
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
    // Illumination events go out to all listeners before the voltage events.
    Iterator<?> listen = listeners.iterator();
    FrameEventIllumination frameEventIllumination = new FrameEventIllumination(
        this,
        telegram.getDeviceID(),
        illumination);

    while (listen.hasNext()) {
      ((ILinkListener) listen.next()).frameReceived_Illumination(frameEventIllumination);
    }

    // A fresh iterator is needed for the voltage pass.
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
      // Values above 510 lux need the 1020 lux range in DB1 with DB0=0x08. Lower values use DB2
      // with DB0=0x09, which sets bit 0.
      if (illumination > 510) {
        // 1020/255 divides exactly to 4, so 400 lux encodes to raw 100.
        float multiplier = 1020 / (illumination_value_max - illumination_value_min);

        if (multiplier < 0) {
          telegram.setData1((int) ((illumination - 1020) / multiplier));
        } else {
          telegram.setData1((int) ((illumination - 0) / multiplier));
        }

        telegram.setData0(0x08);
      } else {
        // 510/255 is exactly 2, so 200 lux encodes to raw 100.
        float multiplier = 510 / (illumination_value_max - illumination_value_min);

        if (multiplier < 0) {
          telegram.setData2((int) ((illumination - 510) / multiplier));
        } else {
          telegram.setData2((int) ((illumination - 0) / multiplier));
        }

        telegram.setData0(0x09);
      }

      float multiplier = (voltage_max - voltage_min) / (voltage_value_max - voltage_value_min);

      if (multiplier < 0) {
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
    // Only the upper bound is checked. Negative values are stored as given.
    if (illumination > 1020) {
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
    // Only the upper bound is checked.
    if (voltage > 5.1f) {
      return;
    }
    this.voltage = voltage;
  }

}
