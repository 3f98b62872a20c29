package com.gooclinet.adapter;

import java.util.LinkedList;

/**
 * The frames waiting for one video pane's decoder. Real time keeps the latency low by dropping
 * all but the newest frames once more than a few wait; quality keeps every frame.
 */
public class EyeFrameQueue {
	static final int REALTIME_MAX = 3;
	static final int QUALITY_MAX = 100;
	private static boolean realTime = true;
	private final LinkedList<byte[]> frames = new LinkedList<byte[]>();

	public static void setRealTime() {
		realTime = true;
	}

	public static void setQuality() {
		realTime = false;
	}

	public synchronized void put(byte[] frame) {
		int max = realTime ? REALTIME_MAX : QUALITY_MAX;
		while (frames.size() >= max)
			frames.removeFirst();
		frames.addLast(frame);
		notifyAll();
	}

	public synchronized byte[] take(long waitMs) throws InterruptedException {
		if (frames.isEmpty())
			wait(waitMs);
		return frames.pollFirst();
	}

	public synchronized void clear() {
		frames.clear();
	}
}
