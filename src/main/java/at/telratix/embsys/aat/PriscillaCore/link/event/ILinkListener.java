/*
 * Callback contract through which a link reports decoded EnOcean frames. Each frame kind has its
 * own method, taking a typed event where one exists and the plain FrameEvent otherwise. The
 * component parser holds a list of these listeners and hands it to every component it builds.
 */
package at.telratix.embsys.aat.PriscillaCore.link.event;

import at.telratix.embsys.aat.PriscillaCore.event.FrameEvent;
import at.telratix.embsys.aat.PriscillaCore.event.FrameEventBinary;
import at.telratix.embsys.aat.PriscillaCore.event.FrameEventError;
import at.telratix.embsys.aat.PriscillaCore.event.FrameEventFan;
import at.telratix.embsys.aat.PriscillaCore.event.FrameEventGetGatewayID;
import at.telratix.embsys.aat.PriscillaCore.event.FrameEventHumidity;
import at.telratix.embsys.aat.PriscillaCore.event.FrameEventIllumination;
import at.telratix.embsys.aat.PriscillaCore.event.FrameEventLearnTelegram;
import at.telratix.embsys.aat.PriscillaCore.event.FrameEventSetPoint;
import at.telratix.embsys.aat.PriscillaCore.event.FrameEventSupplyVoltage;
import at.telratix.embsys.aat.PriscillaCore.event.FrameEventTemperature;
import at.telratix.embsys.aat.PriscillaCore.event.FrameEventWindowHandle;

/**
 * Implementers must provide every callback. Gas, day/night, rain sensor, weather station and time
 * frames arrive as the untyped FrameEvent, so this signature gives no kind-specific fields for
 * them.
 */
public interface ILinkListener
{
	
    /**
     * This is invoked if a new enocean frame from the link was received.
     * 
     * @param frameEvent
     *            Received frame
     */
  public abstract void frameReceived_Binary(FrameEventBinary frameEvent);

  public abstract void frameReceived_Temperature(FrameEventTemperature frameEvent);

  public abstract void frameReceived_Humidity(FrameEventHumidity frameEvent);

  public abstract void frameReceived_Illumination(FrameEventIllumination frameEvent);

  public abstract void frameReceived_Fan(FrameEventFan frameEvent);

  public abstract void frameReceived_SetPoint(FrameEventSetPoint frameEvent);

  public abstract void frameReceived_Gas(FrameEvent frameEvent);

  public abstract void frameReceived_DayNight(FrameEvent frameEvent);

  public abstract void frameReceived_RainSensor(FrameEvent frameEvent);

  public abstract void frameReceived_SupplyVoltage(FrameEventSupplyVoltage frameEvent);

  public abstract void frameReceived_WeatherStation(FrameEvent frameEvent);

  public abstract void frameReceived_Time(FrameEvent frameEvent);

  public abstract void frameReceived_WindowHandle(FrameEventWindowHandle frameEvent);

  /**
   * The parser builds the component behind this event only after the device list helper reports
   * success for a teach-in telegram.
   */
  public abstract void frameReceived_LearnTelegram(FrameEventLearnTelegram frameEvent);

  /**
   * Carries the gateway identity. The parser builds its component for ORG 98 on the IP path and
   * ORG 00 on the ESP3 path.
   */
  public abstract void frameReceived_GatewayID(FrameEventGetGatewayID frameEvent);

  public abstract void frameReceived_Error(FrameEventError frameEvent);

  public abstract void frameReceived(FrameEvent frameEvent);
  
}
