/*
 * Tests the wireless modules list and the pairing screen over dev1's "Consumer.AddedAlarmDev"
 * entries. The list screen is opened through the settings row and the pairing screen through the
 * add button, or built directly with a "mac" extra. Changes reach the device as OPConsumerProCmd
 * commands through DevCmdGeneral, which edits the world's json, so a reload or a new screen shows
 * them. The cases cover renaming, including the length limit, deleting, pull-to-reload, pairing
 * results, the world's "pairRet" errors and a device without module support.
 */
package com.mobile.myeye.setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.lib.FunSDK;
import com.mobile.jfeye.R;
import com.mobile.myeye.entity.CommDevCfg;
import com.mobile.myeye.entity.OPConsumerProCmd;
import com.mobile.myeye.entity.RemoteDeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.mobile.myeye.setting.Settings.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The wireless modules list and the pairing screen it opens. */
@RunWith(RobolectricTestRunner.class)
public class WirelessModulesTest {

	static String names(WirelessModulesActivity a) {
		ListView lv = a.findViewById(R.id.wireless_list_view);
		StringBuilder s = new StringBuilder();
		// Only the rows between the first and the last position count; each name is followed by
		// ';', so a list with no modules gives "".
		for (int i = 1; i < lv.getCount() - 1; i++) s.append(((RemoteDeviceInfo) lv.getItemAtPosition(i)).getDevName()).append(';');
		return s.toString();
	}

	/** Types into the open rename dialog and confirms. */
	static void rename(String name) {
		// Works only if the rename dialog is the latest one and the first child of its
		// user_define_frame is the EditText; otherwise the cast fails.
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) ((ViewGroup) d.findViewById(R.id.user_define_frame)).getChildAt(0)).setText(name);
		d.findViewById(R.id.confirm_button).performClick();
		idle();
	}

	static void pull(ListView lv) {
		long t = SystemClock.uptimeMillis();
		lv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// A drag of 800 pixels down, all three events with the same time.
		lv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 0, 800, 0));
		lv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 800, 0));
		// Delivers the answers of the reload the pull started.
		idle();
	}

	@Test
	public void renameDeleteReload() throws Exception {
		world("{}", 0);
		WirelessModulesActivity a = open(R.string.Wireless_Modules, WirelessModulesActivity.class);
		ListView lv = a.findViewById(R.id.wireless_list_view);
		assertEquals("Door 1;", names(a));
		// Position 1 is the first module; clicking it opens the rename dialog.
		lv.performItemClick(null, 1, 0);
		// Seven characters of three UTF-8 bytes each, one byte over the 20 allowed.
		rename("门门门门门门门"); // 21 bytes
		assertEquals("The name is too long (20 bytes at most)", ShadowToast.getTextOfLatestToast());
		// The dialog is still the latest one after the refused name, so rename() can type into it
		// again.
		rename("Front door");
		assertEquals("Front door;", names(a));
		// A long click on the module asks to delete it, and the confirm button sends the delete.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 1, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
		idle();
		assertEquals("", names(a));
		// This world has no "pairRet", so StartAddDev answers 100 and appends a module with
		// DevName Arg1 + " " + (count + 1); with the list empty that is "Bracelet 1".
		OPConsumerProCmd cmd = new OPConsumerProCmd(); // another phone pairs one
		cmd.setCmdName("StartAddDev");
		cmd.setArg1("Bracelet");
		// The command is sent on a separate user, so the open screen is not told of it.
		FunSDK.DevCmdGeneral(FunSDK.RegUser((m, ex) -> 0), "dev1", 2012, OPConsumerProCmd.CALSSNAME, 4096, 5000, cmd.getSendMsg().getBytes(), -1, 0);
		// The screen learns of the new module only by reloading.
		pull(lv);
		assertEquals("Bracelet 1;", names(a));
	}

	/** The pairing screen as the add button opens it, the first type picked and submitted. */
	static WirelessSpeciesActivity pair(Intent intent) {
		WirelessSpeciesActivity s = Robolectric.buildActivity(WirelessSpeciesActivity.class, intent).setup().get();
		idle();
		((GridView) s.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
		Dialog guide = ShadowDialog.getLatestDialog();
		// Submitting the guide dialog sends the pairing.
		guide.findViewById(R.id.btn_submit).performClick();
		idle();
		return s;
	}

	@Test
	public void pairingRenamesTheNewModule() throws Exception {
		world("{}", 0);
		WirelessModulesActivity a = open(R.string.Wireless_Modules, WirelessModulesActivity.class);
		a.findViewById(R.id.iv_dev_video_setting_add_btn).performClick();
		ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		WirelessSpeciesActivity s = pair(started.intent);
		assertTrue(s.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
		// Hands the pairing screen's result back to the list screen, as the framework would.
		shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(s).getResultIntent());
		idle();
		// DEV1 already lists one module, so the new one is numbered 2.
		assertEquals("Door 1;module_mc 2;", names(a)); // the device names it after the type it was sent
		// After the result, the list screen opens the rename dialog for the new module by itself,
		// so rename() finds it as the latest dialog.
		rename("Back door");
		assertEquals("Door 1;Back door;", names(a));
		// Paired, but the device then lists no module: there is none to rename.
		world("{\"json\": {\"Consumer.AddedAlarmDev\": []}}", 0);
		a = open(R.string.Wireless_Modules, WirelessModulesActivity.class);
		a.findViewById(R.id.iv_dev_video_setting_add_btn).performClick();
		started = shadowOf(a).getNextStartedActivityForResult();
		// A success result built by hand, without running the pairing screen.
		shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("Add_Remote_Device_Successful", 1));
		idle();
		// With no module listed there is nothing to rename, and the list stays empty.
		assertEquals("", names(a));
	}

	@Test
	public void pairingErrorsAndSupport() throws Exception {
		// Built directly with a "mac" extra, not through the list screen.
		Intent intent = new Intent().putExtra("mac", "111111111");
		// Each pair is a "pairRet" value and the toast it must give.
		String[][] cases = { { "112", "No device found" }, { "108", "Pairing timed out" }, { "140", "Pairing failed" } };
		for (String[] c : cases) {
			// With "pairRet" set, StartAddDev answers that number instead of 100 and adds no
			// module.
			world("{\"pairRet\": " + c[0] + "}", 0);
			WirelessSpeciesActivity s = pair(intent);
			assertEquals(c[1], ShadowToast.getTextOfLatestToast());
			assertFalse(s.isFinishing());
			// After the error the guide dialog is no longer showing, while the screen stays open
			// for another try.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		}
		// The replaced "json" keeps only KeyAudioTip, so CheckX1Remote and the module list are
		// gone; the screen reports this and finishes during setup.
		world("{\"json\": {\"Consumer.CommDevCfg\": {\"KeyAudioTip\": 1}}}", 0);
		WirelessSpeciesActivity s = Robolectric.buildActivity(WirelessSpeciesActivity.class, intent).setup().get();
		idle();
		assertEquals("The device takes no wireless modules", ShadowToast.getTextOfLatestToast());
		assertTrue(s.isFinishing());
		// Text cut off after the key must give -2 from onParse.
		assertEquals(-2, new CommDevCfg().onParse("{\"Consumer.CommDevCfg\": "));
	}
}
