/*
 * Describes one outgoing value and turns it into a Telegram for a device ID. Each of the three
 * constructors accepts its own family of EventSend values (float readings, four binary channels,
 * or a fan state and type) and stores INVALID when the event does not belong to it. getTelegram
 * switches on the stored type, builds the matching EEP profile object for deviceID, copies the
 * stored values into it and returns its telegram, or logs an error and returns null.
 */
package at.telratix.embsys.aat.PriscillaCore.event;

import at.telratix.embsys.aat.PriscillaCore.component.EEP_05_xx_xx;
import at.telratix.embsys.aat.PriscillaCore.component.EEP_07_02_30;
import at.telratix.embsys.aat.PriscillaCore.component.EEP_07_04_01;
import at.telratix.embsys.aat.PriscillaCore.component.EEP_07_06_01;
import at.telratix.embsys.aat.PriscillaCore.component.EEP_07_10_03;
import at.telratix.embsys.aat.PriscillaCore.component.EEP_07_10_04;
import at.telratix.embsys.aat.PriscillaCore.component.EEP_07_10_18;
import at.telratix.embsys.aat.PriscillaCore.enums.BinaryState;
import at.telratix.embsys.aat.PriscillaCore.enums.EventSend;
import at.telratix.embsys.aat.PriscillaCore.enums.FanState;
import at.telratix.embsys.aat.PriscillaCore.enums.FanType;
import at.telratix.embsys.aat.PriscillaCore.telegram.Telegram;

import org.apache.log4j.Logger;

public class FrameEventSend {

	private EventSend type;
	private String deviceID;

	private float value;
	
	private BinaryState chA;
	private BinaryState chB;
	private BinaryState chC;
	private BinaryState chD;

	private FanState fanState;
	private FanType fanType;

    private static final Logger log = Logger.getLogger(FrameEventSend.class);

	/**
	 * Float constructor: BINARY_EVENT and FAN_EVENT become INVALID and any other event is kept.
	 * Because type starts null, the later check copies the event in every other case; for example,
	 * (TEMPERATURE_EVENT, id, 21.5f) stores TEMPERATURE_EVENT with value 21.5, while (FAN_EVENT,
	 * id, 1f) stores INVALID.
	 */
	public FrameEventSend(EventSend event, String deviceID,float data) 
	{
		if(event == EventSend.BINARY_EVENT)
		{

			type 		= EventSend.INVALID;
		}

		if(event == EventSend.FAN_EVENT)
		{

			type 		= EventSend.INVALID;
		}

		value = data;
		// keep INVALID when the event does not match this constructor
		if(type != EventSend.INVALID)
		{
			type = event;
		}
		this.deviceID = deviceID;
	}

	/**
	 * Binary constructor: only BINARY_EVENT is kept and any other event is stored as INVALID; the
	 * four channel states are saved either way.
	 */
	public FrameEventSend(EventSend event, String deviceID,BinaryState channelA, BinaryState channelB, BinaryState channelC, BinaryState channelD)
	{
		if(event != EventSend.BINARY_EVENT)
		{
			type = EventSend.INVALID;
		}
		chA = channelA;
		chB = channelB;
		chC = channelC;
		chD = channelD;

		if(type != EventSend.INVALID)
		{
			type = event;
		}
        this.deviceID = deviceID;
	}

	/**
	 * Fan constructor: only FAN_EVENT is kept, otherwise INVALID; fanState and fanType are stored
	 * either way.
	 */
	public FrameEventSend(EventSend event, String deviceID,FanState fanstate,FanType fantype)
	{
		if(event != EventSend.FAN_EVENT)
		{
			type = EventSend.INVALID;
		}

		fanState 		= fanstate;
		fanType 		= fantype;

		if(type != EventSend.INVALID)
		{
			type = event;
		}
        this.deviceID = deviceID;
	}

	/**
	 * Returns null rather than throwing for INVALID or an unmatched fan type, so callers must
	 * check the result before sending.
	 */
	public Telegram getTelegram() 
	{
		switch(type)
		{
			case BINARY_EVENT:
			{
				EEP_05_xx_xx data_binary = new EEP_05_xx_xx(deviceID);

				data_binary.setContactA(chA);
				data_binary.setContactB(chB);
				data_binary.setContactC(chC);
				data_binary.setContactD(chD);

				return data_binary.getTelegram();
			}

			case TEMPERATURE_EVENT:
			{
				EEP_07_02_30 data_temp = new EEP_07_02_30(deviceID);
				data_temp.setTemperature(value);

				return data_temp.getTelegram();
			}
			case FAN_EVENT:
				// Chooses the profile by fan control range: TYPE3 uses EEP_07_10_04 and TYPE5 uses
				// EEP_07_10_18, while INITIAL_STATE goes to default and yields null. Every inner
				// branch returns, so this case never falls through to ILLUMINATION_EVENT even
				// without a break.
				switch(fanType) {
					case TYPE3: {
						EEP_07_10_04 data_fan3 = new EEP_07_10_04(deviceID);
						data_fan3.setFanspeed(fanState);
						// The fan profile also carries a temperature; 0.0 is sent as a fixed value.
						data_fan3.setTemperature(0.0F);

						return data_fan3.getTelegram();
					}
					case TYPE5: {
						EEP_07_10_18 data_fan5 = new EEP_07_10_18(deviceID);
						data_fan5.setFanspeed(fanState);
						// Temperature, set point and illumination are sent as fixed values of 0.
						data_fan5.setTemperature(0.0F);
						data_fan5.setSetPoint(0);
						data_fan5.setIllumination(0.0F);

						return data_fan5.getTelegram();
					}
					default: {
						return null;
					}

				}

			case ILLUMINATION_EVENT:
			{
				EEP_07_06_01 data_illumination = new EEP_07_06_01(deviceID);
				data_illumination.setIllumination(value);
				// The illumination profile also carries a supply voltage; 0.0 is sent as a fixed value.
				data_illumination.setVoltage(0.0F);

				return data_illumination.getTelegram();
			}
			case HUMIDITY_EVENT:
			{
				EEP_07_04_01 data_humidity = new EEP_07_04_01(deviceID);

				data_humidity.setTemperatureAvailable(false);
				data_humidity.setHumidity(value);
				return data_humidity.getTelegram();
			}
			case SETPOINT_EVENT:
			{
				EEP_07_10_03 data_setpoint = new EEP_07_10_03(deviceID);
				data_setpoint.setSetPoint(value);
				// As in the fan profiles, temperature is sent as a fixed 0.0 alongside the set
				// point.
				data_setpoint.setTemperature(0.0F);
				return data_setpoint.getTelegram();

			}
			// Reached when a constructor received an event outside its family, such as FAN_EVENT
			// passed with a float.
			case INVALID:
			{
			    log.error("Error: wrong combination of event type and constructor while sending");
			    return null;
			}

			// Reached only by an EventSend value that has no case above.
			default:
			{
                log.error("Error: unknown event, could not send it");
				return null;
			}
		}

	}




}
