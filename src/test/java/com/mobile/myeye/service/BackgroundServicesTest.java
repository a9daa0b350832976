/*
 * Checks three background services: LoggingService collecting SDK log lines, MusicService playing
 * the alarm sound, and PIPService's draggable floating window. The application starts the logging
 * service itself, so logging() runs the recorded start intent instead of building a new one. The
 * After hook calls FunSDK.LogInit with zeros and nulls after every test, so logging set up in one
 * test does not carry into the next.
 */
package com.mobile.myeye.service;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.jfeye.R;
import com.mobile.myeye.MyEyeApplication;
import com.mobile.myeye.entity.Logging;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BackgroundServicesTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void stopLogging() {
		FunSDK.LogInit(0, null, 0, null, 0);
	}

	/** The one the application started. */
	private LoggingService logging() {
		// The start recorded by the application must name LoggingService; it is then created and
		// run with flags 0 and start id 1.
		Intent i = shadowOf(app).getNextStartedService();
		assertEquals(LoggingService.class.getName(), i.getComponent().getClassName());
		return Robolectric.buildService(LoggingService.class, i).create().startCommand(0, 1).get();
	}

	@Test
	public void sdkLogLinesReachTheListAndTheFile() throws Exception {
		logging();
		shadowOf(Looper.getMainLooper()).idle();
		// The first listed line is the SDK's own log start line, and the same text is written to
		// logging.log under DEFAULT_PATH.
		assertTrue(LoggingService.getLoggingList().peek().getLog().startsWith("log to 203.0.113.10:9911 type 3"));
		String file = new String(Files.readAllBytes(new File(MyEyeApplication.DEFAULT_PATH + "logging.log").toPath()));
		assertTrue(file.contains("log to 203.0.113.10:9911 type 3"));
	}

	@Test
	public void logKeeps800NewestLines() {
		LoggingService s = logging();
		for (int i = 1; i <= 801; i++) {
			Message m = new Message();
			m.what = 5099;
			MsgContent ex = new MsgContent();
			ex.str = "line " + i;
			s.OnFunSDKResult(m, ex);
		}
		assertEquals(800, LoggingService.getLoggingList().size());
		assertEquals("line 2", LoggingService.getLoggingList().peek().getLog());
	}

	@Test
	public void alarmSoundPlaysOnceLoaded() {
		// The service instance is reached through the binder that onBind returns.
		MusicService s = ((MusicService.Localbinder) Robolectric.buildService(MusicService.class).create().get()
				.onBind(new Intent(app, MusicService.class))).getService();
		// Until the player reports the sound as loaded, onplay plays nothing; after the load and
		// an idle it plays the alarm sound.
		s.onplay();
		assertFalse(shadowOf(s.m_MusicMP).wasResourcePlayed(R.raw.alarmsound));
		shadowOf(s.m_MusicMP).notifyResourceLoaded(R.raw.alarmsound, true);
		shadowOf(Looper.getMainLooper()).idle();
		s.onplay();
		assertTrue(shadowOf(s.m_MusicMP).wasResourcePlayed(R.raw.alarmsound));
	}

	@Test
	public void floatingWindowFollowsDrags() {
		Robolectric.buildService(PIPService.class).create();
		// Creating PIPService adds exactly one view to the window manager, placed from the
		// top-left corner at 0,0 and 200 by 200.
		View v = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews().get(0);
		WindowManager.LayoutParams p = (WindowManager.LayoutParams) v.getLayoutParams();
		assertEquals(Gravity.LEFT | Gravity.TOP, p.gravity);
		assertEquals("0,0 200x200", p.x + "," + p.y + " " + p.width + "x" + p.height);
		// A drag from raw 300,425 to 320,445 while holding 50,40 inside the window moves it to
		// 270,380, so x is 320 minus the 50-pixel grab offset.
		v.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 300, 425));
		v.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 320, 445));
		assertEquals("270,380", p.x + "," + p.y);
	}

	/** At raw (x, y), 50,40 inside the window. */
	private static MotionEvent touch(int action, float x, float y) {
		MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
		// offsetLocation changes only the event's local coordinates, so the window sees the raw
		// point x,y while being held at 50,40.
		e.offsetLocation(50 - x, 40 - y);
		return e;
	}
}
