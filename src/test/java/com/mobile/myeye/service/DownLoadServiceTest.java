/*
 * Drives DownLoadService with the start intents the download pages send, against a world where
 * cam1 has a record on channel 1 today from 08:00 to 12:00. A request carries a list position and
 * either one file (H264_DVR_FILE_DATA) or a time range (H264_DVR_FINDINFO, position -1), plus a
 * stop flag. Results are read from .temp files written under PATH_VIDEO, from the download_status
 * values of broadcast intents, and from notification 233's title. Some tests swap in a
 * PausedExecutorService for AsyncTask so background work waits while a stop arrives, and each
 * download takes roughly 1.6 seconds of looper time.
 */
package com.mobile.myeye.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.lib.sdk.struct.H264_DVR_FINDINFO;
import com.mobile.myeye.MyEyeApplication;
import com.mobile.myeye.WorldFile;
import com.mobile.myeye.entity.DownloadInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.Serializable;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownLoadServiceTest {
	private ServiceController<DownLoadService> service;
	/**
	 * Today's date is used so requests match the "today" times in the world.
	 */
	private final int y = LocalDate.now().getYear(), mo = LocalDate.now().getMonthValue(), d = LocalDate.now().getDayOfMonth();
	private final String day = LocalDate.now().toString().replace("-", "");

	@Before
	public void world() throws Exception {
		WorldFile.use("{\"devices\":{\"cam1\":{\"channels\":[\"A\",\"B\"],\"records\":["
				+ "{\"chn\":1,\"start\":\"today 08:00:00\",\"end\":\"today 12:00:00\"}]}}}");
		service = Robolectric.buildService(DownLoadService.class).create();
	}

	/**
	 * A file on channel 1 running from h1:00 to h2:00 today.
	 */
	private H264_DVR_FILE_DATA file(int h1, int h2) {
		H264_DVR_FILE_DATA f = new H264_DVR_FILE_DATA();
		f.st_0_ch = 1;
		f.st_3_beginTime.st_0_year = f.st_4_endTime.st_0_year = y;
		f.st_3_beginTime.st_1_month = f.st_4_endTime.st_1_month = mo;
		f.st_3_beginTime.st_2_day = f.st_4_endTime.st_2_day = d;
		f.st_3_beginTime.st_4_hour = h1;
		f.st_4_endTime.st_4_hour = h2;
		return f;
	}

	/**
	 * The same span expressed as a search range, using the range struct's field names.
	 */
	private H264_DVR_FINDINFO range(int h1, int h2) {
		H264_DVR_FINDINFO f = new H264_DVR_FINDINFO();
		f.st_0_nChannelN0 = 1;
		f.st_2_startTime.st_0_dwYear = f.st_3_endTime.st_0_dwYear = y;
		f.st_2_startTime.st_1_dwMonth = f.st_3_endTime.st_1_dwMonth = mo;
		f.st_2_startTime.st_2_dwDay = f.st_3_endTime.st_2_dwDay = d;
		f.st_2_startTime.st_3_dwHour = h1;
		f.st_3_endTime.st_3_dwHour = h2;
		return f;
	}

	/** As the download pages start it. */
	private void start(int position, Serializable obj, boolean stop) {
		// Each call sends a new start command to the one service built in world().
		service.withIntent(new Intent().putExtra("download_info", new DownloadInfo<Serializable>(position, "cam1", obj))
				.putExtra("download_stop", stop)).startCommand(0, 1);
	}

	private void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private boolean written(int h1, int h2) {
		// The expected file name is ch1_ followed by the day, the start hour and 0000, then the
		// same for the end; 8 and 9 give ch1_<day>080000_<day>090000.temp.
		return new File(MyEyeApplication.PATH_VIDEO + String.format("/ch1_%s%02d0000_%s%02d0000.temp", day, h1, day, h2)).isFile();
	}

	private List<Integer> statuses() {
		List<Integer> r = new ArrayList<Integer>();
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			// A broadcast without the extra counts as -1.
			r.add(i.getIntExtra("download_status", -1));
		}
		return r;
	}

	private String title() {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(nm).getNotification(233).extras.getString(Notification.EXTRA_TITLE);
	}

	@Test
	public void downloadsOneAtATimeInTurn() {
		start(2, file(5, 6), false);
		start(0, file(8, 9), false);
		start(0, file(9, 10), false);
		assertEquals("Downloading (2)", title());
		// The first broadcast status is 0, and the 05:00 to 06:00 file lies outside the recorded
		// span.
		assertEquals(0, (int) statuses().get(0));
		// Files are written one after another: 08:00 is finished after the first 1.6 seconds and
		// 09:00 after the next.
		idle(1600);
		assertTrue(written(8, 9));
		assertFalse(written(9, 10));
		idle(1600);
		assertTrue(written(9, 10));
		assertEquals("Download complete", title());
	}

	@Test
	public void queuedDuplicatesAreDroppedAndStopsRemoveOrEnd() {
		start(0, file(8, 9), false);
		// Repeated requests for entries already queued are dropped, and a stop for the queued
		// 09:00 file removes it; exactly one status 3 is broadcast for that.
		start(1, file(9, 10), false);
		start(1, file(9, 10), false);
		start(0, file(8, 9), false);
		start(1, file(9, 10), true);
		idle(3400);
		assertTrue(written(8, 9));
		assertFalse(written(9, 10));
		assertEquals(1, statuses().stream().filter(s -> s == 3).count());
		start(1, file(9, 10), false);
		start(2, file(10, 11), false);
		idle(300);
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		// Stopping the 09:00 file while it runs broadcasts status 4 before the held background
		// work runs, and the 10:00 file still completes afterwards.
		start(1, file(9, 10), true);
		assertTrue(statuses().contains(4));
		background.runAll();
		idle(3400);
		assertFalse(written(9, 10));
		assertTrue(written(10, 11));
	}

	@Test
	public void oneTimeRangeAtOnce() {
		start(-1, range(8, 9), false);
		// A second range sent while one is running is not run.
		start(-1, range(9, 10), false);
		idle(3400);
		assertTrue(written(8, 9));
		assertFalse(written(9, 10));
		start(0, file(10, 11), false);
		// With a file download running, the range for 09:00 is dropped while the later range for
		// 11:00 is written.
		start(-1, range(9, 10), false);
		start(-1, range(11, 12), false);
		idle(3400);
		assertFalse(written(9, 10));
		assertTrue(written(11, 12));
	}

	@Test
	public void aStoppedTimeRangeLetsTheNextOneRun() {
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		start(-1, range(8, 9), false);
		idle(300);
		// Stopping the running range and letting its held background work finish frees the way for
		// the next range, which then finishes in 1.6 seconds.
		start(-1, range(8, 9), true);
		background.runAll();
		idle(0);
		start(-1, range(9, 10), false);
		idle(1600);
		assertTrue(written(9, 10));
	}

	/** An entry added within the second after a stop waits its turn: one download at a time. */
	@Test
	public void anEntryAddedRightAfterAStopWaitsForTheQueuedOne() {
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		start(0, file(8, 9), false);
		start(1, file(9, 10), false);
		idle(300);
		// The stop of the running 08:00 file and the new 10:00 entry arrive before the held
		// background work runs; the queued 09:00 file runs first and 10:00 waits for the next
		// slot.
		start(0, file(8, 9), true);
		start(2, file(10, 11), false);
		background.runAll();
		idle(1600);
		assertTrue(written(9, 10));
		assertFalse(written(10, 11));
		idle(1600);
		assertTrue(written(10, 11));
	}
}
