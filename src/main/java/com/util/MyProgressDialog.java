/*
 * Keeps at most one ProgressDialog. init closes any previous dialog and builds a new one without
 * showing it; show displays it. dismiss closes it and forgets it, so show does nothing until the
 * next init.
 */
package com.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The one progress dialog of the app's waits.
 */
public class MyProgressDialog {
	private static ProgressDialog dialog;

	public static void initMyProgressDialog(Context ctx, String title, String message, boolean indeterminate,
			boolean cancelable, DialogInterface.OnCancelListener cancel, boolean onTouchOutsideCancel) {
		dismiss();
		dialog = new ProgressDialog(ctx);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setIndeterminate(indeterminate);
		dialog.setCancelable(cancelable);
		dialog.setOnCancelListener(cancel);
		dialog.setCanceledOnTouchOutside(onTouchOutsideCancel);
	}

	public static void show() {
		if (dialog != null)
			dialog.show();
	}

	public static void dismiss() {
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
		dialog = null;
	}
}
