/*
 * Tests the alarm list and alarm picture screens, opened with the intents a notification tap
 * sends. setUp writes one device with five alarms, three dated today and two on a fixed earlier
 * day, spread over channels 0 and 1. open() builds the list activity with serial and channel
 * extras and idles; text() flattens a row into its TextViews' texts, each followed by "|", so a
 * whole row is compared as one string.
 */
package com.mobile.myeye.activity;

import com.mobile.myeye.WorldFile;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.mobile.jfeye.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushResultActivityTest {
	static final String SN = "1234567890abcdef";

	@Before
	public void setUp() throws Exception {
		WorldFile.use(("{'devices': {'" + SN + "': {'alarms': ["
				+ "{'ID': 1, 'Channel': 0, 'Event': 'VideoMotion', 'StartTime': 'today 08:00:00', 'Status': 'Start'},"
				+ "{'ID': 2, 'Channel': 1, 'Event': 'ConsSensorAlarm', 'ExtInfo': '0A1B,Back door ,Door sensor', 'StartTime': 'today 09:00:00', 'Status': 'Start', 'picSize': 0},"
				+ "{'ID': 4, 'Channel': 0, 'Event': 'VideoMotion', 'StartTime': 'today 10:00:00', 'Status': 'Stop'},"
				+ "{'ID': 3, 'Channel': 1, 'Event': 'VideoLoss', 'StartTime': '2020-01-02 10:00:00', 'Status': 'Stop'},"
				+ "{'ID': 5, 'Channel': 0, 'Event': 'VideoLoss', 'StartTime': '2020-01-02 11:00:00', 'Status': 'Stop'}]}}}")
				.replace('\'', '"'));
	}

	/** Opened as the alarm notification's tap opens it. */
	private PushResultActivity open(String sn, int channels) {
		// Channel -1 lists alarms from every channel, as the first test shows with channels 0 and
		// 1 mixed.
		Intent i = new Intent(Intent.ACTION_VIEW).putExtra("sn_val", sn).putExtra("channel_val", channels);
		PushResultActivity a = Robolectric.buildActivity(PushResultActivity.class, i).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	private static String text(View v) {
		if (v instanceof TextView) return ((TextView) v).getText() + "|";
		StringBuilder s = new StringBuilder();
		// Depth-first in child order; views that are neither TextView nor ViewGroup add nothing.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			s.append(text(((ViewGroup) v).getChildAt(i)));
		return s.toString();
	}

	@Test
	public void listsTheDaysAlarmsAndOpensTheTappedOnesPicture() {
		PushResultActivity a = open(SN, -1);
		ListView lv = a.findViewById(R.id.lv_push_result);
		// Today's three alarms appear newest first, between a header and a footer row.
		assertEquals(5, lv.getCount()); // header, alarms 4, 2, 1, footer
		// The channel shows one-based and the event gets a readable name.
		assertEquals("Motion detected|Stop|" + java.time.LocalDate.now() + " 10:00:00|Channel 1  #4|", text(lv.getAdapter().getView(1, null, lv)));
		// The ExtInfo parts become the title, and picSize 0 adds the no-picture note.
		assertEquals("Back door Door sensor alarm|Start|" + java.time.LocalDate.now() + " 09:00:00|Channel 2  #2|No picture for this alarm|",
				text(lv.getAdapter().getView(2, null, lv)));

		// Positions count the header, so 2 is alarm #2; without a picture a toast appears instead
		// of a new screen.
		lv.performItemClick(null, 2, 0);
		assertEquals("No picture for this alarm", ShadowToast.getTextOfLatestToast());
		lv.performItemClick(null, 1, 0);
		Intent pic = shadowOf(a).getNextStartedActivity();
		// The picture screen receives the alarm's ID, not its list position, plus the serial.
		assertEquals(4, pic.getIntExtra("current", -1));
		assertEquals(SN, pic.getStringExtra("current_sn"));
		lv.performItemClick(null, 3, 0);
		assertEquals(1, shadowOf(a).getNextStartedActivity().getIntExtra("current", -1));

		// An id that is not a device serial makes the screen finish at once.
		assertTrue(open("192.168.1.10:34567", -1).isFinishing());
	}

	@Test
	public void searchesThePickedDayAndChannel() {
		PushResultActivity a = open(SN, 2);
		a.findViewById(R.id.rl_push_result_check_val).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The picker dialog is found through its fragment tag.
		Dialog d = ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("SlideDateNumberPicker")).getDialog();
		((DatePicker) d.findViewById(R.id.datePicker)).updateDate(2020, 0, 2);
		((NumberPicker) d.findViewById(R.id.mNumberPicker)).setValue(2);
		// OK runs a new search; DatePicker months start at 0, so 0 is January.
		d.findViewById(R.id.okButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Picker value 2 shows as "Channel 2" and matches the alarms stored with Channel 1; on
		// that day only #3 does, giving header, one row, footer.
		assertEquals("2020/01/02", ((TextView) a.findViewById(R.id.tv_push_result_check_date)).getText().toString());
		assertEquals("Channel 2", ((TextView) a.findViewById(R.id.tv_push_result_check_channel)).getText().toString());
		ListView lv = a.findViewById(R.id.lv_push_result);
		assertEquals(3, lv.getCount());
		assertTrue(text(lv.getAdapter().getView(1, null, lv)).endsWith("#3|"));
	}

	@Test
	public void pictureShowsAndATapCloses() {
		Intent i = new Intent().putExtra("current", 4).putExtra("current_sn", SN);
		Activity a = Robolectric.buildActivity(PushResultPictureActivity.class, i).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ImageView img = a.findViewById(R.id.iv_qrcode);
		assertEquals(View.VISIBLE, img.getVisibility());
		// The decoded picture's width shows the alarm image was loaded and shown.
		assertEquals(352, ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth());
		long t = android.os.SystemClock.uptimeMillis();
		img.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, 100, 0));
		img.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 100, 100, 0));
		// 500 ms of looper time lets the delayed tap handling finish the screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(a.isFinishing());

		// An unknown alarm ID finishes the screen and shows the SDK's error in a dialog.
		a = Robolectric.buildActivity(PushResultPictureActivity.class, i.putExtra("current", 99)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
		assertEquals("No such alarm (-11307)", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
