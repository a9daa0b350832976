/*
 * Tests the main screen's device list after a real login: online marks, opening channels, adding
 * by address, QR scan or LAN search, editing, deleting and pull-to-refresh. login builds
 * LoginActivity, gives its started intent to MyEyeMainActivity and creates the PushService that
 * the main screen started. Frame callbacks stay paused from world() until settle, which waits out
 * the state query and then lets layout run. idle moves the looper clock by only 50 ms, so longer
 * delays stay pending until a test waits for them.
 */
package com.mobile.myeye.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.basic.G;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lib.World;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.jfeye.R;
import com.mobile.myeye.DataCenter;
import com.mobile.myeye.WorldFile;
import com.mobile.myeye.entity.WiFiDevice;
import com.mobile.myeye.service.PushService;
import com.mobile.myeye.utils.Define;
import com.mobile.myeye.view.sweetAlert.SweetAlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

import dmax.dialog.SpotsDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.mobile.myeye.dialog") // its clock follows the looper's
public class DeviceListTest {
	/**
	 * Device ids in the world: ONE has one channel, MULTI three, and OFF is offline.
	 */
	static final String ONE = "aaaa0000bbbb1111", MULTI = "cccc2222dddd3333", OFF = "eeee4444ffff5555";
	ActivityController<MyEyeMainActivity> ctl;
	MyEyeMainActivity main;

	@Before
	public void world() throws Exception {
		// Account u owns the three devices and e owns none. The fourth device belongs to no
		// account and is marked as on the LAN, with its own name and address.
		WorldFile.use("{\"accounts\": {"
				+ "\"u\": {\"password\": \"p\", \"devices\": [{\"id\": \"" + ONE + "\", \"name\": \"One\"},"
				+ " {\"id\": \"" + MULTI + "\", \"name\": \"Multi\"}, {\"id\": \"" + OFF + "\", \"name\": \"Off\"}]},"
				+ "\"e\": {\"password\": \"p\"}},"
				+ "\"devices\": {\"" + ONE + "\": {\"channels\": [\"Cam\"]}, \"" + MULTI + "\": {\"channels\": [\"A\", \"B\", \"C\"]},"
				+ "\"" + OFF + "\": {\"online\": false}, \"8d30e1f2a3b4c505\": {\"name\": \"Lan cam\", \"lan\": true, \"ip\": \"192.168.1.70\"}}}");
		// Keeps frame callbacks from running during login; settle resumes them.
		ShadowChoreographer.setPaused(true);
	}

	static void idle() {
		// Advances the looper clock by 50 ms and runs what falls due; anything posted with a
		// longer delay stays queued.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	/** Logs in as the app does and opens the main screen with LoginActivity's intent. */
	void login(String user) {
		// Only the user varies, because both accounts have the password p.
		LoginActivity l = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) l.findViewById(R.id.etUser)).setText(user);
		((EditText) l.findViewById(R.id.etPwd)).setText("p");
		l.findViewById(R.id.btnLogin).performClick();
		idle();
		ctl = Robolectric.buildActivity(MyEyeMainActivity.class, shadowOf(l).getNextStartedActivity()).setup();
		main = ctl.get();
		// The loop skips other started services until it reaches the PushService intent, and only
		// that service is then created.
		Intent svc;
		while (!(svc = shadowOf(main).getNextStartedService()).getComponent().getClassName().equals(PushService.class.getName()));
		Robolectric.buildService(PushService.class, svc).create();
	}

	/** Lets the state query's SpotsDialog close, then lays the screen out (the add pager's pages). */
	void settle() {
		idle();
		// Waits the full GET_STATE_TIME_DELAY on top of the first 50 ms, so work posted with that
		// delay has run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Define.GET_STATE_TIME_DELAY));
		ShadowChoreographer.setPaused(false);
		idle();
	}

	ExpandableListView list() {
		return main.findViewById(R.id.exlistview_devicelist);
	}

	View row(int group) {
		// Asks the adapter for a fresh group view instead of reading laid-out children, so a row
		// can be checked even while frames are paused.
		return list().getExpandableListAdapter().getGroupView(group, false, null, list());
	}

	int find(String id) {
		List<SDBDeviceInfo> l = DataCenter.Instance().GetDevList();
		// Matches the stored id or address text and returns -1 when it is absent, which the delete
		// test uses to show removal.
		for (int i = 0; i < l.size(); i++) if (G.ToString(l.get(i).st_0_Devmac).equals(id)) return i;
		return -1;
	}

	void clickGroup(String id) {
		// Turns the group index into the flat position that performItemClick expects; that
		// position also counts the children of groups expanded above it.
		list().performItemClick(null, list().getFlatListPosition(ExpandableListView.getPackedPositionForGroup(find(id))), 0);
		idle();
	}

	void type(int id, String text) {
		((EditText) main.findViewById(id)).setText(text);
	}

	@Test
	public void listShowsOnlineStatesAfterLogin() {
		login("u");
		// Right after login the state query's SpotsDialog is showing, and the rows already exist,
		// with the offline mark only on OFF.
		assertTrue(ShadowDialog.getLatestDialog() instanceof SpotsDialog && ShadowDialog.getLatestDialog().isShowing());
		idle();
		assertEquals(3, list().getExpandableListAdapter().getGroupCount());
		assertEquals(View.GONE, row(find(ONE)).findViewById(R.id.online_tv).getVisibility());
		assertEquals(View.VISIBLE, row(find(OFF)).findViewById(R.id.online_tv).getVisibility());
		settle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		ShadowChoreographer.setPaused(true);
		// Frames are paused again because settle resumed them. Logging in as e, who has no
		// devices, shows the assistant and hides the list background.
		login("e");
		assertEquals(View.VISIBLE, main.findViewById(R.id.iv_assistant).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.devicelist_bg).getVisibility());
	}

	@Test
	public void openDeviceOneChannelPlaysSeveralExpand() {
		login("u");
		settle();
		// A one-channel device plays at once on channel 0. A device with several channels expands
		// instead, and clicking child 2 plays channel 2. An offline device only toasts.
		clickGroup(ONE);
		Intent play = shadowOf(main).getNextStartedActivity();
		assertEquals(WindowViewDlg.class.getName(), play.getComponent().getClassName());
		assertEquals(ONE, DataCenter.Instance().strOptDevID);
		assertEquals(0, DataCenter.Instance().nOptChannel);

		clickGroup(MULTI);
		assertTrue(list().isGroupExpanded(find(MULTI)));
		View chn = list().getExpandableListAdapter().getChildView(find(MULTI), 2, true, null, list());
		assertEquals("C", ((TextView) chn).getText().toString());
		chn.performClick();
		assertNotNull(shadowOf(main).getNextStartedActivity());
		assertEquals(MULTI, DataCenter.Instance().strOptDevID);
		assertEquals(2, DataCenter.Instance().nOptChannel);

		clickGroup(OFF);
		assertEquals(main.getString(R.string.Device_not_online2), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void addDeviceByIpShowsItAndBroadcasts() {
		login("u");
		settle();
		main.findViewById(R.id.add_dev_btn).performClick();
		idle();
		assertEquals(View.VISIBLE, main.findViewById(R.id.all_dev_layout).getVisibility());
		// Adding swaps in the add layout and its title, and back restores both.
		assertEquals(main.getString(R.string.Device_List2), ((TextView) main.findViewById(R.id.main_title)).getText().toString());
		main.onBackPressed();
		assertEquals(View.GONE, main.findViewById(R.id.all_dev_layout).getVisibility());
		assertEquals(main.getString(R.string.Device_List), ((TextView) main.findViewById(R.id.main_title)).getText().toString());
		main.findViewById(R.id.add_dev_btn).performClick();
		idle();
		add("Gate", "192.168.1.20", "");
		// An IP typed with an empty port is stored under the IP with :34567 appended.
		int i = find("192.168.1.20:34567");
		assertEquals("Gate", ((TextView) row(i).findViewById(R.id.txt_device)).getText().toString());
		assertEquals(View.GONE, main.findViewById(R.id.all_dev_layout).getVisibility());
		// The last broadcast carries the new id as device_sn and flag 0 for an added device;
		// deleting sends flag 1.
		Intent b = last(shadowOf(main.getApplication()).getBroadcastIntents());
		assertEquals("192.168.1.20:34567", b.getStringExtra("device_sn"));
		assertEquals(0, b.getIntExtra("device_update_flag", -1));
	}

	@Test
	public void addDeviceAfterScreenRecreated() {
		login("u");
		settle();
		main.findViewById(R.id.add_dev_btn).performClick();
		idle();
		// recreate rebuilds the activity in the middle of an add. The new instance must still
		// accept a second add press and save the device.
		main = ctl.recreate().get();
		idle();
		main.findViewById(R.id.add_dev_btn).performClick();
		idle();
		add("Yard", "192.168.1.30", "");
		assertEquals("Yard", ((TextView) row(find("192.168.1.30:34567")).findViewById(R.id.txt_device)).getText().toString());
		assertEquals(View.GONE, main.findViewById(R.id.all_dev_layout).getVisibility());
	}

	static Intent last(List<Intent> l) {
		return l.get(l.size() - 1);
	}

	@Test
	public void scanReadsQrFromPreviewIntoSerialField() throws Exception {
		login("u");
		settle();
		main.findViewById(R.id.add_dev_btn).performClick();
		idle();
		main.findViewById(R.id.ib_core_btn).performClick();
		// Scanning starts CaptureActivity for a result, and the test builds that activity from the
		// same intent.
		Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
		Activity capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
		// The camera field is read by reflection to learn the preview size and to feed it one
		// frame.
		Camera cam = ReflectionHelpers.getField(capture, "mCamera");
		Camera.Size s = cam.getParameters().getPreviewSize();
		BitMatrix m = new QRCodeWriter().encode(ONE, BarcodeFormat.QR_CODE, s.width, s.height);
		// NV21 is a full-size luminance plane followed by a half-size chroma plane, 1.5 bytes per
		// pixel; e.g. 640×480 gives 460800 bytes. Only the luminance plane is filled, 0 for dark
		// QR modules and 255 for light ones.
		byte[] nv21 = new byte[s.width * s.height * 3 / 2];
		for (int y = 0; y < s.height; y++)
			for (int x = 0; x < s.width; x++) nv21[y * s.width + x] = (byte) (m.get(x, y) ? 0 : 255);
		// That one frame decodes the code and finishes the capture screen. Its result is then
		// handed back to the main screen by hand.
		shadowOf(cam).invokePreviewCallback(nv21);
		assertTrue(capture.isFinishing());
		shadowOf(main).receiveResult(scan, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
		assertEquals(ONE, ((EditText) main.findViewById(R.id.et_device_sn_sn)).getText().toString());
		// The test button queries the online state of the typed serial, and its toast must equal
		// the asserted text.
		main.findViewById(R.id.tv_test).performClick();
		idle();
		assertEquals("在线", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void searchLanAddsPickedDevice() {
		login("u");
		settle();
		main.findViewById(R.id.add_dev_btn).performClick();
		idle();
		main.findViewById(R.id.search_btn).performClick();
		Activity search = Robolectric.buildActivity(SearchDeviceResultActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		idle();
		ListView found = search.findViewById(R.id.pslv_search_result);
		// Only the world's LAN device is found, and picking it adds it. The count subtracts the
		// list's header and footer views, leaving the four devices.
		assertEquals(1, found.getAdapter().getCount());
		found.performItemClick(null, 0, 0);
		idle();
		assertTrue(search.isFinishing());
		ctl.pause().resume();
		assertEquals(4, list().getCount() - list().getHeaderViewsCount() - list().getFooterViewsCount());
		assertEquals("Lan cam", ((TextView) row(find("8d30e1f2a3b4c505")).findViewById(R.id.txt_device)).getText().toString());
		assertEquals(0, last(shadowOf(main.getApplication()).getBroadcastIntents()).getIntExtra("device_update_flag", -1));
	}

	@Test
	public void editDeviceChangesName() {
		login("u");
		settle();
		row(find(ONE)).findViewById(R.id.edit_btn).performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.device_edit).getVisibility());
		// An empty name sets an error on the field and shows no dialog. A real name renames the
		// row, closes the edit panel and restores the list title.
		type(R.id.et_name, "");
		main.findViewById(R.id.btn_confirm).performClick();
		assertNotNull(((EditText) main.findViewById(R.id.et_name)).getError());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		type(R.id.et_name, "Front");
		main.findViewById(R.id.btn_confirm).performClick();
		idle();
		assertEquals("Front", ((TextView) row(find(ONE)).findViewById(R.id.txt_device)).getText().toString());
		assertEquals(View.GONE, main.findViewById(R.id.device_edit).getVisibility());
		assertEquals(main.getString(R.string.Device_List), ((TextView) main.findViewById(R.id.main_title)).getText().toString());
	}

	@Test
	public void deleteDeviceWarnsThenSucceeds() {
		// A saved WiFiDevice for ONE, which must be removed along with the device.
		new WiFiDevice(ONE, "home").save();
		login("u");
		settle();
		row(find(ONE)).findViewById(R.id.delete_btn).performClick();
		// The delete dialog goes from warning to progress on confirm, then to success once the
		// looper runs the deletion.
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(View.VISIBLE, d.findViewById(R.id.warning_frame).getVisibility());
		d.findViewById(R.id.confirm_button).performClick();
		assertEquals(View.VISIBLE, d.findViewById(R.id.progress_dialog).getVisibility());
		idle();
		assertEquals(View.VISIBLE, d.findViewById(R.id.success_frame).getVisibility());
		assertEquals(-1, find(ONE));
		assertEquals(2, list().getExpandableListAdapter().getGroupCount());
		assertTrue(WiFiDevice.findBySN(ONE).isEmpty());
		Intent b = last(shadowOf(main.getApplication()).getBroadcastIntents());
		assertEquals(ONE, b.getStringExtra("device_sn"));
		assertEquals(1, b.getIntExtra("device_update_flag", -1));
	}

	void add(String name, String addr, String port) {
		type(R.id.et_device_sn_name, name);
		type(R.id.et_device_sn_sn, addr);
		type(R.id.et_device_sn_port, port);
		main.findViewById(R.id.submit_btn).performClick();
		idle();
	}

	@Test
	public void portDefaultsAndIdFromSerialOrAddress() {
		login("u");
		settle();
		main.findViewById(R.id.add_dev_btn).performClick();
		idle();
		add("a", "abcd1234abcd1234", "");
		// A serial keeps its text as the id, with port 0. A host name gets :34567 appended and
		// port 34567. An explicit port replaces 34567. "no such thing" is refused with
		// Info_Invalid on the serial field.
		assertEquals(0, DataCenter.Instance().GetDevList().get(find("abcd1234abcd1234")).st_6_nDMZTcpPort);
		main.findViewById(R.id.add_dev_btn).performClick();
		add("b", "cam.example.com", "");
		assertEquals(34567, DataCenter.Instance().GetDevList().get(find("cam.example.com:34567")).st_6_nDMZTcpPort);
		main.findViewById(R.id.add_dev_btn).performClick();
		add("c", "192.168.1.21", "8000");
		assertTrue(find("192.168.1.21:8000") >= 0);
		add("d", "no such thing", "");
		assertEquals(main.getString(R.string.Info_Invalid), ((EditText) main.findViewById(R.id.et_device_sn_sn)).getError().toString());
	}

	void pull() {
		ExpandableListView l = list();
		// A drag from y 10 to 500 pulls the list header far enough down to start a refresh.
		l.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 10, 0));
		l.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 50, 500, 0));
		l.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50, 500, 0));
		idle();
	}

	@Test
	public void refreshAsksOfflineDevicesAtMostOnceIn10s() throws Exception {
		login("u");
		settle();
		// The world swaps the two devices' states. A pull right after the login's query still
		// shows OFF as offline, because an offline device is asked at most once in 10 s. After 10
		// s the next pull shows it online, while ONE, shown online before, is not asked and keeps
		// no offline mark.
		World.dev(OFF).put("online", true);
		World.dev(ONE).put("online", false);
		pull();
		assertEquals(View.VISIBLE, row(find(OFF)).findViewById(R.id.online_tv).getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		pull();
		assertEquals(View.GONE, row(find(OFF)).findViewById(R.id.online_tv).getVisibility());
		assertEquals(View.GONE, row(find(ONE)).findViewById(R.id.online_tv).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.xlistview_header_arrow).getVisibility());
	}

	@Test
	public void directLoginCannotDelete() {
		// Sets up a direct login's state by hand, with one device in DataCenter and login type 3,
		// then opens the main screen without logging in.
		SDBDeviceInfo direct = new SDBDeviceInfo();
		G.SetValue(direct.st_0_Devmac, "192.168.10.1:34567");
		DataCenter.Instance().UpdateData(new SDBDeviceInfo[] { direct }, 1);
		DataCenter.Instance().setmLoginSType(3);
		main = Robolectric.buildActivity(MyEyeMainActivity.class,
				new Intent().setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).setup().get();
		// Under direct login, adding is hidden, and delete only toasts, with no SweetAlertDialog
		// and no removal.
		assertEquals(View.GONE, main.findViewById(R.id.add_dev_btn).getVisibility());
		row(0).findViewById(R.id.delete_btn).performClick();
		assertEquals(main.getString(R.string.Direct_Delete_failed), ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
		assertEquals(1, DataCenter.Instance().GetDevList().size());
	}
}
