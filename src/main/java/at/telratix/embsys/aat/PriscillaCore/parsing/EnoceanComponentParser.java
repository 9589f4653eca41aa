/*
 * Turns a received EnOcean telegram into a component object that carries the attached listeners.
 * Both entry points wrap their input in a Telegram, reload the device list from the XML file and
 * intercept gateway-ID frames, then hand over to the shared dispatcher. The dispatcher picks a
 * component by ORG: 05 and 06 go to fixed classes. For 07, a normal telegram is looked up in the
 * device list and its class is instantiated by reflection, while a learn telegram is passed on to
 * create a device entry. The list field is shared state: the ID lookups read the list loaded by
 * the latest entry-point call.
 */
package at.telratix.embsys.aat.PriscillaCore.parsing;

import at.telratix.embsys.aat.PriscillaCore.component.EEP_05_xx_xx;
import at.telratix.embsys.aat.PriscillaCore.component.EEP_06_xx_xx;
import at.telratix.embsys.aat.PriscillaCore.component.ErrorMsg;
import at.telratix.embsys.aat.PriscillaCore.component.GatewayID;
import at.telratix.embsys.aat.PriscillaCore.component.IEnOceanComponent;
import at.telratix.embsys.aat.PriscillaCore.component.LearnTelegram;
import at.telratix.embsys.aat.PriscillaCore.data.EnoceanRawData;
import at.telratix.embsys.aat.PriscillaCore.enums.ErrorCode;
import at.telratix.embsys.aat.PriscillaCore.enums.ErrorCodeLRN;
import at.telratix.embsys.aat.PriscillaCore.enums.TeachInOptions;
import at.telratix.embsys.aat.PriscillaCore.exception.EnOceanExceptionDeviceUnknown;
import at.telratix.embsys.aat.PriscillaCore.exception.EnOceanExceptionFormat;
import at.telratix.embsys.aat.PriscillaCore.exception.EnOceanExceptionLenght;
import at.telratix.embsys.aat.PriscillaCore.link.event.ILinkListener;
import at.telratix.embsys.aat.PriscillaCore.telegram.Device;
import at.telratix.embsys.aat.PriscillaCore.telegram.Telegram;
import at.telratix.embsys.aat.PriscillaCore.telegram.TelegramESP3;
import at.telratix.embsys.aat.PriscillaCore.xml.DeviceListXML;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.log4j.Logger;
import org.xml.sax.SAXException;

public class EnoceanComponentParser
{
  EnoceanRawData enoceanRawData;

  /**
   * Device entries from the XML file, replaced on every parse. getFuncFromID and getTypeFromID
   * scan it, so it must be loaded before ORG 07 dispatch.
   */
  List<Device> list;

  /**
   * Passed to every component built. While it is null, both entry points return null without
   * parsing.
   */
  private List<ILinkListener> listeners;

  /**
   * Forwarded to DeviceListXML; null unless a constructor taking options was used.
   */
  private TeachInOptions options;

  private static final Logger log = Logger.getLogger(EnoceanComponentParser.class);

  /**
   * Default device list, resolved against the working directory. Constructors given a null file
   * keep it.
   */
  private File devicesFile = new File("devices.xml");

  public EnoceanComponentParser()
  {

  }

  /**
   * Leaves listeners null, so nothing is parsed until setListeners is called.
   */
  public EnoceanComponentParser(File devicesFile)
  {
    this();

    if (devicesFile != null) {
      this.devicesFile = devicesFile;
    }
  }

  public EnoceanComponentParser(File devicesFile, List<ILinkListener> listeners)
  {
    this(listeners);

    if (devicesFile != null) {
      this.devicesFile = devicesFile;
    }
  }

  public EnoceanComponentParser(List<ILinkListener> listeners)
  {
    this.listeners = listeners;
  }

  public EnoceanComponentParser(List<ILinkListener> listeners, TeachInOptions options)
  {
    this.options = options;

    this.listeners = listeners;
  }

  public EnoceanComponentParser(File devicesFile, List<ILinkListener> listeners, TeachInOptions options)
  {
    this(listeners, options);

    if (devicesFile != null) {
      this.devicesFile = devicesFile;
    }
  }

  /**
   * IP entry point: validates the frame shape, then remaps the ORG byte of radio telegram types to
   * the internal numbering before dispatch.
   */
  public IEnOceanComponent parseEnoceanData(EnoceanRawData enoceanRawData) throws ParserConfigurationException,
      SAXException, IOException
  {

    // prevent from parsing
    if (listeners == null) {
      return null;
    }

    // Parser got Dataformat for TCP

    try {
      // Constructed only for its checks. The constructor throws on a wrong length or header, and a
      // null raw data object or array surfaces as NullPointerException; each case is logged and
      // yields null.
      new EnoceanIPData(enoceanRawData.getDataBytes());
    } catch (EnOceanExceptionDeviceUnknown e) {
      log.error("parser exception: " + e.getMessage());
      return null;
    } catch (EnOceanExceptionFormat e) {
      log.error("parser exception: " + e.getMessage());
      return null;
    } catch (EnOceanExceptionLenght e) {
      log.error("parser exception: " + e.getMessage());
      return null;
    } catch (NullPointerException e) {
      log.error("parser exception: " + e.getMessage());
      return null;
    }

    list = new ArrayList<Device>();
    // Assign dataBytes to telegram
    Telegram telegram = new Telegram(enoceanRawData.getString());

    DeviceListXML deviceListXML = new DeviceListXML(devicesFile, options);
    list = deviceListXML.getList();

    // The three remaps run in sequence, but none produces a value a later test matches, so each
    // ORG changes at most once. For example, A5 becomes 07 and takes the reflective path.
    if (telegram.getxORG().equals("F6")) {
      telegram.setxORG("05"); // for now we assume F6 is 05
    }
    if (telegram.getxORG().equals("D5")) {
      telegram.setxORG("06"); // D5 is 06
    }
    if (telegram.getxORG().equals("A5")) {
      telegram.setxORG("07"); // A5 is 07
    }

    // Gateway-ID replies bypass the device-list dispatch.
    if (telegram.getxORG().equals("98")) {
      return new GatewayID(telegram, listeners);
    }

    if (telegram.getxORG().equals("58")) {
    }

    return parseEnoceanData(deviceListXML, telegram);
  }

  /**
   * ESP3 entry point: no frame-shape check and no ORG remapping. The Telegram is built directly
   * from the packet, and ORG 00 marks a gateway-ID reply.
   */
  public IEnOceanComponent parseEnoceanData(TelegramESP3 enoceanData) throws ParserConfigurationException, SAXException,
      IOException
  {

    // prevent from parsing
    if (listeners == null) {
      return null;
    }

    list = new ArrayList<Device>();
    // Assign dataBytes to telegram
    Telegram telegram = new Telegram(enoceanData);

    DeviceListXML deviceListXML = new DeviceListXML(devicesFile, options);
    list = deviceListXML.getList();

    if (telegram.getxORG().equals("00")) {
      return new GatewayID(telegram, listeners);
    }

    return parseEnoceanData(deviceListXML, telegram);
  }

  /**
   * Shared dispatcher. Called directly, it relies on list already being loaded by an entry point
   * and does not check listeners. Any ORG other than 05, 06 or 07 yields null.
   */
  public IEnOceanComponent parseEnoceanData(DeviceListXML deviceListXML, Telegram telegram)
      throws ParserConfigurationException, SAXException, IOException
  {

    log.debug("parser: ORG: " + telegram.getxORG());

    if (telegram.getxORG().equals("05")) {
      return new EEP_05_xx_xx(telegram, listeners);
    }

    if (telegram.getxORG().equals("06")) {
      return new EEP_06_xx_xx(telegram, listeners);
    }

    if (telegram.getxORG().equals("07")) {

      /**
       * in case of teach in: show the messages and let create a new xml file, if that fails: ignore otherwise: let the
       * other classes take care of everything, but before you do that: check if the device is already known!
       **/

      /****************** will be used if learn was not pressed before ********************/
      if (!telegram.getLRN()) {

        // find func and type values
        telegram.setFunc(getFuncFromID(telegram.getDeviceID()));
        // Both lookups return 0 for an ID missing from the list, which the ClassNotFoundException
        // handler below reads as an unknown device.
        telegram.setType(getTypeFromID(telegram.getDeviceID()));

        try {
          // Class name built from func and type as two-digit uppercase hex; for example, func 2
          // and type 20 give EEP_07_02_14. Supporting a profile means a class of that name must
          // exist in the component package.
          String className =
              "at.telratix.embsys.aat.PriscillaCore.component.EEP_07_"
                  + String.format("%02X", telegram.getFunc()) + "_"
                  + String.format("%02X", telegram.getType());

          log.debug("Class name: " + className);
          @SuppressWarnings("rawtypes")
          Class component = Class.forName(className);

          // Each such class must declare a public constructor taking (Telegram, List); otherwise
          // NoSuchMethodException is logged and null returned.
          @SuppressWarnings("rawtypes")
          Constructor ctor = component.getConstructor(Telegram.class, List.class);

          Object instance = ctor.newInstance(telegram, listeners);

          log.debug("loaded ORG07 class: " + className);

          return (IEnOceanComponent) instance;
        }
        catch (ClassNotFoundException e) {
          // Func and type both 0 is taken as a failed lookup, so the user is told to teach the
          // device in. Any other pair names a profile with no matching class.
          if (telegram.getFunc() == 0 && telegram.getType() == 0) { // device not known

            log.info("device not known: " + telegram.getDeviceID());

            return new ErrorMsg(telegram, ErrorCode.DEVICE_NOT_KNOWN,
                "Device " + telegram.getDeviceID() + " not known - press the learn button before!", listeners);
          } else {
            log.error("device not implemented: ID: " + telegram.getDeviceID() + ", func: " + telegram.getxFunc()
                + ", type: " + telegram.getxType());

            return new ErrorMsg(telegram, ErrorCode.COMPONENT_NOT_KNOWN,
                "Func/Type not correct or component not available!!!!" + "    Func: " + telegram.getFunc()
                    + "     Type: " + telegram.getType() + "          DeviceID: " + telegram.getDeviceID(), listeners);
          }
        }
        catch (InstantiationException e) {
          // Reflection failures other than a missing class are logged and give null, so the caller
          // receives neither a component nor an error message.
          log.error("parser exception: " + e.getMessage());
          return null;
        }
        catch (IllegalAccessException e) {
          log.error("parser exception: " + e.getMessage());
          return null;
        }
        catch (SecurityException e) {
          log.error("parser exception: " + e.getMessage());
          return null;
        }
        catch (NoSuchMethodException e) {
          log.error("parser exception: " + e.getMessage());
          return null;
        }
        catch (IllegalArgumentException e) {
          log.error("parser exception: " + e.getMessage());
          return null;
        }
        catch (InvocationTargetException e) {
          log.error("parser exception: " + e.getMessage());
          return null;
        }

      } else {

        // Learn telegram: the device list and telegram go to the XML helper. Its result code picks
        // a LearnTelegram on success, or an ErrorMsg carrying the matching error code.
        ErrorCodeLRN returnValueLRN = deviceListXML.createNewXMLEntry(list, telegram);

        if (returnValueLRN == ErrorCodeLRN.SUCCESS) {

          log.info("teach in success");

          return new LearnTelegram(telegram, listeners);
        } else if (returnValueLRN == ErrorCodeLRN.KNOWN_DEVICE) {

          return new ErrorMsg(telegram, ErrorCode.TEACHING_ERROR_KNOWN_DEVICE,
              "ERROR Teaching!     Device " + telegram.getDeviceID() + " already tought!", listeners);
        } else if (returnValueLRN == ErrorCodeLRN.NO_ORG_07_TELEGRAM) {

          return new ErrorMsg(telegram, ErrorCode.TEACHING_ERROR_NO_ORG_07_TELEGRAM, "ERROR Teaching!     Device "
              + telegram.getDeviceID() + " is not a ORG_7 Device!", listeners);
        } else if (returnValueLRN == ErrorCodeLRN.UNABLE_TO_LEARN) {

          return new ErrorMsg(
              telegram,
              ErrorCode.TEACHING_ERROR_UNABLE_TO_LEARN,
              "ERROR Teaching, device does not provide TYPE and FUNC, please update the XML file manually!",
              listeners);

        } else {
          // Covers any result code not tested above.
          return new ErrorMsg(telegram, ErrorCode.UNKNOWN_ERROR, "ERROR Teaching!", listeners);
        }
      }
    }

    return null;
  }

  /**
   * Reads the four ID bytes from an eight-digit hex string, most significant first, and returns
   * the func of the first matching entry, or 0. For example, 01234567 gives ID3 0x01, ID2 0x23,
   * ID1 0x45 and ID0 0x67. Shorter strings throw StringIndexOutOfBoundsException, and non-hex
   * digits throw NumberFormatException.
   */
  int getFuncFromID(String deviceID)
  {

    // the first hex byte of the ID string is ID3, the last one is ID0
    int ID0 = toInt(deviceID.substring(6, 8));
    int ID1 = toInt(deviceID.substring(4, 6));
    int ID2 = toInt(deviceID.substring(2, 4));
    int ID3 = toInt(deviceID.substring(0, 2));

    for (int i = 0; i < list.size(); i++) {
      if (ID0 == list.get(i).id0 &&
          ID1 == list.get(i).id1 &&
          ID2 == list.get(i).id2 &&
          ID3 == list.get(i).id3) {
        return list.get(i).func;
      }
    }
    return 0;
  }

  /**
   * Same parsing and scan as getFuncFromID, returning the type field. Both scans stop at the first
   * match, so a duplicate ID takes func and type from the same entry.
   */
  int getTypeFromID(String deviceID)
  {

    // the first hex byte of the ID string is ID3, the last one is ID0
    int ID0 = toInt(deviceID.substring(6, 8));
    int ID1 = toInt(deviceID.substring(4, 6));
    int ID2 = toInt(deviceID.substring(2, 4));
    int ID3 = toInt(deviceID.substring(0, 2));

    for (int i = 0; i < list.size(); i++) {
      if (ID0 == list.get(i).id0 &&
          ID1 == list.get(i).id1 &&
          ID2 == list.get(i).id2 &&
          ID3 == list.get(i).id3) {
        return list.get(i).type;
      }
    }
    return 0;
  }

  int toInt(String ascii)
  {
    // Parses base 16, so both upper- and lowercase digits are accepted.
    return Integer.parseInt(ascii, 16);
  }

  /**
   * Setting a list enables parsing on a parser built without listeners. Only components built
   * afterwards receive the new list.
   */
  public void setListeners(List<ILinkListener> listeners)
  {
    this.listeners = listeners;
  }
}
