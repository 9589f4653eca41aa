/*
 * Remote counterpart of the link listener: the same frame-kind callbacks exposed over Java RMI, so
 * the listener can live in another JVM. Because it extends Remote, every method declares
 * RemoteException. Each event argument is passed by serialization, so the event classes must be
 * serializable. Serializable also lets the listener object itself be passed by value when it is
 * not exported.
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

import java.io.Serializable;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.EventListener;

/**
 * Matches ILinkListener method for method, except that it has no window-handle callback. Code
 * bridging the two has no method here to forward that frame kind to.
 */
public interface IRemoteEventListener extends Remote, EventListener, Serializable
{
  public abstract void frameReceived_Binary(FrameEventBinary frameEvent) throws RemoteException;

  public abstract void frameReceived_Temperature(FrameEventTemperature frameEvent) throws RemoteException;

  public abstract void frameReceived_Humidity(FrameEventHumidity frameEvent) throws RemoteException;

  public abstract void frameReceived_Illumination(FrameEventIllumination frameEvent) throws RemoteException;

  public abstract void frameReceived_Fan(FrameEventFan frameEvent) throws RemoteException;

  public abstract void frameReceived_SetPoint(FrameEventSetPoint frameEvent) throws RemoteException;

  public abstract void frameReceived_Gas(FrameEvent frameEvent) throws RemoteException;

  public abstract void frameReceived_DayNight(FrameEvent frameEvent) throws RemoteException;

  public abstract void frameReceived_RainSensor(FrameEvent frameEvent) throws RemoteException;

  public abstract void frameReceived_SupplyVoltage(FrameEventSupplyVoltage frameEvent) throws RemoteException;

  public abstract void frameReceived_WeatherStation(FrameEvent frameEvent) throws RemoteException;

  public abstract void frameReceived_Time(FrameEvent frameEvent) throws RemoteException;

  public abstract void frameReceived_LearnTelegram(FrameEventLearnTelegram frameEvent) throws RemoteException;

  public abstract void frameReceived_GatewayID(FrameEventGetGatewayID frameEvent) throws RemoteException;

  public abstract void frameReceived_Error(FrameEventError frameEvent) throws RemoteException;

  /**
   * Base-type callback. A transport failure, including an unreachable remote listener, reaches the
   * caller as RemoteException.
   */
  public abstract void frameReceived(FrameEvent frameEvent) throws RemoteException;
}
