/*
 * Opens WindowViewDlg through Live's helpers and checks talk, PTZ, flip, full screen and
 * favourites by their effect on views and on SDK log lines. Each test first writes a world: the
 * version strings given to PTZ and TALK, the CAMERA config and the channel lists are what make the
 * activity offer each control. Where work finishes off the main looper, loops sleep in real time
 * and idle the looper together, capped by a retry count so a failure ends instead of hanging.
 */
package com.mobile.myeye.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.lib.World;
import com.mobile.jfeye.R;
import com.mobile.myeye.DataCenter;
import com.mobile.myeye.entity.Favori;
import com.mobile.myeye.entity.FavoriteInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static com.mobile.myeye.activity.Live.*;
import static org.junit.Assert.*;

/** Talk, PTZ, flip, full screen and favourites, through WindowViewDlg as the app opens it. */
@RunWith(RobolectricTestRunner.class)
public class LiveControlsTest {
	static final String CAM = "CAM0000000000001", PTZ = "PTZ0000000000001", TALK = "TLK0000000000001";

	static void press(View v, int action) {
		// Down and event time 0 at (1, 1); only the action matters to the buttons pressed here,
		// and the idle runs what the handler posts.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
		idle();
	}

	@Test
	public void intercomOpensAndClosesTalk() throws Exception {
		world("\"" + CAM + "\":{}");
		WindowViewDlg a = play(CAM, 0);
		// Clicked without idling, so the state right after the click is checked: the hidden panel
		// shown and intercom no longer clickable.
		menuView(a, R.id.intercom).performClick();
		assertEquals(View.VISIBLE, menuView(a, R.id.rl_hidden).getVisibility());
		assertFalse(menuView(a, R.id.intercom).isClickable());
		// Up to 80 rounds of 100 ms real sleep plus 100 ms of looper time, about 8 s, for the
		// panel to hide again.
		for (int i = 0; i < 80 && menuView(a, R.id.rl_hidden).getVisibility() == View.VISIBLE; i++) {
			Thread.sleep(100);
			idleFor(100);
		}
		assertEquals(View.GONE, menuView(a, R.id.rl_hidden).getVisibility());
		assertTrue(log().contains("msg 5111 result 0"));
		// talkBytes in the world record grows as audio is sent; polled for up to 100 × 20 ms = 2
		// s.
		for (int i = 0; i < 100 && World.dev(CAM).optLong("talkBytes") == 0; i++)
			Thread.sleep(20);
		assertTrue(World.dev(CAM).optLong("talkBytes") > 0);
		// A second press ends talking, seen as the closing log line.
		menu(a, R.id.intercom);
		assertTrue(log().contains("msg 5113 result 0"));
	}

	@Test
	public void talkBackDevicesPressToTalk() throws Exception {
		world("\"" + TALK + "\":{\"version\":\"V4.02.R11.0000T01.1000\"}");
		ActivityController<WindowViewDlg> c = open(TALK, 0);
		// open() does not idle, so this idle runs the activity's posted start work.
		idle();
		WindowViewDlg a = c.get();
		menu(a, R.id.intercom);
		assertEquals(View.VISIBLE, a.findViewById(R.id.talk_back_layout).getVisibility());
		View btn = a.findViewById(R.id.talk_back_btn);
		press(btn, MotionEvent.ACTION_DOWN);
		assertTrue(log().contains("msg 5111 result 0"));
		// The trailing newline makes each match cover the whole end of a log line.
		assertTrue(log().contains(TALK + " talk PauseUpload\n"));
		// While the button is held, portrait is requested.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
		press(btn, MotionEvent.ACTION_UP);
		assertTrue(log().contains(TALK + " talk ResumeUpload\n"));
		click(a, R.id.talk_back_close);
		assertEquals(View.GONE, a.findViewById(R.id.talk_back_layout).getVisibility());
		// Destroying the activity closes the talk session, which the log shows.
		c.pause().stop().destroy();
		assertTrue(log().contains("msg 5113 result 0"));
	}

	@Test
	public void ptzButtonsPadAndSwipes() throws Exception {
		world("\"" + PTZ + "\":{\"version\":\"V4.02.R11.0000P01.1000\"}");
		WindowViewDlg a = play(PTZ, 0);
		int[] ids = { R.id.ptz_up, R.id.ptz_down, R.id.ptz_left, R.id.ptz_right, R.id.ptz_add_zoom, R.id.ptz_addn_zoom,
				R.id.ptz_add_focus, R.id.ptz_addn_focus, R.id.ptz_add_aperture, R.id.ptz_addn_aperture, R.id.fl_up, R.id.fl_down,
				R.id.fl_left, R.id.fl_right };
		// cmds[i] is the command expected for ids[i]; the zoom pair maps reversed (add 9, addn 8),
		// and the fl_ arrows send the same 0–3 as the ptz_ arrows.
		int[] cmds = { 0, 1, 2, 3, 9, 8, 10, 11, 12, 13, 0, 1, 2, 3 };
		for (int i = 0; i < ids.length; i++) {
			View v = a.findViewById(ids[i]);
			press(v, MotionEvent.ACTION_DOWN);
			// endsWith proves each press's start and release's stop is the newest log line, so one
			// line each.
			assertTrue(log().endsWith("PTZ " + PTZ + " channel 0 command " + cmds[i] + " start\n"));
			press(v, MotionEvent.ACTION_UP);
			assertTrue(log().endsWith("PTZ " + PTZ + " channel 0 command " + cmds[i] + " stop\n"));
		}
		// An upward swipe (dy -150) over the windows starts command 0, and it stops on its own
		// within 2000 ms of looper time.
		swipe(wnds(a), 100, 180, 10, -150);
		assertTrue(log().endsWith("command 0 start\n"));
		idleFor(2000);
		assertTrue(log().endsWith("command 0 stop\n"));
		// A leftward swipe starts command 2; contains is used since later lines may follow it.
		swipe(wnds(a), 200, 100, -150, 10);
		assertTrue(log().contains("command 2 start\n"));
	}

	@Test
	public void flipReadAtStartAndSet() throws Exception {
		// The world's flip value 0 shows the button unhighlighted.
		world("\"" + CAM + "\":{\"configs\":{\"CAMERA\":{\"st_07_PictureFlip\":0}}}");
		WindowViewDlg a = play(CAM, 0);
		assertEquals(View.VISIBLE, a.findViewById(R.id.fl_reversal).getVisibility());
		assertEquals(R.drawable.btn_tool_reversal, WindowViewDlgTest.image(a, R.id.fl_reversal));
		click(a, R.id.fl_reversal);
		assertEquals(R.drawable.btn_tool_reversal_highlighted, WindowViewDlgTest.image(a, R.id.fl_reversal));
		// A fresh activity reads flip back from the world, proving the click was written to the
		// device.
		a = play(CAM, 0);
		assertEquals(R.drawable.btn_tool_reversal_highlighted, WindowViewDlgTest.image(a, R.id.fl_reversal));
	}

	@Test
	public void flipHiddenWithoutCameraConfig() throws Exception {
		world("\"" + CAM + "\":{}");
		// With no CAMERA config the flip button is gone.
		assertEquals(View.GONE, play(CAM, 0).findViewById(R.id.fl_reversal).getVisibility());
	}

	static void turn(ActivityController<WindowViewDlg> c, String q) {
		// The new qualifiers change the reported orientation, and configurationChange delivers it
		// to the running activity.
		RuntimeEnvironment.setQualifiers(q);
		c.configurationChange();
		idle();
	}

	@Test
	public void fullScreenHidesMenusAndFloatsControls() throws Exception {
		world("\"" + CAM + "\":{}");
		ActivityController<WindowViewDlg> c = open(CAM, 0);
		WindowViewDlg a = c.get();
		// The full-screen button only requests landscape; the layout changes once turn() applies
		// it.
		click(a, R.id.full_wnd_btn);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
		turn(c, "+land");
		View floats = a.findViewById(R.id.float_fucs);
		assertEquals(View.GONE, a.findViewById(R.id.title).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.bottom_rl).getVisibility());
		assertEquals(View.VISIBLE, floats.getVisibility());
		// The floating controls hide by themselves; waits up to about 8 s of real time.
		for (int i = 0; i < 80 && floats.getVisibility() == View.VISIBLE; i++) {
			Thread.sleep(100);
			idle();
		}
		assertEquals(View.GONE, floats.getVisibility());
		// A tap on the windows brings the floating controls back.
		tap(wnds(a), 10, 10);
		Thread.sleep(200);
		idle();
		assertEquals(View.VISIBLE, floats.getVisibility());
		// Back in full screen asks for portrait instead of finishing the activity.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
		assertFalse(a.isFinishing());
		turn(c, "+port");
		assertEquals(View.VISIBLE, a.findViewById(R.id.title).getVisibility());
		assertEquals(View.GONE, floats.getVisibility());
	}

	@Test
	public void favouritesPlayManyDevicesWithoutMenu() throws Exception {
		// CAM has two channels and PTZ one, so window text shows which entry plays.
		world("\"" + CAM + "\":{\"channels\":[\"A\",\"B\"]},\"" + PTZ + "\":{\"channels\":[\"C\"]}");
		Favori f = new Favori("Mix");
		f.save();
		new FavoriteInfo(f.id, CAM, 1).save();
		new FavoriteInfo(f.id, PTZ, 0).save();
		new FavoriteInfo(f.id, CAM, 0).save();
		// An empty device id leaves the favourite extra as the only source of what to play.
		DataCenter.Instance().strOptDevID = "";
		WindowViewDlg a = start(new Intent().putExtra("favorite", f.id)).get();
		idle();
		assertEquals(View.GONE, a.findViewById(R.id.btn_menu).getVisibility());
		// Three entries round up to four windows, and the menu button is hidden.
		assertEquals(4, wnds(a).getChildCount());
		// Windows follow save order: window 0 is CAM's channel index 1, shown as "Channel 2: B".
		assertTrue(frame(a, 0).contains("(" + CAM + ")\nChannel 2: B"));
		// Windows 1 and 2 start once the four-window layout is picked; window 3 has no entry and
		// stays empty.
		menu(a, R.id.btnWndSelect4);
		assertTrue(frame(a, 1).contains("(" + PTZ + ")\nChannel 1: C"));
		assertTrue(frame(a, 2).contains("(" + CAM + ")\nChannel 1: A"));
		assertNull(frame(a, 3));
		// This tap selects the window the stream switch applies to: window 2 turns to main stream
		// while window 0 stays on extra stream.
		tap(wnds(a), 10, 150);
		page(a, 1);
		menu(a, R.id.tream);
		assertTrue(frame(a, 2).endsWith("Channel 1: A (main stream)"));
		assertTrue(frame(a, 0).endsWith("(extra stream)"));
	}
}
