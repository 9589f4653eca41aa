/*
 * Turns a hex-character telegram into paired int and two-digit hex-string fields, then derives
 * function, type and flag values from the ORG byte in analyzeTelegram. Both parsing constructors
 * fill the raw byte fields first and call analyzeTelegram last, because it reads status, data0 and
 * data3. The setters keep each int and its hex twin in step. getIPTelegramString joins those hex
 * fields behind "A55A" and appends a one-byte checksum. The ESP3 getters build a fresh
 * TelegramESP3 from this object on every call.
 */
package at.telratix.embsys.aat.PriscillaCore.telegram;

import at.telratix.embsys.aat.PriscillaCore.link.EnOceanLinkImpl;

import java.util.List;

import org.apache.log4j.Logger;

public class Telegram {
	private static final Logger log = Logger.getLogger(EnOceanLinkImpl.class);

	/**
	 * Most values are kept twice, as an int and as its hex text; the setters update both, but
	 * assigning a field directly from inside the package changes only one of them.
	 */
	int telegram_type = 0;
	String xTelegram_type = "";

	int ORG = 0;
	String xORG = "";
	
	int data0 = 0;
	String xData0 = "";
	int data1 = 0;
	String xData1 = "";
	int data2 = 0;
	String xData2 = "";
	int data3 = 0;
	String xData3 = "";

	String deviceID = "";
	int sensorID0 = 0;
	String xSensorID0 = "";
	int sensorID1 = 0;
	String xSensorID1 = "";
	int sensorID2 = 0;
	String xSensorID2 = "";
	int sensorID3 = 0;
	String xSensorID3 = "";

	int status = 0;
	String xStatus = "";
	
	int channel = 0;
	String xChannel = "";


	int type = 0;
	String xType = "";
	int func = 0;
	String xFunc = "";

	String xManufacturerID = " ";
	int manufacturerID = 0;

	/**
	 * T21 and NU come from status bits 5 and 4, LRN from data0 bit 3, and RPCounter from the low
	 * nibble of status; EEP is built only for ORG "05" and "06".
	 */
	boolean T21 = false;
	boolean NU = false;
	boolean LRN = false;
	int RPCounter = 0;
	String EEP = "";
	
	/**
	 * Reads fixed two-character hex fields from offset 4 onward, so the string needs at least 28
	 * characters; the first four are skipped. A shorter string throws
	 * StringIndexOutOfBoundsException, and a non-hex pair throws NumberFormatException from toInt.
	 */
	public Telegram(String dataString) {
	
		xTelegram_type = dataString.substring(4, 6);
		telegram_type = toInt(xTelegram_type);
		
		xORG = dataString.substring(6, 8);
		ORG = toInt(xORG);
		
		xData3 = dataString.substring(8, 10);
		data3 = toInt(xData3);
		xData2 = dataString.substring(10, 12);
		data2 = toInt(xData2);
		xData1 = dataString.substring(12, 14);
		data1 = toInt(xData1);
		xData0 = dataString.substring(14, 16);
		data0 = toInt(xData0);
		
		xSensorID3 = dataString.substring(16, 18);
		sensorID3 = toInt(xSensorID3);
		xSensorID2 = dataString.substring(18, 20);
		sensorID2 = toInt(xSensorID2);
		xSensorID1 = dataString.substring(20, 22);
		sensorID1 = toInt(xSensorID1);
		xSensorID0 = dataString.substring(22, 24);
		sensorID0 = toInt(xSensorID0);

		// The device ID is the raw eight-character span covering the four sensor ID bytes, with
		// sensorID3 first.
		deviceID = dataString.substring(16, 24);

		xStatus = dataString.substring(24, 26);
		status = toInt(xStatus);
		
		xChannel = dataString.substring(26, 28);
		channel = toInt(xChannel);
		// Runs last because it depends on status and the data bytes already parsed above.
		analyzeTelegram();
	}


	/**
	 * ORG is taken from the first byte of the ESP3 data string, and telegram_type is always "00"
	 * here. How many data and ID bytes follow depends on getDataLength.
	 */
	public Telegram(TelegramESP3 data){
		
		xTelegram_type = "00";
		telegram_type = toInt(xTelegram_type);
		
		xORG = data.getDataString().substring(0, 2);
		ORG = toInt(xORG);
		
		// Maps the first byte F6, D5 or A5 to "05", "06" or "07" through setxORG, which updates
		// ORG as well, so the ORG branches in analyzeTelegram apply.
		if(getxORG().equals("F6"))setxORG("05");
		if(getxORG().equals("D5"))setxORG("06");
		if(getxORG().equals("A5"))setxORG("07");
		
		// An ORG of "00" fills only the four data bytes and returns without IDs, status or
		// analyzeTelegram.
		if(getxORG().equals("00")){
					
			xData3 = data.getDataString().substring(2, 4);
			data3 = toInt(xData3);
			xData2 = data.getDataString().substring(4, 6);
			data2 = toInt(xData2);
			xData1 = data.getDataString().substring(6, 8);
			data1 = toInt(xData1);
			xData0 = data.getDataString().substring(8, 10);
			data0 = toInt(xData0);
			return;
		}
		else switch(data.getDataLength()){
			// Length 7 reads 14 characters: one data byte, copied into both data3 and data0 with
			// data2 and data1 set to "00", then four ID bytes and the status byte.
			case 7:{
				xData3 = data.getDataString().substring(2, 4);
				data3 = toInt(xData3);
				xData2 = "00";
				data2 = toInt(xData2);
				xData1 = "00";
				data1 = toInt(xData1);
				xData0 = data.getDataString().substring(2, 4);
				data0 = toInt(xData0);
				
				xSensorID3 = data.getDataString().substring(4, 6);
				sensorID3 = toInt(xSensorID3);
				xSensorID2 = data.getDataString().substring(6, 8);
				sensorID2 = toInt(xSensorID2);
				xSensorID1 = data.getDataString().substring(8, 10);
				sensorID1 = toInt(xSensorID1);
				xSensorID0 = data.getDataString().substring(10, 12);
				sensorID0 = toInt(xSensorID0);

				deviceID = data.getDataString().substring(4, 12);

				xStatus = data.getDataString().substring(12, 14);
				status = toInt(xStatus);
				break;
			}
			// Length 10 reads four data bytes and four ID bytes; status is not read, so it stays 0
			// and analyzeTelegram sees all status bits clear.
			case 10:{				
				xData3 = data.getDataString().substring(2, 4);
				data3 = toInt(xData3);
				xData2 = data.getDataString().substring(4, 6);
				data2 = toInt(xData2);
				xData1 = data.getDataString().substring(6, 8);
				data1 = toInt(xData1);
				xData0 = data.getDataString().substring(8, 10);
				data0 = toInt(xData0);
				
				xSensorID3 = data.getDataString().substring(10, 12);
				sensorID3 = toInt(xSensorID3);
				xSensorID2 = data.getDataString().substring(12, 14);
				sensorID2 = toInt(xSensorID2);
				xSensorID1 = data.getDataString().substring(14, 16);
				sensorID1 = toInt(xSensorID1);
				xSensorID0 = data.getDataString().substring(16, 18);
				sensorID0 = toInt(xSensorID0);

				deviceID = data.getDataString().substring(10, 18);
				break;
			}
			// For any other length only ORG is set; the data, ID and derived fields keep their
			// defaults.
			default:
				return;
		}
		analyzeTelegram();
	}

	public Telegram(){

	}
	
	/**
	 * Chooses a branch on the hex ORG text. Any ORG other than "05", "06" or "07" leaves type,
	 * func and the flags untouched. Only the int func, type and manufacturerID fields are written
	 * in the "07" branch; their hex twins keep their earlier values.
	 */
	void analyzeTelegram() {
		// Example: status 0x35 has bit 5 set, giving type 2 and T21 true; bit 4 is set, giving NU
		// true; RPCounter is 5; EEP is "05-XX-02".
		if (xORG.equals("05")) { // Rocker switch
			if (!checkBit(status, 5)) {
				type = 1;
				xType = "01";
				T21 = false;
			} else {
				type = 2;
				xType = "02";
				T21 = true;
			}
			func = 0;
			xFunc = "XX";
			if (!checkBit(status, 4)) {
				NU = false;
			} else NU = true;
			RPCounter = status & 0x0F;
			EEP = xORG + "-" + xFunc + "-" + xType;

		} else if (xORG.equals("06")) { // 1BS
			func = 0;
			xFunc = "00";
			type = 1;
			xType = "01";
			EEP = xORG + "-" + xFunc + "-" + xType;

			RPCounter = status & 0x0F;

		} else if (xORG.equals("07")) { // A5 general
			// Bit 3 of data0 clear means LRN true, and only then are func, type and the
			// manufacturer ID decoded from data3..data1.
			if (!checkBit(data0, 3)) {
				LRN = true;
				// Example: data3 0x0A, data2 0x2B, data1 0x1F gives func (0x08>>2)=2, type
				// (2<<5)+(0x28>>3)=64+5=69, manufacturerID 0x1F+(3<<8)=0x31F.
				func = (data3 & 0xFC) >> 2;

				type = ((data3 & 0x03) << 5) + ((data2 & 0xF8) >> 3);

				manufacturerID = (data1 & 0xFF) + ((data2 & 7) << 8);
			} else {
				LRN = false;
				func = 0;
				type = 0;
			}
			
			RPCounter = status & 0x0F;
		}
	}


	public void printTelegram() {
		log.debug("Telegram Print    DeviceID: " + deviceID + ", func: " + func + ", type: " + type + ", data0: " + data0 + ", data1: " + data1 + ", data2: " + data2 + ", data3: " + data3);
	}

    /**
     * Parses base-16 text; an empty or non-hex string throws NumberFormatException.
     */
    int toInt(String ascii){
		return Integer.parseInt(ascii,16);
    }
    
    /**
     * Expects at least eight hex characters with ID3 in the first pair. Returns the type of the
     * first list entry whose four ID bytes match (func and type play no part in the match), or 0
     * when nothing matches or the list is empty.
     */
    int getDeviceTypeFromID(String deviceID, List<Device> list){
		int type = 0;
		int ID0 = toInt(deviceID.substring(6,8));
		int ID1 = toInt(deviceID.substring(4,6));
		int ID2 = toInt(deviceID.substring(2,4));
		int ID3 = toInt(deviceID.substring(0,2));
		for(int i = 0; i < list.size();i++){
			if(ID0 == list.get(i).id0 && ID1 == list.get(i).id1 && ID2 == list.get(i).id2 && ID3 == list.get(i).id3  ){
				type = list.get(i).type;
				break;
			}
		}
		
		return type;
    }


	/**
	 * Example: checkBit(0x20, 5) is true, and checkBit(0x20, 4) is false.
	 */
	boolean checkBit(int a, int bitNr) {
		return ((a & (1 << bitNr)) != 0);
	}

	int setBit(int a, int bitNr) {
		return (a | (1 << bitNr));
	}

	int clrBit(int a, int bitNr) {
		return (a & ~(1 << bitNr));
	}

	/**
	 * Concatenates the stored hex strings, so every field must already hold exactly two
	 * characters. An int above 0xFF set through a setter yields three or more characters and
	 * shifts every later field. The channel is not included.
	 */
	public String getIPTelegramString() {
		String data = "A55A"
				+ getxTelegram_type()
				+ getxORG()
				+ getxData3()
				+ getxData2()
				+ getxData1()
				+ getxData0()
				+ getxSensorID3()
				+ getxSensorID2()
				+ getxSensorID1()
				+ getxSensorID0()
				+ getxStatus()
                + calcChecksum();
		return data;
	}

	/**
	 * Builds a new TelegramESP3 from the current field values each time, so changes made after an
	 * earlier call are picked up.
	 */
	public String getESP3TelegramString() {
		TelegramESP3 esp3 = new TelegramESP3(this);
		return esp3.getDataString();
	}

	public int getESP3TelegramSize() {
		TelegramESP3 esp3 = new TelegramESP3(this);
		return esp3.getSize();
	}

	public String getDeviceID() {
		return deviceID;
	}

	public int getSensorID0() {
		return sensorID0;
	}

	public int getSensorID1() {
		return sensorID1;
	}

	public int getSensorID2() {
		return sensorID2;
	}

	public int getSensorID3() {
		return sensorID3;
	}

	public int getORG() {
		return ORG;
	}

	public int getData0() {
		return data0;
	}

	public int getData1() {
		return data1;
	}

	public int getData2() {
		return data2;
	}

	public int getData3() {
		return data3;
	}
	
	public int getStatus() {
		return status;
	}

	public int getChannel() {
		return channel;
	}

	public String getxORG() {
		return xORG;
	}

	public String getxData0() {
		return xData0;
	}
	
	public String getxData1() {
		return xData1;
	}
	
	public String getxData2() {
		return xData2;
	}
	
	public String getxData3() {
		return xData3;
	}
	
	public String getxSensorID0() {
		return xSensorID0;
	}
	
	public String getxSensorID1() {
		return xSensorID1;
	}
	
	public String getxSensorID2() {
		return xSensorID2;
	}
	
	public String getxSensorID3() {
		return xSensorID3;
	}
	
	public String getxStatus() {
		return xStatus;
	}

	public String getxChannel() {
		return xChannel;
	}

	public int getType() {
		return type;
	}

	public String getxType() {
		return xType;
	}

	public int getFunc() {
		return func;
	}

	public String getxFunc() {
		return xFunc;
	}

	public String getxManufacturerID() {
		return xManufacturerID;
	}
	
	public int getManufacturerID() {
		return manufacturerID;
	}

	public boolean getT21() {
		return T21;
	}

	public boolean getNU() {
		return NU;
	}

	public boolean getLRN() {
		return LRN;
	}

	public int getRPCounter() {
		return RPCounter;
	}

	public String getEEP(){
		return EEP;
	}
	
	/**
	 * Pads to two digits only when type is 0x0F or less; toHexString gives lower-case letters, so
	 * 10 becomes "0a". The other int setters below follow the same pattern.
	 */
	public void setType(int type){
		this.type = type;
		xType = Integer.toHexString(type);
		if(this.type <= 0x0F) xType = "0"+xType;
	}
	
	/**
	 * Parses before padding, so "A" sets type 10 and xType "0A"; non-hex text throws
	 * NumberFormatException after xType has already been assigned.
	 */
	public void setxType(String xType){
		this.xType = xType;
		this.type = Integer.parseInt(xType,16);
		if(this.xType.length() < 2) this.xType = "0"+this.xType;
	}
	
	public void setFunc(int func){
		this.func = func;
		xFunc = Integer.toHexString(func);
		if(this.func <= 0x0F) xFunc = "0"+xFunc;
	}
	
	public void setxFunc(String xFunc){
		this.xFunc = xFunc;
		this.func = Integer.parseInt(xFunc,16);
		if(this.xFunc.length() < 2) this.xFunc = "0"+this.xFunc;
	}
	
	public void setORG(int oRG) {
		ORG = oRG;
		xORG = Integer.toHexString(oRG);
		if(this.ORG <= 0x0F) xORG = "0"+xORG;
	}

	public void setxORG(String xORG) {
		this.xORG = xORG;
		this.ORG = Integer.parseInt(xORG,16);
		if(this.xORG.length() < 2) this.xORG = "0"+this.xORG;
	}

	public void setData0(int data0) {
		this.data0 = data0;
		xData0 = Integer.toHexString(data0);
		if(this.data0 <= 0x0F) xData0 = "0"+xData0;
	}

	public void setxData0(String xData0) {
		this.xData0 = xData0;
		this.data0 = Integer.parseInt(xData0,16);
		if(this.xData0.length() < 2) this.xData0 = "0"+this.xData0;
	}

	public void setData1(int data1) {
		this.data1 = data1;
		xData1 = Integer.toHexString(data1);
		if(this.data1 <= 0x0F) xData1 = "0"+xData1;
	}

	public void setxData1(String xData1) {
		this.xData1 = xData1;
		this.data1 = Integer.parseInt(xData1,16);
		if(this.xData1.length() < 2) this.xData1 = "0"+this.xData1;
	}

	public void setData2(int data2) {
		this.data2 = data2;
		xData2 = Integer.toHexString(data2);
		if(this.data2 <= 0x0F) xData2 = "0"+xData2;
	}

	public void setxData2(String xData2) {
		this.xData2 = xData2;
		this.data2 = Integer.parseInt(xData2,16);
		if(this.xData2.length() < 2) this.xData2 = "0"+this.xData2;
	}

	public void setData3(int data3) {
		this.data3 = data3;
		xData3 = Integer.toHexString(data3);
		if(this.data3 <= 0x0F) xData3 = "0"+xData3;
	}

	public void setxData3(String xData3) {
		this.xData3 = xData3;
		this.data3 = Integer.parseInt(xData3,16);
		if(this.xData3.length() < 2) this.xData3 = "0"+this.xData3;
	}

	/**
	 * Left-pads to eight characters, for example "3F2" becomes "000003F2", then sets the four
	 * sensor IDs from the pairs, ID3 first. deviceID is rebuilt from those pairs, so characters
	 * beyond the eighth are dropped.
	 */
	public void setDeviceID(String deviceID){
		if(deviceID.length() < 8){
			int len = deviceID.length();
			for(int i = len; i < 8; i++) deviceID = "0" + deviceID;
		}
		setxSensorID3(deviceID.substring(0,2));
		setxSensorID2(deviceID.substring(2,4));
		setxSensorID1(deviceID.substring(4,6));
		setxSensorID0(deviceID.substring(6,8));
		this.deviceID = getxSensorID3() + getxSensorID2() + getxSensorID1() +getxSensorID0();
	}

	public void setSensorID0(int sensorID0) {
		this.sensorID0 = sensorID0;
		xSensorID0 = Integer.toHexString(sensorID0);
		if(this.sensorID0 <= 0x0F) xSensorID0 = "0"+xSensorID0;
	}

	public void setxSensorID0(String xSensorID0) {
		this.xSensorID0 = xSensorID0;
		this.sensorID0 = Integer.parseInt(xSensorID0,16);
		if(this.xSensorID0.length() < 2) this.xSensorID0 = "0"+this.xSensorID0;
	}

	public void setSensorID1(int sensorID1) {
		this.sensorID1 = sensorID1;
		xSensorID1 = Integer.toHexString(sensorID1);
		if(this.sensorID1 <= 0x0F) xSensorID1 = "0"+xSensorID1;
	}

	public void setxSensorID1(String xSensorID1) {
		this.xSensorID1 = xSensorID1;
		this.sensorID1 = Integer.parseInt(xSensorID1,16);
		if(this.xSensorID1.length() < 2) this.xSensorID1 = "0"+this.xSensorID1;
	}

	public void setSensorID2(int sensorID2) {
		this.sensorID2 = sensorID2;
		xSensorID2 = Integer.toHexString(sensorID2);
		if(this.sensorID2 <= 0x0F) xSensorID2 = "0"+xSensorID2;
	}

	public void setxSensorID2(String xSensorID2) {
		this.xSensorID2 = xSensorID2;
		this.sensorID2 = Integer.parseInt(xSensorID2,16);
		if(this.xSensorID2.length() < 2) this.xSensorID2 = "0"+this.xSensorID2;
	}

	public void setSensorID3(int sensorID3) {
		this.sensorID3 = sensorID3;
		xSensorID3 = Integer.toHexString(sensorID3);
		if(this.sensorID3 <= 0x0F) xSensorID3 = "0"+xSensorID3;
	}

	public void setxSensorID3(String xSensorID3) {
		this.xSensorID3 = xSensorID3;
		this.sensorID3 = Integer.parseInt(xSensorID3,16);
		if(this.xSensorID3.length() < 2) this.xSensorID3 = "0"+this.xSensorID3;
	}

	/**
	 * Also recomputes NU, T21 and type/xType from bits 4 and 5, as the rocker branch does, but
	 * leaves RPCounter alone. Calling it after setType therefore overwrites the type with 1 or 2.
	 */
	public void setStatus(int status) {
		this.status = status;
		xStatus = Integer.toHexString(status);
		if(this.status <= 0x0F) xStatus = "0"+xStatus;
		
		if (!checkBit(this.status, 4)) {
			NU = false;
		} else NU = true;
		if (!checkBit(this.status, 5)) {
			type = 1;
			xType = "01";
			T21 = false;
		} else {
			type = 2;
			xType = "02";
			T21 = true;
		}
	}

	/**
	 * Same bit decoding as setStatus, applied after the text is parsed.
	 */
	public void setxStatus(String xStatus) {
		this.xStatus = xStatus;
		this.status = Integer.parseInt(xStatus,16);
		if(this.xStatus.length() < 2) this.xStatus = "0"+this.xStatus;

		if (!checkBit(status, 4)) {
			NU = false;
		} else NU = true;
		if (!checkBit(status, 5)) {
			type = 1;
			xType = "01";
			T21 = false;
		} else {
			type = 2;
			xType = "02";
			T21 = true;
		}
	}

	public void setChannel(int channel) {
		this.channel = channel;
		xChannel = Integer.toHexString(channel);
		if(this.channel <= 0x0F) xChannel = "0"+xChannel;
	}

	public void setxChannel(String xChannel) {
		this.xChannel = xChannel;
		this.channel = Integer.parseInt(xChannel,16);
		if(this.xChannel.length() < 2) this.xChannel = "0"+this.xChannel;
	}

	/**
	 * Pads only up to two characters, although analyzeTelegram can yield values up to 0x7FF.
	 */
	public void setxManufacturerID(String xManufacturerID) {
		this.xManufacturerID = xManufacturerID;
		manufacturerID = Integer.parseInt(xManufacturerID, 16);
		if(this.xManufacturerID.length() < 2) this.xManufacturerID = "0"+this.xManufacturerID;
	}

	public void setManufacturerID(int manufacturerID) {
		this.manufacturerID = manufacturerID;
		xManufacturerID = Integer.toHexString(manufacturerID);
		if(this.manufacturerID <= 0x0F) xManufacturerID = "0"+xManufacturerID;
	}

	public void setT21(boolean t21) {
		T21 = t21;
	}

	public void setNU(boolean nU) {
		NU = nU;
	}

	public void setLRN(boolean lRN) {
		LRN = lRN;
	}

	public void setRPCounter(int rPCounter) {
		RPCounter = rPCounter;
	}

	public void setEEP(String eEP) {
		EEP = eEP;
	}

	/**
	 * Adds the int values of every field written by getIPTelegramString before the checksum, then
	 * keeps the low byte. Example: a sum of 0x1F3 gives "f3", and a sum of 0x105 gives "05".
	 */
	private String calcChecksum(){
		int sum = 0;
		sum += getTelegram_type();
		sum += getORG();
		sum += getData3();
		sum += getData2();
		sum += getData1();
		sum += getData0();
		sum += getSensorID3();
		sum += getSensorID2();
		sum += getSensorID1();
		sum += getSensorID0();
		sum += getStatus();
		
		String ret = Integer.toHexString(sum&0xff);
		if((sum&0xff) <= 0x0F) ret = "0"+ret;
		return ret;
	}

	public int getTelegram_type() {
		return telegram_type;
	}

	public void setTelegram_type(int telegram_type) {
		this.telegram_type = telegram_type;
		xTelegram_type = Integer.toHexString(telegram_type);
		if(this.telegram_type <= 0x0F) xTelegram_type = "0"+xTelegram_type;
	}

	public String getxTelegram_type() {
		return xTelegram_type;
	}

	/**
	 * Like the other hex setters, parses the text into telegram_type first and pads a single
	 * character to two afterwards.
	 */
	public void setXtelegram_type(String xtelegram_type) {
		xTelegram_type = xtelegram_type;
		telegram_type = Integer.parseInt(xtelegram_type, 16);
		if(xTelegram_type.length() < 2) xTelegram_type = "0"+xTelegram_type;;
	}

}
