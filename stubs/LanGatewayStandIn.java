/*
 * Stand-in for an EnOcean/IP LAN gateway (a device, not rebuilt here), for trying the library on this
 * machine. A TCP server on 127.0.0.1: it prints each frame the link sends, answers the base ID request
 * (A55AAB58...) with the ORG 98 frame of the base ID it is given, and sends the link each frame body
 * read from standard input (11 bytes in hex: type, ORG, DB3..DB0, ID3..ID0, status), adding "A55A"
 * and the checksum.
 *
 * Run: java stubs/LanGatewayStandIn.java <port> <base ID, 8 hex digits>
 */

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class LanGatewayStandIn {

	static volatile Socket link;

	public static void main(String[] args) throws Exception {
		int port = Integer.parseInt(args[0]);
		String baseID = args[1].toUpperCase();
		ServerSocket server = new ServerSocket(port, 1, InetAddress.getByName("127.0.0.1"));
		System.out.println("gateway stand-in on 127.0.0.1:" + port + ", base ID " + baseID);

		Thread links = new Thread(() -> {
			while (true) {
				try {
					link = server.accept();
					System.out.println("link connected");
					InputStream in = link.getInputStream();
					byte[] frame = new byte[28];
					while (true) {
						for (int i = 0; i < frame.length; i++) {
							int c = in.read();
							if (c < 0) {
								throw new IOException("link closed");
							}
							frame[i] = (byte) c;
						}
						String text = new String(frame, "US-ASCII").toUpperCase();
						System.out.println("received " + text);
						if (text.startsWith("A55AAB58")) {
							send("8B98" + baseID + "0000000000");
						}
					}
				} catch (IOException e) {
					System.out.println(e.getMessage());
				}
			}
		});
		links.start();

		BufferedReader lines = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = lines.readLine()) != null;) {
			line = line.replace(" ", "");
			if (line.length() == 22) {
				send(line.toUpperCase());
			} else if (!line.isEmpty()) {
				System.out.println("a frame body has 22 hex digits: " + line);
			}
		}
		links.join();
	}

	static synchronized void send(String body) throws IOException {
		int sum = 0;
		for (int i = 0; i < body.length(); i += 2) {
			sum += Integer.parseInt(body.substring(i, i + 2), 16);
		}
		String frame = "A55A" + body + String.format("%02X", sum & 0xFF);
		if (link == null) {
			System.out.println("no link connected, not sent: " + frame);
			return;
		}
		OutputStream out = link.getOutputStream();
		out.write(frame.getBytes("US-ASCII"));
		out.flush();
		System.out.println("sent " + frame);
	}
}
