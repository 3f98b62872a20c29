package com.sydefen.comm;

/**
 * The video sources playing in this process (SourceIdents by device and channel).
 */
public class EyeSourceMgr {
	private static EyeSourceMgr instance;

	public static synchronized EyeSourceMgr getInstance() {
		if (instance == null)
			instance = new EyeSourceMgr();
		return instance;
	}
}
