/*
 * Checks PushService: which logged-in devices it links for alarm push, how alarm messages become
 * notifications, how the push settings screen feeds switch changes back, and how destroying the
 * service ends its work. The world gives three devices with push events, two of them with a
 * one-second delay. start() saves push on for the first and third device and loads all three into
 * DataCenter. It then creates the service and waits until openedVector holds two entries. Alarms
 * are fed directly to OnFunSDKResult as message 6008, with the serial in str and the JSON alarm as
 * bytes ended by a NUL.
 */
package com.mobile.myeye.service;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.widget.ListView;

import com.basic.G;
import com.lib.MsgContent;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.jfeye.R;
import com.mobile.myeye.DataCenter;
import com.mobile.myeye.WorldFile;
import com.mobile.myeye.activity.MyEyeMainActivity;
import com.mobile.myeye.activity.PushSettingsActivity;
import com.mobile.myeye.entity.PushDeviceInfo;
import com.mobile.myeye.utils.SPUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.Future;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {
	/**
	 * SN and the address-keyed device have push on, OFF has push off.
	 */
	static final String SN = "1234567890abcdef", OFF = "abcdef1234567890", IP = "192.168.1.10:34567";
	private final Application app = RuntimeEnvironment.getApplication();
	private NotificationManager nm;

	@Before
	public void setUp() throws Exception {
		// Single quotes keep the JSON readable and are turned into double quotes before use.
		WorldFile.use(("{'devices': {'" + SN + "': {'push': {'Event': 'VideoMotion', 'delay': 1000}},"
				+ "'" + OFF + "': {'push': {'Event': 'VideoLoss'}}, '" + IP + "': {'push': {'Event': 'VideoBlind', 'delay': 1000}}}}")
				.replace('\'', '"'));
		nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** Logged in with three devices, push on for two: the main screen starts the service. */
	private PushService start() throws Exception {
		SDBDeviceInfo[] devs = new SDBDeviceInfo[3];
		String[] ids = { SN, OFF, IP };
		for (int i = 0; i < 3; i++) {
			G.SetValue((devs[i] = new SDBDeviceInfo()).st_0_Devmac, ids[i]);
			G.SetValue(devs[i].st_4_loginName, "admin");
			// i != 1 leaves push off only for OFF.
			new PushDeviceInfo(ids[i], devs[i]).setPush(app, i != 1);
		}
		DataCenter.Instance().UpdateData(devs, 3);
		PushService s = Robolectric.buildService(PushService.class).create().get();
		// The wait is bounded to 200 rounds of a 10 ms real sleep plus an idle, so work outside
		// the main looper also gets time to finish.
		for (int i = 0; i < 200 && PushService.openedVector.size() < 2; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return s;
	}

	private static Vector<String> sns(Vector<PushDeviceInfo> v) {
		Vector<String> r = new Vector<String>();
		for (PushDeviceInfo d : v) r.add(d.getSn());
		return r;
	}

	private String title(int id) {
		return shadowOf(nm).getNotification(id).extras.getString(Notification.EXTRA_TITLE);
	}

	@Test
	public void linksEnabledDevicesAndNotifiesTheirAlarms() throws Exception {
		PushService s = start();
		assertEquals(Arrays.asList(SN, IP), sns(PushService.openedVector));
		assertEquals(Arrays.asList(OFF), sns(PushService.closedVector));
		// Two seconds cover the one-second delay; each notification id equals the device's index,
		// 0 for SN and 2 for the address-keyed device.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("Motion detected", title(0));
		assertEquals("Camera blocked", title(2));
		// Tapping a notification opens PushResultActivity with the device serial in sn_val.
		Intent tap = shadowOf(shadowOf(nm).getNotification(0).contentIntent).getSavedIntent();
		assertEquals("com.mobile.myeye.activity.PushResultActivity", tap.getComponent().getClassName());
		assertEquals(SN, tap.getStringExtra("sn_val"));
		assertEquals(IP, shadowOf(shadowOf(nm).getNotification(2).contentIntent).getSavedIntent().getStringExtra("sn_val"));

		// pushFlag false moves SN to the end of closedVector, and pushFlag true takes it out
		// again.
		s.onStartCommand(new Intent().putExtra("pushFlag", false).putExtra("sn", SN), 0, 2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList(OFF, SN), sns(PushService.closedVector));
		s.onStartCommand(new Intent().putExtra("pushFlag", true).putExtra("sn", SN), 0, 3);
		assertFalse(sns(PushService.closedVector).contains(SN));

		SDBDeviceInfo added = new SDBDeviceInfo();
		G.SetValue(added.st_0_Devmac, "0000111122223333");
		DataCenter.Instance().GetDevList().add(added);
		// An update_device broadcast with flag 0 appends the newly listed device to DataCenter's
		// push vector.
		app.sendBroadcast(new Intent("com.mobile.myeye.update_device").putExtra("device_update_flag", 0)
				.putExtra("device_sn", "0000111122223333"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("0000111122223333", DataCenter.Instance().getPushVector().lastElement().getSn());
	}

	@Test
	public void consSensorAlarmNamesItsSource() throws Exception {
		PushService s = start();
		// The second comma-separated field of ExtInfo names the source in the title; with a single
		// field the title falls back to "Alarm".
		assertEquals("您有一条来自Back door的报警通知", title(s, "{\"AlarmInfo\": {\"Event\": \"ConsSensorAlarm\", \"ExtInfo\": \"0A1B,Back door,Door sensor\"}}"));
		assertEquals("Alarm", title(s, "{\"AlarmInfo\": {\"Event\": \"ConsSensorAlarm\", \"ExtInfo\": \"0A1B\"}}"));
	}

	/**
	 * Sends one alarm from SN and reads the title of notification 0.
	 */
	private String title(PushService s, String json) {
		alarm(s, SN, json);
		return title(0);
	}

	private void alarm(PushService s, String sn, String json) {
		Message m = new Message();
		m.what = 6008;
		MsgContent ex = new MsgContent();
		ex.str = sn;
		ex.pData = (json + "\0").getBytes();
		s.OnFunSDKResult(m, ex);
	}

	/** The main screen's Push settings: OFF's switch turned on, SN's off; then an alarm of each. */
	@Test
	public void pushSettingsSwitchDecidesWhichAlarmsNotify() throws Exception {
		PushService s = start();
		MyEyeMainActivity main = Robolectric.buildActivity(MyEyeMainActivity.class).setup().get();
		main.findViewById(R.id.relativeLayout_push).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(PushSettingsActivity.class.getName(), open.getComponent().getClassName());
		Activity set = Robolectric.buildActivity(PushSettingsActivity.class, open).setup().get();
		ListView lv = set.findViewById(R.id.push_msg_dev_lv);
		// Row 1 (OFF) is switched on and row 0 (SN) off; the service starts these clicks request
		// are forwarded to the running service by hand.
		lv.getAdapter().getView(1, null, lv).findViewById(R.id.push_on_off).performClick();
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.push_on_off).performClick();
		for (Intent i; (i = shadowOf(set).getNextStartedService()) != null;) s.onStartCommand(i, 0, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList(SN), sns(PushService.closedVector));
		nm.cancelAll();
		alarm(s, OFF, "{\"AlarmInfo\": {\"Event\": \"VideoLoss\"}}");
		alarm(s, SN, "{\"AlarmInfo\": {\"Event\": \"VideoMotion\"}}");
		// Only OFF's alarm gives a notification, under id 1, while SN's alarm is silent.
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		assertEquals(OFF, shadowOf(shadowOf(nm).getNotification(1).contentIntent).getSavedIntent().getStringExtra("sn_val"));
		// The device info row opens its alarm list for OFF with channel -1.
		lv.getAdapter().getView(1, null, lv).findViewById(R.id.ll_push_dev_info).performClick();
		Intent list = shadowOf(set).getNextStartedActivity();
		assertEquals(OFF, list.getStringExtra("sn_val"));
		assertEquals(-1, list.getIntExtra("channel_val", 0));
	}

	@Test
	public void alarmNotificationPlaysTheSoundUntilDestroyed() throws Exception {
		PushService s = start();
		// The private mMusicService field is read so the alarm sound can be marked as loaded
		// before the alarm arrives.
		MusicService music = ReflectionHelpers.getField(s, "mMusicService");
		shadowOf(music.m_MusicMP).notifyResourceLoaded(R.raw.alarmsound, true);
		shadowOf(Looper.getMainLooper()).idle();
		title(s, "{\"AlarmInfo\": {\"Event\": \"VideoMotion\"}}");
		assertTrue(shadowOf(music.m_MusicMP).wasResourcePlayed(R.raw.alarmsound));
		s.onDestroy();
		// Destroying the service leaves exactly one unbound connection.
		assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
	}

	/** A new device list replaces the periodic link pass; destroyed, the service ends it and gets no more answers. */
	@Test
	public void destroyEndsTheLinkPassesAndTheAnswers() throws Exception {
		PushService s = start();
		Future<?> first = ReflectionHelpers.getField(s, "mBindTask");
		Message m = new Message();
		m.what = 5000;
		MsgContent ex = new MsgContent();
		// Message 5000 carries the whole device list as bytes; it replaces the periodic link task
		// and cancels the first one.
		ex.pData = G.ObjToBytes(DataCenter.Instance().GetDevList().toArray(new SDBDeviceInfo[0]));
		s.OnFunSDKResult(m, ex);
		assertTrue(first.isCancelled());
		Future<?> second = ReflectionHelpers.getField(s, "mBindTask");
		s.onDestroy();
		assertTrue(second.isCancelled());
		// After destroy cancels the second task, the delayed alarms never notify.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
	}

	@Test
	public void pushSettingIsKeptPerSerial() {
		new PushDeviceInfo(SN, null).setPush(app, true);
		// The switch is stored per device under "device_push_" plus the serial.
		assertTrue(SPUtil.getInstance(app).getSettingParam("device_push_" + SN, false));
		// An empty serial stores nothing, so reading it back gives false even with true as the
		// default.
		new PushDeviceInfo("", null).setPush(app, true);
		assertFalse(new PushDeviceInfo("", null).getPush(app, true));
	}

	@Test
	public void addOrRemoveElementAppendsAndDropsFirstEqual() {
		Vector<String> a = new Vector<String>(Arrays.asList("x")), d = new Vector<String>(Arrays.asList("x", "y", "x"));
		// Appends the value to the first vector and removes only the first equal element from the
		// second.
		PushService.addOrRemoveElement(a, d, "x");
		assertEquals(Arrays.asList("x", "x"), a);
		assertEquals(Arrays.asList("y", "x"), d);
		// A null first vector only removes.
		PushService.addOrRemoveElement(null, d, "y");
		assertEquals(Arrays.asList("x"), d);
	}
}
