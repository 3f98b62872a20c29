/*
 * deserialize reads the fields in order, little-endian, from exactly 40 bytes starting at off. The
 * total is 4 bytes, two ints (8), two shorts (4), two bytes and a short (4), two ints (8) and six
 * shorts (12), which makes 40.
 */
package com.sydefen.protocol;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The live stream's format TLV value: 40 little-endian bytes.
 */
public class TLV_V_StreamDataFormat {
	public static final int SIZE = 40;
	public byte videoChannel, audioChannel, dataType, reserve, framerate, colorDepth;
	public int codecId, videobitrate, samplesPerSecond, audiobitrate;
	public short width, height, videoreserve, waveFormat, channelNumber, blockAlign, bitsPerSample,
			audioframeInterval, audioreserve;

	public static TLV_V_StreamDataFormat deserialize(byte[] b, int off) {
		// wrap throws IndexOutOfBoundsException when fewer than SIZE bytes follow off.
		ByteBuffer bb = ByteBuffer.wrap(b, off, SIZE).order(ByteOrder.LITTLE_ENDIAN);
		TLV_V_StreamDataFormat f = new TLV_V_StreamDataFormat();
		f.videoChannel = bb.get();
		f.audioChannel = bb.get();
		f.dataType = bb.get();
		f.reserve = bb.get();
		// codecId is at offset 4 and videobitrate at offset 8.
		f.codecId = bb.getInt();
		f.videobitrate = bb.getInt();
		f.width = bb.getShort();
		f.height = bb.getShort();
		f.framerate = bb.get();
		f.colorDepth = bb.get();
		f.videoreserve = bb.getShort();
		// The audio part begins at offset 20. The six shorts fill offsets 28 to 39, so the read
		// ends exactly at SIZE.
		f.samplesPerSecond = bb.getInt();
		f.audiobitrate = bb.getInt();
		f.waveFormat = bb.getShort();
		f.channelNumber = bb.getShort();
		f.blockAlign = bb.getShort();
		f.bitsPerSample = bb.getShort();
		f.audioframeInterval = bb.getShort();
		f.audioreserve = bb.getShort();
		return f;
	}
}
