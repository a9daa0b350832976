/*
 * Exercises the quick-setup page of the add-device pager, and the screens it opens, against a
 * simulated world from WorldFile.use and a faked phone Wi-Fi. The world holds a hotspot device
 * keyed by address, a named device waiting for Wi-Fi setup, and a second device waiting for setup
 * with no channels. setUp clears cached singletons and the device list, saves and joins a
 * protected network called Home, and lists Home plus a device hotspot in the scan results. page()
 * builds the fragment in a fresh host as the pager shows it. The tests then submit a password to
 * reach QuickConfigResultActivity or use the convenient button to reach DirectLinkActivity.
 */
package com.mobile.myeye.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.basic.G;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.jfeye.R;
import com.mobile.myeye.DataCenter;
import com.mobile.myeye.WorldFile;
import com.mobile.myeye.activity.DirectLinkActivity;
import com.mobile.myeye.activity.QuickConfigResultActivity;
import com.mobile.myeye.activity.WindowViewDlg;
import com.mobile.myeye.entity.PushDeviceInfo;
import com.mobile.myeye.entity.WiFiDevice;
import com.mobile.myeye.service.PushService;
import com.mobile.myeye.utils.MyWifiManager;
import com.mobile.myeye.utils.SPUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.Vector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QuickConfigTest {
	/**
	 * The application context, its Wi-Fi manager driven through the Robolectric shadow, and the
	 * host that every page() call replaces.
	 */
	private Context app;
	private WifiManager wm;
	private FragmentActivity host;

	@Before
	public void setUp() throws Exception {
		WorldFile.use("{\"devices\": {\"192.168.10.1:34567\": {\"name\": \"Hotspot\", \"channels\": [\"Cam\"]},"
				+ " \"5f10a2b3c4d5e603\": {\"name\": \"New camera\", \"wifiSetup\": true, \"channels\": [\"Cam\"]}, \"77aa\": {\"wifiSetup\": true}}}");
		// Nulling the static instance fields keeps MyWifiManager and SPUtil objects from an
		// earlier test from being reused.
		ReflectionHelpers.setStaticField(MyWifiManager.class, "instance", null);
		ReflectionHelpers.setStaticField(SPUtil.class, "instance", null);
		// The main screen has started PushService, whose receiver takes the added device.
		ReflectionHelpers.setStaticField(PushService.class, "baseVector", new Vector<PushDeviceInfo>());
		// An empty device list puts the added device at index 0 in the first test.
		DataCenter.Instance().UpdateData(new SDBDeviceInfo[0], 0);
		app = RuntimeEnvironment.getApplication();
		wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		WifiConfiguration wc = new WifiConfiguration();
		// Configured SSIDs are quoted as Android stores them, and WPA_PSK marks the network as one
		// that needs a password.
		wc.SSID = "\"Home\"";
		wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		wm.addNetwork(wc);
		// The direct-link test expects exactly one listed entry out of these two scan results.
		shadowOf(wm).setScanResults(Arrays.asList(ShadowScanResult.newInstance("Home", "aa:bb:cc:dd:ee:ff", "[WPA2-PSK]", -40, 2412),
				ShadowScanResult.newInstance("IPC_8E21", "02:00:00:00:00:01", "[WPA2-PSK]", -60, 2412)));
		join("Home", "aa:bb:cc:dd:ee:ff");
	}

	/** The phone on that network (bssid null: on but not connected), as the system reports it. */
	private void join(String ssid, String bssid) {
		// Sets what the system reports as the current connection and then announces Wi-Fi as
		// enabled.
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf(info).setBSSID(bssid);
		shadowOf(wm).setConnectionInfo(info);
		wifiState(WifiManager.WIFI_STATE_ENABLED);
	}

	private void wifiState(int state) {
		wm.setWifiEnabled(state == WifiManager.WIFI_STATE_ENABLED);
		// The broadcast is sticky, so a receiver registered later still gets the current state;
		// the idle delivers it.
		app.sendStickyBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, state));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The add pager's second page, shown as the pager selects it. */
	private QuickConfigFragment page() {
		// A fresh host per call lets the submit test build the page a second time and see the
		// saved password restored.
		host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		QuickConfigFragment f = new QuickConfigFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		// The pager marks the page visible when it is selected, and the idle runs whatever that
		// schedules.
		f.setUserVisibleHint(true);
		shadowOf(Looper.getMainLooper()).idle();
		return f;
	}

	private void click(int id) {
		host.findViewById(id).performClick();
	}

	private String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Both step rows must be clicked before submit is accepted; the returned intent is what starts
	 * the result screen.
	 */
	private Intent confirmAndSubmit(String pwd) {
		((TextView) host.findViewById(R.id.et_quick_config_step_one_pwd)).setText(pwd);
		click(R.id.ll_quick_config_step_two);
		click(R.id.ll_quick_config_step_three);
		click(R.id.btn_quick_config_submit);
		return shadowOf(host).getNextStartedActivity();
	}

	@Test
	public void quickSetupFindsDeviceAndAddsIt() {
		page();
		Activity a = Robolectric.buildActivity(QuickConfigResultActivity.class, confirmAndSubmit("secret")).setup().get();
		// Three seconds of looper time are enough for the search to fill the result list with two
		// children.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		ViewGroup content = a.findViewById(R.id.content);
		assertEquals(2, content.getChildCount());
		content.getChildAt(0).performClick();
		Dialog dlg = ShadowDialog.getLatestDialog();
		// The first child's dialog shows the serial and address found for the device waiting for
		// setup.
		assertEquals("SN: 5f10a2b3c4d5e603\nIP: 192.168.1.10:34567", ((TextView) dlg.findViewById(R.id.textView1)).getText().toString());
		// button2 adds the device: it enters DataCenter's list, WiFiDevice remembers it was set up
		// on Home, and the add toast appears.
		dlg.findViewById(R.id.button2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("5f10a2b3c4d5e603", G.ToString(DataCenter.Instance().GetDevList().get(0).st_0_Devmac));
		assertEquals("Home", WiFiDevice.findBySN("5f10a2b3c4d5e603").get(0).ssid);
		assertEquals(a.getString(R.string.add_s), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void quickSetupWithNoDeviceEndsWithMessage() throws Exception {
		WorldFile.use("{\"devices\": {}}");
		page();
		Activity a = Robolectric.buildActivity(QuickConfigResultActivity.class, confirmAndSubmit("secret")).setup().get();
		// With no device in the world, 121 seconds run the countdown down to 0 and the page shows
		// the failure text.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
		assertEquals(a.getString(R.string.Quick_Config_Failed), text(a, R.id.tv_description));
		assertEquals("0", text(a, R.id.tvSecond));
	}

	@Test
	public void directLinkJoinsHotspotAndOpensLiveView() {
		page();
		// The convenient button opens the direct-link list, which shows one hotspot.
		click(R.id.btn_convenient);
		Activity a = Robolectric.buildActivity(DirectLinkActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
		ListView lv = a.findViewById(R.id.lv_pderect_link_list);
		assertEquals(1, lv.getCount());
		lv.performItemClick(null, 0, 0);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// After the row is clicked, connectivity reports Wi-Fi as connected, as if the phone had
		// joined the hotspot.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		// Within six seconds the live view opens on the hotspot device, which is stored with one
		// channel.
		assertEquals(WindowViewDlg.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals("192.168.10.1:34567", DataCenter.Instance().strOptDevID);
		assertEquals(1, DataCenter.Instance().GetDevList().get(0).getChannel().nChnCount);
	}

	@Test
	public void noWifiGivesLinkWifiOnEveryClick() {
		// A null BSSID means Wi-Fi is on but not connected, so the page prompts for a network.
		join("Home", null);
		page();
		assertEquals(host.getString(R.string.Please_Link_Wifi), text(host, R.id.tv_quick_config_wifi_ssid));
		// Resetting toasts first makes each assertion check a toast raised by that click.
		ShadowToast.reset();
		click(R.id.btn_quick_config_submit);
		assertEquals(host.getString(R.string.Please_Link_Wifi), ShadowToast.getTextOfLatestToast());
		wifiState(WifiManager.WIFI_STATE_DISABLED);
		ShadowToast.reset();
		click(R.id.btn_convenient);
		assertEquals(host.getString(R.string.Please_Link_Wifi), ShadowToast.getTextOfLatestToast());
		// Neither button starts an activity while no network is linked.
		assertNull(shadowOf(host).getNextStartedActivity());
	}

	@Test
	public void submitNeedsPasswordAndStepsAndSavesPassword() {
		page();
		// The checks run in a fixed order: an empty password, then missing confirmation, then
		// success.
		click(R.id.btn_quick_config_submit);
		assertEquals(host.getString(R.string.Wifi_Pwd_Is_Empty), ShadowToast.getTextOfLatestToast());
		((TextView) host.findViewById(R.id.et_quick_config_step_one_pwd)).setText("secret");
		click(R.id.ll_quick_config_step_two);
		click(R.id.btn_quick_config_submit);
		assertEquals(host.getString(R.string.Please_Confirm_Content), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(host).getNextStartedActivity());
		click(R.id.ll_quick_config_step_three);
		click(R.id.btn_quick_config_submit);
		Intent it = shadowOf(host).getNextStartedActivity();
		assertEquals("secret", it.getStringExtra("password"));
		// A rebuilt page fills in the password saved by the successful submit.
		page();
		assertEquals("secret", text(host, R.id.et_quick_config_step_one_pwd));
	}

	@Test
	public void wifiStateBroadcastRefreshesPage() {
		page();
		// The label uses a full-width colon and the quoted SSID that WifiInfo reports.
		assertEquals("WiFi：\"Home\"", text(host, R.id.tv_quick_config_wifi_ssid));
		wifiState(WifiManager.WIFI_STATE_DISABLED);
		assertEquals(host.getString(R.string.Please_Link_Wifi), text(host, R.id.tv_quick_config_wifi_ssid));
		// Joining another network sends the enabled state again, which refreshes the label.
		join("Office", "aa:bb:cc:dd:ee:01");
		assertEquals("WiFi：\"Office\"", text(host, R.id.tv_quick_config_wifi_ssid));
	}
}
