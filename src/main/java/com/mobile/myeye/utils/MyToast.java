/*
 * Shows short toasts from a string resource and keeps the latest Toast in a static field, so a
 * later call can cancel it.
 */
package com.mobile.myeye.utils;

import android.content.Context;
import android.widget.Toast;

/** Short toasts through one Toast, so a new text can replace the one still showing. */
public class MyToast {
	private static Toast toast;

	/** bReplace cancels the toast still on screen before this one shows. */
	public static void makeTextShort(Context context, int resId, boolean bReplace) {
		if (bReplace && toast != null) {
			toast.cancel();
		}
		// The toast is built on the application context, so the static field holds no activity.
		toast = Toast.makeText(context.getApplicationContext(), resId, Toast.LENGTH_SHORT);
		toast.show();
	}
}
