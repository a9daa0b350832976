/*
 * Keeps each listed device's alarm-push link in step with its push setting, and turns SDK alarm
 * results into status-bar notifications with sound. onCreate registers with FunSDK, initialises
 * MpsClient with fixed or stored credentials, then either requests the device list or builds
 * baseVector right away and starts the periodic bindDevice pass. Three static vectors are shared:
 * baseVector holds candidate devices, while openedVector and closedVector hold devices whose link
 * state is known; the pass retries any device in neither. OnFunSDKResult reads ex.seq as an index
 * into baseVector, matching the index that link requests pass last, to move devices between the
 * two lists. onStartCommand and DeviceUpdateReceiver let other components add or drop devices.
 */
package com.mobile.myeye.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.Mps.MpsClient;
import com.lib.Mps.SMCInitInfo;
import com.lib.MsgContent;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.lib.sdk.struct.SDK_ALARM_INFO;
import com.mobile.jfeye.R;
import com.mobile.myeye.DataCenter;
import com.mobile.myeye.activity.PushResultActivity;
import com.mobile.myeye.entity.PushDeviceInfo;
import com.mobile.myeye.thread.BaseThreadPool;
import com.mobile.myeye.utils.Define;
import com.mobile.myeye.utils.MyUtils;
import com.mobile.myeye.utils.SPUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ScheduledFuture;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @功能描述 报警推送服务
 */
public class PushService extends Service implements IFunSDKResult {

	/**
	 * Replaced from DataCenter in onCreate and on message 5000; initPushList rebuilds baseVector
	 * from it.
	 */
	public List<SDBDeviceInfo> mDeviceList = new ArrayList<SDBDeviceInfo>();
	// 保存已经绑定，开启推送的设备
	public static Vector<PushDeviceInfo> openedVector;
	// 保存未绑定的设备
	public static Vector<PushDeviceInfo> closedVector;
	// 可绑定的设备
	private static Vector<PushDeviceInfo> baseVector;

	/**
	 * Handle from FunSDK.RegUser, passed to every SDK and MpsClient call and to UnRegUser at
	 * destroy. It is static so getId, the static helpers and the receiver can reach it.
	 */
	private static int userId = -1;

	private static final int PUSH_DEVICE_REFRESH_TIME = 60;

	private static final String DEFAULT_USERNAME_AND_PWD = "xmeye";

	private NotificationManager manager;
	private Notification notification;

	private SPUtil util;

	/** The periodic bindDevice pass; cancelled by the next bindDevice and at destroy. */
	private ScheduledFuture<?> mBindTask;

	/** Plays the alarm sound; set once bound. */
	private MusicService mMusicService;
	/**
	 * bindService with BIND_AUTO_CREATE in onCreate starts MusicService if needed;
	 * showNotification plays its sound only after onServiceConnected has stored it.
	 */
	private final ServiceConnection mMusicConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mMusicService = ((MusicService.Localbinder) service).getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mMusicService = null;
		}
	};
	
	/**
	 * 删除或下发设备标志
	 */
	private static final String DEVICE_UPDATE_FLAG = "device_update_flag";
	
	/**
	 * 作用于改变的设备
	 */
	private static final String DEVICE_SN_FLAG = "device_sn";

	@Override
	public void onCreate() {
		super.onCreate();

		baseVector = DataCenter.Instance().getPushVector();
		// The two lists start empty on every create. Every device is therefore contacted again by
		// the first bindDevice pass unless its push setting is off.
		openedVector = new Vector<PushDeviceInfo>();

		closedVector = new Vector<PushDeviceInfo>();

		util = SPUtil.getInstance(this);

		// The returned id is passed to every later SDK call made here.
		userId = FunSDK.RegUser(this);
		Log.e("PushService", "PushService onCreate-->" + userId);
		manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		bindService(new Intent(this, MusicService.class), mMusicConnection, BIND_AUTO_CREATE);
		mDeviceList = DataCenter.Instance().GetDevList();

		SMCInitInfo init = new SMCInitInfo();
		// Login type 2 uses DEFAULT_USERNAME_AND_PWD for both fields; otherwise the stored account
		// is used, with an empty string for a missing value.
		if (DataCenter.Instance().mLoginSType == 2) {
			G.SetValue(init.st_0_user, DEFAULT_USERNAME_AND_PWD);
			G.SetValue(init.st_1_password, DEFAULT_USERNAME_AND_PWD);
		} else {
			G.SetValue(init.st_0_user, SPUtil.getInstance(this)
					.getSettingParam("user_username", ""));
			G.SetValue(init.st_1_password, SPUtil.getInstance(this)
					.getSettingParam("user_password", ""));
		}
		MpsClient.Init(userId, G.ObjToBytes(init), 0);

		FunSDK.DevGetAlarmState(userId, 0);
		// With no devices yet, doLogin requests the list, and setup continues in the 5000 branch
		// of OnFunSDKResult, which runs the same three steps.
		if (mDeviceList.isEmpty()) {
			doLogin();
		} else {
			// initPushList has to come first, because initVectorData and bindDevice both iterate
			// the baseVector it rebuilds.
			initPushList();
			initVectorData();
			bindDevice();
		}
	}

	/**
	 * An intent carrying both pushFlag and sn switches one device. True clears it from both lists
	 * so the next bindDevice pass links it again; false sends the unlink at once. Other intents
	 * get only the default handling.
	 */
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			if (intent.hasExtra("pushFlag") && intent.hasExtra("sn")) {
				boolean flag = intent.getBooleanExtra("pushFlag", false);
				String sn = intent.getStringExtra("sn");
				if (flag) {
					addBindDevice(sn);
				} else {
					removeBindDevice(sn);
				}
				return super.onStartCommand(intent, flags, startId);
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	private void bindDevice() {
		// Scheduled with no delay and period PUSH_DEVICE_REFRESH_TIME. Each pass contacts only
		// devices in neither list, so a device is retried until a result moves it. A repeated
		// call replaces the earlier schedule.
		if (mBindTask != null)
			mBindTask.cancel(false);
		mBindTask = BaseThreadPool.getInstance().doTask(new Runnable() {
			@Override
			public void run() {
				if (baseVector != null && baseVector.size() > 0) {
					for (int i = 0; i < baseVector.size(); i++) {
						PushDeviceInfo dev = baseVector.get(i);
						if (!openedVector.contains(dev)
								&& !closedVector.contains(dev)) {
							// Devices whose mac passes MyUtils.isSn are linked through MpsClient
							// with their stored login. The others get DevSetAttrAlarm with a
							// config byte of 1. The loop index i is the request's sequence.
							if (MyUtils.isSn(G.ToString(dev.getInfo().st_0_Devmac))) {
								MpsClient.LinkDev(
										userId,
										G.ToString(dev.getInfo().st_0_Devmac),
										G.ToString(dev.getInfo().st_4_loginName),
										G.ToString(dev.getInfo().st_5_loginPsw),
										i);
							} else {
								byte[] pConfig = { 0x01 };
								FunSDK.DevSetAttrAlarm(userId,
										G.ToString(dev.getInfo().st_0_Devmac),
										2, pConfig, pConfig.length, 1, 10000, i);
							}
						}
					}
				}
			}
		}, 0, PUSH_DEVICE_REFRESH_TIME);
	}

	/**
	 * Removes only the first entry with this sn from closedVector, then from openedVector. It
	 * sends nothing; it only makes the device eligible for the next bindDevice pass. An empty sn
	 * is ignored.
	 */
	private static void addBindDevice(String sn) {
		if (!MyUtils.isEmpty(sn)) {
			PushDeviceInfo item = null;
			// 首先修改closedVector
			for (PushDeviceInfo dev : closedVector) {
				if (dev.getSn().equals(sn)) {
					item = dev;
					break;
				}
			}

			if (item != null) {
				closedVector.removeElement(item);
			}

			item = null;
			// 在修改openedVector
			for (PushDeviceInfo dev : openedVector) {
				if (dev.getSn().equals(sn)) {
					item = dev;
					break;
				}
			}

			if (item != null) {
				openedVector.removeElement(item);
			}
		}
	}

	/**
	 * Sends an unlink for every baseVector entry with this sn, using its index as the sequence,
	 * and leaves both lists unchanged. OnFunSDKResult moves entries when results arrive.
	 */
	private static void removeBindDevice(String sn) {
		if (!MyUtils.isEmpty(sn)) {
			PushDeviceInfo item = null;
			// 在基础列表中找到对应的设备并取消报警连接
			for (int i = 0; i < baseVector.size(); i++) {
				item = baseVector.get(i);
				if (item.getSn().equals(sn)) {
					if (MyUtils.isSn(sn)) {
						MpsClient.UnlinkDev(userId, G.ToString(item.getInfo().st_0_Devmac),
								i);
					} else {
						byte[] pConfig = { 0x00 };
						FunSDK.DevSetAttrAlarm(userId,
								G.ToString(item.getInfo().st_0_Devmac), 2,
								pConfig, pConfig.length, 1, 10000, i);
					}
				}
			}
		}
	}

	private void initVectorData() {
		boolean isPush;
		// Only push-off devices are pre-filled, into closedVector, so bindDevice skips them;
		// push-on devices stay in neither list and get linked. Entries are appended without
		// clearing.
		for (PushDeviceInfo info : baseVector) {
			isPush = info.getPush(this, false);
			if (!isPush) {
				closedVector.addElement(info);
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unbindService(mMusicConnection);
		// Each device still in openedVector is unlinked with sequence -1. No result branch accepts
		// that value as an index, since they all require seq >= 0.
		if (openedVector != null && openedVector.size() > 0) {
			// 取消已开启报警的设备的报警连接
			for (PushDeviceInfo pdi : openedVector) {
				if (MyUtils.isSn(pdi.getSn())) {
					MpsClient.UnlinkDev(userId, pdi.getSn(), -1);
				} else {
					byte[] pConfig = { 0x00 };
					FunSDK.DevSetAttrAlarm(userId, pdi.getSn(), 2, pConfig,
							pConfig.length, 1, 10000, -1);
				}
			}
		}
		// cancel(false) lets a pass that is already running finish but stops later ones.
		if (mBindTask != null)
			mBindTask.cancel(false);
		FunSDK.UnRegUser(userId);
	}

	@Override
	public int OnFunSDKResult(Message msg, MsgContent ex) {
		PushDeviceInfo item;
		switch (msg.what) {
		case 5000:
			// Stores the device data from ex.pData in DataCenter, then repeats the setup onCreate
			// runs when devices already exist.
			mDeviceList = DataCenter.Instance().UpdateData(ex.pData);
			initPushList();
			initVectorData();
			bindDevice();
			break;
		case 5110:
			// Acts only on non-negative arg1. A positive arg2 files the device under openedVector,
			// otherwise under closedVector; an ex.seq outside baseVector is ignored.
			if (msg.arg1 >= 0) {
				if (baseVector != null) {
					// ex.seq为设备顺序标记,msg.arg2报警开关的状态
					item = (ex.seq >= 0 && baseVector.size() > ex.seq) ? baseVector
							.get(ex.seq) : null;

					if (msg.arg2 > 0) {
						if (item != null) {
							addOrRemoveElement(openedVector, closedVector,
									item);
						}
					} else {
						if (item != null) {
							addOrRemoveElement(closedVector, openedVector,
									item);
						}
					}
				}
			}
			break;
		case 6000:
			// Same move as a positive 5110 result: into openedVector and out of closedVector.
			if (msg.arg1 >= 0) {
				if (baseVector != null && ex.seq >= 0 && baseVector.size() > ex.seq) {
					item = baseVector.get(ex.seq);
					addOrRemoveElement(openedVector, closedVector, item);
				}
			}
			break;
		case 6001:
			// Opposite of 6000: into closedVector and out of openedVector.
			if (msg.arg1 >= 0) {
				if (baseVector != null && ex.seq >= 0 && baseVector.size() > ex.seq) {
					item = baseVector.get(ex.seq);
					addOrRemoveElement(closedVector, openedVector, item);
				}
			}
			break;
		// Notifies only when the stored device_push_<sn> setting is true. notificationId is the
		// device's baseVector index, or 0 if it is not found, so a device's next alarm replaces
		// its notification. st_1_iEvent values 4, 5 and 6 pick a message; any other value leaves
		// strId 0, so showNotification uses ON_AlarmCb.
		case 5132: {
				SDK_ALARM_INFO info = new SDK_ALARM_INFO();
				G.BytesToObj(info, ex.pData);
				String sn = ex.str;
				int notificationId = 0;
				int strId = 0;
				if (!MyUtils.isEmpty(sn)
						&& util.getSettingParam("device_push_" + sn, false)) {
					for (int i = 0; i < baseVector.size(); i++) {
						if (baseVector.get(i).getSn().equals(sn)) {
							notificationId = i;break;
						}
					}
					switch (info.st_1_iEvent) {
					case 4:
						strId = R.string.Video_Motion;
						break;
					case 5:
						strId = R.string.Video_Loss;
						break;
					case 6:
						strId = R.string.Video_Blind;
						break;
					}
					
					showNotification(strId, "", sn, true, notificationId);
				}
				break;
			}
		case 6005:
			// Clears the device named by ex.str from both lists so the next bindDevice pass links
			// it again.
			addBindDevice(ex.str);
			break;
		// 云推送
		case 6007:
		// Parses ex.pData as JSON and reads its AlarmInfo object. For Event ConsSensorAlarm with
		// at least three comma-separated ExtInfo fields, the title uses the second field; for
		// example, ExtInfo a,b,c gives 您有一条来自b的报警通知. Other events map through
		// Define.getPushEventStrId. A parse failure or a missing Event leaves both empty, which
		// gives the default title.
		case 6008:
			String sn = ex.str;
			
			JSONObject json = null;
			StringBuilder sb = new StringBuilder();
			int strId = 0;
			
			System.out.println("PushService--->" + G.ToStringJson(ex.pData));
			try {
				JSONObject object = new JSONObject(G.ToStringJson(ex.pData));
				if (object!=null) {
					json = object.optJSONObject("AlarmInfo");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			if (json!=null && json.has("Event")) {
				System.out.println("PushService--->" + json.optString("Event") + json.optString("ExtInfo"));
				if (json.optString("Event").equals("ConsSensorAlarm") && json.has("ExtInfo")) {
					String[] arrs = json.optString("ExtInfo").split(",");
					
					System.out.println("PushService--->" + sb.toString());
					
					if (arrs.length >= 3) {
						sb.append("您有一条来自").append(arrs[1]).append("的报警通知");
						System.out.println("PushService--->" + sb.toString());
					}
				}else{
					strId = Define.getPushEventStrId(json.optString("Event"));
				}
			}
			
			// Defaults to 1 when the sn is not found in baseVector.
			int notificationId = 1;
			if (!MyUtils.isEmpty(sn)
					&& util.getSettingParam("device_push_" + sn, false)) {
				for (int i = 0; i < baseVector.size(); i++) {
					if (baseVector.get(i).getSn().equals(sn)) {
						notificationId = i;break;
					}
				}
				showNotification(strId, sb.toString(), sn, true, notificationId);
			}
			break;
		}
		return 0;
	}

	/**
	 * Appends item to addedVector without checking whether it is already there, then removes the
	 * first equal element from deleteVector, if any. Either vector may be null.
	 */
	public static <T> void addOrRemoveElement(Vector<T> addedVector,
			Vector<T> deleteVector, T item) {
		int position = -1;
		if (addedVector != null) {
			addedVector.addElement(item);
		}

		if (deleteVector != null && deleteVector.size() > 0) {
			for (int i = 0; i < deleteVector.size(); i++) {
				if (deleteVector.get(i).equals(item)) {
					position = i;
					break;
				}
			}
		}

		if (position >= 0) {
			deleteVector.remove(position);
		}
	}

	private void showNotification(int strId, String exInfo, String sn, boolean isRedirect, int notificationId) {
		System.out.println("showNotification---->" + strId + "," + sn + ","
				+ isRedirect + "," + notification);
		// strId 0 falls back to ON_AlarmCb; a non-empty exInfo replaces the title entirely.
		int st = strId == 0 ? R.string.ON_AlarmCb : strId;
		String title = "";
		if(exInfo.equals("")||exInfo==null){
			title=getString(st);
		}else{
			title=exInfo;
		}
		notification = new Notification(R.drawable.myeye, title,System.currentTimeMillis());
		if (isRedirect) {
			System.out.println("showNotification---->isredirect-->true");
			// A tap opens PushResultActivity in a new task with the sn and channel -1. Using
			// notificationId as the PendingIntent request code gives each device its own
			// PendingIntent, so one device's sn extra does not overwrite another's.
			ComponentName cName = new ComponentName("com.mobile.myeye",
					"com.mobile.myeye.activity.PushResultActivity");
			Intent actIntent = new Intent();
			actIntent.setClass(this, PushResultActivity.class);
			actIntent.setComponent(cName);
			actIntent.setAction(Intent.ACTION_VIEW);
			actIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			actIntent.putExtra("sn_val", sn);
			actIntent.putExtra("channel_val", -1);
			PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, actIntent, 0);
			notification.setLatestEventInfo(this, title, getString(R.string.Serial_Number2) + sn, pendingIntent);
		} else {
			notification.setLatestEventInfo(this, title, getString(R.string.Serial_Number2) + sn, null);
		}
		// Auto-cancel on tap plus the default sound; the bound MusicService, once connected, also
		// plays.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.defaults = Notification.DEFAULT_SOUND;
		manager.notify(notificationId, notification);
		if (mMusicService != null) {
			mMusicService.onplay();
		}
	}

	private void doLogin() {
		// The login type defaults to 2. Type 2 opens DBFile.db under the media path and requests
		// its list with no credentials. Type 1 initialises the network client and uses the stored
		// account. Any other type requests nothing.
		int stype = SPUtil.getInstance(PushService.this).getSettingParam(
				"user_login_type", 2);
		String pwd = SPUtil.getInstance(PushService.this).getSettingParam("user_password", "");
		String username = SPUtil.getInstance(PushService.this).getSettingParam("user_username", "");

		if (stype == 2) {
			String mDatabasePath = MyUtils
					.getMediaPath(PushService.this) + "/DBFile.db";
			FunSDK.SysInitLocal(mDatabasePath);
			FunSDK.SysGetDevList(userId, "", "", 0);
		} else if (stype == 1) {
			FunSDK.SysInitNet(
					"203.0.113.1;203.0.113.2;203.0.113.3", 15010);
			FunSDK.SysGetDevList(userId,username, pwd, 0);
		}
	}

	private void initPushList() {
		// Rebuilds baseVector in mDeviceList order, skipping empty macs and entries already
		// contained. Positions therefore follow mDeviceList and serve as request sequences.
		baseVector.removeAllElements();
		for (SDBDeviceInfo deviceInfo : mDeviceList) {
			String sn = G.ToString(deviceInfo.st_0_Devmac);
			if(MyUtils.notEmpty(sn)){
				PushDeviceInfo item = new PushDeviceInfo(sn, deviceInfo);
				if (!baseVector.contains(item)) {
					baseVector.addElement(item);
				}
			}
		}
	}

	public static int getId() {
		// Returns -1 until the first PushService onCreate.
		return userId;
	}

	/**
	 * Flag 0 adds the DataCenter device with this sn to baseVector if it is absent, so the next
	 * bindDevice pass can link it. Flag 1 unlinks the sn with sequence -1 and leaves all three
	 * vectors unchanged. It uses the static fields, so a PushService must already have run
	 * onCreate.
	 */
	public static class DeviceUpdateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			int flag = intent.getIntExtra(DEVICE_UPDATE_FLAG, -1);
			String sn = intent.getStringExtra(DEVICE_SN_FLAG);
			if(flag == 0){
				SDBDeviceInfo sdbdeviceinfo = DataCenter.Instance().GetDBDeviceInfo(sn);
				if(sdbdeviceinfo!=null){
					PushDeviceInfo deviceinfo = new PushDeviceInfo(sn,sdbdeviceinfo);
					if(!baseVector.contains(deviceinfo)){
						baseVector.add(deviceinfo);
					}
				}
			}else if(flag==1){
				if(MyUtils.isSn(sn)){
					MpsClient.UnlinkDev(userId, sn, -1);
				}else{
					byte[] pConfig = { 0x00 };
					FunSDK.DevSetAttrAlarm(userId,
							sn, 2, pConfig, pConfig.length, 1, 10000, -1);
				}
			}
		}
	}
}
