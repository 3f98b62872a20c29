/*
 * Stand-in for the wheel-picker library: told when a wheel starts and stops turning.
 */
package com.byl.datepicker.wheelview;

public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
