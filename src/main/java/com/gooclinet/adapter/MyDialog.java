/*
 * Forwards a one-button message dialog request unchanged to MyDialog2, so both classes show the
 * same dialog.
 */
package com.gooclinet.adapter;

import android.content.Context;

import com.ui.pack.MyDialog2;

/**
 * A message dialog with one button (MyDialog2's).
 */
public class MyDialog {
	public static void initMyDialogBy1Buttoon(Context ctx, String title, String message, boolean cancelable,
			String buttonText) {
		MyDialog2.initMyDialogBy1Buttoon(ctx, title, message, cancelable, buttonText);
	}
}
