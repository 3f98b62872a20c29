/*
 * Stand-in for the wheel-picker library: the items of a wheel.
 */
package com.byl.datepicker.wheelview.adapter;

import android.content.Context;

public class ArrayWheelAdapter<T> {
	private final T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		this.items = items;
	}

	public String[] getTexts() {
		String[] texts = new String[items.length];
		for (int i = 0; i < items.length; i++)
			texts[i] = String.valueOf(items[i]);
		return texts;
	}
}
