/*
 * Holds helpers the settings tests share. world() builds a fresh world whose only device, dev1, is
 * DEV1 with overrides, and points DataCenter at it. settings(), row() and open() reach a screen
 * the way the app does, through DevSettingActivity's list. save() clicks the shared save button.
 * device() reads back what dev1 kept through an SDK user of its own. SDK answers come posted on
 * the main looper, so idle() has to follow any step that calls the SDK before its effects are
 * checked.
 */
package com.mobile.myeye.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.basic.G;
import com.lib.FunSDK;
import com.mobile.myeye.DataCenter;
import com.mobile.myeye.WorldFile;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The settings screens as the app reaches them: a world with device dev1, DataCenter on it, rows clicked. */
class Settings {
	/** dev1: 4 channels, every config the screens read, two wireless module configs. */
	static final String DEV1 = """
			{"channels": ["A", "B", "C", "D"], "configs": {
			 "SYSNORMAL": {"st_02_iOverWrite": 1, "st_08_iVideoFormat": 1},
			 "ABILTY_ENCODE": {"st_2_nMaxPowerPerChannel": 35000000, "st_3_ImageSizePerChannel": 18432, "st_8_ExImageSizePerChannelEx": 24},
			 "SYSENCODE_SIMPLIIFY": {"st_0_vEncodeConfigAll": {
			  "st_0_dstMainFmt": {"st_0_vfFormat": {"st_1_iResolution": 11, "st_3_iQuality": 4, "st_4_nFPS": 25}, "st_2_bVideoEnable": 1, "st_3_bAudioEnable": 1},
			  "st_1_dstExtraFmt": {"st_0_vfFormat": {"st_1_iResolution": 3, "st_3_iQuality": 3, "st_4_nFPS": 10}, "st_2_bVideoEnable": 1}}},
			 "ABILITY_SUPPORT_EXTSTREAM": {"st_00_AbilityPram": 2},
			 "RECORD": {"st_0_iPreRecord": 5, "st_4_iPacketLength": 60, "st_5_iRecordMode": 1},
			 "CFG_EXT_RECORD": {"st_0_iPreRecord": 3, "st_4_iPacketLength": 30},
			 "CFG_CLOUD_STORAGE": {"st_0_Enable": 2, "st_1_StreamType": 1},
			 "MOTION": {"st_0_bEnable": 1, "st_2_iLevel": 4, "st_4_hEvent": {"st_00_dwRecord": 1, "st_10_bRecordEn": 1, "st_17_bMessage": 1}},
			 "SHELTER": {}, "VIDEO_LOSS": {}, "CAMERA": {},
			 "DISK_INFO": {"st_0_iDiskNumber": 1, "st_1_vStorageDeviceInfoAll": [{"st_2_diPartitions": [
			  {"st_03_uiTotalSpace": 1000, "st_04_uiRemainSpace": 200}, {"st_03_uiTotalSpace": 2048, "st_04_uiRemainSpace": 1024}]}]}},
			 "json": {"Consumer.CommDevCfg": {"CheckX1Remote": 1, "KeyAudioTip": 1},
			  "Consumer.AddedAlarmDev": [{"DevID": "M1", "DevName": "Door 1", "DevType": "Door"}]}}""";

	/** A new world whose dev1 is DEV1 with extra's keys (and configs, null drops one) put over it; dev1 operated at channel chn. */
	static void world(String extra, int chn) throws Exception {
		JSONObject dev = new JSONObject(DEV1), more = new JSONObject(extra);
		// Top-level keys other than "configs" replace DEV1's whole value, so an extra "json" drops
		// every entry of DEV1's "json" that it does not repeat.
		for (java.util.Iterator<String> i = more.keys(); i.hasNext();) {
			String k = i.next();
			if (!k.equals("configs")) dev.put(k, more.get(k));
			else for (java.util.Iterator<String> c = more.getJSONObject(k).keys(); c.hasNext();) {
				String n = c.next();
				// Configs are merged one name at a time. A JSON null here leaves no object under
				// that name, so FunSDK's optJSONObject finds no values and DevGetConfig answers
				// -607.
				dev.getJSONObject(k).put(n, more.getJSONObject(k).opt(n));
			}
		}
		// The world holds only dev1, under "devices".
		WorldFile.use(new JSONObject().put("devices", new JSONObject().put("dev1", dev)).toString());
		DataCenter dc = DataCenter.Instance();
		dc.strOptDevID = "dev1";
		dc.nOptChannel = chn;
		// Set directly to 4 to match the four channels of DEV1.
		dc.GetDevInfo().info.st_05_byChanNum = 4;
	}

	static void idle() {
		// Delivers the SDK answers now waiting on the main looper, so the screens' listeners have
		// run on return.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** DevSettingActivity as WindowViewDlg's menu button starts it. */
	static DevSettingActivity settings() {
		// A bare intent with no extras.
		return Robolectric.buildActivity(DevSettingActivity.class, new Intent()).setup().get();
	}

	/** What the settings row with that title starts; null when there is no such row. */
	@SuppressWarnings("unchecked")
	static Intent row(int title) {
		// Every call builds a new settings screen, so each row lookup starts from a fresh list.
		DevSettingActivity s = settings();
		ListView lv = s.findViewById(com.mobile.jfeye.R.id.DevSet_List);
		for (int i = 0; i < lv.getCount(); i++) {
			// Each row is a map whose "MoreId" holds the title text, so the resource's string is
			// compared with it.
			if (s.getString(title).equals(((Map<String, Object>) lv.getItemAtPosition(i)).get("MoreId"))) {
				lv.performItemClick(null, i, i);
				// The intent of the screen the click started, or null if the click started none.
				return shadowOf(s).getNextStartedActivity();
			}
		}
		return null;
	}

	/** Clicks the settings row with that title and builds the screen it starts, its configs read. */
	static <T extends Activity> T open(int title, Class<T> cls) {
		Intent intent = row(title);
		// If no row has the title, intent is null and this line throws a NullPointerException;
		// otherwise the row must start exactly cls.
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		// The row's own intent is passed on, so the screen gets the extras the settings list gave
		// it.
		T a = Robolectric.buildActivity(cls, intent).setup().get();
		idle();
		return a;
	}

	static String label(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void pick(Activity a, int spinner, int pos) {
		((Spinner) a.findViewById(spinner)).setSelection(pos);
	}

	static String text(Activity a, int spinner) {
		// String.valueOf turns a spinner with nothing selected into "null".
		return String.valueOf(((Spinner) a.findViewById(spinner)).getSelectedItem());
	}

	/** Clicks save and lets the device answer. */
	static void save(Activity a) {
		// Every screen is saved through this one id, so a screen without a view of that id fails
		// here with a NullPointerException.
		a.findViewById(com.mobile.jfeye.R.id.iv_dev_video_setting_save_btn).performClick();
		idle();
	}

	/** What dev1 keeps of that config and channel, read by a plain SDK user. */
	static <T> T device(int cfg, int chn, T obj) {
		// A one-slot array, because the lambda cannot assign a local variable.
		byte[][] got = new byte[1][];
		// A separate user, so the answer goes to this lambda and not to a screen's listener.
		int user = FunSDK.RegUser((msg, ex) -> {
			got[0] = ex.pData;
			return 0;
		});
		FunSDK.DevGetConfig(user, "dev1", cfg, G.Sizeof(obj), chn, 5000, 0);
		// Delivers the 5107 answer to the lambda before the user is dropped.
		idle();
		FunSDK.UnRegUser(user);
		// When the answer carried no data, such as on -607, BytesToObj returns 0 and obj comes
		// back as it was passed.
		G.BytesToObj(obj, got[0]);
		return obj;
	}
}
