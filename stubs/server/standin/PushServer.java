/*
 * Stand-in for the push server: keeps each app connection that sent its "TOKEN" line and sends
 * alarm lines to them all.
 */
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PushServer {
	private final ServerSocket server;
	private final List<PrintWriter> clients = new CopyOnWriteArrayList<PrintWriter>();
	public final List<String> tokens = new CopyOnWriteArrayList<String>();

	PushServer(int port) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread t = new Thread(() -> {
			while (!server.isClosed()) {
				try {
					serve(server.accept());
				} catch (IOException e) {
					return;
				}
			}
		}, "push-server");
		t.setDaemon(true);
		t.start();
	}

	private void serve(final Socket s) {
		Thread t = new Thread(() -> {
			try {
				BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
				PrintWriter out = new PrintWriter(s.getOutputStream(), true);
				String line = in.readLine();
				if (line == null || !line.startsWith("TOKEN "))
					return;
				tokens.add(line.substring(6));
				clients.add(out);
				while (in.readLine() != null) {
				}
				clients.remove(out);
			} catch (IOException e) {
			} finally {
				try {
					s.close();
				} catch (IOException e) {
				}
			}
		}, "push-client");
		t.setDaemon(true);
		t.start();
	}

	/** Sends a line to every connection; how many got it. */
	public int send(String line) {
		for (PrintWriter out : clients)
			out.println(line);
		return clients.size();
	}

	public int connections() {
		return clients.size();
	}

	void close() {
		try {
			server.close();
		} catch (IOException e) {
		}
	}
}
