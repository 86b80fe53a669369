/*
 * Stand-in for the PFV host server, which wakes PCs with magic packets (a server that commands
 * other machines, so it is not rebuilt here). It speaks Packet's protocol on a loopback port and
 * keeps the state of each PC it knows, but sends no magic packet anywhere.
 * Request: 4-letter command (SGCC state, SGCP wake) + 12-character MAC.
 * Reply: the same command + MAC + one status byte.
 * Start: java -cp target/classes pfvhost.PfvHostServer PORT [MAC=STATE ...]
 */
package pfvhost;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PfvHostServer extends Thread {
	public static final int STARTING = 1, RUNNING = 2, SHUTDOWN = 3, STANDBY = 4, UNKNOWN = 16;
	public static final int SENT = 0;

	private final ServerSocket server;
	private final Map<String, Integer> states = new ConcurrentHashMap<String, Integer>();

	public PfvHostServer(int port) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		setDaemon(true);
	}

	public void setState(String mac, int state) {
		states.put(mac, state);
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public void run() {
		try {
			while (true) {
				final Socket socket = server.accept();
				new Thread() {
					public void run() {
						serve(socket);
					}
				}.start();
			}
		} catch (IOException e) {
			// closed
		}
	}

	private void serve(Socket socket) {
		try {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			OutputStream out = socket.getOutputStream();
			byte[] request = new byte[16];
			while (true) {
				in.readFully(request);
				String command = new String(request, 0, 4, "US-ASCII");
				String mac = new String(request, 4, 12, "US-ASCII");
				Integer state = states.get(mac);
				int status;
				if (state == null) status = UNKNOWN;
				else if (command.equals("SGCC")) status = state;
				else if (!command.equals("SGCP")) break;
				else if (state == RUNNING || state == STARTING) status = state;
				else {
					status = SENT;
					states.put(mac, RUNNING);
				}
				out.write(request);
				out.write(status);
				out.flush();
			}
		} catch (IOException e) {
			// the client went away
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	public void close() throws IOException {
		server.close();
	}

	public static void main(String[] args) throws IOException {
		PfvHostServer host = new PfvHostServer(Integer.parseInt(args[0]));
		for (int i = 1; i < args.length; i++) {
			String[] macState = args[i].split("=");
			host.setState(macState[0], Integer.parseInt(macState[1]));
		}
		System.out.println("PFV host server stand-in on 127.0.0.1:" + host.getPort());
		host.run();
	}
}
