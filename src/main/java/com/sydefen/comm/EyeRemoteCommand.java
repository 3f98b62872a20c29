package com.sydefen.comm;

/**
 * Pan/tilt and lens commands; value is the command's code on the wire.
 */
public enum EyeRemoteCommand {
	DirectUp(1), DirectDown(2), DirectLeft(3), DirectRight(4), ZoomIn(5), ZoomOut(6), FocusInc(7), FocusDec(8),
	ApertureInc(9), ApertureDec(10);

	/** The stop that follows a held command. */
	public static final int STOP = 0;
	public final int value;

	EyeRemoteCommand(int value) {
		this.value = value;
	}
}
