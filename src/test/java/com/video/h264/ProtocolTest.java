/*
 * Tests the stream protocol code under Robolectric. EyeProtocolParser is fed OWSP packets built
 * with the Owsp helper and must turn them into listener calls. The header and DMS byte layouts
 * must survive serialize and parse. EyeFrameQueue must behave differently in its two modes. The
 * Seen listener turns each callback into a string in one events list, so a test can compare the
 * whole order of calls at once. The queue mode is set through static methods, so the last test
 * ends by setting real-time mode again rather than leaving quality mode set for later tests.
 */
package com.video.h264;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.gooclinet.adapter.EyeFrameQueue;
import com.sydefen.protocol.OwspPacketHeader;
import com.sydefen.protocol.ParaseDms;
import com.sydefen.protocol.StreamDataFormat;
import com.sydefen.protocol.TLV_V_StreamDataFormat;
import com.sydefen.protocol.TransParantData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Owsp;

@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {
	/** Records what the parser hands on. */
	static class Seen implements EyeProtocolParser.Listener {
		final List<String> events = new ArrayList<String>();
		/**
		 * The last format passed on, kept so a test can check fields other than width and height,
		 * which the event string already holds.
		 */
		StreamDataFormat format;

		public void onStreamFormat(StreamDataFormat f) { format = f; events.add("format " + f.width + "x" + f.height); }
		public void onVideoFrame(int ts, byte[] yuv) { events.add("video " + ts + " " + Arrays.toString(yuv)); }
		/**
		 * Only the PCM length goes into the event, while video events hold every byte of the
		 * frame.
		 */
		public void onAudioFrame(int ts, byte[] pcm) { events.add("audio " + ts + " " + pcm.length); }
		public void onVodInfo(StreamDataFormat f, int duration) { events.add("vod " + duration); }
		public void onVodEnd(boolean ended) { events.add("end " + ended); }
		public void onDeviceInfo(int channels, boolean newSdk) { events.add("device " + channels + " " + newSdk); }
	}

	@Test
	public void parserReadsFormatFramesAndPacketsSplitAcrossReads() throws Exception {
		TLV_V_StreamDataFormat f = new TLV_V_StreamDataFormat();
		f.width = 320;
		f.height = 240;
		f.samplesPerSecond = 8000;
		f.audioframeInterval = 7;
		byte[] one = Owsp.packet(1, Owsp.tlv(EyeProtocolParser.TLV_STREAM_FORMAT, Owsp.streamFormat(f)),
				Owsp.frame(EyeProtocolParser.TLV_VIDEO_FRAME, 200, new byte[] { 1, 2, 3 }));
		byte[] two = Owsp.packet(2, Owsp.frame(EyeProtocolParser.TLV_AUDIO_FRAME, 400, new byte[320]));
		byte[] all = new byte[one.length + two.length];
		System.arraycopy(one, 0, all, 0, one.length);
		System.arraycopy(two, 0, all, one.length, two.length);
		Seen seen = new Seen();
		EyeProtocolParser parser = new EyeProtocolParser(seen);
		// The cut falls five bytes into the second packet, so the first read ends mid-packet. The
		// parser must report only the complete first packet and hold the rest until the second
		// read completes it.
		int cut = one.length + 5;
		parser.feed(Arrays.copyOfRange(all, 0, cut), cut);
		assertEquals(List.of("format 320x240", "video 200 [1, 2, 3]"), seen.events);
		parser.feed(Arrays.copyOfRange(all, cut, all.length), all.length - cut);
		assertEquals("audio 400 320", seen.events.get(2));
		// The audioframeInterval set on the TLV reaches the listener as frameInterval.
		assertEquals(7, seen.format.frameInterval);
		assertEquals(8000, seen.format.samplesPerSecond);
	}

	@Test
	public void vodInfoAndEndsReachTheListener() throws Exception {
		EyeProtocolParser.VodInfoResponseFormat vod = new EyeProtocolParser.VodInfoResponseFormat();
		vod.duration = 30000;
		vod.width = 320;
		Seen seen = new Seen();
		byte[] p = Owsp.packet(0, Owsp.tlv(EyeProtocolParser.TLV_VOD_INFO, Owsp.vodInfo(vod)),
				Owsp.tlv(EyeProtocolParser.TLV_VOD_FAIL, new byte[0]),
				Owsp.tlv(EyeProtocolParser.TLV_DEVICE_INFO, new byte[] { 4, 1 }));
		new EyeProtocolParser(seen).feed(p, p.length);
		// An empty VOD-fail TLV is reported as an end with false. The device info bytes {4, 1}
		// give four channels and a new SDK flag of true.
		assertEquals(List.of("vod 30000", "end false", "device 4 true"), seen.events);
	}

	@Test
	public void headerAndDmsByteLayout() throws Exception {
		OwspPacketHeader h = new OwspPacketHeader();
		h.packet_length = 0x01020304;
		h.packet_seq = 0x0a0b0c0d;
		byte[] b = h.serialize();
		// The length is written big-endian and the sequence little-endian, so 0x01020304 gives 1,
		// 2, 3, 4 and 0x0a0b0c0d gives 0x0d, 0x0c, 0x0b, 0x0a.
		assertArrayEquals(new byte[] { 1, 2, 3, 4, 0x0d, 0x0c, 0x0b, 0x0a }, b);
		OwspPacketHeader back = OwspPacketHeader.deserialize(b, 0);
		assertEquals(h.packet_length, back.packet_length);
		assertEquals(h.packet_seq, back.packet_seq);

		JSONObject json = new JSONObject().put("Status", 2);
		byte[] dms = new TransParantData(0xA0200901, json, 7).serialize();
		// A DMS message is a fixed part of DMS_WITHOUT_JASON_LEN bytes followed by the JSON text,
		// so its length grows with the JSON string.
		assertEquals(TransParantData.DMS_WITHOUT_JASON_LEN + json.toString().length(), dms.length);
		assertArrayEquals(new byte[] { 36, 0, 0, 0, 0x28, 0x23, 0, 0 }, Arrays.copyOf(dms, 8));
		ParaseDms reply = new ParaseDms(dms);
		assertEquals(0xA0200901, reply.getCmd());
		assertEquals(2, reply.getJSONObject().getInt("Status"));
		// A TransParantData made with no arguments parses back to an empty JSON object rather than
		// null.
		assertEquals(0, new ParaseDms(new TransParantData().serialize()).getJSONObject().length());
	}

	@Test
	public void realTimeDropsOldFramesWhileQualityKeepsThem() throws Exception {
		EyeFrameQueue queue = new EyeFrameQueue();
		EyeFrameQueue.setRealTime();
		for (int i = 0; i < 10; i++)
			queue.put(new byte[] { (byte) i });
		// In real-time mode older frames are dropped as new ones are put, so the first take after
		// ten puts gives frame 7 rather than 0.
		assertEquals(7, queue.take(0)[0]);
		queue.clear();
		EyeFrameQueue.setQuality();
		for (int i = 0; i < 10; i++)
			queue.put(new byte[] { (byte) i });
		// Quality mode keeps the oldest frame, so the same ten puts give frame 0 first.
		assertEquals(0, queue.take(0)[0]);
		queue.clear();
		// After clear, take returns null because the queue is empty.
		assertNull(queue.take(1));
		EyeFrameQueue.setRealTime();
	}
}
