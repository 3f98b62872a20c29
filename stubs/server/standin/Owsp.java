/*
 * The stand-in cameras' side of the stream that com.video.h264.EyeProtocolParser reads: TLVs (a
 * little-endian 2-byte type, 4-byte length and the value), timestamped frames, OWSP packets (an
 * OwspPacketHeader, then the TLVs), and the stream-format and VOD-info values.
 */
package standin;

import com.sydefen.protocol.OwspPacketHeader;
import com.sydefen.protocol.TLV_V_StreamDataFormat;
import com.video.h264.EyeProtocolParser.VodInfoResponseFormat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Owsp {
	/** One TLV: type, length, value. */
	public static byte[] tlv(int type, byte[] value) {
		return ByteBuffer.allocate(6 + value.length).order(ByteOrder.LITTLE_ENDIAN).putShort((short) type)
				.putInt(value.length).put(value).array();
	}

	/** A timestamped frame's TLV. */
	public static byte[] frame(int type, int timestampMs, byte[] data) {
		return tlv(type, ByteBuffer.allocate(4 + data.length).order(ByteOrder.LITTLE_ENDIAN).putInt(timestampMs)
				.put(data).array());
	}

	/** One OWSP packet holding the given TLVs. */
	public static byte[] packet(int seq, byte[]... tlvs) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (byte[] t : tlvs)
			body.write(t);
		OwspPacketHeader header = new OwspPacketHeader();
		header.packet_length = body.size();
		header.packet_seq = seq;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(header.serialize());
		out.write(body.toByteArray());
		return out.toByteArray();
	}

	/** The live stream's format value, as TLV_V_StreamDataFormat.deserialize reads it. */
	public static byte[] streamFormat(TLV_V_StreamDataFormat f) {
		return ByteBuffer.allocate(TLV_V_StreamDataFormat.SIZE).order(ByteOrder.LITTLE_ENDIAN).put(f.videoChannel)
				.put(f.audioChannel).put(f.dataType).put(f.reserve).putInt(f.codecId).putInt(f.videobitrate)
				.putShort(f.width).putShort(f.height).put(f.framerate).put(f.colorDepth).putShort(f.videoreserve)
				.putInt(f.samplesPerSecond).putInt(f.audiobitrate).putShort(f.waveFormat).putShort(f.channelNumber)
				.putShort(f.blockAlign).putShort(f.bitsPerSample).putShort(f.audioframeInterval)
				.putShort(f.audioreserve).array();
	}

	/** A recording's VOD info value, as VodInfoResponseFormat.deserialize reads it. */
	public static byte[] vodInfo(VodInfoResponseFormat f) {
		return ByteBuffer.allocate(VodInfoResponseFormat.SIZE).order(ByteOrder.LITTLE_ENDIAN).put(f.datatype)
				.put(f.framerate).put(f.colorDepth).put((byte) 0).putInt(f.codecId).putInt(f.videobitrate)
				.putShort(f.width).putShort(f.height).putInt(f.samplesPerSecond).putInt(f.audiobitrate)
				.putShort(f.videoreserve).putShort(f.waveFormat).putShort(f.channelNumber).putShort(f.blockAlign)
				.putShort(f.bitsPerSample).putShort(f.frameInterval).putShort(f.audioreserve).putShort((short) 0)
				.putInt(f.duration).array();
	}
}
