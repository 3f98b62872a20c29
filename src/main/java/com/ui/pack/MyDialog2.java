/*
 * Builds and shows an AlertDialog with a title, a message and one positive button. A click closes
 * the dialog and, when a listener was given, passes the button id to it.
 */
package com.ui.pack;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A message dialog with one button; the listener, if any, gets the button's id.
 */
public class MyDialog2 {
	public interface OnMyDialogCallBack {
		void OnButtonClick(int ButtonId);
	}

	public static void initMyDialogBy1Buttoon(Context ctx, String title, String message, boolean cancelable,
			String buttonText) {
		// With no listener, a click only closes the dialog.
		initMyDialogBy1Buttoon(ctx, title, message, cancelable, buttonText, null);
	}

	public static void initMyDialogBy1Buttoon(Context ctx, String title, String message, boolean cancelable,
			String buttonText, final OnMyDialogCallBack listener) {
		new AlertDialog.Builder(ctx).setTitle(title).setMessage(message).setCancelable(cancelable)
				.setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is DialogInterface.BUTTON_POSITIVE here, since that is the only
						// button set.
						if (listener != null)
							listener.OnButtonClick(which);
					}
				}).show();
	}
}
