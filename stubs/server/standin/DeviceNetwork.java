/*
 * Stand-in for the P2P device network and its cameras. One line a request: "STATUS gid",
 * "PUSHSVR gid", or "OPEN gid user password channel stream" for a channel, after which frames go
 * both ways (a type byte, a 4-byte length, the payload; see glnk.client.GlnkChannel). A camera
 * sends its live stream (stream 0 main, 1 sub) as OWSP packets with a generated test picture in
 * planar YUV420 and PCM sound, plays a recording on request (stream 2), and answers DMS commands.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.sydefen.protocol.ParaseDms;
import com.sydefen.protocol.TLV_V_StreamDataFormat;
import com.sydefen.protocol.TransParantData;
import com.video.h264.EyeProtocolParser;
import com.video.h264.EyeVideoView;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeviceNetwork {
	public static final int DMS_ABILITY = 0xA0200102, DMS_SD_INFO = 0xA0200901, DMS_RECORD_SEARCH = 0xA0200501,
			DMS_GET_TIMEZONE = 0xA0200201, DMS_SET_TIMEZONE = 0xA0200202;
	static final int FRAME_MS = 200;
	private final StandInServer server;
	private final ServerSocket socket;

	DeviceNetwork(StandInServer server, int port) throws IOException {
		this.server = server;
		socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		daemon(() -> {
			while (!socket.isClosed()) {
				try {
					Socket s = socket.accept();
					daemon(() -> serve(s));
				} catch (IOException e) {
					return;
				}
			}
		});
	}

	static void daemon(Runnable r) {
		Thread t = new Thread(r, "device-network");
		t.setDaemon(true);
		t.start();
	}

	void close() {
		try {
			socket.close();
		} catch (IOException e) {
		}
	}

	private static String line(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int c; (c = in.read()) != '\n';) {
			if (c < 0)
				throw new IOException("closed");
			b.write(c);
		}
		return b.toString("UTF-8").trim();
	}

	private void serve(Socket s) {
		try (Socket closing = s) {
			InputStream in = s.getInputStream();
			String[] req = line(in).split(" ");
			Device d = req.length > 1 ? server.device(req[1]) : null;
			if (req[0].equals("STATUS")) {
				s.getOutputStream().write(((d != null && d.online ? 1 : -3) + "\n").getBytes());
			} else if (req[0].equals("PUSHSVR")) {
				s.getOutputStream().write((d == null ? "\n" : d.company + ":localhost:" + StandInServer.PUSH_PORT + "\n").getBytes());
			} else if (req[0].equals("OPEN") && d != null && d.online && req.length == 6) {
				server.log.add(String.join(" ", req));
				new Session(d, s, req[2].equals(d.user) && req[3].equals(d.password), Integer.parseInt(req[4]) - 1,
						Integer.parseInt(req[5])).run();
			}
		} catch (IOException e) {
			// the app went away
		}
	}

	/** One channel's connection. */
	class Session {
		final Device d;
		final DataInputStream in;
		final DataOutputStream out;
		final int channel, stream;
		volatile boolean open = true, paused;
		volatile double speed = 1;
		volatile long position;
		/** The pan/tilt command held on this connection; 0 stops. */
		volatile int held;
		int seq;

		Session(Device d, Socket s, boolean authorised, int channel, int stream) throws IOException {
			this.d = d;
			this.channel = channel;
			this.stream = stream;
			in = new DataInputStream(s.getInputStream());
			out = new DataOutputStream(s.getOutputStream());
			send('A', new byte[] { (byte) (authorised ? 1 : 0) });
			if (!authorised)
				open = false;
		}

		synchronized void send(int type, byte[] data) throws IOException {
			out.write(type);
			out.writeInt(data.length);
			out.write(data);
			out.flush();
		}

		void packet(byte[]... tlvs) throws IOException {
			send('S', Owsp.packet(seq++, tlvs));
		}

		void run() throws IOException {
			if (!open)
				return;
			if (stream == EyeVideoView.STREAM_MAIN || stream == EyeVideoView.STREAM_SUB)
				daemon(this::live);
			try {
				while (open) {
					int type = in.read();
					if (type < 0)
						break;
					byte[] data = new byte[in.readInt()];
					in.readFully(data);
					if (type == 'M')
						send('M', dms(new ParaseDms(data)));
					else if (type == EyeVideoView.SEND_PTZ)
						d.ptzCommands.add(held = data[0]);
					else if (type == EyeVideoView.SEND_TALK)
						d.talkBytes += Math.max(data.length, 1);
					else if (type == EyeVideoView.SEND_PLAY)
						play(new String(data));
					else if (type == EyeVideoView.SEND_VOD)
						control(ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN));
				}
			} finally {
				open = false;
			}
		}

		byte[] format(int w, int h) {
			TLV_V_StreamDataFormat f = new TLV_V_StreamDataFormat();
			f.videoChannel = (byte) channel;
			f.codecId = 1;
			f.width = (short) w;
			f.height = (short) h;
			f.framerate = (byte) (1000 / FRAME_MS);
			f.samplesPerSecond = 8000;
			f.bitsPerSample = 16;
			f.channelNumber = 1;
			return Owsp.tlv(EyeProtocolParser.TLV_STREAM_FORMAT, Owsp.streamFormat(f));
		}

		void live() {
			int w = stream == EyeVideoView.STREAM_MAIN ? 320 : 160, h = w * 3 / 4;
			try {
				packet(Owsp.tlv(EyeProtocolParser.TLV_DEVICE_INFO, new byte[] { (byte) d.channels, 1 }),
						format(w, h));
				for (int n = 0; open; n++) {
					d.move(held);
					packet(Owsp.frame(EyeProtocolParser.TLV_VIDEO_FRAME, n * FRAME_MS, picture(w, h, n, channel)),
							Owsp.frame(EyeProtocolParser.TLV_AUDIO_FRAME, n * FRAME_MS, tone(n)));
					Thread.sleep(FRAME_MS);
				}
			} catch (Exception e) {
				open = false;
			}
		}

		/** Plays a recording: VOD info, then its frames from position, honouring the controls. */
		void play(String fileName) throws IOException {
			String[] r = d.recording(fileName);
			if (r == null) {
				packet(Owsp.tlv(EyeProtocolParser.TLV_VOD_FAIL, new byte[0]));
				return;
			}
			final long duration = seconds(r[2]) * 1000L - seconds(r[1]) * 1000L;
			EyeProtocolParser.VodInfoResponseFormat vod = new EyeProtocolParser.VodInfoResponseFormat();
			vod.codecId = 1;
			vod.width = 320;
			vod.height = 240;
			vod.samplesPerSecond = 8000;
			vod.bitsPerSample = 16;
			vod.channelNumber = 1;
			vod.duration = (int) duration;
			packet(Owsp.tlv(EyeProtocolParser.TLV_VOD_INFO, Owsp.vodInfo(vod)));
			daemon(() -> {
				try {
					while (open && position < duration) {
						if (!paused) {
							int n = (int) (position / FRAME_MS);
							packet(Owsp.frame(EyeProtocolParser.TLV_VIDEO_FRAME, (int) position,
									picture(320, 240, n, channel)),
									Owsp.frame(EyeProtocolParser.TLV_AUDIO_FRAME, (int) position, tone(n)));
							position += (long) (FRAME_MS * speed);
						}
						Thread.sleep(FRAME_MS);
					}
					if (open)
						packet(Owsp.tlv(EyeProtocolParser.TLV_VOD_END, new byte[0]));
				} catch (Exception e) {
					open = false;
				}
			});
		}

		/** Playback control: 2 pause, 3 resume, 5 fast forward, 6 slow (1/param), 7 seek. */
		void control(ByteBuffer b) {
			int cmd = b.getInt(), param = b.getInt(), timestamp = b.getInt();
			if (cmd == 2)
				paused = true;
			else if (cmd == 3)
				paused = false;
			else if (cmd == 5)
				speed = Math.max(param, 1);
			else if (cmd == 6)
				speed = 1.0 / Math.max(param, 1);
			else if (cmd == 7)
				position = timestamp;
		}

		byte[] dms(ParaseDms req) throws IOException {
			JSONObject json = new JSONObject();
			try {
				switch (req.getCmd()) {
				case DMS_ABILITY:
					json = new JSONObject(d.ability.toString());
					break;
				case DMS_SD_INFO:
					json.put("Status", d.sdcard);
					break;
				case DMS_GET_TIMEZONE:
					json.put("TimeZone", d.timezone);
					break;
				case DMS_SET_TIMEZONE:
					d.timezone = req.getJSONObject().getInt("TimeZone");
					json.put("Status", 0);
					break;
				case DMS_RECORD_SEARCH:
					String day = req.getJSONObject().getString("date");
					long midnight = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(day).getTime();
					JSONArray files = new JSONArray();
					JsonArray all = d.recordings(day);
					for (JsonElement e : all) {
						JsonArray r = e.getAsJsonArray();
						files.put(new JSONObject().put("name", r.get(0).getAsString())
								.put("start", midnight + seconds(r.get(1).getAsString()) * 1000L)
								.put("end", midnight + seconds(r.get(2).getAsString()) * 1000L));
					}
					json.put("files", files);
					break;
				default:
					json.put("Status", -1);
				}
			} catch (Exception e) {
				throw new IOException(e);
			}
			return new TransParantData(req.getCmd(), json, 1).serialize();
		}
	}

	static int seconds(String hms) {
		String[] p = hms.split(":");
		return Integer.parseInt(p[0]) * 3600 + Integer.parseInt(p[1]) * 60 + Integer.parseInt(p[2]);
	}

	/** The test picture: eight grey bars, a light bar moving with the frame, a tint by channel. */
	static byte[] picture(int w, int h, int n, int channel) {
		byte[] yuv = new byte[w * h * 3 / 2];
		int moving = (n * 8) % w;
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				yuv[y * w + x] = (byte) (Math.abs(x - moving) < 4 ? 235 : 16 + (x * 8 / w) * 28);
		for (int i = w * h; i < yuv.length; i++)
			yuv[i] = (byte) (i < w * h * 5 / 4 ? 104 + 24 * (channel % 3) : 152 - 24 * (channel % 3));
		return yuv;
	}

	/** 200 ms of a 440 Hz tone, 8 kHz 16-bit mono. */
	static byte[] tone(int n) {
		ByteBuffer b = ByteBuffer.allocate(FRAME_MS * 16).order(ByteOrder.LITTLE_ENDIAN);
		for (int i = 0; i < FRAME_MS * 8; i++)
			b.putShort((short) (3000 * Math.sin(2 * Math.PI * 440 * (n * FRAME_MS * 8 + i) / 8000)));
		return b.array();
	}
}
