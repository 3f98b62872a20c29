/*
 * Wraps com.util.MyProgressDialog. The init method builds the dialog with the given options and
 * shows it at once, and dismiss closes it. The dialog is held in the wrapped class's static state.
 */
package com.gooclinet.adapter;

import android.content.Context;
import android.content.DialogInterface;

/**
 * The login's progress dialog: com.util.MyProgressDialog, shown as soon as it is made.
 */
public class MyProgressDialog {
	public static void initMyProgressDialog(Context ctx, String title, String message, boolean indeterminate,
			boolean cancelable, DialogInterface.OnCancelListener cancel, boolean onTouchOutsideCancel) {
		com.util.MyProgressDialog.initMyProgressDialog(ctx, title, message, indeterminate, cancelable, cancel,
				onTouchOutsideCancel);
		com.util.MyProgressDialog.show();
	}

	public static void dismiss() {
		com.util.MyProgressDialog.dismiss();
	}
}
