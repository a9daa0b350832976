/*
 * Robolectric tests for the device About screen and the upgrade it starts. The @Before step builds
 * a two-device world, registers a FunSDK callback that stores the device list and each device's
 * attributes in DataCenter, then runs the main looper so those replies land before a device is
 * picked. Each test opens DevAboutActivity through Settings.open and checks its fields, the
 * serial's QR code, or what DeviceUpdateService does. A test runs the service by hand from the
 * intent the screen started, then reads the status broadcasts and the notification it leaves.
 */
package com.mobile.myeye.setting;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lib.FunSDK;
import com.lib.sdk.struct.H264_DVR_DEVICEINFO;
import com.basic.G;
import com.mobile.jfeye.R;
import com.mobile.myeye.DataCenter;
import com.mobile.myeye.WorldFile;
import com.mobile.myeye.service.DeviceUpdateService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DevAboutTest {
	/**
	 * ID has an offered upgrade and NEWEST has none, so the two cover the upgrade-offered and
	 * already-newest paths.
	 */
	static final String ID = "5a6b7c8d9e0f1a2b", NEWEST = "77aa88bb99cc0011";
	Application app;

	/** Logs in as the app does (device list, then the device's attributes) and picks the device. */
	@Before
	public void login() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// The JSON is written with single quotes for readability and turned into valid JSON by the
		// replace. ID gets version V1.0, an upgrade V2.0 and two channels, while NEWEST only gets
		// V9.0.
		WorldFile.use(("{'accounts':{'u':{'password':'p','devices':[{'id':'" + ID + "','name':'Gate'},{'id':'" + NEWEST + "'}]}},"
				+ "'devices':{'" + ID + "':{'version':'V1.0','built':'2016-03-10 14:20:00','upgrade':'V2.0','channels':['A','B']},"
				+ "'" + NEWEST + "':{'version':'V9.0'}}}").replace('\'', '"'));
		// The callback copies reply data into DataCenter: a 5000 message passes its raw data to
		// UpdateData, and a 5109 message is unpacked into a device-info struct and stored under
		// the device id in ex.str. Nothing reaches DataCenter unless the looper later runs these
		// replies.
		int user = FunSDK.RegUser((msg, ex) -> {
			if (msg.what == 5000) DataCenter.Instance().UpdateData(ex.pData);
			if (msg.what == 5109) {
				H264_DVR_DEVICEINFO info = new H264_DVR_DEVICEINFO();
				G.BytesToObj(info, ex.pData);
				DataCenter.Instance().UpdateDeviceInfo(ex.str, info, msg.arg2);
			}
			return 0;
		});
		FunSDK.SysInitNet("127.0.0.1", 8765);
		FunSDK.SysGetDevList(user, "u", "p", 0);
		// One attribute request is made per device so that both About variants have data. Both use
		// the same arguments and differ only in the id.
		FunSDK.DevGetAttr(user, ID, 4, -1, -1, 0, 0);
		FunSDK.DevGetAttr(user, NEWEST, 4, -1, -1, 0, 0);
		// Without this idle the replies are still queued, and DataCenter would hold no devices
		// when the screen opens.
		idle();
		// about() shows whichever device strOptDevID names. checkUpgradeRules overwrites this
		// field before opening the screen.
		DataCenter.Instance().strOptDevID = ID;
	}

	static void idle() {
		// This advances simulated time by ten seconds, so delayed posts such as reconnect waits
		// also run, not just the work that is ready now.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
	}

	/** DevAboutActivity as DevSettingActivity's About row opens it. */
	DevAboutActivity about() {
		DevAboutActivity a = Settings.open(R.string.About, DevAboutActivity.class);
		idle();
		return a;
	}

	static String text(DevAboutActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void aboutShowsTheDeviceAndItsOfferedUpgrade() {
		DevAboutActivity a = about();
		assertEquals("Gate", text(a, R.id.tv_dev_about_name));
		assertEquals(ID, text(a, R.id.tv_dev_about_sn));
		assertEquals("V1.0", text(a, R.id.tv_dev_about_software_version));
		assertEquals("2016-03-10 14:20:00", text(a, R.id.tv_dev_about_last_update));
		// The expected "2" matches the two entries in ID's channels list.
		assertEquals("2", text(a, R.id.tv_dev_about_video_type));
		assertEquals(a.getString(R.string.Find_new, "V2.0"), text(a, R.id.tv_dev_about_video_update));
	}

	@Test
	public void serialTapShowsItsQrCodeAndATapCloses() throws Exception {
		DevAboutActivity a = about();
		a.findViewById(R.id.rl_dev_about_sn).performClick();
		// Robolectric only records started activities, so the QR screen is built from the recorded
		// intent to see what it receives.
		QRCodeActivity q = Robolectric.buildActivity(QRCodeActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		Bitmap b = ((BitmapDrawable) ((ImageView) q.findViewById(R.id.iv_qrcode)).getDrawable()).getBitmap();
		int[] px = new int[b.getWidth() * b.getHeight()];
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		// The drawn bitmap is read back through ZXing, which proves the image encodes the serial
		// rather than merely existing.
		BinaryBitmap bin = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)));
		assertEquals(ID, new QRCodeReader().decode(bin).getText());
		q.findViewById(R.id.rl_qrcode_layout).performClick();
		assertTrue(q.isFinishing());

		// A QR screen started with no extras finishes at once, because it has nothing to encode.
		assertTrue(Robolectric.buildActivity(QRCodeActivity.class, new Intent()).setup().get().isFinishing());
	}

	List<String> statuses() {
		List<String> s = new ArrayList<String>();
		// A "+" suffix marks broadcasts that ask for a progress bar. For example, "Upgrade done"
		// sent with show_progress true is recorded as "Upgrade done+".
		for (Intent i : shadowOf(app).getBroadcastIntents())
			if (i.hasExtra("status")) s.add(i.getStringExtra("status") + (i.getBooleanExtra("show_progress", false) ? "+" : ""));
		return s;
	}

	/** The last service the app started (the application starts LoggingService first). */
	Intent started() {
		List<Intent> l = shadowOf(app).getAllStartedServices();
		return l.get(l.size() - 1);
	}

	Notification notification() {
		// Notification id 30 is the one the update service posts under, and this returns null when
		// none was posted.
		return shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE)).getNotification(30);
	}

	@Test
	public void upgradeReportsEachStageThenRefreshesTheDetails() {
		DevAboutActivity a = about();
		a.findViewById(R.id.rl_dev_about_video_update).performClick();
		Intent i = started();
		// A tap on the upgrade row starts the service with checkUpgrade set to 1.
		assertEquals(1, i.getIntExtra("checkUpgrade", -1));
		// A started service is only recorded by Robolectric, so it is created and given the intent
		// here, as the system would do.
		Robolectric.buildService(DeviceUpdateService.class, i).create().startCommand(0, 1);
		// At 3.4 simulated seconds the run is in its reconnect stage, and the screen shows that
		// stage with its progress view before the run ends.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3400));
		assertEquals("Reconnecting…", text(a, R.id.tv_dev_about_video_update));
		assertEquals(View.VISIBLE, a.findViewById(R.id.progress_view).getVisibility());
		idle();
		// Each stage reports 0, 50 and 100 percent in order. Only "Upgrade done" and
		// "Reconnecting…" ask for progress, and the final result asks for none.
		assertEquals(Arrays.asList("Downloading 0%", "Downloading 50%", "Downloading 100%", "Sending to the device 0%",
				"Sending to the device 50%", "Sending to the device 100%", "Upgrading 0%", "Upgrading 50%", "Upgrading 100%",
				"Upgrade done+", "Reconnecting…+", "The device was upgraded"), statuses());
		assertEquals("The device was upgraded", shadowOf(notification()).getContentText());
		assertEquals(View.GONE, a.findViewById(R.id.progress_view).getVisibility());
		// The About fields are read again after the upgrade, so the version now shows the offered
		// V2.0 and no further upgrade is offered.
		assertEquals("V2.0", text(a, R.id.tv_dev_about_software_version));
		assertEquals(a.getString(R.string.Version_newest), text(a, R.id.tv_dev_about_video_update));
	}

	@Test
	public void checkUpgradeRules() {
		// NEWEST has no upgrade offered, so this test starts from the already-newest state.
		DataCenter.Instance().strOptDevID = NEWEST;
		DevAboutActivity a = about();
		assertEquals(a.getString(R.string.Version_newest), text(a, R.id.tv_dev_about_video_update));
		a.findViewById(R.id.rl_dev_about_video_update).performClick();
		ServiceController<DeviceUpdateService> s = Robolectric.buildService(DeviceUpdateService.class,
				started()).create().startCommand(0, 1);
		idle();
		// With nothing to install, the service only toasts and posts no notification.
		assertEquals(a.getString(R.string.Version_newest), ShadowToast.getTextOfLatestToast());
		assertNull(notification());

		// 0 is a type too: the upgrade runs, and fails on a device offering none; a null intent runs it again.
		s.withIntent(new Intent().putExtra("checkUpgrade", 0)).startCommand(0, 2);
		idle();
		// Calling onStartCommand directly with a null intent is what the system does on
		// redelivery. The same instance repeats its last type, giving a second failure.
		s.get().onStartCommand(null, 0, 3);
		idle();
		assertEquals(Arrays.asList("Upgrade failed", "Upgrade failed"), statuses());
		assertEquals("Upgrade failed", shadowOf(notification()).getContentText());

		// Restarted by the system after its process was killed: a new service, a null intent, no upgrade.
		Robolectric.buildService(DeviceUpdateService.class).create().get().onStartCommand(null, 0, 1);
		idle();
		// The list is unchanged, so a fresh instance with a null intent broadcasts nothing.
		assertEquals(Arrays.asList("Upgrade failed", "Upgrade failed"), statuses());
	}
}
