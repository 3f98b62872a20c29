/*
 * Splits the device's byte stream into OWSP packets, splits each packet's body into TLVs and calls
 * the listener once for each known TLV. feed keeps unparsed bytes in a growing buffer, so a packet
 * split across calls is handled once it is complete. A negative packet length, or a TLV that runs
 * past its packet, throws IOException.
 */
package com.video.h264;

import com.sydefen.protocol.OwspPacketHeader;
import com.sydefen.protocol.StreamDataFormat;
import com.sydefen.protocol.TLV_V_StreamDataFormat;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Parser of the device stream: OWSP packets (an OwspPacketHeader, then packet_length bytes of
 * TLVs), each TLV a little-endian 2-byte type and 4-byte length and its value. Bytes may arrive
 * in any pieces; each whole TLV goes to the listener.
 */
public class EyeProtocolParser {
	/**
	 * TLV type numbers; any other type is skipped using its length.
	 */
	public static final int TLV_STREAM_FORMAT = 1, TLV_VIDEO_FRAME = 2, TLV_AUDIO_FRAME = 3, TLV_VOD_INFO = 4,
			TLV_VOD_END = 5, TLV_VOD_FAIL = 6, TLV_DEVICE_INFO = 7;

	public interface Listener {
		void onStreamFormat(StreamDataFormat format);

		void onVideoFrame(int timestampMs, byte[] yuv);

		void onAudioFrame(int timestampMs, byte[] pcm);

		void onVodInfo(StreamDataFormat format, int durationMs);

		/** ended: the file played to its end; otherwise the device could not open it. */
		void onVodEnd(boolean ended);

		void onDeviceInfo(int channels, boolean newSdk);
	}

	/** The stream format of a VOD info response, with the file's duration in ms. */
	public static class VodInfoResponseFormat {
		/**
		 * Made of 4 bytes (three fields and a pad), 5 ints and 10 shorts (one of them a pad): 4 +
		 * 20 + 20 = 44.
		 */
		public static final int SIZE = 44;
		public byte datatype, framerate, colorDepth;
		public int codecId, videobitrate, samplesPerSecond, audiobitrate, duration;
		public short width, height, videoreserve, waveFormat, channelNumber, blockAlign, bitsPerSample, frameInterval,
				audioreserve;

		public static VodInfoResponseFormat deserialize(byte[] b, int off) {
			// wrap sets the position to off, so the relative reads below start at the record.
			ByteBuffer bb = ByteBuffer.wrap(b, off, SIZE).order(ByteOrder.LITTLE_ENDIAN);
			VodInfoResponseFormat f = new VodInfoResponseFormat();
			f.datatype = bb.get();
			f.framerate = bb.get();
			f.colorDepth = bb.get();
			bb.get();
			f.codecId = bb.getInt();
			f.videobitrate = bb.getInt();
			f.width = bb.getShort();
			f.height = bb.getShort();
			f.samplesPerSecond = bb.getInt();
			f.audiobitrate = bb.getInt();
			f.videoreserve = bb.getShort();
			f.waveFormat = bb.getShort();
			f.channelNumber = bb.getShort();
			f.blockAlign = bb.getShort();
			f.bitsPerSample = bb.getShort();
			f.frameInterval = bb.getShort();
			f.audioreserve = bb.getShort();
			bb.getShort();
			f.duration = bb.getInt();
			return f;
		}
	}

	private final Listener listener;
	/**
	 * buf holds len bytes not yet parsed, starting at index 0.
	 */
	private byte[] buf = new byte[0];
	private int len;

	public EyeProtocolParser(Listener listener) {
		this.listener = listener;
	}

	public void feed(byte[] data, int n) throws IOException {
		// Grows to twice its size or to just enough, whichever is larger. An empty buffer fed 100
		// bytes becomes 100 long; a 100-byte buffer holding 80 bytes and fed 150 becomes 230.
		if (len + n > buf.length) {
			byte[] bigger = new byte[Math.max(2 * buf.length, len + n)];
			System.arraycopy(buf, 0, bigger, 0, len);
			buf = bigger;
		}
		System.arraycopy(data, 0, buf, len, n);
		len += n;
		int pos = 0;
		while (len - pos >= OwspPacketHeader.GetStructSize()) {
			OwspPacketHeader header = OwspPacketHeader.deserialize(buf, pos);
			if (header.packet_length < 0)
				throw new IOException("bad packet length " + header.packet_length);
			int end = pos + OwspPacketHeader.GetStructSize() + header.packet_length;
			// The header was read but the body is incomplete, so parsing stops and the bytes from
			// pos are kept for the next feed.
			if (end > len)
				break;
			parseTlvs(pos + OwspPacketHeader.GetStructSize(), end);
			pos = end;
		}
		// Shifts the leftover bytes to the front so the next feed appends after them.
		System.arraycopy(buf, pos, buf, 0, len - pos);
		len -= pos;
	}

	private void parseTlvs(int pos, int end) throws IOException {
		// Absolute reads ignore the position, and the limit at end makes any read past the packet
		// throw.
		ByteBuffer bb = ByteBuffer.wrap(buf, 0, end).order(ByteOrder.LITTLE_ENDIAN);
		// Fewer than 6 remaining bytes cannot hold a TLV head, so they are ignored.
		while (pos + 6 <= end) {
			int type = bb.getShort(pos);
			int n = bb.getInt(pos + 2);
			int v = pos + 6;
			// Checked before dispatch so that no value read crosses the end of the packet.
			if (n < 0 || v + n > end)
				throw new IOException("bad TLV length " + n);
			switch (type) {
			case TLV_STREAM_FORMAT:
				listener.onStreamFormat(new StreamDataFormat(TLV_V_StreamDataFormat.deserialize(buf, v)));
				break;
			case TLV_VIDEO_FRAME:
			case TLV_AUDIO_FRAME:
				// The value's first 4 bytes are the little-endian timestamp in ms and the rest is
				// the payload, which is copied out because buf is reused.
				byte[] data = new byte[n - 4];
				System.arraycopy(buf, v + 4, data, 0, data.length);
				if (type == TLV_VIDEO_FRAME)
					listener.onVideoFrame(bb.getInt(v), data);
				else
					listener.onAudioFrame(bb.getInt(v), data);
				break;
			case TLV_VOD_INFO:
				VodInfoResponseFormat vod = VodInfoResponseFormat.deserialize(buf, v);
				listener.onVodInfo(new StreamDataFormat(vod), vod.duration);
				break;
			case TLV_VOD_END:
			case TLV_VOD_FAIL:
				listener.onVodEnd(type == TLV_VOD_END);
				break;
			case TLV_DEVICE_INFO:
				// Value byte 0 is the channel count; a nonzero byte 1 means newSdk.
				listener.onDeviceInfo(buf[v], buf[v + 1] != 0);
				break;
			}
			// Moves past the value, which also skips unknown types.
			pos = v + n;
		}
	}
}
