/*
 * Tests the playback screen's day bar and seeking. The world gives cam1 records on channels 1, 3
 * and 35, and open() sets DataCenter's channel before building the activity, as the live view
 * does. The time_pick bar is a bitmap with one pixel per minute of the day: mark() reads a
 * minute's colour, and tap() sends a release at that minute's centre scaled to the bar's width,
 * then returns the playback view's text.
 */
package com.mobile.myeye.activity;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobile.jfeye.R;
import com.mobile.myeye.DataCenter;
import com.mobile.myeye.WorldFile;
import com.video.opengl.GLSurfaceView20;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RemotePlayBackTest {
	/**
	 * Expected ARGB colours for a minute with no record, a normal record and an alarm record.
	 */
	private static final int NONE = 0xFFDDDDDD, NORMAL = 0xFF3399EE, ALARM = 0xFFEE3333;

	@Before
	public void world() throws Exception {
		WorldFile.use("{\"devices\":{\"cam1\":{\"channels\":[\"A\",\"B\"],\"records\":["
				+ "{\"chn\":1,\"start\":\"today 08:00:00\",\"end\":\"today 08:30:00\"},"
				+ "{\"chn\":1,\"start\":\"today 09:10:00\",\"end\":\"today 09:14:00\",\"type\":1},"
				+ "{\"chn\":3,\"start\":\"today 02:00:00\",\"end\":\"today 02:10:00\"},"
				+ "{\"chn\":35,\"start\":\"today 02:15:00\",\"end\":\"today 02:20:00\"}]}}}");
		// Every test plays this device; only the channel changes.
		DataCenter.Instance().strOptDevID = "cam1";
	}

	/** As WindowViewDlg's playback button opens it: DataCenter's channel set first. */
	private RemotePlayBack open(int chn) {
		DataCenter.Instance().nOptChannel = chn;
		RemotePlayBack a = Robolectric.buildActivity(RemotePlayBack.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	private static int mark(RemotePlayBack a, int minute) {
		return ((BitmapDrawable) ((ImageView) a.findViewById(R.id.time_pick)).getDrawable()).getBitmap().getPixel(minute, 0);
	}

	private static String tap(RemotePlayBack a, int minute) {
		View bar = a.findViewById(R.id.time_pick);
		// (minute + 0.5) / 1440 of the width; with a 1440-pixel bar, minute 490 lands at x 490.5.
		float x = (minute + 0.5f) * bar.getWidth() / 1440;
		// Only a release is sent; it alone is enough to seek.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, 5, 0));
		shadowOf(Looper.getMainLooper()).idle();
		return ((GLSurfaceView20) a.findViewById(R.id.playback_vv)).getText();
	}

	@Test
	public void marksTheDayAndPlaysFromATap() {
		RemotePlayBack a = open(1);
		// Ends are exclusive: 07:59 is empty, 08:00 normal, and 09:14 empty although a record ends
		// then.
		assertEquals(NONE, mark(a, 7 * 60 + 59));
		assertEquals(NORMAL, mark(a, 8 * 60));
		assertEquals(ALARM, mark(a, 9 * 60 + 13));
		assertEquals(NONE, mark(a, 9 * 60 + 14));
		assertEquals(View.GONE, a.findViewById(R.id.tv_tip).getVisibility());
		String day = LocalDate.now().toString();
		// Channel index 1 is the second channel, "B", and playback starts at the tapped minute.
		assertTrue(tap(a, 8 * 60 + 10).endsWith("Channel 2: B\nRecord from " + day + " 08:10:00"));
		assertTrue(tap(a, 9 * 60 + 12).endsWith("Record from " + day + " 09:12:00"));
		// The play button toggles pause, and a second press resumes at the same time.
		a.findViewById(R.id.btn_play).performClick();
		assertTrue(((GLSurfaceView20) a.findViewById(R.id.playback_vv)).getText().endsWith("(paused)"));
		a.findViewById(R.id.btn_play).performClick();
		assertTrue(((GLSurfaceView20) a.findViewById(R.id.playback_vv)).getText().endsWith("09:12:00"));
	}

	@Test
	public void highChannelsUseTheHighMaskWordAndEmptyDaysSaySo() {
		RemotePlayBack a = open(35);
		// 02:05 is recorded only on channel 3, so channel 35 shows nothing there; its own
		// 02:15–02:20 record marks normally.
		assertEquals(NONE, mark(a, 2 * 60 + 5));
		assertEquals(NORMAL, mark(a, 2 * 60 + 15));
		assertEquals(NONE, mark(a, 2 * 60 + 20));
		assertTrue(tap(a, 2 * 60 + 15).endsWith(" 02:15:00"));
		a.findViewById(R.id.tv_time).performClick();
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months start at 0, so this picks January; channel 35 has no records that day.
		d.updateDate(2020, 0, 2);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2020-01-02", ((TextView) a.findViewById(R.id.tv_time)).getText().toString());
		// A day without records shows the tip.
		assertEquals(View.VISIBLE, a.findViewById(R.id.tv_tip).getVisibility());
	}
}
