package com.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A list row that slides left to show its actions; MoveBack closes it.
 */
public class SlidingLeftViewGroup extends LinearLayout {
	public interface OnSlideListener {
		void onSlideBack();

		void onSlideToLeft(SlidingLeftViewGroup item);

		void onSlidingStart(SlidingLeftViewGroup item);
	}

	public SlidingLeftViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void MoveBack(boolean animate) {
		if (animate)
			animate().translationX(0);
		else
			setTranslationX(0);
	}
}
