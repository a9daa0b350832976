/*
 * Checks how the settings screens act on the SDK's config answers: -607 for one config among
 * several or for the only one, -11401 on the last config or an earlier one, and any other error.
 * It also pins the encode screen's rate arithmetic, how the alarm screen folds motion levels and
 * clears channel record bits, and how the cloud-storage spinner maps to saved fields. Each case
 * calls world() to reset dev1 and then builds the screen so it reads its configs. It then acts,
 * calls save(), and checks the latest dialog or toast, whether the screen is finishing, or what
 * device() reads back from dev1.
 */
package com.mobile.myeye.setting;

import android.app.Activity;
import android.view.View;

import com.lib.ECONFIG;
import com.lib.sdk.struct.SDK_CloudRecordConfig;
import com.lib.sdk.struct.SDK_MOTIONCONFIG;
import com.mobile.jfeye.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static com.mobile.myeye.setting.Settings.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the settings screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class DevSettingRulesTest {

	/**
	 * setup() runs the screen through create, start and resume, where it asks for its configs;
	 * idle() then delivers the answers posted to the main looper, so the screen has read
	 * everything on return. The device and channel come from what world() put in DataCenter, not
	 * from an intent.
	 */
	static <T extends Activity> T build(Class<T> cls) {
		T a = Robolectric.buildActivity(cls).setup().get();
		idle();
		return a;
	}

	@Test
	public void readAndSaveChain() throws Exception {
		// -607 among several configs: its part hides, no error, the rest saves.
		world("{\"configs\": {\"CFG_CLOUD_STORAGE\": null}}", 0);
		// world() leaves CFG_CLOUD_STORAGE with no object values, so its DevGetConfig answers -607
		// while the video screen's other configs still read normally.
		DevVideoSettingActivity v = build(DevVideoSettingActivity.class);
		assertEquals(View.GONE, v.findViewById(R.id.rl_dev_video_setting_clouding).getVisibility());
		// Had a -607 error dialog been raised it would be the latest one, so the latest dialog's
		// message must not carry the code.
		assertFalse(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("-607")); // the progress's
		save(v);
		// Finishing after the save means every remaining config's DevSetConfig answered without
		// error.
		assertTrue(v.isFinishing());
		// -607 as the only config: the error shows and the screen closes.
		world("{\"configs\": {\"CAMERA\": null}}", 0);
		// CAMERA is this screen's only config, so after -607 nothing is left to show and the
		// screen finishes during setup.
		assertTrue(build(DevImageSettingActivity.class).isFinishing());
		assertEquals("The device has no such setting (-607)", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// -11401: saved, the reboot notice, closed.
		world("{\"reboot\": [\"SYSNORMAL\"]}", 0);
		DevMemorySettingActivity m = build(DevMemorySettingActivity.class);
		// DEV1's st_02_iOverWrite is 1, so this click gives the save a change to send; SYSNORMAL
		// is listed under "reboot", so DevSetConfig keeps the bytes and answers -11401.
		m.findViewById(R.id.iv_dev_memory_is_cover).performClick();
		save(m);
		assertEquals("Saved; the device restarts", ShadowToast.getTextOfLatestToast());
		assertTrue(m.isFinishing());
		// A new screen reads the bytes DevSetConfig kept for SYSNORMAL, which are stored once per
		// device. Reading 0 where DEV1 had 1 shows the change was stored in spite of the reboot
		// answer.
		assertEquals(0, build(DevMemorySettingActivity.class).GetIntValue(R.id.iv_dev_memory_is_cover));
		// -11401 before the last config: saved, the chain goes on to the last.
		world("{\"reboot\": [\"MOTION\"]}", 0);
		DevAlarmSettingActivity al = build(DevAlarmSettingActivity.class);
		save(al);
		// MOTION answers -11401, but finishing shows the save went on to the configs after it and
		// they answered.
		assertTrue(al.isFinishing());
		// Any other error: shown, the screen stays.
		m = build(DevMemorySettingActivity.class);
		// The screen was built while dev1 could still answer. The new world marks it offline, so
		// only the save meets the error checked below.
		world("{\"online\": false}", 0);
		save(m);
		assertFalse(m.isFinishing());
		assertEquals("The device did not answer in time (-10005)", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void encodeBudget() throws Exception {
		world("{}", 0);
		DevEncodeSettingActivity a = build(DevEncodeSettingActivity.class);
		assertEquals(2, a.GetMaxRate(2000000, 11)); // 720P
		assertEquals(-1, a.GetMaxRate(-1, 11));
		assertEquals(30, a.GetMaxRate(Integer.MAX_VALUE, 4)); // capped by the video format (NTSC)
		// Bits 11 and 14 give 2048 + 16384 = 18432, the same mask as DEV1's
		// st_3_ImageSizePerChannel.
		int main = 1 << 11 | 1 << 14; // 720P, 1080P
		// 23040000 / 25 = 921600 per frame, which is 1280 × 720, so only bit 11 fits.
		assertEquals(1 << 11, a.GetResMark(23040000, 25, main));
		// 31104000 / 15 = 2073600 per frame, which is 1920 × 1080, so both bits fit.
		assertEquals(main, a.GetResMark(31104000, 15, main));
		assertEquals(0, a.GetResMark(31104000, 15, 1 << 18)); // 5M
		assertEquals(3779200, a.GetLastAbility(10000000, 14, 3));
	}

	@Test
	public void alarmLevelFoldingAndChannelBits() throws Exception {
		// Indexed by the device level 1 to 6 (index 0 is unused): levels 1-2 show as 1, 3-4 as 3
		// and 5-6 as 6.
		int[] grade = { 0, 1, 1, 3, 3, 6, 6 };
		DevAlarmSettingActivity a = null;
		for (int level = 1; level <= 6; level++) {
			// dwRecord 5 is binary 101, the bits of channels 0 and 2; the screen runs at channel
			// 2.
			world("{\"configs\": {\"MOTION\": {\"st_2_iLevel\": " + level + ", \"st_4_hEvent\": {\"st_00_dwRecord\": 5, \"st_10_bRecordEn\": 1}}}}", 2);
			a = build(DevAlarmSettingActivity.class);
			assertEquals(grade[level], a.GetIntValue(R.id.motion_alarm_grade));
		}
		// After the loop, a is the screen built for level 6.
		a.findViewById(R.id.motion_record_bEnable).performClick();
		save(a);
		// MOTION is kept per channel, so channel 2's bytes are read; 5 with bit 2 cleared leaves
		// 1.
		assertEquals(1, device(ECONFIG.MOTION, 2, new SDK_MOTIONCONFIG()).st_4_hEvent.st_00_dwRecord); // channel 2's bit cleared
	}

	@Test
	public void cloudSpinnerMapping() throws Exception {
		// Row p holds what saving spinner position p must write. All five triples differ, so the
		// read-back check below can map each one back to a single position.
		int[][] saved = { { 0, 1, 0 }, { 2, 0, 3 }, { 2, 1, 3 }, { 1, 0, 0 }, { 1, 1, 0 } }; // Enable, StreamType, alarm mask
		for (int p = 0; p < saved.length; p++) {
			world("{}", 0);
			DevVideoSettingActivity v = build(DevVideoSettingActivity.class);
			pick(v, R.id.sp_dev_video_setting_clouding, p);
			save(v);
			// CFG_CLOUD_STORAGE is kept per channel; the screen runs at channel 0.
			SDK_CloudRecordConfig c = device(ECONFIG.CFG_CLOUD_STORAGE, 0, new SDK_CloudRecordConfig());
			assertEquals(saved[p][0] + "," + saved[p][1] + "," + saved[p][2], c.st_0_Enable + "," + c.st_1_StreamType + "," + c.st_2_AlarmRecTypeMsk);
			// A fresh screen must show position p again, so the mapping holds both when saving and
			// when reading.
			assertEquals(p, build(DevVideoSettingActivity.class).GetIntValue(R.id.sp_dev_video_setting_clouding));
		}
	}
}
