package at.telratix.embsys.aat.PriscillaCore.enums;

/**
 * Occupancy or operating state of a room device.
 */
public enum OccupancyState {
	ON,
	OFF,
	UNOCCUPIED,
	OCCUPIED,
	STANDBY,
	FROST,
	INITIAL_STATE				///Should be ignored, only for initialization

}
