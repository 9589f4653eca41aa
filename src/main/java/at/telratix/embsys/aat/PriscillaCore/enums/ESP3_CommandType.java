package at.telratix.embsys.aat.PriscillaCore.enums;

/**
 * Kinds of ESP3 packets; the declared order follows the listed type bytes 0x01 to 0x07 after
 * UNKNOWN.
 */
public enum ESP3_CommandType {

	UNKNOWN,					//unknown type
	RADIO,						///type: 0x01
	RESPONSE,					///type:0x02
	RADIO_SUB_TEL,				///type: 0x03
	EVENT, 						///type: 0x04
	COMMON_COMMAND, 			///type: 0x05
	SMART_ACK_COMMAND, 			///type: 0x06
	REMOTE_MAN_COMMAND 			///type: 0x07
	
}
