package at.telratix.embsys.aat.PriscillaCore.telegram;

import at.telratix.embsys.aat.PriscillaCore.enums.ESP3_CommandType;

/**
 * One ESP3 packet: sync byte 0x55, header (data length in 2 bytes, optional length, packet type),
 * CRC8 of the header, data, optional data, CRC8 of both. The CRC8 polynomial is 0x07.
 */
public class TelegramESP3 {

	public static final int SYNC_BYTE = 0x55;
	static final int HEADER_SIZE = 6;

	/**
	 * Large enough for the lengths that one header byte each can give.
	 */
	private byte[] raw = new byte[HEADER_SIZE + 0xFF + 0xFF + 1];

	private int dataLength = 0;
	private int optionalDataLength = 0;
	private int packetType = 0;

	public TelegramESP3() {
	}

	/**
	 * Builds a RADIO packet of telegram: RORG F6, D5 or A5 for ORG 05, 06 or 07, then DB3 (or DB3..DB0
	 * for ORG 07), the sender ID and the status, with no optional data.
	 */
	public TelegramESP3(Telegram telegram) {
		int rorg = telegram.getORG();
		int[] data;
		if (rorg == 0x07) {
			data = new int[] { 0xA5, telegram.getData3(), telegram.getData2(), telegram.getData1(), telegram.getData0() };
		} else {
			// Any ORG other than 05, 06 and 07 is sent as its own RORG byte, with DB3 alone.
			data = new int[] { rorg == 0x05 ? 0xF6 : rorg == 0x06 ? 0xD5 : rorg, telegram.getData3() };
		}
		// The + 5 is the four sender ID bytes and the status. ORG 05 gives 2 + 5 = 7, so the
		// header reads 00 07.
		setDataLength(data.length + 5);
		setOptionalDataLenght(0);
		// The packet type byte is the enum's ordinal. Reordering ESP3_CommandType changes it; the
		// tests expect 01.
		setPacketType(ESP3_CommandType.RADIO.ordinal());

		setRawMessage(SYNC_BYTE, 0);
		setRawMessage(dataLength >> 8, 1);
		setRawMessage(dataLength, 2);
		setRawMessage(optionalDataLength, 3);
		setRawMessage(packetType, 4);
		// The header CRC covers bytes 1..4 and leaves out the sync byte.
		setRawMessage(crc8(1, 4), 5);
		int offset = HEADER_SIZE;
		for (int d : data) {
			setRawMessage(d, offset++);
		}
		setRawMessage(telegram.getSensorID3(), offset++);
		setRawMessage(telegram.getSensorID2(), offset++);
		setRawMessage(telegram.getSensorID1(), offset++);
		setRawMessage(telegram.getSensorID0(), offset++);
		setRawMessage(telegram.getStatus(), offset++);
		// Optional length is 0, so this covers exactly the data bytes just written and lands right
		// after them.
		setRawMessage(crc8(HEADER_SIZE, dataLength + optionalDataLength), offset);
	}

	/**
	 * Only the lengths are cleared, not raw. getSize then returns 7, and getRawMessage returns the
	 * old first 7 bytes.
	 */
	public void reset() {
		dataLength = 0;
		optionalDataLength = 0;
		packetType = 0;
	}

	public void setRawMessage(int data, int offset) {
		raw[offset] = (byte) data;
	}

	/**
	 * The whole packet, from the sync byte to the data CRC.
	 */
	public byte[] getRawMessage() {
		byte[] packet = new byte[getSize()];
		System.arraycopy(raw, 0, packet, 0, packet.length);
		return packet;
	}

	public int getSize() {
		return HEADER_SIZE + dataLength + optionalDataLength + 1;
	}

	public void setDataLength(int dataLength) {
		this.dataLength = dataLength;
	}

	public int getDataLength() {
		return dataLength;
	}

	public void setOptionalDataLenght(int optionalDataLength) {
		this.optionalDataLength = optionalDataLength;
	}

	public int getOptionalDataLenght() {
		return optionalDataLength;
	}

	public void setPacketType(int packetType) {
		this.packetType = packetType;
	}

	public ESP3_CommandType getPacketType() {
		// Type 0, and any type past the enum, read as UNKNOWN.
		if (packetType < 1 || packetType >= ESP3_CommandType.values().length) {
			return ESP3_CommandType.UNKNOWN;
		}
		return ESP3_CommandType.values()[packetType];
	}

	/**
	 * Runs the CRC over the header and over the data, each with its CRC byte: 0 when both match.
	 */
	public int checkCRC() {
		// Each CRC run over its block plus that block's CRC byte gives 0 on a match. The OR is 0
		// only when both are.
		return crc8(1, HEADER_SIZE - 1) | crc8(HEADER_SIZE, dataLength + optionalDataLength + 1);
	}

	/**
	 * Data byte i, 0 being the first after the header.
	 */
	public int getDataIntOffset(int i) {
		return raw[HEADER_SIZE + i] & 0xFF;
	}

	/**
	 * The data bytes as upper-case hex, the RORG first.
	 */
	public String getDataString() {
		StringBuilder data = new StringBuilder();
		for (int i = 0; i < dataLength; i++) {
			data.append(String.format("%02X", getDataIntOffset(i)));
		}
		return data.toString();
	}

	private int crc8(int offset, int length) {
		int crc = 0;
		for (int i = offset; i < offset + length; i++) {
			crc ^= raw[i] & 0xFF;
			for (int bit = 0; bit < 8; bit++) {
				// MSB first, polynomial 0x07, starting at 0, with no final XOR.
				crc = ((crc & 0x80) != 0) ? ((crc << 1) ^ 0x07) & 0xFF : (crc << 1) & 0xFF;
			}
		}
		return crc;
	}
}
