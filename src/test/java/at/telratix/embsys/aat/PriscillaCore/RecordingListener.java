/*
 * Collects every ILinkListener callback into one queue in arrival order. Tests and TestGateway
 * wait for the next item of interest through a shared static next, which removes whatever it
 * passes over. Tests must therefore ask for events in the order the code under test emits them.
 */
package at.telratix.embsys.aat.PriscillaCore;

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
import at.telratix.embsys.aat.PriscillaCore.link.event.ILinkListener;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

/**
 * Test helper: keeps every event it gets, in order, for the tests to take.
 */
public class RecordingListener implements ILinkListener {

	/**
	 * Public so that tests can check it is empty after taking what they expect.
	 * LinkedBlockingQueue lets another thread, such as SerialDataReceiver, add events while a test
	 * thread polls.
	 */
	public final LinkedBlockingQueue<Object> events = new LinkedBlockingQueue<Object>();

	/**
	 * The next event of that class, skipping the others; null after 5 s without one.
	 */
	public <T> T next(Class<T> type) throws InterruptedException {
		// A null from the static next casts to null, so a missing event shows up as a
		// NullPointerException at the caller's getter.
		return type.cast(next(events, type::isInstance));
	}

	/**
	 * The next element of queue that is wanted, skipping the others; null after 5 s without one.
	 */
	static <T> T next(LinkedBlockingQueue<T> queue, Predicate<T> wanted) throws InterruptedException {
		// The deadline is fixed once, so skipped elements do not extend the wait: the limit is 5 s
		// in total, not per element.
		long end = System.currentTimeMillis() + 5000;
		for (long left = 5000; left > 0; left = end - System.currentTimeMillis()) {
			// poll blocks only for the time left and returns null when it runs out; an unwanted
			// element is removed from the queue for good.
			T element = queue.poll(left, TimeUnit.MILLISECONDS);
			if (element != null && wanted.test(element)) {
				return element;
			}
		}
		return null;
	}

	/**
	 * Every callback appends its event unchanged, whatever its type, so the queue holds events in
	 * delivery order.
	 */
	public void frameReceived_Binary(FrameEventBinary e) { events.add(e); }
	public void frameReceived_Temperature(FrameEventTemperature e) { events.add(e); }
	public void frameReceived_Humidity(FrameEventHumidity e) { events.add(e); }
	public void frameReceived_Illumination(FrameEventIllumination e) { events.add(e); }
	public void frameReceived_Fan(FrameEventFan e) { events.add(e); }
	public void frameReceived_SetPoint(FrameEventSetPoint e) { events.add(e); }
	public void frameReceived_Gas(FrameEvent e) { events.add(e); }
	public void frameReceived_DayNight(FrameEvent e) { events.add(e); }
	public void frameReceived_RainSensor(FrameEvent e) { events.add(e); }
	public void frameReceived_SupplyVoltage(FrameEventSupplyVoltage e) { events.add(e); }
	public void frameReceived_WeatherStation(FrameEvent e) { events.add(e); }
	public void frameReceived_Time(FrameEvent e) { events.add(e); }
	public void frameReceived_WindowHandle(FrameEventWindowHandle e) { events.add(e); }
	public void frameReceived_LearnTelegram(FrameEventLearnTelegram e) { events.add(e); }
	public void frameReceived_GatewayID(FrameEventGetGatewayID e) { events.add(e); }
	public void frameReceived_Error(FrameEventError e) { events.add(e); }
	public void frameReceived(FrameEvent e) { events.add(e); }
}
