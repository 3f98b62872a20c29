/*
 * Stand-in for the P2P device-network library (glnk): a channel to one device channel. It opens a
 * TCP connection to the stand-in device network, sends "OPEN gid user password channel stream",
 * then exchanges frames: a type byte ('A' authorisation, 'M' manufacturer data, 'S' stream bytes),
 * a 4-byte big-endian length and the payload. A device that is unreachable, or that closes
 * before answering, gives onAuthorized(-1).
 */
package glnk.client;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class GlnkChannel {
	private final DataSourceListener2 listener;
	private String gid, user, pwd;
	private int channel, stream;
	private volatile Socket socket;
	private DataOutputStream out;

	public GlnkChannel(DataSourceListener2 listener) {
		this.listener = listener;
	}

	public void setMetaData(String gid, String user, String pwd, int channel, int stream, int mode) {
		this.gid = gid;
		this.user = user;
		this.pwd = pwd;
		this.channel = channel;
		this.stream = stream;
	}

	public void setModeChangeable(boolean changeable) {
	}

	public void start() {
		new Thread("glnk-channel") {
			public void run() {
				Socket s = new Socket();
				socket = s;
				boolean answered = false;
				try {
					s.connect(new InetSocketAddress(GlnkClient.host(), GlnkClient.port()), 3000);
					synchronized (GlnkChannel.this) {
						out = new DataOutputStream(s.getOutputStream());
						out.write(("OPEN " + gid + " " + user + " " + pwd + " " + channel + " " + stream + "\n").getBytes());
					}
					DataInputStream in = new DataInputStream(s.getInputStream());
					for (int type; socket == s && (type = in.read()) >= 0;) {
						byte[] data = new byte[in.readInt()];
						in.readFully(data);
						if (type == 'A') {
							answered = true;
							listener.onAuthorized(data[0]);
						} else if (type == 'M') {
							listener.onIOCtrlByManu(data);
						} else {
							listener.onStreamData(data, data.length);
						}
					}
				} catch (IOException e) {
					// the device network or the device went away
				}
				boolean mine = socket == s;
				try {
					s.close();
				} catch (IOException e) {
				}
				if (mine && !answered)
					listener.onAuthorized(-1);
				else if (mine)
					listener.onDisconnected();
			}
		}.start();
	}

	public synchronized int sendManuData(byte[] data) throws IOException {
		return send('M', data);
	}

	/** Sends one frame of the given type; the number of payload bytes sent. */
	public synchronized int send(int type, byte[] data) throws IOException {
		if (out == null)
			throw new IOException("not connected");
		out.write(type);
		out.writeInt(data.length);
		out.write(data);
		out.flush();
		return data.length;
	}

	public void stop() {
		Socket s = socket;
		socket = null;
		if (s != null)
			try {
				s.close();
			} catch (IOException e) {
			}
	}

	public void release() {
		stop();
	}
}
