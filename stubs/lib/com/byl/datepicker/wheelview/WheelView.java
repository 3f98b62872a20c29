/*
 * Stand-in for the wheel-picker library: a wheel that hands on to android.widget.NumberPicker.
 */
package com.byl.datepicker.wheelview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import com.byl.datepicker.wheelview.adapter.ArrayWheelAdapter;

public class WheelView extends NumberPicker {
	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
		String[] texts = adapter.getTexts();
		setDisplayedValues(null);
		setMinValue(0);
		setMaxValue(texts.length - 1);
		setDisplayedValues(texts);
	}

	public void setCyclic(boolean cyclic) {
		setWrapSelectorWheel(cyclic);
	}

	public void addScrollingListener(final OnWheelScrollListener listener) {
		setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChange(NumberPicker view, int state) {
				if (state == SCROLL_STATE_IDLE)
					listener.onScrollingFinished(WheelView.this);
				else
					listener.onScrollingStarted(WheelView.this);
			}
		});
	}

	public void setCurrentItem(int index) {
		setValue(index);
	}

	public int getCurrentItem() {
		return getValue();
	}

	/**
	 * Does nothing in this stub, unlike the wheel library, where it sets how many items the wheel
	 * shows.
	 */
	public void setVisibleItems(int count) {
	}
}
