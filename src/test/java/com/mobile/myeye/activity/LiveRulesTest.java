/*
 * Checks, through WindowViewDlg opened as the app opens it, the rules behind live viewing: how
 * many windows a favourite gets, which stream type plays, how relayed devices' stream caps and
 * refusals are handled, and what leaving the screen does to playback. Each test writes a world,
 * opens the activity with Live's helpers and reads renderer text, window labels and the SDK log.
 * fourWindowsOnOneStream builds the shared setup of a relayed one-stream device shown in four
 * windows.
 */
package com.mobile.myeye.activity;

import android.content.Intent;
import android.view.View;

import com.lib.World;
import com.mobile.jfeye.R;
import com.mobile.myeye.DataCenter;
import com.mobile.myeye.entity.Favori;
import com.mobile.myeye.entity.FavoriteInfo;
import com.mobile.myeye.utils.SPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static com.mobile.myeye.activity.Live.*;
import static org.junit.Assert.*;

/** The rules the live view rests on, through WindowViewDlg as the app opens it. */
@RunWith(RobolectricTestRunner.class)
public class LiveRulesTest {
	/**
	 * Four channels, enough to fill the four-window layout.
	 */
	static final String FOUR = "\"channels\":[\"A\",\"B\",\"C\",\"D\"]";

	@Test
	public void favouriteCountRoundsUpToAGrid() throws Exception {
		world("\"CAM0000000000001\":{}");
		// Pairs of entry count and expected windows: 0→1, 2→4, 5→8, 9→9, 10→12.
		int[][] cases = { { 0, 1 }, { 2, 4 }, { 5, 8 }, { 9, 9 }, { 10, 12 } };
		for (int[] c : cases) {
			Favori f = new Favori("F" + c[0]);
			f.save();
			for (int i = 0; i < c[0]; i++)
				new FavoriteInfo(f.id, "CAM0000000000001", 0).save();
			// Each case uses a new favourite and activity, and the count is read straight after
			// setup without idling.
			assertEquals(c[1], wnds(start(new Intent().putExtra("favorite", f.id)).get()).getChildCount());
		}
	}

	@Test
	public void streamTypeFollowsSettingAndConnection() throws Exception {
		// The three devices differ only in net (absent, 1, 2), and the id's last digit picks which
		// one a case plays.
		world("\"NET0000000000000\":{},\"NET0000000000001\":{\"net\":1},\"NET0000000000002\":{\"net\":2}");
		SPUtil sp = SPUtil.getInstance(RuntimeEnvironment.getApplication());
		// setting, connection type, main stream expected
		int[][] cases = { { 0, 2, 1 }, { 0, 0, 0 }, { 1, 2, 0 }, { 2, 1, 0 }, { 2, 0, 1 } };
		// For example {2, 0, 1}: setting 2 on the device without net plays the main stream.
		for (int[] c : cases) {
			sp.setSettingParam("auto_dl_stream_type", c[0]);
			String frame = frame(play("NET000000000000" + c[1], 0), 0);
			// The frame text is the failure message, so a mismatch shows what played.
			assertEquals(frame, c[2] == 1, frame.endsWith("(main stream)"));
		}
		// Puts the setting back to 0 once the cases have run.
		sp.setSettingParam("auto_dl_stream_type", 0);
	}

	@Test
	public void relayCapRefusesWindowsBeyondIt() throws Exception {
		// Relayed (net 1) with a cap of two streams and four channels.
		world("\"CAP0000000000001\":{\"net\":1,\"maxStreams\":2," + FOUR + "}");
		WindowViewDlg a = play("CAP0000000000001", 0);
		menu(a, R.id.btnWndSelect4);
		// Windows 0 and 1 fit the cap; 2 and 3 are refused with the max-connections label.
		assertNotNull(frame(a, 1));
		for (int i = 2; i < 4; i++) {
			assertNull(frame(a, i));
			assertEquals(a.getString(R.string.Connection_Number_Reached_MAX), text(a, i, R.id.tvChnState));
		}
		assertFalse(log().contains("msg 5501 result -122")); // refused before asking the device
	}

	@Test
	public void relayRefusalRetriesOnlyWithNothingElsePlaying() throws Exception {
		WindowViewDlg a = fourWindowsOnOneStream("CAP0000000000002");
		assertNotNull(frame(a, 0));
		assertTrue(log().contains("msg 5501 result -122"));
		assertEquals(a.getString(R.string.Connection_Number_Reached_MAX), text(a, 1, R.id.tvChnState));
		// In the one-window layout a leftward swipe moves to the next channel; with nothing else
		// playing, the retry succeeds.
		menu(a, R.id.btnWndSelect1);
		swipe(wnds(a), 200, 100, -150, 0);
		assertNull(frame(a, 0));
		assertTrue(frame(a, 1).contains("Channel 2"));
	}

	@Test
	public void playStartsTheSelectedIdleWindow() throws Exception {
		String id = "CAP0000000000003";
		WindowViewDlg a = fourWindowsOnOneStream(id);
		assertNull(frame(a, 1));
		// Raising the cap to 2 lets the play button's start succeed.
		World.put(World.dev(id), "maxStreams", 2);
		// A tap near the top-right corner selects window 1.
		tap(wnds(a), wnds(a).getWidth() - 10, 10);
		assertEquals(1, wnds(a).getSelected());
		click(a, R.id.btn_play);
		assertTrue(frame(a, 1).contains("Channel 2"));
	}

	@Test
	public void leavingPausesAfterFiveSecondsUnlessBack() throws Exception {
		world("\"CAM0000000000001\":{}");
		ActivityController<WindowViewDlg> c = open("CAM0000000000001", 0);
		idle();
		WindowViewDlg a = c.get();
		// Coming back after 2 s, inside the delay, keeps playback running.
		c.pause().stop();
		idleFor(2000);
		c.restart().start().resume();
		idleFor(4000);
		assertFalse(frame(a, 0).endsWith("(paused)"));
		c.pause().stop();
		// 4900 ms then 200 more puts the pause between 4.9 and 5.1 s after leaving.
		idleFor(4900);
		assertFalse(frame(a, 0).endsWith("(paused)"));
		idleFor(200);
		assertTrue(frame(a, 0).endsWith("(paused)"));
		c.restart().start().resume();
		idle();
		// On return the play button shows over the window and playback stays paused until pressed.
		assertEquals(View.VISIBLE, wnd(a, 0, R.id.btnPlay0).getVisibility());
		assertTrue(frame(a, 0).endsWith("(paused)"));
	}

	@Test
	public void relayStopsAtOnceOnLeaving() throws Exception {
		world("\"REL0000000000001\":{\"net\":1," + FOUR + "}");
		ActivityController<WindowViewDlg> c = open("REL0000000000001", 0);
		idle();
		WindowViewDlg a = c.get();
		// The swipe leaves window 0 empty and window 1 playing channel 2.
		swipe(wnds(a), 200, 100, -150, 0);
		assertNull(frame(a, 0));
		assertNotNull(frame(a, 1));
		c.pause().stop();
		// No idle after stopping: the relayed stream is already gone.
		assertNull(frame(a, 1));
	}

	@Test
	public void softwareVersionPicksPtzAndTalkBack() throws Exception {
		world("\"V1\":{\"version\":\"V4.02.R11.0000P01.1000\"},\"V2\":{\"version\":\"V4.02.R11.0000P01\"},"
				+ "\"V3\":{\"version\":\"V4.02.R11.P01X.1000\"},\"V4\":{\"version\":\"V4.02.R11.00T02.1000\"}");
		String[] ids = { "V1", "V2", "V3", "V4" };
		// Expected banner page per device: only V1 opens on the PTZ page 2; only V4 (i == 3) gets
		// the talk-back layout.
		int[] pages = { 2, 1, 1, 1 };
		for (int i = 0; i < ids.length; i++) {
			WindowViewDlg a = play(ids[i], 0);
			assertEquals(ids[i], pages[i], ((android.support.v4.view.ViewPager) a.findViewById(R.id.banner)).getCurrentItem());
			menu(a, R.id.intercom);
			assertEquals(ids[i], i == 3 ? View.VISIBLE : View.GONE, a.findViewById(R.id.talk_back_layout).getVisibility());
		}
	}

	/** A relayed device that allows one stream, opened from the device list in four windows. */
	private static WindowViewDlg fourWindowsOnOneStream(String id) throws Exception {
		world("\"" + id + "\":{\"net\":1,\"maxStreams\":1," + FOUR + "}");
		attr(id, 0);
		// status[0] of the stored info is set to 0 before the activity is created, so the activity
		// reads the changed value.
		DataCenter.Instance().GetDevInfo(id).info.st_23_status[0] = 0;
		WindowViewDlg a = start(new Intent()).get();
		idle();
		menu(a, R.id.btnWndSelect4);
		return a;
	}
}
