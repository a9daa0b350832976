// Stand-in for the vendor SDK's UI helpers (com.ui.base.APP), working on the current activity:
// one progress dialog, SDK error and message dialogs, strings, and listener wiring.
package com.ui.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.lib.FunSDK;

import java.lang.reflect.Field;

public class APP {
	private static Activity active;
	private static AlertDialog progress;
	private static boolean cancelable = true;

	public static void SetCurActive(Activity a) {
		active = a;
	}

	public static Activity CurActive() {
		return active;
	}

	private static boolean usable() {
		return active != null && !active.isFinishing() && !active.isDestroyed();
	}

	public static void ShowProgess(int textId) {
		if (active != null) ShowProgess(active.getString(textId));
	}

	/** Shows the one progress dialog with that text (on the current activity). */
	public static void ShowProgess(String text) {
		if (!usable()) return;
		if (progress != null && progress.getOwnerActivity() != active) HideProgess();
		if (progress == null) {
			progress = new AlertDialog.Builder(active).create();
			progress.setOwnerActivity(active);
		}
		progress.setMessage(text);
		progress.setCancelable(cancelable);
		progress.show();
	}

	public static void HideProgess() {
		if (progress != null && progress.isShowing()) {
			Activity a = progress.getOwnerActivity();
			if (a == null || !a.isDestroyed()) progress.dismiss();
		}
		progress = null;
	}

	public static void setProgressCancelable(boolean b) {
		cancelable = b;
		if (progress != null) progress.setCancelable(b);
	}

	/** Ends the progress; the error's text from the app's EE_* string of FunSDK's code name, else the number. */
	public static void ShowSDKError(int what, int error, String str) {
		HideProgess();
		if (active == null) return;
		String text = null;
		for (Field f : FunSDK.class.getFields()) {
			try {
				if (f.getName().startsWith("EE_") && f.getInt(null) == error) {
					int id = active.getResources().getIdentifier(f.getName(), "string", active.getPackageName());
					if (id != 0) text = active.getString(id);
				}
			} catch (IllegalAccessException e) {
				// all public
			}
		}
		if (text == null) text = String.valueOf(error);
		if (usable()) {
			new AlertDialog.Builder(active).setMessage(text + " (" + error + ")").setPositiveButton(android.R.string.ok, null).show();
		} else {
			Toast.makeText(active.getApplicationContext(), text, Toast.LENGTH_LONG).show();
		}
	}

	public static void ShowDialog(int titleId, int textId) {
		if (usable()) {
			new AlertDialog.Builder(active).setTitle(titleId).setMessage(textId).setPositiveButton(android.R.string.ok, null).show();
		}
	}

	public static String GetString(int id) {
		return active == null ? "" : active.getString(id);
	}

	/** Every clickable view below vg gets the listener. */
	public static void ListenAllBtns(ViewGroup vg, View.OnClickListener l) {
		for (int i = 0; i < vg.getChildCount(); i++) {
			View v = vg.getChildAt(i);
			if (v instanceof android.widget.AdapterView) continue; // lists take no click listener
			if (v.isClickable()) v.setOnClickListener(l);
			if (v instanceof ViewGroup) ListenAllBtns((ViewGroup) v, l);
		}
	}

	/** Every PTZ button (a view with an id, not a group) below vg gets the listener. */
	public static void ListenPtzTouch(ViewGroup vg, View.OnTouchListener l) {
		for (int i = 0; i < vg.getChildCount(); i++) {
			View v = vg.getChildAt(i);
			if (v instanceof ViewGroup) ListenPtzTouch((ViewGroup) v, l);
			else if (v.getId() != View.NO_ID) v.setOnTouchListener(l);
		}
	}

	/** Draws d with that colour saturation (0 grey, 1 as is). */
	public static void SetDrawableSaturation(Drawable d, float saturation) {
		if (d == null) return;
		ColorMatrix m = new ColorMatrix();
		m.setSaturation(saturation);
		d.setColorFilter(new ColorMatrixColorFilter(m));
	}
}
