/*
 * Holds one raw frame both as a char array and as a String, and parses hexadecimal text into an
 * int.
 */
package at.telratix.embsys.aat.PriscillaCore.data;

public class EnoceanRawData {
	
	char[] dataChar;
	String dataString;
	
	public char[] getDataBytes () {
		
		return this.dataChar;
		
	}
	
	public short getStructLength () {
		
		return (short) this.dataChar.length;
		
	}
	
	public void setEnoceanData(char[] data){
		this.dataChar = data;
		this.dataString = String.valueOf(data);
	}
	
	/**
	 * Sets only dataString; getDataBytes and getStructLength still read the char array from the
	 * other overload.
	 */
	public void setEnoceanData(String data) {
		this.dataString = data;
	}
	
	public String getString() {
		
		return this.dataString;
		
	}

    /**
     * Parses base-16 text, e.g. "1A" gives 26; non-hex text throws NumberFormatException.
     */
    public int toInt(String ascii) {
        return Integer.parseInt(ascii, 16);
    }

}
