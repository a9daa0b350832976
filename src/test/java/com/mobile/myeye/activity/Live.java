/*
 * Drives WindowViewDlg under Robolectric against a device world written by WorldFile, and reads
 * back what its windows show. world() must run first: it writes the devices' JSON, stores
 * auto-rotation as off, and points the SDK's log at a temp file that log() reads for assertions.
 * open() and play() follow the device list's path: attr() asks DevGetAttr for the device info,
 * idles so the callback fills it, and stores it with the chosen device and channel in DataCenter;
 * start() then builds the activity. The other helpers find the VideoWndCtrl, its renderers, labels
 * and menu pages, and feed clicks and synthetic touches, idling after each so posted work has run
 * before a test asserts.
 */
package com.mobile.myeye.activity;

import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.android.opengles.OpenglesRender;
import com.basic.G;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.sdk.struct.H264_DVR_DEVICEINFO;
import com.mobile.jfeye.R;
import com.mobile.myeye.DataCenter;
import com.mobile.myeye.VideoWndCtrl;
import com.mobile.myeye.WorldFile;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** Opens WindowViewDlg as the app does, on a world of its own, and reads its windows. */
class Live {
	/**
	 * Temp file that world() hands the SDK as its log; it is shared so log() can read it, and each
	 * world() call replaces it.
	 */
	static File log;

	/** Devices: id -> JSON body; the world also logs the SDK's lines to a file. */
	static void world(String devices) throws Exception {
		WorldFile.use("{\"devices\":{" + devices + "}}");
		// Auto-rotation is written as off in system settings before any activity is built, so the
		// activity reads a fixed value.
		Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
		log = File.createTempFile("sdk", ".log");
		// The SDK writes its lines to this file; tests search it for entries such as "msg … result
		// …".
		FunSDK.LogInit(0, null, 0, log.getPath(), 2);
	}

	static String log() throws Exception {
		// Reads the whole file on every call, so contains() and endsWith() see everything logged
		// since world().
		return new String(Files.readAllBytes(log.toPath()));
	}

	static void idle() {
		// Runs every task now due on the main looper; Robolectric leaves posted work pending until
		// something idles it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void idleFor(long ms) {
		// Moves the looper clock forward by ms and runs what falls due, so timers of several
		// seconds are reached without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static WindowViewDlg play(String id, int chn) {
		// setup() runs create, start and resume; the idle afterwards lets the work those posted
		// start playing.
		WindowViewDlg a = open(id, chn).get();
		idle();
		return a;
	}

	/** As the device list does: DevGetAttr's answer into DataCenter, then the device and channel. */
	static ActivityController<WindowViewDlg> open(String id, int chn) {
		// attr must come before start because the activity takes the device and channel from
		// DataCenter when it is created.
		attr(id, chn);
		return start(new Intent());
	}

	static void attr(String id, int chn) {
		final H264_DVR_DEVICEINFO info = new H264_DVR_DEVICEINFO();
		// A one-element array lets the anonymous callback hand the message's arg2 back out.
		final int[] net = new int[1];
		int user = FunSDK.RegUser(new IFunSDKResult() {
			@Override
			public int OnFunSDKResult(Message msg, MsgContent ex) {
				// The reply's bytes are decoded into info, and arg2 is kept as the network value
				// passed to UpdateDeviceInfo.
				G.BytesToObj(info, ex.pData);
				net[0] = msg.arg2;
				return 0;
			}
		});
		// The callback runs only when the looper idles, so info and net stay unfilled until the
		// idle on the next line.
		FunSDK.DevGetAttr(user, id, 4, -1, -1, 0, 0);
		idle();
		// If no reply came during the idle, a default-built info and net 0 are stored.
		DataCenter.Instance().UpdateDeviceInfo(id, info, net[0]);
		DataCenter.Instance().strOptDevID = id;
		DataCenter.Instance().nOptChannel = chn;
	}

	static ActivityController<WindowViewDlg> start(Intent it) {
		return Robolectric.buildActivity(WindowViewDlg.class, it).setup();
	}

	static VideoWndCtrl wnds(WindowViewDlg a) {
		// The window control is the first child of the mywndviews container; the cast fails if the
		// layout puts anything else there.
		return (VideoWndCtrl) ((android.view.ViewGroup) a.findViewById(R.id.mywndviews)).getChildAt(0);
	}

	/** What window i's renderer shows (null: nothing plays). */
	static String frame(WindowViewDlg a, int i) {
		// The renderer's text describes what plays; tests match parts of it such as "Channel 2: B"
		// or "(main stream)".
		return ((OpenglesRender) wnds(a).GetView(i)).getText();
	}

	static View wnd(WindowViewDlg a, int i, int id) {
		// Looks in the renderer's parent, where each window's labels and buttons sit beside it.
		return ((View) wnds(a).GetView(i).getParent()).findViewById(id);
	}

	static String text(WindowViewDlg a, int i, int id) {
		View v = wnd(a, i, id);
		// A label that is not visible reads as null, so a hidden message differs from an empty
		// one.
		return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText().toString() : null;
	}

	/** Turns the bottom menu to page n: 1 settings, 2 PTZ, 3 windows. */
	static void page(WindowViewDlg a, int n) {
		((android.support.v4.view.ViewPager) a.findViewById(R.id.banner)).setCurrentItem(n, false);
		// Smooth scrolling is off so the page switches at once.
		idle();
	}

	/** Clicks the button of that id on the bottom menu's pages (the padding pages' copies don't listen). */
	static void menu(WindowViewDlg a, int id) {
		menuView(a, id).performClick();
		idle();
	}

	static View menuView(WindowViewDlg a, int id) {
		android.view.ViewGroup pages = a.findViewById(R.id.banner);
		// Pages are searched in child order and the first copy with a click listener is returned;
		// copies without one are passed over.
		for (int i = 0; i < pages.getChildCount(); i++) {
			View v = pages.getChildAt(i).findViewById(id);
			if (v != null && v.hasOnClickListeners()) {
				return v;
			}
		}
		// No listening copy on any page fails the test, naming the id.
		throw new AssertionError("no button " + id);
	}

	static void click(WindowViewDlg a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	static MotionEvent event(long down, int action, float x, float y) {
		// All events of one gesture share the down time; the event time is the current uptime,
		// which idleFor advances.
		return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
	}

	/** A finger from (x, y) moved by dx, dy in 100 ms. */
	static void swipe(View v, float x, float y, float dx, float dy) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(event(t, MotionEvent.ACTION_DOWN, x, y));
		// Four moves 25 ms apart make the 100 ms; with dx -150 each step adds -37.5, ending at x -
		// 150.
		for (int i = 1; i <= 4; i++) {
			idleFor(25);
			v.dispatchTouchEvent(event(t, MotionEvent.ACTION_MOVE, x + dx * i / 4, y + dy * i / 4));
		}
		v.dispatchTouchEvent(event(t, MotionEvent.ACTION_UP, x + dx, y + dy));
		idle();
	}

	/** A tap, confirmed once the double-tap time has passed. */
	static void tap(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(event(t, MotionEvent.ACTION_DOWN, x, y));
		v.dispatchTouchEvent(event(t, MotionEvent.ACTION_UP, x, y));
		// 400 ms of looper time lets the pending single-tap confirmation run before the caller
		// asserts.
		idleFor(400);
	}
}
