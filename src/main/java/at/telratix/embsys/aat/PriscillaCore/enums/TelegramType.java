package at.telratix.embsys.aat.PriscillaCore.enums;

/**
 * Rocker switch telegram variants by button count.
 */
public enum TelegramType {
	
	RPS_ORG_05_FUNC_02_TYPE_01_Rocker_Switch,				///For 1-buttons 
	RPS_ORG_05_FUNC_02_TYPE_02_Rocker_Switch				///For 2-buttons

}
