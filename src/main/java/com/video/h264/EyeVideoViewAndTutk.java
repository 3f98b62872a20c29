package com.video.h264;

import android.content.Context;

/**
 * The pane that AllViewSet makes for each slot, starting at its slot's index.
 */
public class EyeVideoViewAndTutk extends EyeVideoView {
	public EyeVideoViewAndTutk(Context context, int index) {
		super(context);
		setIndex(index);
	}
}
