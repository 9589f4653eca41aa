/*
 * Stand-in for an EnOcean USB gateway (a device, not rebuilt here), for trying the library on this
 * machine. It speaks ESP3 on its end of a pseudo-terminal pair made by socat, whose other end the
 * link opens as its serial port. It checks the CRCs of each packet the link sends, answers the base ID
 * request (CO_RD_IDBASE) with a RESPONSE carrying the base ID it is given, answers each RADIO packet
 * with RET_OK and prints it, and sends the link a RADIO packet for each line of ERP1 data in hex read
 * from standard input (RORG, data, sender ID, status), computing header, lengths and CRCs.
 *
 * Run: java stubs/UsbGatewayStandIn.java <its pseudo-terminal> <base ID, 8 hex digits>
 */

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class UsbGatewayStandIn {

	static OutputStream out;

	public static void main(String[] args) throws Exception {
		InputStream in = new FileInputStream(args[0]);
		out = new FileOutputStream(args[0]);
		String baseID = args[1].toUpperCase();
		System.out.println("USB gateway stand-in on " + args[0] + ", base ID " + baseID);

		Thread link = new Thread(() -> {
			try {
				while (true) {
					if (in.read() != 0x55) {
						continue;
					}
					byte[] header = read(in, 5);
					int dataLength = ((header[0] & 0xFF) << 8) | (header[1] & 0xFF);
					int optionalLength = header[2] & 0xFF;
					int type = header[3] & 0xFF;
					byte[] data = read(in, dataLength + optionalLength + 1);
					String packet = "55" + hex(header, 5) + hex(data, data.length);
					if (crc8(header, 5) != 0 || crc8(data, data.length) != 0) {
						System.out.println("CRC error, refused: " + packet);
					} else if (type == 0x05 && data[0] == 0x08) {
						System.out.println("base ID request " + packet);
						send(0x02, "00" + baseID);
					} else if (type == 0x01) {
						System.out.println("received radio " + packet);
						send(0x02, "00");
					} else {
						System.out.println("received " + packet);
					}
				}
			} catch (IOException e) {
				System.out.println(e.getMessage());
			}
		});
		link.start();

		BufferedReader lines = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = lines.readLine()) != null;) {
			line = line.replace(" ", "");
			if (!line.isEmpty()) {
				// These go out with optional length 0, whereas a real ESP3 gateway sends each
				// RADIO_ERP1 packet with 7 bytes of optional data (subtelegram count, destination
				// ID, dBm, security level).
				send(0x01, line.toUpperCase());
			}
		}
		link.join();
	}

	static byte[] read(InputStream in, int length) throws IOException {
		byte[] bytes = new byte[length];
		for (int i = 0; i < length; i++) {
			int b = in.read();
			if (b < 0) {
				throw new IOException("port closed");
			}
			bytes[i] = (byte) b;
		}
		return bytes;
	}

	/**
	 * Sends a packet of the type with data (hex) and no optional data.
	 */
	static synchronized void send(int type, String data) throws IOException {
		int length = data.length() / 2;
		byte[] packet = new byte[length + 7];
		packet[0] = 0x55;
		packet[1] = (byte) (length >> 8);
		packet[2] = (byte) length;
		packet[3] = 0;
		packet[4] = (byte) type;
		packet[5] = (byte) crc8(new byte[] { packet[1], packet[2], packet[3], packet[4] }, 4);
		byte[] bytes = new byte[length];
		for (int i = 0; i < length; i++) {
			bytes[i] = (byte) Integer.parseInt(data.substring(2 * i, 2 * i + 2), 16);
		}
		System.arraycopy(bytes, 0, packet, 6, length);
		packet[length + 6] = (byte) crc8(bytes, length);
		out.write(packet);
		out.flush();
		System.out.println("sent " + hex(packet, packet.length));
	}

	/**
	 * CRC8, polynomial 0x07; over bytes that end with their own CRC it gives 0.
	 */
	static int crc8(byte[] bytes, int length) {
		int crc = 0;
		for (int i = 0; i < length; i++) {
			crc ^= bytes[i] & 0xFF;
			for (int bit = 0; bit < 8; bit++) {
				crc = ((crc & 0x80) != 0) ? ((crc << 1) ^ 0x07) & 0xFF : (crc << 1) & 0xFF;
			}
		}
		return crc;
	}

	static String hex(byte[] bytes, int length) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < length; i++) {
			text.append(String.format("%02X", bytes[i] & 0xFF));
		}
		return text.toString();
	}
}
