/*
 * Drives login, registration, password change and direct login through LoginActivity and the
 * screens it opens, against the world that world() writes before each test. The helpers type into
 * fields, click and then idle the main looper so posted work finishes, and read the intent each
 * screen started. open and back step the lifecycles of the login screen and the opened screen in
 * the order Android uses, because Robolectric starts no activity by itself. wifi fakes the
 * connected network, its SSID and a scan list for the direct login tests.
 */
package com.mobile.myeye.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.basic.G;
import com.mobile.jfeye.R;
import com.mobile.myeye.DataCenter;
import com.mobile.myeye.WorldFile;
import com.mobile.myeye.base.BaseActivity;
import com.mobile.myeye.entity.User;
import com.mobile.myeye.utils.MyUtils;
import com.mobile.myeye.utils.SPUtil;
import com.mobile.myeye.view.sweetAlert.SweetAlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account jobs, from the login screen through the real classes. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
	/**
	 * The direct login device's key. The world below also lists it as a device with a password and
	 * one channel.
	 */
	private static final String HOTSPOT = "192.168.10.1:34567";
	private Context app;
	private ActivityController<LoginActivity> loginScreen;
	private ActivityController<? extends Activity> screen;

	@Before
	public void world() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// One account with a password and two devices, one of them with a device password; the
		// device entries' channel lists set the channel counts that later tests check.
		WorldFile.use("{\"accounts\": {\"demo\": {\"password\": \"demo123\", \"devices\": ["
				+ "{\"id\": \"2a4e00b7c1d3f001\", \"name\": \"Shop recorder\", \"pwd\": \"rec\"}, {\"id\": \"9c21d3e4f5a6b702\", \"name\": \"Door camera\"}]}},"
				+ "\"devices\": {\"2a4e00b7c1d3f001\": {\"password\": \"rec\", \"channels\": [\"A\", \"B\", \"C\", \"D\"]},"
				+ "\"9c21d3e4f5a6b702\": {\"channels\": [\"Door\"]}, \"" + HOTSPOT + "\": {\"password\": \"hot\", \"channels\": [\"Cam\"]}}}");
	}

	private LoginActivity start() {
		// Each call builds a new login screen through the whole create-to-visible lifecycle, which
		// is how these tests model a later start of the app.
		loginScreen = Robolectric.buildActivity(LoginActivity.class).setup();
		idle();
		return loginScreen.get();
	}

	/**
	 * Runs everything queued on the main looper, so results posted by the login or by dialogs have
	 * landed before anything is asserted.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/**
	 * Clicks, then idles, so what the click handler posted is visible to the next assertion.
	 */
	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	private static void login(LoginActivity a, String name, String pwd) {
		type(a, R.id.etUser, name);
		type(a, R.id.etPwd, pwd);
		click(a, R.id.btnLogin);
	}

	/**
	 * Takes the next intent the activity started off the queue; null means nothing was started.
	 */
	private static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	private static String names() {
		List<String> r = new ArrayList<String>();
		// Device names in DataCenter's list order, as a bracketed string such as [A, B].
		for (com.lib.sdk.struct.SDBDeviceInfo i : DataCenter.Instance().GetDevList()) r.add(G.ToString(i.st_1_Devname));
		return r.toString();
	}

	private static String errorText() {
		// The latest AlertDialog's message; callers compare only its start with the expected error
		// text.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void cloudLoginOpensMainWithTheAccountsDevices() {
		LoginActivity a = start();
		login(a, "demo", "demo123");
		// A good login starts the main screen, fills DataCenter with the account's devices in the
		// world's order, sets login type 1, saves the password under the name and finishes the
		// login screen.
		assertEquals(MyEyeMainActivity.class.getName(), next(a).getComponent().getClassName());
		assertEquals("[Shop recorder, Door camera]", names());
		assertEquals(1, DataCenter.Instance().getmLoginSType());
		assertEquals("demo123", User.findByUserName("demo").password);
		assertTrue(a.isFinishing());
	}

	@Test
	public void cloudLoginRefusesEmptyFieldsAndAWrongPassword() {
		LoginActivity a = start();
		// Refusals in order: an empty name and an empty password each give a toast, while a wrong
		// password gives an error dialog and starts no screen.
		login(a, "", "demo123");
		assertEquals(app.getString(R.string.UserNameEmpty), ShadowToast.getTextOfLatestToast());
		login(a, "demo", "");
		assertEquals(app.getString(R.string.Password_empty), ShadowToast.getTextOfLatestToast());
		login(a, "demo", "nope");
		assertTrue(errorText().startsWith(app.getString(R.string.EE_DVR_ACCOUNT_PWD_NOT_VALID)));
		assertNull(next(a));
		assertFalse(a.isFinishing());
	}

	@Test
	public void rememberedAccountLogsInByItselfOnTheNextStart() {
		LoginActivity a = start();
		// Clicking the label ticks the auto-login box. After the login, the second start fills
		// both fields, ticks remember password and starts the main screen without a click.
		click(a, R.id.tvAutoLogin);
		assertEquals(1, a.GetIntValue(R.id.btnAutoLogin));
		login(a, "demo", "demo123");
		LoginActivity b = start();
		assertEquals("demo", ((EditText) b.findViewById(R.id.etUser)).getText().toString());
		assertEquals("demo123", b.GetEditText(R.id.etPwd));
		assertEquals(1, b.GetIntValue(R.id.btnRePwd));
		assertEquals(MyEyeMainActivity.class.getName(), next(b).getComponent().getClassName());
	}

	@Test
	public void savedNamesAreOfferedAndPickingOneFillsItsPassword() {
		// After one login the saved name is offered for a prefix, and typing the full name fills
		// its password. Unticking remember password and logging in again clears the password both
		// in the settings and on the user, while the name is still offered on the next start.
		login(start(), "demo", "demo123");
		LoginActivity b = start();
		AutoCompleteTextView user = b.findViewById(R.id.etUser);
		user.setText("d");
		assertEquals("demo", user.getAdapter().getItem(0));
		assertEquals("", b.GetEditText(R.id.etPwd));
		user.setText("demo");
		assertEquals("demo123", b.GetEditText(R.id.etPwd));
		click(b, R.id.btnRePwd);
		assertEquals(0, b.GetIntValue(R.id.btnRePwd));
		user.setText("demo");
		assertEquals("", b.GetEditText(R.id.etPwd));
		login(b, "demo", "demo123");
		assertEquals("", SPUtil.getInstance(app).getSettingParam("user_password", "?"));
		assertEquals("", User.findByUserName("demo").password);
		LoginActivity c = start();
		assertEquals("", c.GetEditText(R.id.etPwd));
		user = c.findViewById(R.id.etUser);
		user.setText("d");
		assertEquals("demo", user.getAdapter().getItem(0));
	}

	@Test
	public void localLoginReadsTheListKeptInDBFile() throws Exception {
		LoginActivity a = start();
		// The list file is written into the media path before the click. The main list then holds
		// exactly that file's one device, the login type is 2 in DataCenter and in the saved
		// settings, and no account name is stored.
		Files.write(new File(MyUtils.getMediaPath(app), "DBFile.db").toPath(),
				"[{\"id\": \"9c21d3e4f5a6b702\", \"name\": \"Door camera\"}]".getBytes());
		click(a, R.id.btnLocal);
		assertEquals(MyEyeMainActivity.class.getName(), next(a).getComponent().getClassName());
		assertEquals("[Door camera]", names());
		assertEquals(2, DataCenter.Instance().getmLoginSType());
		assertEquals(2, SPUtil.getInstance(app).getSettingParam("user_login_type", 0));
		assertTrue(User.allUsernames("").isEmpty());
	}

	/**
	 * scan holds pairs of SSID and signal level, so its length must be even; e.g. "Home", "-20"
	 * adds one result at level -20. The connectivity and Wi-Fi shadows report a connected Wi-Fi
	 * network with the given SSID.
	 */
	private void wifi(String connectedSsid, String... scan) {
		NetworkInfo ni = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ni);
		WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wm.getConnectionInfo();
		shadowOf(info).setSSID(connectedSsid);
		shadowOf(wm).setConnectionInfo(info);
		List<ScanResult> results = new ArrayList<ScanResult>();
		for (int i = 0; i < scan.length; i += 2) {
			ScanResult r = new ScanResult();
			r.SSID = scan[i];
			r.level = Integer.parseInt(scan[i + 1]);
			results.add(r);
		}
		shadowOf(wm).setScanResults(results);
	}

	/** Answers the device password dialog with the device's password. */
	private static void enterHotspotPassword() {
		// The latest dialog must be the SweetAlertDialog with the input field, or the cast fails.
		SweetAlertDialog d = (SweetAlertDialog) ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.input_text)).setText("hot");
		d.findViewById(R.id.confirm_button).performClick();
		idle();
	}

	private static void assertPlaysHotspot(Activity a, String ssid) {
		// A direct login plays channel 0 of the hotspot device, whose record is named after the
		// SSID and has the single channel the world gives it.
		assertEquals(WindowViewDlg.class.getName(), next(a).getComponent().getClassName());
		assertEquals(HOTSPOT, DataCenter.Instance().strOptDevID);
		assertEquals(0, DataCenter.Instance().nOptChannel);
		assertEquals(ssid, G.ToString(DataCenter.Instance().GetDBDeviceInfo(HOTSPOT).st_1_Devname));
		assertEquals(1, DataCenter.Instance().GetDBDeviceInfo(HOTSPOT).getChannel().nChnCount);
	}

	@Test
	public void directLoginToTheConnectedHotspotRetriesWithTheTypedPassword() {
		LoginActivity a = start();
		// Already on a device hotspot: login type 3 is set at once, but nothing starts until the
		// device password is typed into the dialog.
		wifi("IPC_3F2A");
		click(a, R.id.btnDirect);
		assertEquals(3, DataCenter.Instance().getmLoginSType());
		assertNull(next(a));
		enterHotspotPassword();
		// The connected SSID is expected with its quotes, as the connection info carries it; a
		// scanned SSID in the next test is expected without them.
		assertPlaysHotspot(a, "\"IPC_3F2A\"");
	}

	@Test
	public void directLoginJoinsTheStrongestDeviceHotspot() throws Exception {
		LoginActivity a = start();
		// Only the IPC_ and NVR_ names count as device hotspots here. NVR_strong at -40 wins over
		// IPC_weak at -80, even though Cafe at -20 is stronger.
		wifi("Home", "IPC_weak", "-80", "Cafe", "-20", "NVR_strong", "-40");
		click(a, R.id.btnDirect);
		// Idling alone may not bring up the password dialog, so the loop sleeps 10 ms and idles up
		// to 200 times, about 2 s in all, until it shows.
		for (int i = 0; i < 200 && !(ShadowDialog.getLatestDialog() instanceof SweetAlertDialog); i++) {
			Thread.sleep(10);
			idle();
		}
		enterHotspotPassword();
		assertPlaysHotspot(a, "NVR_strong");
		WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		// The joined network is saved with a quoted SSID and is the network that was enabled last.
		assertEquals("\"NVR_strong\"", wm.getConfiguredNetworks().get(0).SSID);
		assertEquals(wm.getConfiguredNetworks().get(0).networkId, (int) shadowOf(wm).getLastEnabledNetwork().first);
	}

	@Test
	public void directLoginWithoutAHotspotSaysNoDevice() {
		LoginActivity a = start();
		// No scanned name is a device hotspot, so a toast says so and nothing starts.
		wifi("Home", "Cafe", "-20");
		click(a, R.id.btnDirect);
		assertEquals(app.getString(R.string.NO_DEVICE), ShadowToast.getTextOfLatestToast());
		assertNull(next(a));
	}

	/** Opens the screen that the login screen started, as Android does. */
	private <T extends Activity> T open(Intent it, Class<T> c) {
		assertEquals(c.getName(), it.getComponent().getClassName());
		// Pauses the login screen, builds the new screen from its intent, then stops the login
		// screen, the order Android uses when one activity opens another.
		loginScreen.pause();
		screen = Robolectric.buildActivity(c, it).setup();
		loginScreen.stop();
		idle();
		return c.cast(screen.get());
	}

	/** The opened screen has closed: the login screen comes back. */
	private void back() {
		// The opened screen must have finished itself. The login screen restarts and resumes
		// before the old screen stops and is destroyed.
		assertTrue(screen.get().isFinishing());
		screen.pause();
		loginScreen.restart().resume();
		screen.stop().destroy();
		idle();
	}

	@Test
	public void registerCreatesTheAccountAndFillsTheName() {
		LoginActivity a = start();
		click(a, R.id.tvReg);
		Intent reg = next(a);
		// After a successful registration, its result intent is passed back to the login screen by
		// hand, which fills the name field; the new account then logs in with no devices.
		RegitsterActivity r = open(reg, RegitsterActivity.class);
		type(r, R.id.username, "alice");
		type(r, R.id.passwd, "secret");
		type(r, R.id.surepwd, "secret");
		click(r, R.id.ok_btn);
		assertEquals(app.getString(R.string.Register_Success), ShadowToast.getTextOfLatestToast());
		back();
		shadowOf(a).receiveResult(reg, shadowOf(r).getResultCode(), shadowOf(r).getResultIntent());
		assertEquals("alice", a.GetEditText(R.id.etUser));
		login(a, "alice", "secret");
		assertEquals(MyEyeMainActivity.class.getName(), next(a).getComponent().getClassName());
		assertEquals("[]", names());
	}

	@Test
	public void registerRefusesDifferentPasswordsAndATakenName() {
		LoginActivity a = start();
		click(a, R.id.tvReg);
		RegitsterActivity r = open(next(a), RegitsterActivity.class);
		type(r, R.id.username, "demo");
		type(r, R.id.passwd, "secret");
		// A confirmation that differs only by letter case is refused first. With matching
		// passwords, the taken name gives an error dialog and the screen stays open.
		type(r, R.id.surepwd, "secreT");
		click(r, R.id.ok_btn);
		assertEquals(app.getString(R.string.Password_not_same), ShadowToast.getTextOfLatestToast());
		type(r, R.id.surepwd, "secret");
		click(r, R.id.ok_btn);
		assertTrue(errorText().startsWith(app.getString(R.string.EE_USER_EXIST)));
		assertFalse(r.isFinishing());
	}

	/**
	 * Opens the change-password screen for the world's account, fills the old, new and repeated
	 * passwords and submits. It returns the screen so a test can correct the input and submit
	 * again.
	 */
	private ModifypwdActivity changePassword(LoginActivity a, String old, String pwd, String again) {
		click(a, R.id.tvPwd);
		ModifypwdActivity m = open(next(a), ModifypwdActivity.class);
		type(m, R.id.username, "demo");
		type(m, R.id.oldpasswd, old);
		type(m, R.id.newpasswd, pwd);
		type(m, R.id.surepwd, again);
		click(m, R.id.ok_btn);
		return m;
	}

	@Test
	public void changedPasswordLogsInAndTheOldOneNoLonger() {
		LoginActivity a = start();
		// After the change, the old password is refused and the new one logs in, so the change
		// reached the world that logins read.
		changePassword(a, "demo123", "fresh1", "fresh1");
		assertEquals(app.getString(R.string.Modify_pwd_success), ShadowToast.getTextOfLatestToast());
		back();
		login(a, "demo", "demo123");
		assertTrue(errorText().startsWith(app.getString(R.string.EE_DVR_ACCOUNT_PWD_NOT_VALID)));
		login(a, "demo", "fresh1");
		assertEquals(MyEyeMainActivity.class.getName(), next(a).getComponent().getClassName());
	}

	@Test
	public void changePasswordRefusesDifferentPasswordsAndAWrongOldOne() {
		// Differing new passwords are refused by toast; after the fix, a wrong old password gives
		// an error dialog and the screen stays open.
		ModifypwdActivity m = changePassword(start(), "demo123", "fresh1", "fresh2");
		assertEquals(app.getString(R.string.Password_not_same), ShadowToast.getTextOfLatestToast());
		type(m, R.id.oldpasswd, "wrong");
		type(m, R.id.surepwd, "fresh1");
		click(m, R.id.ok_btn);
		assertTrue(errorText().startsWith(app.getString(R.string.EE_DVR_ACCOUNT_PWD_NOT_VALID)));
		assertFalse(m.isFinishing());
	}

	@Test
	public void backTwiceExitsEveryScreen() {
		LoginActivity a = start();
		click(a, R.id.tvPwd);
		BaseActivity m = open(next(a), ModifypwdActivity.class);
		// With another screen open, the first back press on the login screen only toasts; the
		// second finishes both screens.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(app.getString(R.string.Press_again_exit), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(a.isFinishing());
		assertTrue(m.isFinishing());
	}
}
