/*
 * Stand-in for the Wi-Fi serial module, a device that is not rebuilt here. It answers the app's
 * "hlkATat+KEY=VALUE" text commands on the UDP command port from the settings it holds, serves a
 * list of networks for the Wi-Fi search, prints what arrives on the TCP data port as hex and
 * sends the hex lines typed on its standard input to the app.
 *
 *   java stubs/module/ModuleStandIn.java [--model m30|m50] [--set KEY=VALUE]... [--networks A,B,...]
 *
 * --model m30 answers the bare value, m50 the command line, CRLF, the value, CRLF. A query of a
 * key it holds no value for gets no answer. It listens on loopback only.
 */
package module;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

public class ModuleStandIn implements Closeable {

	/** the app's command port (MyThread.PORT) and data port (TCPClient.PORT) */
	public static final int UDP_PORT = 25000;
	public static final int TCP_PORT = 8080;
	private static final String PREFIX = "hlkATat+";
	private static final String SCAN_KEY = "Sscan";

	private final boolean m50;
	private final Map<String, String> values = new ConcurrentHashMap<>();
	private final List<String> networks = new ArrayList<>();
	private final DatagramSocket udp;
	private final ServerSocket tcp;
	private final List<Socket> clients = new CopyOnWriteArrayList<>();
	/** every command line received, in order */
	public final List<String> commands = new CopyOnWriteArrayList<>();
	/** every frame received on the data port, as hex */
	public final BlockingQueue<String> frames = new LinkedBlockingQueue<>();

	private ModuleStandIn(String[] args) throws IOException {
		boolean model50 = false;
		for (int i = 0; i + 1 < args.length; i += 2) {
			switch (args[i]) {
				case "--model":
					model50 = args[i + 1].equals("m50");
					break;
				case "--set":
					String[] kv = args[i + 1].split("=", 2);
					values.put(kv[0], kv.length > 1 ? kv[1] : "");
					break;
				case "--networks":
					networks.addAll(Arrays.asList(args[i + 1].split(",")));
					break;
				default:
					throw new IllegalArgumentException("unknown option " + args[i]);
			}
		}
		m50 = model50;
		InetAddress loopback = InetAddress.getLoopbackAddress();
		udp = new DatagramSocket(new InetSocketAddress(loopback, UDP_PORT));
		tcp = new ServerSocket();
		tcp.setReuseAddress(true);
		tcp.bind(new InetSocketAddress(loopback, TCP_PORT));
		new Thread(this::serveCommands).start();
		new Thread(this::acceptLinks).start();
		System.out.println("module " + (m50 ? "m50" : "m30") + " on " + loopback.getHostAddress()
				+ " udp " + UDP_PORT + " tcp " + TCP_PORT + ", values " + values);
	}

	public static ModuleStandIn start(String... args) throws IOException {
		return new ModuleStandIn(args);
	}

	public static void main(String[] args) throws IOException {
		ModuleStandIn module = start(args);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null) {
			if (!line.trim().isEmpty()) {
				module.sendHex(line.trim());
			}
		}
	}

	public String get(String key) {
		return values.get(key);
	}

	private void serveCommands() {
		byte[] buffer = new byte[1024];
		while (!udp.isClosed()) {
			try {
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				udp.receive(packet);
				String text = new String(buffer, 0, packet.getLength());
				for (String line : text.split("[\r\n]+")) {
					String reply = answer(line);
					System.out.println("udp << " + line + (reply == null ? "  (no answer)" : "  >> "
							+ reply.replace("\r", "\\r").replace("\n", "\\n")));
					if (reply != null) {
						byte[] data = reply.getBytes();
						udp.send(new DatagramPacket(data, data.length, packet.getSocketAddress()));
					}
				}
			} catch (IOException e) {
				if (!udp.isClosed()) {
					System.out.println("udp: " + e);
				}
			}
		}
	}

	/** the reply to one command line, or null for none */
	private String answer(String line) {
		if (!line.startsWith(PREFIX) || line.indexOf('=') < 0) {
			return null;
		}
		commands.add(line);
		String key = line.substring(PREFIX.length(), line.indexOf('='));
		String value = line.substring(line.indexOf('=') + 1);
		if (key.equals(SCAN_KEY)) {
			value = String.join("\r\n", networks);
		} else if (value.equals("?")) {
			value = values.get(key);
			if (value == null) {
				return null;
			}
		} else {
			values.put(key, value);
		}
		return m50 ? line + "\r\n" + value + "\r\n" : value;
	}

	private void acceptLinks() {
		while (!tcp.isClosed()) {
			try {
				Socket client = tcp.accept();
				clients.add(client);
				System.out.println("tcp: link from " + client.getRemoteSocketAddress());
				new Thread(() -> readLink(client)).start();
			} catch (IOException e) {
				if (!tcp.isClosed()) {
					System.out.println("tcp: " + e);
				}
			}
		}
	}

	private void readLink(Socket client) {
		byte[] buffer = new byte[1024];
		try {
			InputStream in = client.getInputStream();
			int len;
			while ((len = in.read(buffer)) > 0) {
				StringBuilder hex = new StringBuilder();
				for (int i = 0; i < len; i++) {
					hex.append(String.format("%02x", buffer[i] & 0xff));
				}
				System.out.println("tcp << " + hex);
				frames.add(hex.toString());
			}
		} catch (IOException e) {
			// the link closed
		}
		clients.remove(client);
		System.out.println("tcp: link closed");
	}

	/** sends hex bytes to every open link */
	public void sendHex(String hex) {
		String s = hex.replace(" ", "");
		byte[] data = new byte[s.length() / 2];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		}
		if (clients.isEmpty()) {
			System.out.println("tcp: no link, " + s + " not sent");
		}
		for (Socket client : clients) {
			try {
				client.getOutputStream().write(data);
				System.out.println("tcp >> " + s);
			} catch (IOException e) {
				System.out.println("tcp: " + e);
			}
		}
	}

	@Override
	public void close() throws IOException {
		udp.close();
		tcp.close();
		for (Socket client : clients) {
			client.close();
		}
	}
}
