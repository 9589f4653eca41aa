/*
 * The library's example: connects an EnOceanLinkImpl to the gateway its arguments name and prints
 * every event its listener gets.
 *
 * Run: java -cp <the library and its dependencies> example/PrintEvents.java <host> <port>
 *      java -cp <the library and its dependencies> example/PrintEvents.java <serial port>
 */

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
import at.telratix.embsys.aat.PriscillaCore.link.EnOceanLinkImpl;
import at.telratix.embsys.aat.PriscillaCore.link.event.ILinkListener;

import java.net.InetSocketAddress;

/**
 * Implements every listener callback by printing one line for each event, with the device ID and
 * the event's values. Gas, day/night, rain, weather station, time and the catch-all frameReceived
 * have no typed event class here, so those callbacks print only the event's source.
 */
public class PrintEvents implements ILinkListener {

	/**
	 * Exactly two arguments are read as the host and TCP port of an EnOcean/IP gateway. Any other
	 * count uses args[0] as a serial port name, so running with no argument at all throws
	 * ArrayIndexOutOfBoundsException. A port that is not a number makes Integer.parseInt throw
	 * NumberFormatException.
	 */
	public static void main(String[] args) throws Exception {
		EnOceanLinkImpl link = args.length == 2
				? new EnOceanLinkImpl(new InetSocketAddress(args[0], Integer.parseInt(args[1])))
				: new EnOceanLinkImpl(args[0]);
		link.addLinkListener(new PrintEvents());
		// Printed once at start. A link that could not reach its gateway reports false here
		// instead of throwing, as the tests show for both modes.
		System.out.println("link " + link.getMode() + ", connected: " + link.isConnected());
		// A thread joining itself waits forever, so main never returns and the program keeps
		// printing events until the process is stopped.
		Thread.currentThread().join();
	}

	public void frameReceived_Binary(FrameEventBinary e) {
		// Channels A to D, in order. For a 1BS contact only A carries a value and B to D are
		// UNKNOWN. For a rocker switch the channels are the pressed states of buttons AI, A0, BI
		// and B0.
		System.out.println("binary " + e.getDeviceID() + ": " + e.getDeviceA() + " " + e.getDeviceB() + " " + e.getDeviceC() + " " + e.getDeviceD());
	}

	public void frameReceived_Temperature(FrameEventTemperature e) {
		System.out.println("temperature " + e.getDeviceID() + ": " + e.getTemperatureValue() + " °C");
	}

	public void frameReceived_Humidity(FrameEventHumidity e) {
		System.out.println("humidity " + e.getDeviceID() + ": " + e.getHumidityValue() + " %");
	}

	public void frameReceived_Illumination(FrameEventIllumination e) {
		System.out.println("illumination " + e.getDeviceID() + ": " + e.getIlluminationValue() + " lx");
	}

	public void frameReceived_Fan(FrameEventFan e) {
		System.out.println("fan " + e.getDeviceID() + ": " + e.getFanState() + " " + e.getFanType());
	}

	public void frameReceived_SetPoint(FrameEventSetPoint e) {
		System.out.println("set point " + e.getDeviceID() + ": " + e.getSetPointValue());
	}

	public void frameReceived_SupplyVoltage(FrameEventSupplyVoltage e) {
		System.out.println("supply voltage " + e.getDeviceID() + ": " + e.getSupplyVoltageValue() + " V");
	}

	public void frameReceived_WindowHandle(FrameEventWindowHandle e) {
		System.out.println("window handle " + e.getDeviceID() + ": " + e.getWindowHandleState());
	}

	public void frameReceived_LearnTelegram(FrameEventLearnTelegram e) {
		// Func and type are taken from the teach-in telegram that was just written to the device
		// list.
		System.out.println("learned " + e.getDeviceID() + ": func " + e.getFunc() + ", type " + e.getType());
	}

	public void frameReceived_GatewayID(FrameEventGetGatewayID e) {
		// Eight upper-case hex digits, DB3 first, with no device ID because the answer comes from
		// the gateway itself.
		System.out.println("gateway ID: " + e.getGatewayID());
	}

	public void frameReceived_Error(FrameEventError e) {
		// Error events carry the telegram's device ID, an ErrorCode and a text, such as
		// DEVICE_NOT_KNOWN for a 4BS frame from an unlisted sender.
		System.out.println("error " + e.getDeviceID() + ": " + e.getErrorCode() + " " + e.getErrorMsg());
	}

	public void frameReceived_Gas(FrameEvent e) {
		System.out.println("gas: " + e.getSource());
	}

	public void frameReceived_DayNight(FrameEvent e) {
		System.out.println("day/night: " + e.getSource());
	}

	public void frameReceived_RainSensor(FrameEvent e) {
		System.out.println("rain: " + e.getSource());
	}

	public void frameReceived_WeatherStation(FrameEvent e) {
		System.out.println("weather station: " + e.getSource());
	}

	public void frameReceived_Time(FrameEvent e) {
		System.out.println("time: " + e.getSource());
	}

	/**
	 * Catch-all callback for frames that none of the typed callbacks above receives.
	 */
	public void frameReceived(FrameEvent e) {
		System.out.println("frame: " + e.getSource());
	}
}
