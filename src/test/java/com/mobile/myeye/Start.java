/*
 * Runs the app's launch under Robolectric, either as a JUnit test or from main. launch builds the
 * launcher activity with launcher, walks the decor view to print the visible text, then draws that
 * same view into a PNG. The NATIVE graphics mode lets draw render real pixels into the bitmap.
 */
package com.mobile.myeye;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/** The app's start under Robolectric: launches the manifest's launcher activity as Android does,
 *  prints the text on its screen and saves a screenshot to target/start.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	public static void main(String[] args) {
		Result r = JUnitCore.runClasses(Start.class);
		// Only failures are printed, each with its full trace. The exit code is 0 or 1, so a
		// script can tell whether the launch worked.
		r.getFailures().forEach(f -> System.out.println(f.getTrace()));
		System.exit(r.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void launch() throws Exception {
		Activity a = launcher();
		View root = a.getWindow().getDecorView();
		StringBuilder text = new StringBuilder();
		collect(root, text);
		System.out.println("Screen of " + a.getClass().getSimpleName() + ":\n" + text);
		// setup in launcher has made the window visible, so the decor view has a laid-out width
		// and height for the bitmap.
		Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		File out = new File("target/start.png");
		// Creates the target directory if it is missing; the path has a directory part, so
		// getParentFile is not null.
		out.getParentFile().mkdirs();
		try (FileOutputStream os = new FileOutputStream(out)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
		}
		System.out.println("Screenshot: " + out.getAbsolutePath());
	}

	/** Builds the activity that the launcher intent of the manifest names. */
	@SuppressWarnings("unchecked")
	static Activity launcher() throws ClassNotFoundException {
		Intent i = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(i.getComponent().getClassName());
		// setup runs create, start and resume and makes the window visible. Idling the main looper
		// afterwards runs the work that the activity posted in those callbacks.
		Activity a = Robolectric.buildActivity(c, i).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	private static void collect(View v, StringBuilder out) {
		// A hidden or gone view is skipped together with its whole subtree.
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			// An empty EditText prints its hint in brackets. Other TextViews print their text, and
			// a TextView with empty text adds no line.
			CharSequence s = t.getText().length() > 0 || !(v instanceof EditText) ? t.getText() : "[" + t.getHint() + "]";
			if (s != null && s.length() > 0) out.append("  ").append(s).append('\n');
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
	}
}
