package at.telratix.embsys.aat.PriscillaCore.enums;

/**
 * Result codes of a teach-in attempt, parallel to the TEACHING_ERROR values of ErrorCode.
 */
public enum ErrorCodeLRN {
	/**
	 * LRN Telegram is correct and known device is available in xml file
	 */
	SUCCESS,
	NO_ORG_07_TELEGRAM,			///no ORG: 07
	FUNC_0_TELEGRAM,			///wrong func
	KNOWN_DEVICE,
	XML_TransformerException,
	UNABLE_TO_LEARN,
	UNKNOWN_ERROR,
	UNKNOWN_DEVICE

}
