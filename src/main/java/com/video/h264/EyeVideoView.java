/*
 * Shows one device channel's live video or a recording. start() connects through a GlnkChannel,
 * whose data goes through a fresh EyeProtocolParser; the parser's callbacks fill the frame queue,
 * set the size and sample rate and feed the AudioTrack. A decoder thread takes queued frames,
 * decodes them with MediaCodec and stores the picture that onDraw fits and zooms. A lost
 * connection is retried while tries stay below maxConnect. Playback, pan/tilt, lock and talk go
 * out as typed frames through send(), and EyeVideoCallBack is called on the main thread.
 */
package com.video.h264;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.gooclinet.adapter.EyeFrameQueue;
import com.gooclinet.adapter.RecordFile;
import com.sydefen.comm.EyeRemoteCommand;
import com.sydefen.comm.SourceIdent;
import com.sydefen.protocol.StreamDataFormat;

import common.device.EyeDeviceInfo;
import common.device.EyeDeviceManager;
import common.file.FileValues;
import common.util.Log;

import glnk.client.DataSourceListener2;
import glnk.client.GlnkChannel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One video pane. It connects a SourceIdent through a GlnkChannel, parses the device's stream
 * (EyeProtocolParser), queues the frames (EyeFrameQueue), decodes them with MediaCodec
 * ("video/avc", planar YUV420 out) and draws the picture. It also plays the sound, sends talk,
 * pan/tilt and playback commands, saves snapshots and recordings, and reports to EyeVideoCallBack
 * on the main thread.
 */
public class EyeVideoView extends View implements EyeProtocolParser.Listener {
	public interface EyeVideoCallBack {
		void onReConnect(SourceIdent ident);

		void reAllPlay();

		void notifyUpChannelNum(SourceIdent ident);

		void onTalkRespone(SourceIdent ident, boolean isSuc);

		void onStopSource(SourceIdent ident);

		void onRecordResponse(SourceIdent ident, int result);

		void onVideoStreamOut();

		void onIsNewSDK();
	}

	/** Frame types the pane sends: P play a recording, C playback control, Z pan/tilt, T talk, L lock. */
	public static final int SEND_PLAY = 'P', SEND_VOD = 'C', SEND_PTZ = 'Z', SEND_TALK = 'T', SEND_LOCK = 'L';
	/** Stream numbers of a channel: main, sub, a recording. */
	public static final int STREAM_MAIN = 0, STREAM_SUB = 1, STREAM_RECORD = 2;
	/**
	 * Wait before retrying after a lost connection.
	 */
	static final int RECONNECT_MS = 2000;
	private static final String TAG = "EyeVideoView";

	/**
	 * Every EyeVideoCallBack call and the content description are posted here, because stream data
	 * and decoding arrive off the main thread.
	 */
	private final Handler main = new Handler(Looper.getMainLooper());
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	/**
	 * zoom is the user's pinch and pan and is kept across frames; draw is rebuilt on each onDraw
	 * from the fit and then zoom.
	 */
	private final Matrix zoom = new Matrix(), draw = new Matrix();
	private final RectF src = new RectF(), dst = new RectF();
	/**
	 * Filled by the stream callbacks and drained by the decoder thread. Each entry is a 4-byte
	 * little-endian timestamp followed by the frame.
	 */
	private final EyeFrameQueue queue = new EyeFrameQueue();
	private int index;
	private SourceIdent ident;
	private EyeVideoCallBack callBack;
	private GlnkChannel channel;
	/**
	 * Volatile because the channel's callbacks and the decoder thread read these while other
	 * threads set them.
	 */
	private volatile boolean running, paused, keepAlive, streamOut;
	private boolean streamMain, scale, textRun = true, audio, talk;
	/**
	 * tries counts lost connections of the current source; with maxConnect 1, the first loss stops
	 * it.
	 */
	private int tries, maxConnect = 1, fishSetting;
	private String statusText;
	private volatile Bitmap bitmap;
	/**
	 * Width and height stay 0 until a stream format arrives, and the decoder drops frames until
	 * then. sampleRate stays 8000 unless the format gives one.
	 */
	private int width, height, sampleRate = 8000;
	/**
	 * duration comes from VOD info and timestamp is the last decoded frame's time, both in ms.
	 */
	private long duration, timestamp;
	private FileOutputStream recording;
	private AudioTrack audioTrack;
	private Thread decoder, talker;

	public EyeVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.WHITE);
		paint.setTextSize(28);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public EyeVideoView(Context context) {
		this(context, (AttributeSet) null);
	}

	// ---------------------------------------------------------------- source

	public void setMaxConnectNum(int n) {
		maxConnect = n;
	}

	public void playRequestSource(SourceIdent ident, EyeVideoCallBack cb) {
		// Uses the main or sub stream as last chosen by setVideoStreamMode.
		start(ident, cb, streamMain ? STREAM_MAIN : STREAM_SUB);
	}

	/** Plays GlobalUtil.recorFile, the recording of ident's channel chosen before the call. */
	public void requestSource(SourceIdent ident, int a, int b, boolean c, Object d, int e, boolean f,
			EyeVideoCallBack cb) {
		start(ident, cb, STREAM_RECORD);
	}

	private void start(SourceIdent ident, EyeVideoCallBack cb, int stream) {
		// Ends the previous channel, sound, talk and recording but keeps the last picture. running
		// is set back to true before connect, so a decoder thread still alive from before goes on
		// serving this source.
		stopSource(false);
		this.ident = ident;
		this.callBack = cb;
		tries = 0;
		keepAlive = true;
		running = true;
		streamOut = false;
		// Only an ident that plays a recording passes a file, which is sent as a play request once
		// the channel is authorized.
		connect(stream, ident.isPlayRecord() ? GlobalUtil.recorFile : null);
	}

	private void connect(final int stream, final RecordFile file) {
		// With no stored device, the pane only shows a message; running stays true and no decoder
		// starts.
		EyeDeviceInfo info = EyeDeviceManager.getInstance().getDeviceInfo(ident.getRecordName());
		if (info == null) {
			status(cn.rentara.common.R.string.CAN_NOT_FIND_DEVICE);
			return;
		}
		status(cn.rentara.common.R.string.IDS_ConnectServer);
		// The channel is opened by UID when the device has one, else by host:port. Channel numbers
		// sent to the device start at 1.
		final String gid = info.getUID() != null && !info.getUID().isEmpty() ? info.getUID()
				: info.getHost() + ":" + info.getPort();
		// A new parser for each connection, so bytes left over from a dropped connection never
		// join the new stream.
		final EyeProtocolParser parser = new EyeProtocolParser(this);
		final GlnkChannel ch = new GlnkChannel(new DataSourceListener2() {
			@Override
			public void onAuthorized(int result) {
				// 1 is success; 0 shows a login error and any other value a server failure. The
				// channel is dropped, so a later onDisconnected does nothing.
				if (result != 1) {
					channel = null;
					status(result == 0 ? cn.rentara.common.R.string.IDS_LoginErr
							: cn.rentara.common.R.string.IDS_ConSerFail);
					return;
				}
				status(cn.rentara.common.R.string.IDS_ConnectSuc);
				if (file != null)
					send(SEND_PLAY, file.fileName.getBytes());
			}

			@Override
			public void onStreamData(byte[] data, int len) {
				try {
					parser.feed(data, len);
					// Read once because saveVideoEnd may close and clear it meanwhile. A parse
					// error skips the write for that chunk and is only logged.
					FileOutputStream out = recording;
					if (out != null)
						out.write(data, 0, len);
				} catch (IOException e) {
					Log.e(TAG, "stream", e);
				}
			}

			@Override
			public void onDisconnected() {
				// Handled on the main thread, where the retry is also scheduled.
				main.post(new Runnable() {
					public void run() {
						lost(stream, file);
					}
				});
			}
		});
		ch.setMetaData(gid, info.getUser(), info.getPassword(), ident.getChanIndex() + 1, stream, 0);
		channel = ch;
		ch.start();
		// Starts a decoder unless one is still running.
		startDecoder();
	}

	/** The device's connection ended: connect again while tries are left, else stop. */
	private void lost(final int stream, final RecordFile file) {
		// channel is null after stopSource or a failed login, so a late disconnect is ignored.
		if (!running || channel == null)
			return;
		channel = null;
		// Example with maxConnect 3: the first and second losses retry after 2 s, and the third
		// marks the device offline and calls onStopSource.
		if (keepAlive && ++tries < maxConnect) {
			callBack.onReConnect(ident);
			main.postDelayed(new Runnable() {
				public void run() {
					// Skipped if the source was stopped or reconnected during the wait.
					if (running && channel == null)
						connect(stream, file);
				}
			}, RECONNECT_MS);
		} else {
			status(cn.rentara.common.R.string.device_offline);
			callBack.onStopSource(ident);
		}
	}

	public void stopKeepAlive() {
		keepAlive = false;
	}

	/**
	 * With clean, the picture and status text are also cleared; otherwise the last frame stays on
	 * screen. Each step checks for null, so it can run when nothing is playing.
	 */
	public void stopSource(boolean clean) {
		running = false;
		GlnkChannel ch = channel;
		channel = null;
		if (ch != null)
			ch.release();
		setAudio(false);
		setTalk(false);
		try {
			saveVideoEnd();
		} catch (IOException e) {
			Log.e(TAG, "record", e);
		}
		queue.clear();
		if (clean) {
			bitmap = null;
			statusText = null;
		}
		duration = timestamp = 0;
		postInvalidate();
	}

	public boolean isRunning() {
		return running;
	}

	public void setPause(boolean pause) {
		paused = pause;
	}

	public SourceIdent getIndet() {
		return ident;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public boolean getIsVideoStreamMain() {
		return streamMain;
	}

	/** Chooses the main (HD) or sub stream for the next playRequestSource. */
	public void setVideoStreamMode(boolean isStreamMain) {
		streamMain = isStreamMain;
	}

	/**
	 * Returns false when not connected or when the write fails.
	 */
	private boolean send(int type, byte[] data) {
		GlnkChannel ch = channel;
		if (ch == null)
			return false;
		try {
			ch.send(type, data);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** Shows the connection's state on the pane, and tells it to accessibility. */
	private void status(final int resId) {
		// Can be called from any thread: the text is set here, the view is redrawn with
		// postInvalidate and the description is set on the main thread.
		statusText = getContext().getString(resId);
		main.post(new Runnable() {
			public void run() {
				setContentDescription(statusText);
			}
		});
		postInvalidate();
	}

	// ---------------------------------------------------------------- stream

	@Override
	public void onStreamFormat(StreamDataFormat format) {
		width = format.width;
		height = format.height;
		if (format.samplesPerSecond > 0)
			sampleRate = format.samplesPerSecond;
	}

	@Override
	public void onVideoFrame(int timestampMs, byte[] yuv) {
		// The timestamp is prefixed so the decoder can pass it on as the presentation time.
		ByteBuffer frame = ByteBuffer.allocate(4 + yuv.length).order(ByteOrder.LITTLE_ENDIAN);
		queue.put(frame.putInt(timestampMs).put(yuv).array());
	}

	@Override
	public void onAudioFrame(int timestampMs, byte[] pcm) {
		AudioTrack track = audioTrack;
		// Sound is dropped while paused or when it is off. A local copy keeps a concurrent
		// setAudio from swapping the track between the check and the write.
		if (track != null && !paused)
			track.write(pcm, 0, pcm.length);
	}

	@Override
	public void onVodInfo(StreamDataFormat format, int durationMs) {
		onStreamFormat(format);
		duration = durationMs;
	}

	@Override
	public void onVodEnd(final boolean ended) {
		main.post(new Runnable() {
			public void run() {
				// The listener gets the record_play_end string id, or 5 when the device could not
				// open the file.
				callBack.onRecordResponse(ident, ended ? cn.rentara.common.R.string.record_play_end : 5);
			}
		});
	}

	@Override
	public void onDeviceInfo(final int channels, final boolean newSdk) {
		main.post(new Runnable() {
			public void run() {
				EyeDeviceManager manager = EyeDeviceManager.getInstance();
				EyeDeviceInfo info = manager.getDeviceInfo(ident.getRecordName());
				// Stores and announces the channel count only when it differs from the saved one.
				if (info != null && channels != info.getChanTotal()) {
					info.setChanTotal((byte) channels);
					manager.saveStore(info.getDeviceName());
					callBack.notifyUpChannelNum(ident);
				}
				if (newSdk)
					callBack.onIsNewSDK();
			}
		});
	}

	private void startDecoder() {
		if (decoder != null && decoder.isAlive())
			return;
		decoder = new Thread("decoder " + index) {
			public void run() {
				MediaCodec codec = null;
				int w = 0, h = 0;
				MediaCodec.BufferInfo out = new MediaCodec.BufferInfo();
				try {
					// Ends within about 200 ms of running turning false, the take timeout, and the
					// codec is released in finally.
					while (running) {
						byte[] frame = queue.take(200);
						// Frames taken while paused, or before the size is known, are dropped
						// rather than kept.
						if (frame == null || paused || width == 0)
							continue;
						// A size change rebuilds the decoder for the new dimensions.
						if (codec == null || w != width || h != height) {
							if (codec != null)
								codec.release();
							w = width;
							h = height;
							codec = MediaCodec.createDecoderByType("video/avc");
							codec.configure(MediaFormat.createVideoFormat("video/avc", w, h), null, null, 0);
							codec.start();
						}
						// Waits up to 100 ms for an input buffer; if none is free, this frame is
						// dropped.
						int in = codec.dequeueInputBuffer(100000);
						if (in < 0)
							continue;
						int ts = ByteBuffer.wrap(frame).order(ByteOrder.LITTLE_ENDIAN).getInt();
						codec.getInputBuffer(in).put(frame, 4, frame.length - 4);
						// Converts the timestamp from ms to µs: a frame at 1500 ms is queued at
						// 1,500,000 µs.
						codec.queueInputBuffer(in, 0, frame.length - 4, ts * 1000L, 0);
						int o = codec.dequeueOutputBuffer(out, 100000);
						// A format change can come before the first picture; one more dequeue then
						// fetches the picture.
						if (o == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED)
							o = codec.dequeueOutputBuffer(out, 100000);
						if (o < 0)
							continue;
						ByteBuffer yuv = codec.getOutputBuffer(o);
						Bitmap picture = toBitmap(yuv, w, h);
						codec.releaseOutputBuffer(o, false);
						// Converted back to ms for getPlayingTimestamp, which ScalePanel adds to
						// its start time.
						timestamp = out.presentationTimeUs / 1000;
						// onVideoStreamOut fires once per start, on the first picture.
						boolean first = !streamOut;
						streamOut = true;
						bitmap = picture;
						postInvalidate();
						if (first)
							main.post(new Runnable() {
								public void run() {
									if (callBack != null)
										callBack.onVideoStreamOut();
								}
							});
					}
				} catch (Exception e) {
					Log.e(TAG, "decode", e);
				} finally {
					if (codec != null)
						codec.release();
				}
			}
		};
		decoder.start();
	}

	/** Planar YUV420 (Y, then U and V at a quarter size each) to a picture. */
	static Bitmap toBitmap(ByteBuffer yuv, int w, int h) {
		// U follows the w×h luma plane and V follows U's w×h/4 bytes; for example, 320×240 puts U
		// at 76,800 and V at 96,000 past the base.
		int base = yuv.position(), u = base + w * h, v = u + w * h / 4;
		int[] argb = new int[w * h];
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++) {
				int c = (yuv.get(base + y * w + x) & 0xff) - 16;
				// Each chroma sample covers a 2×2 block of pixels: pixel (5, 3) at w 320 reads
				// index 1×160 + 2 = 162.
				int i = (y / 2) * (w / 2) + x / 2;
				int d = (yuv.get(u + i) & 0xff) - 128, e = (yuv.get(v + i) & 0xff) - 128;
				// Fixed-point conversion scaled by 256, with luma offset by 16. Y 235 with neutral
				// chroma gives (298×219 + 128) >> 8 = 255, which is white; Y 16 gives 0.
				int r = clamp((298 * c + 409 * e + 128) >> 8), g = clamp((298 * c - 100 * d - 208 * e + 128) >> 8),
						b = clamp((298 * c + 516 * d + 128) >> 8);
				argb[y * w + x] = 0xff000000 | r << 16 | g << 8 | b;
			}
		return Bitmap.createBitmap(argb, w, h, Bitmap.Config.ARGB_8888);
	}

	private static int clamp(int n) {
		return n < 0 ? 0 : n > 255 ? 255 : n;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Bitmap b = bitmap;
		if (b != null) {
			src.set(0, 0, b.getWidth(), b.getHeight());
			dst.set(0, 0, getWidth(), getHeight());
			// CENTER keeps the aspect ratio and leaves bars; FILL stretches the picture to the
			// view.
			draw.setRectToRect(src, dst, scale ? Matrix.ScaleToFit.CENTER : Matrix.ScaleToFit.FILL);
			// Applied after the fit, so zoom and pan work in view pixels.
			draw.postConcat(zoom);
			canvas.drawBitmap(b, draw, paint);
		} else if (textRun && statusText != null) {
			canvas.drawText(statusText, getWidth() / 2f, getHeight() / 2f, paint);
		}
	}

	public void setTextRun(boolean run) {
		textRun = run;
		invalidate();
	}

	public void setVideoStyle(boolean isScale) {
		scale = isScale;
		invalidate();
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	// ---------------------------------------------------------------- zoom and pan/tilt

	@Override
	public Matrix getMatrix() {
		// Hands out the live zoom matrix, and changes to it show at the next draw.
		return zoom;
	}

	public void changeImage(float scaleBy, PointF mid) {
		// Scales about mid, on top of any earlier zoom.
		zoom.postScale(scaleBy, scaleBy, mid.x, mid.y);
		invalidate();
	}

	public void changeImage(float dx, float dy) {
		zoom.postTranslate(dx, dy);
		invalidate();
	}

	public void changeImage(EyeRemoteCommand cmd) {
		remoteControlStart(cmd);
	}

	public void cleanImage() {
		zoom.reset();
		invalidate();
	}

	public float getNextWidth() {
		return 0;
	}

	public float getNextHeight() {
		return 0;
	}

	public void setFishSetting(int value) {
		fishSetting = value;
	}

	public void remoteControlStart(EyeRemoteCommand cmd) {
		// Sends one byte, the command's value; remoteControlStop sends STOP the same way.
		send(SEND_PTZ, new byte[] { (byte) cmd.value });
	}

	public void remoteControlStop() {
		send(SEND_PTZ, new byte[] { EyeRemoteCommand.STOP });
	}

	public void remoteLock(String lockCode, int action) {
		// Sent as the text "action:code" in the platform's default charset.
		send(SEND_LOCK, (action + ":" + lockCode).getBytes());
	}

	// ---------------------------------------------------------------- playback

	/** cmd 2 pause, 3 resume, 5 fast forward, 6 rewind (param the speed), 7 seek to timestampMs. */
	public void setVodCtrlPlayCmd(int cmd, int a, int param, byte[] extra, int timestampMs, int b) {
		// Sent as three little-endian ints, 12 bytes in all: cmd, param, then timestampMs.
		send(SEND_VOD, ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN).putInt(cmd).putInt(param)
				.putInt(timestampMs).array());
	}

	public long getDuration() {
		return duration;
	}

	public long getPlayingTimestamp() {
		return timestamp;
	}

	// ---------------------------------------------------------------- sound and talk

	public boolean getAudio() {
		return audio;
	}

	public boolean setAudio(boolean on) {
		// Turning sound off always succeeds, even when nothing is playing.
		if (!on) {
			audio = false;
			AudioTrack track = audioTrack;
			audioTrack = null;
			if (track != null)
				track.release();
			return true;
		}
		if (!running)
			return false;
		// Mono 16-bit at the stream's rate, with a buffer of at least 4096 bytes.
		int size = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
		AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT, Math.max(size, 4096), AudioTrack.MODE_STREAM);
		track.play();
		audioTrack = track;
		audio = true;
		return true;
	}

	public boolean getTalk() {
		return talk;
	}

	public int getTalkImageVisib() {
		return talk ? VISIBLE : GONE;
	}

	/** Talk sends the microphone's sound to the device while on. */
	public boolean setTalk(boolean on) {
		// Any running talk thread is stopped first, so turning talk on twice still leaves only one
		// thread.
		talk = false;
		Thread t = talker;
		talker = null;
		if (t != null)
			t.interrupt();
		if (!on)
			return true;
		// An empty talk frame opens talk; if it cannot be sent, nothing starts and false is
		// reported.
		boolean ok = running && send(SEND_TALK, new byte[0]);
		if (ok) {
			talk = true;
			talker = new Thread("talk " + index) {
				public void run() {
					int size = Math.max(AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO,
							AudioFormat.ENCODING_PCM_16BIT), 640);
					AudioRecord mic = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_IN_MONO,
							AudioFormat.ENCODING_PCM_16BIT, size);
					// 640 bytes are 320 samples of 16-bit audio, which is 40 ms at 8000 Hz; hence
					// the 40 ms sleep when a read gives nothing.
					byte[] pcm = new byte[640];
					try {
						mic.startRecording();
						// Ends once setTalk replaces or clears talker, and interrupt also breaks
						// the sleep.
						while (talker == this) {
							int n = mic.read(pcm, 0, pcm.length);
							if (n > 0)
								send(SEND_TALK, java.util.Arrays.copyOf(pcm, n));
							else
								Thread.sleep(40);
						}
					} catch (Exception e) {
						Log.e(TAG, "talk", e);
					} finally {
						mic.release();
					}
				}
			};
			talker.start();
		}
		// The result is reported on the main thread for both outcomes.
		final boolean result = ok;
		main.post(new Runnable() {
			public void run() {
				if (callBack != null)
					callBack.onTalkRespone(ident, result);
			}
		});
		return ok;
	}

	// ---------------------------------------------------------------- snapshots and recordings

	private File newFile(File dir, String ext) {
		dir.mkdirs();
		// Files are named by the current time to the second, in the pattern shown.
		return new File(dir, new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ext);
	}

	/** Saves the picture as a JPEG under images/<device>/<channel>/. */
	public void saveImage() {
		Bitmap b = bitmap;
		if (b == null || ident == null)
			return;
		File f = newFile(FileValues.imageDir(ident.getRecordName(), ident.getChanIndex() + 1), ".jpg");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(f);
			// Written as JPEG at quality 90, on the calling thread.
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			Log.e(TAG, "snapshot", e);
		} finally {
			if (out != null)
				try {
					out.close();
				} catch (IOException e) {
					Log.e(TAG, "snapshot", e);
				}
		}
	}

	/** The channel's thumbnail is its newest snapshot. */
	public void SaveThumbnail() {
		saveImage();
	}

	public boolean isSavingVideo() {
		return recording != null;
	}

	/** Saves the stream as it arrives under videos/<device>/<channel>/. */
	public void saveVideoBegin() throws IOException {
		// Stores the raw bytes as received, packet headers included, and onStreamData appends each
		// chunk. A source must have been started first, because ident is read.
		recording = new FileOutputStream(
				newFile(FileValues.videoDir(ident.getRecordName(), ident.getChanIndex() + 1), ".owsp"));
	}

	public void saveVideoEnd() throws IOException {
		FileOutputStream out = recording;
		recording = null;
		if (out != null)
			out.close();
	}
}
