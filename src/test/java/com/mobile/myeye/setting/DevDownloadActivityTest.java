/*
 * Robolectric tests for DevDownloadActivity, a two-page pager. Page 0 lists today's recorded files
 * on the picked channel for checking and download. Page 1 downloads a time span chosen with a
 * date-time dialog and a range bar. Setup builds a world with two channel-1 records and opens the
 * screen for cam1 channel 1. runService then passes each service the screen started to a single
 * DownLoadService controller and runs the looper. Results show as row download types, toasts, the
 * page-1 result panel and files under MyEyeApplication.PATH_VIDEO named ch<channel>_<start>_<end>.
 */
package com.mobile.myeye.setting;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.mobile.jfeye.R;
import com.mobile.myeye.DataCenter;
import com.mobile.myeye.MyEyeApplication;
import com.mobile.myeye.WorldFile;
import com.mobile.myeye.service.DownLoadService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DevDownloadActivityTest {
	private DevDownloadActivity a;
	private ServiceController<DownLoadService> service;
	private String day;

	@Before
	public void open() throws Exception {
		// Only the first record has a size. The second, from 09:10 to 09:14, is the one
		// aFileAlreadyDownloadedIsRefused pre-creates on disk.
		WorldFile.use("{\"devices\":{\"cam1\":{\"channels\":[\"A\",\"B\"],\"records\":["
				+ "{\"chn\":1,\"start\":\"today 08:00:00\",\"end\":\"today 08:30:00\",\"size\":2048},"
				+ "{\"chn\":1,\"start\":\"today 09:10:00\",\"end\":\"today 09:14:00\"}]}}}");
		// This is today's ISO date with the dashes removed, giving the eight digits that file
		// names use before the hhmmss part.
		day = java.time.LocalDate.now().toString().replace("-", "");
		// As DevSettingActivity's list opens it, for the device and channel picked before.
		DataCenter.Instance().strOptDevID = "cam1";
		DataCenter.Instance().nOptChannel = 1;
		a = Robolectric.buildActivity(DevDownloadActivity.class).setup().get();
		idle(0);
		// Anything the screen started while opening is discarded, so runService and the assertNull
		// checks only see services started by a test's own taps.
		shadowOf(a).clearStartedServices();
	}

	private void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		// idleFor runs tasks due within the window, and the extra idle runs what they posted at
		// the final instant.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private View page(int i) {
		// FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", so this
		// finds page i without holding the adapter.
		return a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.dev_download_layout + ":" + i).getView();
	}

	/** Hands what the screen started to DownLoadService, as Android would, and lets it run. */
	private void runService(long ms) {
		for (Intent i; (i = shadowOf(a).getNextStartedService()) != null;) {
			// A single controller is kept, so a second intent, such as a stop, reaches the same
			// running instance, as Android delivers to an already-running service.
			service = service == null ? Robolectric.buildService(DownLoadService.class, i).create() : service.withIntent(i);
			service.startCommand(0, 1);
		}
		idle(ms);
	}

	private H264_DVR_FILE_DATA row(int i) {
		return (H264_DVR_FILE_DATA) ((ListView) page(0).findViewById(R.id.file_download_list)).getAdapter().getItem(i);
	}

	@Test
	public void downloadsTheCheckedFilesOfToday() {
		ListView list = page(0).findViewById(R.id.file_download_list);
		// The two records make three items: the asserted null third item is an extra row with no
		// file.
		assertEquals(3, list.getAdapter().getCount());
		assertNull(row(2));
		// A size of 2048 is shown as 2048 / 1024 = 2.0 with the MB unit.
		assertEquals("2.0 MB", ((TextView) list.getChildAt(0).findViewById(R.id.tv_file_list_size)).getText().toString());
		// Clicking row 0 checks it, and row 1 stays unchecked, so only one file is fetched.
		list.performItemClick(null, 0, 0);
		page(0).findViewById(R.id.tv_download).performClick();
		runService(2000);
		// Download type 3 is what a finished row ends with, while the unchecked row keeps 0.
		assertEquals(3, row(0).downloadType);
		assertEquals(0, row(1).downloadType);
		String name = MyEyeApplication.PATH_VIDEO + "/ch1_" + day + "080000_" + day + "083000";
		assertTrue(new File(name + ".h264").isFile());
		// The download writes a .temp file and renames it to .h264 when done, so the .temp must be
		// gone.
		assertFalse(new File(name + ".temp").exists());
	}

	@Test
	public void downloadsATimeRangeAroundThePickedTime() {
		// The right arrow moves the pager to page 1, the time-span page.
		a.findViewById(R.id.right).performClick();
		View p = page(1);
		p.findViewById(R.id.tv_download).performClick();
		// Before any time is picked the span has equal ends and is refused.
		assertEquals(a.getString(R.string.Time_Not_Equal), ShadowToast.getTextOfLatestToast());
		p.findViewById(R.id.tv_time).performClick();
		idle(0);
		DialogFragment d = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("SlideDateTimePicker");
		TimePicker t = d.getDialog().findViewById(R.id.timePicker);
		t.setCurrentHour(8);
		t.setCurrentMinute(20);
		d.getDialog().findViewById(R.id.okButton).performClick();
		// Picking 08:20 yields a span that ends at the picked time and starts 30 minutes earlier.
		assertTrue(((TextView) p.findViewById(R.id.tv_time)).getText().toString().matches("\\d\\d-\\d\\d 07:50 ~ \\d\\d-\\d\\d 08:20"));
		p.findViewById(R.id.tv_download).performClick();
		// The result panel shows as soon as the span download is sent and hides when the service
		// reports Done.
		assertEquals(View.VISIBLE, p.findViewById(R.id.rl_download_result).getVisibility());
		runService(2000);
		assertEquals(a.getString(R.string.Done), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, p.findViewById(R.id.rl_download_result).getVisibility());
		assertTrue(new File(MyEyeApplication.PATH_VIDEO + "/ch1_" + day + "075000_" + day + "082000.h264").isFile());
	}

	@Test
	public void equalEndsAreRefused() {
		View p = page(1);
		p.findViewById(R.id.tv_time).performClick();
		idle(0);
		DialogFragment d = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("SlideDateTimePicker");
		d.getDialog().findViewById(R.id.okButton).performClick();
		View bar = p.findViewById(R.id.rangebar);
		// The bar's track has 16dp of padding at each side and 60 ticks between. With density 1
		// and a 992 px bar, gap = (992 - 32) / 60 = 16 px. One tick is one minute, as
		// theLabelAfterMovedPinsNamesTheSpanWritten shows.
		float left = 16 * a.getResources().getDisplayMetrics().density, gap = (bar.getWidth() - 2 * left) / 60;
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, left, 5, 0));
		// Dragging the left pin 30 ticks closes the default 30-minute span, so both ends meet.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, left + 30 * gap, 5, 0));
		// The earlier toast is cleared, so the assertion proves this click produced Time_Not_Equal
		// again.
		ShadowToast.reset();
		p.findViewById(R.id.tv_download).performClick();
		assertEquals(a.getString(R.string.Time_Not_Equal), ShadowToast.getTextOfLatestToast());
		// No service was started, so the refusal happens on the screen before anything is sent.
		assertNull(shadowOf(a).getNextStartedService());
	}

	@Test
	public void serviceBroadcastsReachTheirPage() {
		// The same intent is sent repeatedly with extras overwritten, and download_current picks
		// the target. Index 1 is row 1 on page 0, while -1 targets page 1's span download.
		Intent it = new Intent("com.mobile.myeye.file_download").putExtra("download_current", 1);
		a.sendBroadcast(it.putExtra("download_status", 1));
		idle(0);
		assertEquals(1, row(1).downloadType);
		a.sendBroadcast(it.putExtra("download_status", 2).putExtra("download_position", 50.0)
				.putExtra("download_file", row(1).st_3_beginTime.toString()));
		idle(0);
		assertEquals(2, row(1).downloadType);
		ImageView state = ((ListView) page(0).findViewById(R.id.file_download_list)).getChildAt(1).findViewById(R.id.iv_file_list_checked);
		assertEquals(R.drawable.btn_on_pause, shadowOf(state.getDrawable()).getCreatedFromResId());
		// Status 4 puts the row back to type 0.
		a.sendBroadcast(it.putExtra("download_status", 4));
		idle(0);
		assertEquals(0, row(1).downloadType);
		it.putExtra("download_current", -1);
		a.sendBroadcast(it.putExtra("download_status", 2));
		idle(0);
		assertEquals(View.VISIBLE, page(1).findViewById(R.id.rl_download_result).getVisibility());
		// For page 1, status 2 shows the result panel and status 0 hides it.
		a.sendBroadcast(it.putExtra("download_status", 0));
		idle(0);
		assertEquals(View.GONE, page(1).findViewById(R.id.rl_download_result).getVisibility());
	}

	@Test
	public void aRowBeingFetchedCanBeStopped() {
		ListView list = page(0).findViewById(R.id.file_download_list);
		list.performItemClick(null, 0, 0);
		page(0).findViewById(R.id.tv_download).performClick();
		// Stopping after 300 ms leaves the download mid-fetch (type 2). A second click on the row
		// then asks for confirmation instead of unchecking it.
		runService(300);
		assertEquals(2, row(0).downloadType);
		list.performItemClick(null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
		runService(2000);
		assertEquals(0, row(0).downloadType);
		assertFalse(row(0).isChecked);
		// A confirmed stop resets the row and removes the partial .temp file.
		assertFalse(new File(MyEyeApplication.PATH_VIDEO + "/ch1_" + day + "080000_" + day + "083000.temp").exists());
	}

	@Test
	public void aStoppedRowDownloadsWhenCheckedAgain() {
		PausedExecutorService background = new PausedExecutorService();
		// AsyncTask work is queued here until runAll, which lets the test wait for the stop's
		// background work before checking the row again.
		ShadowPausedAsyncTask.overrideExecutor(background);
		ListView list = page(0).findViewById(R.id.file_download_list);
		list.performItemClick(null, 0, 0);
		page(0).findViewById(R.id.tv_download).performClick();
		runService(300);
		list.performItemClick(null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
		runService(0);
		// The stop's background work must finish before re-checking, or the new download would run
		// against a row still being stopped.
		background.runAll();
		idle(0);
		list.performItemClick(null, 0, 0);
		page(0).findViewById(R.id.tv_download).performClick();
		runService(2000);
		assertEquals(3, row(0).downloadType);
		assertTrue(new File(MyEyeApplication.PATH_VIDEO + "/ch1_" + day + "080000_" + day + "083000.h264").isFile());
	}

	/**
	 * This opens the SlideDateTimePicker dialog, sets its time picker and confirms with OK.
	 */
	private void pick(View p, int hour, int minute) {
		p.findViewById(R.id.tv_time).performClick();
		idle(0);
		DialogFragment d = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("SlideDateTimePicker");
		TimePicker t = d.getDialog().findViewById(R.id.timePicker);
		t.setCurrentHour(hour);
		t.setCurrentMinute(minute);
		d.getDialog().findViewById(R.id.okButton).performClick();
	}

	@Test
	public void theLabelAfterMovedPinsNamesTheSpanWritten() {
		View p = page(1);
		// Picking 08:00 gives the default span 07:30 ~ 08:00.
		pick(p, 8, 0);
		View bar = p.findViewById(R.id.rangebar);
		float left = 16 * a.getResources().getDisplayMetrics().density, gap = (bar.getWidth() - 2 * left) / 60;
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, left, 5, 0));
		// Moving the left pin 20 ticks shortens the span to 07:50 ~ 08:00, a 10-minute width.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, left + 20 * gap, 5, 0));
		// Picking 08:20 keeps the 10-minute width and moves its end, giving 08:10 ~ 08:20. The
		// asserted label and the written file both name that span.
		pick(p, 8, 20);
		assertTrue(((TextView) p.findViewById(R.id.tv_time)).getText().toString().matches("\\d\\d-\\d\\d 08:10 ~ \\d\\d-\\d\\d 08:20"));
		p.findViewById(R.id.tv_download).performClick();
		runService(2000);
		assertTrue(new File(MyEyeApplication.PATH_VIDEO + "/ch1_" + day + "081000_" + day + "082000.h264").isFile());
	}

	@Test
	public void aFileAlreadyDownloadedIsRefused() throws Exception {
		File done = new File(MyEyeApplication.PATH_VIDEO + "/ch1_" + day + "091000_" + day + "091400.h264");
		// A one-byte file at the row's final .h264 name is enough for the screen to treat it as
		// downloaded.
		Files.write(done.toPath(), new byte[] { 1 });
		((ListView) page(0).findViewById(R.id.file_download_list)).performItemClick(null, 1, 1);
		page(0).findViewById(R.id.tv_download).performClick();
		// The screen refuses with a File_Exists toast and starts no service, so no download
		// begins.
		assertTrue(ShadowToast.showedToast(a.getString(R.string.File_Exists)));
		assertNull(shadowOf(a).getNextStartedService());
	}
}
