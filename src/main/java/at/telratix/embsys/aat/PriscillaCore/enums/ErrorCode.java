package at.telratix.embsys.aat.PriscillaCore.enums;

/**
 * Result and failure codes raised toward listeners; the TEACHING_ERROR values cover learn
 * telegrams.
 */
public enum ErrorCode {
	/**
	 * LRN Telegram is correct and known device is available in xml file
	 */
	SUCCESS,
	TEACHING_ERROR_NO_ORG_07_TELEGRAM,			///no ORG: 07
	TEACHING_ERROR_FUNC_0_TELEGRAM,				///wrong func
	TEACHING_ERROR_KNOWN_DEVICE,
	
	TEACHING_ERROR_XML_TransformerException,
	TEACHING_ERROR_UNABLE_TO_LEARN,


	/**
	 * Codes below cover runtime failures outside teach-in.
	 */
	DEVICE_NOT_KNOWN,
	COMPONENT_NOT_KNOWN,
	EMPTY_EVENT_LIST,
	RMI_REGISTRATION,
	UNKNOWN_ERROR

}
