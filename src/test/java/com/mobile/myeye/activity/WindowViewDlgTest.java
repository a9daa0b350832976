/*
 * Drives the live-view activity WindowViewDlg under Robolectric, using the static helpers imported
 * from Live over a simulated device world built by world(). Each test opens one channel of a
 * device and then works the toolbar, the window pages, the menu or the activity lifecycle. It
 * checks the drawn frame text, the window state labels, drawable ids, toasts, dialogs and the
 * activities or services that get started. setUp gives every test a four-channel NVR unless a test
 * replaces the world first. DataCenter is a shared singleton, so a test that changes its login
 * type sets it back before ending.
 */
package com.mobile.myeye.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.basic.G;
import com.lib.World;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.jfeye.R;
import com.mobile.myeye.DataCenter;
import com.mobile.myeye.MyEyeApplication;
import com.mobile.myeye.other.FileUpdate;
import com.mobile.myeye.service.PIPService;
import com.mobile.myeye.setting.DevSettingActivity;
import com.mobile.myeye.utils.Define;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import static com.mobile.myeye.activity.Live.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The live view's jobs, through WindowViewDlg opened as the device list opens it. */
@RunWith(RobolectricTestRunner.class)
public class WindowViewDlgTest {
	/**
	 * Two sixteen-character serials: only NVR is in the default world, and CAM appears only in the
	 * favourite test's world.
	 */
	static final String NVR = "NVR0000000000001", CAM = "CAM0000000000002";

	@Before
	public void setUp() throws Exception {
		// The JSON fragment is keyed by serial, and the channel names become channels 1 to 4, so
		// channel index 2 is shown as "Channel 3: Yard".
		world("\"" + NVR + "\":{\"name\":\"Shop\",\"channels\":[\"Gate\",\"Hall\",\"Yard\",\"Back\"]}");
	}

	/**
	 * Compares icons by resource id instead of by drawable object: it returns the id the
	 * ImageView's drawable was inflated from.
	 */
	static int image(WindowViewDlg a, int id) {
		return image(a.findViewById(id));
	}

	static int image(View v) {
		// getCreatedFromResId is recorded by the Robolectric drawable shadow and is only set for
		// drawables loaded from a resource.
		return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void opensTheChosenChannel() {
		WindowViewDlg a = play(NVR, 2);
		// A null state label means the channel finished opening; the extra stream is the default
		// and reports 256 kbps, and window 0 stays without a frame.
		assertNull(text(a, 2, R.id.tvChnState));
		assertEquals("256 kbps", text(a, 2, R.id.playStream));
		assertTrue(frame(a, 2).contains("Channel 3: Yard (extra stream)"));
		assertNull(frame(a, 0));
	}

	@Test
	public void otherStreamErrorsAreShown() throws Exception {
		attr(NVR, 0);
		// With the device offline, opening fails; the expected result is an alert whose message
		// starts with the SDK timeout text, while the window's state label is left empty.
		World.put(World.dev(NVR), "online", false);
		WindowViewDlg a = start(new Intent()).get();
		idle();
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
				.startsWith(a.getString(R.string.EE_DVR_SDK_TIMEOUT)));
		assertNull(text(a, 0, R.id.tvChnState));
	}

	@Test
	public void pausesAndPlays() {
		WindowViewDlg a = play(NVR, 0);
		// The toolbar button pauses the current window, turns its own icon into the play icon and
		// shows the window's play overlay.
		click(a, R.id.btn_play);
		assertTrue(frame(a, 0).endsWith("(paused)"));
		assertEquals(R.drawable.btn_play_normal, image(a, R.id.btn_play));
		View play = wnd(a, 0, R.id.btnPlay0);
		assertEquals(View.VISIBLE, play.getVisibility());
		// Clicking the overlay resumes playback and hides the overlay again.
		play.performClick();
		assertFalse(frame(a, 0).endsWith("(paused)"));
		assertEquals(View.GONE, play.getVisibility());
		click(a, R.id.btn_play);
		// After a second pause, a plain tap inside the windows at (10, 10) also resumes, and the
		// toolbar icon returns to pause.
		tap(wnds(a), 10, 10);
		assertFalse(frame(a, 0).endsWith("(paused)"));
		assertEquals(R.drawable.btn_pause, image(a, R.id.btn_play));
	}

	@Test
	public void windowsFollowTheChannelCountAndPages() {
		WindowViewDlg a = play(NVR, 0);
		// A four-channel device enables the 4-window layout but not the 9-window one, and the
		// 16-window icon carries a colour filter.
		View four = menuView(a, R.id.btnWndSelect4);
		assertTrue(four.isEnabled());
		assertFalse(menuView(a, R.id.btnWndSelect9).isEnabled());
		assertNotNull(((ImageView) menuView(a, R.id.btnWndSelect16)).getDrawable().getColorFilter());
		four.performClick();
		// Right after the layout switch, window 3 still shows the opening text; the next idle
		// finishes opening all four channels.
		assertEquals(a.getString(R.string.Play_Opening), text(a, 3, R.id.tvChnState));
		idle();
		assertNull(text(a, 3, R.id.tvChnState));
		for (int i = 0; i < 4; i++)
			assertTrue(frame(a, i).contains("Channel " + (i + 1)));
		menu(a, R.id.btnWndSelect1);
		assertEquals(1, wnds(a).getShowType());
		// In single-window view, a 150-pixel swipe to the left selects window 1 and hides window
		// 0.
		swipe(wnds(a), 200, 100, -150, 0);
		assertEquals(1, wnds(a).getSelected());
		assertEquals(View.GONE, wnds(a).getVisibility(0));
		// Just over five seconds later the hidden window is paused while the visible one keeps
		// playing; swiping back resumes window 0.
		idleFor(5100);
		assertTrue(frame(a, 0).endsWith("(paused)"));
		assertFalse(frame(a, 1).endsWith("(paused)"));
		swipe(wnds(a), 200, 100, 150, 0);
		assertFalse(frame(a, 0).endsWith("(paused)"));
	}

	@Test
	public void snapshotIsSavedAndAnnounced() {
		// A one-element array lets the anonymous listener hand the saved path back to the test.
		final String[] heard = new String[1];
		FileUpdate.getInstance().setOnImageUpdateListener(new FileUpdate.OnImageUpdateListener() {
			@Override
			public void onImageUpdate(int type, String filepath) {
				heard[0] = filepath;
			}
		});
		WindowViewDlg a = play(NVR, 0);
		click(a, R.id.btn_capture);
		// The snapshot must land under PATH_PHOTO as a non-empty file, and the toast starts with
		// the success text.
		assertTrue(heard[0].startsWith(MyEyeApplication.PATH_PHOTO + "/"));
		assertTrue(new File(heard[0]).length() > 0);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(a.getString(R.string.Catch_image_success)));
	}

	@Test
	public void recordsIntoTheVideoFolder() throws Exception {
		final String[] heard = new String[1];
		FileUpdate.getInstance().setOnVideoUpdateListener(new FileUpdate.OnVideoUpdateListener() {
			@Override
			public void onVideoUpdate(int type, String filepath) {
				heard[0] = filepath;
			}
		});
		WindowViewDlg a = play(NVR, 0);
		click(a, R.id.btn_record);
		assertEquals(R.drawable.btn_recording, image(a, R.id.btn_record));
		// A stop right after starting is refused with the too-short toast.
		click(a, R.id.btn_record);
		assertEquals(a.getString(R.string.Record_Time_Too_Short), ShadowToast.getTextOfLatestToast());
		click(a, R.id.btn_record);
		// A real sleep of just over one second, not looper time, gets the recording past the
		// short-recording check, so the next click saves it.
		Thread.sleep(1100);
		click(a, R.id.btn_record);
		assertEquals(a.getString(R.string.Record_success) + ":" + MyEyeApplication.PATH_VIDEO, ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.btn_record, image(a, R.id.btn_record));
		assertTrue(heard[0].startsWith(MyEyeApplication.PATH_VIDEO + "/"));
		assertTrue(new File(heard[0]).length() > 0);
	}

	@Test
	public void soundAndStreamSwitch() {
		WindowViewDlg a = play(NVR, 0);
		click(a, R.id.btn_voice);
		assertEquals(R.drawable.btn_voice_selected, image(a, R.id.btn_voice));
		click(a, R.id.btn_voice);
		assertEquals(R.drawable.btn_voice_normal, image(a, R.id.btn_voice));
		// Menu page 1 holds the stream switch; switching gives the main stream at 1024 kbps and
		// the HD icon.
		page(a, 1);
		menu(a, R.id.tream);
		assertTrue(frame(a, 0).endsWith("(main stream)"));
		assertEquals("1024 kbps", text(a, 0, R.id.playStream));
		assertEquals(R.drawable.btn_hd, image(menuView(a, R.id.tream)));
	}

	@Test
	public void relayRefusesTheStreamSwitch() throws Exception {
		// net 1 marks the device as relayed; the stream switch is refused with a toast and the
		// extra stream stays on.
		world("\"" + NVR + "\":{\"net\":1,\"channels\":[\"Gate\"]}");
		WindowViewDlg a = play(NVR, 0);
		page(a, 1);
		menu(a, R.id.tream);
		assertEquals(a.getString(R.string.Transmit_Mode_status), ShadowToast.getTextOfLatestToast());
		assertTrue(frame(a, 0).endsWith("(extra stream)"));
	}

	@Test
	public void menuPlaybackAndBack() {
		WindowViewDlg a = play(NVR, 3);
		click(a, R.id.btn_menu);
		// The menu button opens device settings and stores the playing channel, 3, in
		// DataCenter.nOptChannel.
		assertEquals(DevSettingActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals(3, DataCenter.Instance().nOptChannel);
		click(a, R.id.playback);
		assertEquals(RemotePlayBack.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// With the default login type, back only finishes the activity and starts nothing.
		click(a, R.id.back_btn);
		assertTrue(a.isFinishing());
		assertNull(shadowOf(a).getNextStartedActivity());

		// With login type 3, back returns to the main screen with CLEAR_TOP as its only flag; the
		// type is set back to 0 because DataCenter outlives the test.
		DataCenter.Instance().setmLoginSType(3);
		a = play(NVR, 0);
		click(a, R.id.back_btn);
		Intent it = shadowOf(a).getNextStartedActivity();
		assertEquals(MyEyeMainActivity.class.getName(), it.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, it.getFlags());
		assertTrue(a.isFinishing());
		DataCenter.Instance().setmLoginSType(0);
	}

	/** On the main screen: opens device dev, long-presses its channel chn and names the group. */
	static void favourite(MyEyeMainActivity main, int dev, int chn, String name) {
		ExpandableListView l = main.findViewById(R.id.exlistview_devicelist);
		// Clicking the group at its flat list position expands the device, and the idle lets its
		// channel rows appear.
		l.performItemClick(null, l.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(dev)), 0);
		idle();
		// Long-pressing the child row opens the naming dialog, whose view is an EditText.
		l.getExpandableListAdapter().getChildView(dev, chn, false, null, l).performLongClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(d).getView()).setText(name);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The short idle lets the new group reach the favourites list.
		idleFor(50);
	}

	@Test
	public void longPressedChannelsMakeAFavouriteThatPlays() throws Exception {
		world("\"" + NVR + "\":{\"channels\":[\"Gate\",\"Hall\",\"Yard\"]},\"" + CAM + "\":{\"channels\":[\"Door\",\"Drive\"]}");
		// Two device records with the two serials are loaded into DataCenter as the logged-in
		// device list.
		SDBDeviceInfo[] devs = { new SDBDeviceInfo(), new SDBDeviceInfo() };
		G.SetValue(devs[0].st_0_Devmac, NVR);
		G.SetValue(devs[1].st_0_Devmac, CAM);
		DataCenter.Instance().UpdateData(devs, 2);
		// The choreographer is held while the main screen builds, and the looper is then run for
		// the state-query delay so device states are known before the list is used.
		ShadowChoreographer.setPaused(true);
		MyEyeMainActivity main = Robolectric.buildActivity(MyEyeMainActivity.class).setup().get();
		idleFor(Define.GET_STATE_TIME_DELAY);
		ShadowChoreographer.setPaused(false);
		favourite(main, 0, 2, "Home");
		favourite(main, 1, 1, "Home");
		ListView lv = main.findViewById(R.id.lv_favori);
		// Channel 3 of NVR and channel 2 of CAM saved under one name make a single row, and that
		// row's count reads 2.
		assertEquals(1, lv.getAdapter().getCount());
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("Home", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
		assertEquals("2", ((TextView) row.findViewById(android.R.id.text2)).getText().toString());
		lv.performItemClick(row, 0, lv.getItemIdAtPosition(0));
		// Clicking the row starts WindowViewDlg, and in four-window view the two favourite
		// channels fill windows 0 and 1.
		WindowViewDlg a = start(shadowOf(main).getNextStartedActivity()).get();
		idle();
		menu(a, R.id.btnWndSelect4);
		assertTrue(frame(a, 0).contains("Channel 3: Yard"));
		assertTrue(frame(a, 1).contains("Channel 2: Drive"));
	}

	@Test
	public void leavingShowsTheFloatingWindowComingBackRemovesIt() {
		ActivityController<WindowViewDlg> c = open(NVR, 0);
		while (shadowOf(c.get()).getNextStartedService() != null);
		while (shadowOf(c.get()).getNextStoppedService() != null);
		// Leaving the activity by user action starts PIPService, and creating it attaches its
		// mLayout view to the window manager.
		c.userLeaving().pause().stop();
		Intent pip = shadowOf(c.get()).getNextStartedService();
		assertEquals(PIPService.class.getName(), pip.getComponent().getClassName());
		ServiceController<PIPService> s = Robolectric.buildService(PIPService.class, pip).create();
		idle();
		View w = ReflectionHelpers.getField(s.get(), "mLayout");
		assertTrue(w.isAttachedToWindow());
		// Coming back stops the floating window service; destroying it detaches the view.
		c.restart().resume();
		assertEquals(pip.getComponent(), shadowOf(c.get()).getNextStoppedService().getComponent());
		s.destroy();
		idle();
		assertFalse(w.isAttachedToWindow());
		c.pause().stop().destroy();
		// Destroying the activity stops the same service once more.
		assertEquals(pip.getComponent(), shadowOf(c.get()).getNextStoppedService().getComponent());
	}
}
