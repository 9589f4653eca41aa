package at.telratix.embsys.aat.PriscillaCore.exception;

/**
 * Thrown by EnoceanIPData when a received frame is refused.
 */
public class EnOceanExceptionLenght extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Checked, so every caller must catch or declare it.
	 */
	public EnOceanExceptionLenght(String message) {
		super(message);
	}
}
