/*
 * Robolectric tests for the settings screens opened from DevSettingActivity's rows, using
 * Settings' static helpers to build the world, open a row's screen, read and pick widgets, save,
 * and read configs back. Each test builds a world with world(json, n), opens a screen and checks
 * its initial values. It then changes some widgets, saves and expects the screen to finish.
 * Finally it reopens the screen or reads the stored config with device() to confirm what was
 * written. devicePassword also feeds DataCenter a device record and a local device list to show
 * which old password the device accepts.
 */
package com.mobile.myeye.setting;

import android.view.MotionEvent;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.basic.G;
import com.lib.ECONFIG;
import com.lib.FunSDK;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.lib.sdk.struct.SDK_CameraParam;
import com.lib.sdk.struct.SDK_MOTIONCONFIG;
import com.lib.sdk.struct.SDK_RECORDCONFIG;
import com.mobile.jfeye.R;
import com.mobile.myeye.DataCenter;
import com.mobile.myeye.activity.RemotePlayBack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static com.mobile.myeye.setting.Settings.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Each settings job: read, change, save, read again, opened from DevSettingActivity's rows. */
@RunWith(RobolectricTestRunner.class)
public class DevSettingJobsTest {

	/**
	 * This sends a single ACTION_DOWN to the view. The tests touch a spinner before reading its
	 * count, so the choices read afterwards are the ones the touch set up.
	 */
	static void touch(DevEncodeSettingActivity a, int id) {
		a.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
	}

	@Test
	public void encoding() throws Exception {
		world("{}", 0);
		DevEncodeSettingActivity a = open(R.string.Configure_Encoding, DevEncodeSettingActivity.class);
		assertEquals("720P", text(a, R.id.sp_main_resolution));
		assertEquals("25", text(a, R.id.sp_main_frame));
		assertEquals("Good", text(a, R.id.sp_main_definition));
		touch(a, R.id.sp_main_resolution); // 1080P at 25 fps is past the channel's power
		assertEquals(1, ((Spinner) a.findViewById(R.id.sp_main_resolution)).getCount());
		touch(a, R.id.sp_main_frame);
		// Frame index 14 is saved and shows as "15" on reopening. Lowering the rate first is what
		// lets 1080P become the second resolution choice.
		pick(a, R.id.sp_main_frame, 14);
		touch(a, R.id.sp_main_resolution);
		pick(a, R.id.sp_main_resolution, 1);
		// The sub-stream audio box starts unchecked and reads 1 after save and reopen.
		a.findViewById(R.id.ck_sub_voice).performClick();
		save(a);
		assertTrue(a.isFinishing());
		a = open(R.string.Configure_Encoding, DevEncodeSettingActivity.class);
		assertEquals("1080P", text(a, R.id.sp_main_resolution));
		assertEquals("15", text(a, R.id.sp_main_frame));
		assertEquals(1, a.GetIntValue(R.id.ck_sub_voice));
		// The main stream (720P at 25 fps) is past the channel's power: no sub rate fits.
		world("{\"configs\": {\"ABILTY_ENCODE\": {\"st_2_nMaxPowerPerChannel\": 20000000, \"st_3_ImageSizePerChannel\": 18432, \"st_8_ExImageSizePerChannelEx\": 24}}}", 0);
		a = open(R.string.Configure_Encoding, DevEncodeSettingActivity.class);
		touch(a, R.id.sp_sub_frame);
		// With the main stream already past the channel's power, the sub-frame spinner offers zero
		// entries.
		assertEquals(0, ((Spinner) a.findViewById(R.id.sp_sub_frame)).getCount());
	}

	@Test
	public void record() throws Exception {
		world("{}", 0);
		DevVideoSettingActivity a = open(R.string.Configure_Video, DevVideoSettingActivity.class);
		assertEquals("5 seconds", label(a, R.id.st_0_iPreRecord_tv));
		assertEquals("60 minutes", label(a, R.id.st_4_iPacketLength_tv));
		assertEquals("Alarms, sub stream", text(a, R.id.sp_dev_video_setting_clouding));
		// Choosing the second recording stream (sub stream) reloads the fields from that stream's
		// config, which shows 3 seconds of pre-record.
		pick(a, R.id.sp_dev_video_setting_recording, 1);
		idle();
		assertEquals("3 seconds", label(a, R.id.st_0_iPreRecord_tv));
		((SeekBar) a.findViewById(R.id.st_0_iPreRecord)).setProgress(1);
		pick(a, R.id.sp_dev_video_setting_clouding, 3);
		save(a);
		assertTrue(a.isFinishing());
		a = open(R.string.Configure_Video, DevVideoSettingActivity.class);
		assertEquals("Sub stream", text(a, R.id.sp_dev_video_setting_recording));
		assertEquals("1 second", label(a, R.id.st_0_iPreRecord_tv));
		assertEquals("Main stream", text(a, R.id.sp_dev_video_setting_clouding));
		// Sub stream only: its one entry shows and takes the sub config.
		world("{\"configs\": {\"ABILITY_SUPPORT_EXTSTREAM\": {\"st_00_AbilityPram\": 1}}}", 0);
		a = open(R.string.Configure_Video, DevVideoSettingActivity.class);
		assertEquals("Sub stream", text(a, R.id.sp_dev_video_setting_recording));
		assertEquals("3 seconds", label(a, R.id.st_0_iPreRecord_tv));
		((SeekBar) a.findViewById(R.id.st_0_iPreRecord)).setProgress(2);
		save(a);
		// After saving in sub-only mode, the main RECORD config keeps its 5 seconds and only
		// CFG_EXT_RECORD takes the new 2.
		assertEquals(5, device(ECONFIG.RECORD, 0, new SDK_RECORDCONFIG()).st_0_iPreRecord);
		assertEquals(2, device(ECONFIG.CFG_EXT_RECORD, 0, new SDK_RECORDCONFIG()).st_0_iPreRecord);
	}

	@Test
	public void alarm() throws Exception {
		world("{}", 2);
		DevAlarmSettingActivity a = open(R.string.Configure_Alarm, DevAlarmSettingActivity.class);
		// The Alarm screen opens on the channel given to world (2 here), and its per-channel
		// choices are checked on that channel.
		assertEquals("Middle", text(a, R.id.motion_alarm_grade)); // level 4 folds to 3
		assertEquals(1, a.GetIntValue(R.id.motion_record_bEnable));
		assertEquals(0, a.GetIntValue(R.id.motion_image_bEnable));
		a.findViewById(R.id.motion_image_bEnable).performClick();
		a.findViewById(R.id.loss_st_0_bEnable).performClick();
		// Grade index 0 is "High". Saving it writes motion level 6 to the device.
		pick(a, R.id.motion_alarm_grade, 0);
		save(a);
		assertTrue(a.isFinishing());
		a = open(R.string.Configure_Alarm, DevAlarmSettingActivity.class);
		assertEquals("High", text(a, R.id.motion_alarm_grade));
		assertEquals(1, a.GetIntValue(R.id.motion_image_bEnable));
		assertEquals(1, a.GetIntValue(R.id.loss_st_0_bEnable));
		SDK_MOTIONCONFIG m = device(ECONFIG.MOTION, 2, new SDK_MOTIONCONFIG());
		assertEquals(1 | 4, m.st_4_hEvent.st_00_dwRecord); // channel 2's bit joins channel 0's
		// Snapshot now holds only 4, channel 2's bit (1 << 2), because it was switched on here
		// alone.
		assertEquals(4, m.st_4_hEvent.st_03_dwSnapShot);
		assertEquals(6, m.st_2_iLevel);
	}

	@Test
	public void imageFlipTakesMirrorAlong() throws Exception {
		world("{}", 0);
		DevImageSettingActivity a = open(R.string.Configure_Image, DevImageSettingActivity.class);
		assertEquals(0, a.GetIntValue(R.id.iv_dev_image_filp));
		a.findViewById(R.id.iv_dev_image_filp).performClick();
		save(a);
		assertTrue(a.isFinishing());
		a = open(R.string.Configure_Image, DevImageSettingActivity.class);
		assertEquals(1, a.GetIntValue(R.id.iv_dev_image_filp));
		// Saving the flip also sets the camera config's mirror field, so the two settings are
		// saved together.
		assertEquals(1, device(ECONFIG.CAMERA, 0, new SDK_CameraParam()).st_08_PictureMirror);
	}

	@Test
	public void storage() throws Exception {
		world("{}", 1);
		DevMemorySettingActivity a = open(R.string.Configure_Memory, DevMemorySettingActivity.class);
		assertEquals("2.98 GB", label(a, R.id.tv_dev_memory_total));
		assertEquals("1.20 GB", label(a, R.id.tv_dev_memory_remain));
		// Overwrite starts on and is turned off before saving.
		assertEquals(1, a.GetIntValue(R.id.iv_dev_memory_is_cover));
		a.findViewById(R.id.iv_dev_memory_is_cover).performClick();
		save(a);
		assertTrue(a.isFinishing());
		DataCenter.Instance().nOptChannel = 2; // the device's own config: the same from any channel
		assertEquals(0, open(R.string.Configure_Memory, DevMemorySettingActivity.class).GetIntValue(R.id.iv_dev_memory_is_cover));
	}

	/**
	 * This opens Modify_pwd, expects the user field prefilled with the device's login name
	 * "admin", fills user, old, new and repeated passwords, and saves. The caller reads
	 * isFinishing to see whether the save was accepted.
	 */
	static DevModifyPwd password(String user, String old, String pwd, String again) {
		DevModifyPwd a = open(R.string.Modify_pwd, DevModifyPwd.class);
		assertEquals("admin", a.GetEditText(R.id.etUser));
		a.SetValue(R.id.etUser, user);
		a.SetValue(R.id.etPwd1, old);
		a.SetValue(R.id.etPwd2, pwd);
		a.SetValue(R.id.etPwd3, again);
		save(a);
		return a;
	}

	@Test
	public void devicePassword() throws Exception {
		world("{}", 0);
		SDBDeviceInfo info = new SDBDeviceInfo();
		G.SetValue(info.st_0_Devmac, "dev1");
		G.SetValue(info.st_4_loginName, "admin");
		// The device record gives the screen its login name. Without it, the prefilled "admin"
		// assertion in password would fail.
		DataCenter.Instance().UpdateData(new SDBDeviceInfo[] { info }, 1);
		assertFalse(password("", "", "n1", "n1").isFinishing());
		assertEquals("Please enter the user name", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// Mismatched new passwords are caught on the screen with an alert before anything is sent.
		assertFalse(password("admin", "", "n1", "n2").isFinishing());
		assertEquals("The passwords differ", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// A wrong old password reaches the device and comes back as a toast, not an alert.
		assertFalse(password("admin", "bad", "n1", "n1").isFinishing());
		assertEquals("Wrong user name or password", ShadowToast.getTextOfLatestToast());
		assertTrue(password("admin", "", "n1", "n1").isFinishing());
		// The device list now holds the new password (as after editing the device): the device takes it.
		File dir = Files.createTempDirectory("local").toFile();
		Files.writeString(new File(dir, "devlist.json").toPath(), "[{\"id\": \"dev1\", \"user\": \"admin\", \"pwd\": \"n1\"}]");
		// The SDK's local store is pointed at the temp directory, so the device list with password
		// n1 is the one in use.
		FunSDK.SysInitLocal(dir.getPath());
		// Only after the list records n1 does the device accept n1 as the old password.
		assertTrue(password("admin", "n1", "n2", "n2").isFinishing());
	}

	@Test
	public void rowsOfOtherScreens() throws Exception {
		world("{}", 3);
		// row returns the intent a settings row starts, so its target class can be checked without
		// opening the screen.
		assertEquals(RemotePlayBack.class.getName(), row(R.string.Remote_View).getComponent().getClassName());
		assertEquals(DevDownloadActivity.class.getName(), row(R.string.Download).getComponent().getClassName());
		assertEquals(DevAboutActivity.class.getName(), row(R.string.About).getComponent().getClassName());
		assertEquals(DevEncodeSettingActivity.class.getName(), row(R.string.Configure_Encoding).getComponent().getClassName());
		DataCenter.Instance().nOptChannel = 4; // the device has channels 0 to 3
		// With a channel past the device's last one, the Encoding row starts nothing and row
		// returns null.
		assertEquals(null, row(R.string.Configure_Encoding));
	}
}
