/*
 * Lets the user sign in by one of three routes and then opens the main screen. Account login and
 * local mode both ask FunSDK for the device list through SysGetDevList. Direct mode instead joins
 * a device's Wi-Fi hotspot, registers one SDBDeviceInfo and follows a chain of SDK requests that
 * ends in WindowViewDlg. Every SDK answer comes back asynchronously through OnFunSDKResult, keyed
 * by msg.what, so each step is started by the result of the step before it. Remembered username,
 * password and checkbox states live in SPUtil settings; initData reads them and login writes them.
 */
package com.mobile.myeye.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Toast;

import com.basic.G;
import com.lib.ECONFIG;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.struct.APPUpdate;
import com.lib.sdk.struct.H264_DVR_DEVICEINFO;
import com.lib.sdk.struct.PicUpdate;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.lib.sdk.struct.SDK_ChannelNameConfigAll;
import com.lib.sdk.struct.SDK_SYSTEM_TIME;
import com.lib.sdk.struct.SDK_TimeZone;
import com.mobile.jfeye.R;
import com.mobile.myeye.DataCenter;
import com.mobile.myeye.MyEyeApplication;
import com.mobile.myeye.base.BaseActivity;
import com.mobile.myeye.entity.User;
import com.mobile.myeye.utils.Define;
import com.mobile.myeye.utils.MyToast;
import com.mobile.myeye.utils.MyUtils;
import com.mobile.myeye.utils.MyWifiManager;
import com.mobile.myeye.utils.SPUtil;
import com.mobile.myeye.view.sweetAlert.SweetAlertDialog;
import com.ui.base.APP;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("HandlerLeak")
public class LoginActivity extends BaseActivity{

	/**
	 * Counts Back presses; a timer resets it to 0 three seconds after the first press.
	 */
	private int _nKeyBackCount = 0;
	/**
	 * Mirrors the auto-login check image; OnClicked toggles it and saves it at once.
	 */
	private boolean bAutoLogin = false;
	/**
	 * Kept as fields because OnFunSDKResult reads username and pwd when it saves the User after
	 * the device list arrives.
	 */
	private String username;
	private String pwd;
	private EditText etPwd;
	private AutoCompleteTextView actUser;
	private ArrayAdapter<String> arrayAdapter;

	private static final String DEFAULT_DEVICE_PASSWORD = "";
	private MyWifiManager manager;
	private WifiInfo currentInfo;
	/**
	 * The one device built by deviceLogin; later result branches read its Devmac and rewrite its
	 * password, so deviceLogin must have run before them.
	 */
	private SDBDeviceInfo directDevice;
	/**
	 * Shown in the wrong-password prompt.
	 */
	private String deviceName;

	@Override
	public void MyOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.login);
		// The SDK is initialised before initData, which may call login straight away.
		FunSDK.MyInitNetSDK();
		initView();

		initData();
		initListener();

	}

	private void initListener() {
		actUser.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				System.out.println("TextChaged---->"+start+","+count+"before,"+before);
				// Suggestions are rebuilt only when the change starts at index 0 or 1; later
				// typing keeps the current adapter, which AutoCompleteTextView filters by the
				// typed prefix. Single quotes are stripped before the lookup.
				if(start < 2){
					arrayAdapter = new ArrayAdapter<String>(LoginActivity.this, android.R.layout.simple_list_item_1, User.allUsernames(s.toString().trim().replace("'", "")));
					actUser.setAdapter(arrayAdapter);
					
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Looks up a stored User by the exact text; its password is filled in only while
				// remember-password holds 1, otherwise the field is cleared, so editing the name
				// wipes a typed password.
				User u = User.findByUserName(s.toString());
				if(u == null || GetIntValue(R.id.btnRePwd) != 1)
					etPwd.setText("");
				else
					etPwd.setText(u.password);
			}
		});
	}

	private void initView() {
		actUser = (AutoCompleteTextView) findViewById(R.id.etUser);
		etPwd = (EditText) findViewById(R.id.etPwd);
		etPwd.setTypeface(Typeface.DEFAULT);
		
		// Each check image holds 0 when unselected and 1 when selected; the rest of the class
		// reads these values with GetIntValue.
		InitImageCheck(R.id.btnRePwd, R.drawable.btn_unselected, 0,
				R.drawable.btn_selected, 1);
		InitImageCheck(R.id.btnAutoLogin, R.drawable.btn_unselected, 0,
				R.drawable.btn_selected, 1);
	}

	/**
	 * True only when the starting intent carries LoginInSide set to true; initData uses it to
	 * suppress auto-login.
	 */
	boolean IsInsideLogin(){
		Bundle ext = getIntent().getExtras();
		if(ext == null){
			return false;
		}
		return ext.getBoolean("LoginInSide");
	}
	
	private void initData() {
		APP.SetCurActive(this);
		manager = MyWifiManager.getInstance(this);
		// Remember-password defaults to true when nothing is stored yet.
		boolean bRememberMe = SPUtil.getInstance(this).getSettingParam("user_is_remember_pwd", true);
		SetValue(R.id.btnRePwd, bRememberMe ? 1 : 0);
		if (bRememberMe) {
			etPwd.setText(SPUtil.getInstance(this).getSettingParam("user_password", ""));
		}

		bAutoLogin = SPUtil.getInstance(this).getSettingParam("user_is_auto_login", false);
		SetValue(R.id.btnAutoLogin, bAutoLogin ? 1 : 0);

		username = SPUtil.getInstance(this).getSettingParam("user_username", "");
		// initListener runs after initData, so this setText does not fire the watcher and the
		// password loaded from settings is kept.
		actUser.setText(username);
		
		pwd = etPwd.getText().toString();
		
		if (MyUtils.notEmpty(username)) {
			etPwd.requestFocus();
			// Auto-login needs a stored name, a stored password (so remember was on), the saved
			// auto-login flag, and a start without LoginInSide.
			if (!IsInsideLogin() && MyUtils.notEmpty(pwd) && 
					SPUtil.getInstance(this).getSettingParam("user_is_auto_login", false)) {
				login(username, pwd);
			}
		}
	}

	@Override
	public void OnClicked(int id) {
		System.out.println("OnClicked--->"+id+","+R.id.tvAutoLogin);
		switch (id){
		case R.id.tvRePwd:
			// Flips remember-password: 0 becomes 1, any other value becomes 0; it is only saved to
			// settings when login runs.
			SetValue(R.id.btnRePwd, GetIntValue(R.id.btnRePwd) != 0 ? 0 : 1);
			break;
		case R.id.btnAutoLogin:
		case R.id.tvAutoLogin:
			// Both the image and its label toggle the flag, which is saved at once, unlike
			// remember-password.
			bAutoLogin = bAutoLogin ? false : true;
			SetValue(R.id.btnAutoLogin, bAutoLogin ? 1 : 0);
			SPUtil.getInstance(this).setSettingParam("user_is_auto_login", bAutoLogin);
			break;
		case R.id.btnLogin:

			username = actUser.getText().toString();
			pwd = etPwd.getText().toString();
			
			if(MyUtils.isEmpty(username)){
				Toast.makeText(LoginActivity.this, R.string.UserNameEmpty, Toast.LENGTH_SHORT).show();
				return;
			}
			if(MyUtils.isEmpty(pwd)){
				Toast.makeText(LoginActivity.this, R.string.Password_empty, Toast.LENGTH_SHORT).show();
				return;
			}
			
			login(username, pwd);
			
			break;
		case R.id.tvReg:
			Intent intent = new Intent(LoginActivity.this,RegitsterActivity.class);
			startActivityForResult(intent, 0);
			break;
		case R.id.tvPwd:
			Intent it = new Intent(LoginActivity.this,ModifypwdActivity.class);
			startActivity(it);
			break;
		case R.id.btnLocal:
			// Local mode opens a database file under the media path, requests the list with empty
			// credentials, and stores login type 2 with user id 0.
			String dbPath = MyUtils.getMediaPath(LoginActivity.this)+"/DBFile.db";
			FunSDK.SysInitLocal(dbPath);
			FunSDK.SysGetDevList(GetId(), "", "", 0);

			DataCenter.Instance().setmLoginSType(2);
			SPUtil.getInstance(LoginActivity.this).setSettingParam("user_id", 0);
			SPUtil.getInstance(LoginActivity.this).setSettingParam("user_login_type", 2);
			break;
		case R.id.btnDirect:

			// Direct mode: type 3 and a progress message, then directDevice searches for a
			// hotspot.
			DataCenter.Instance().setmLoginSType(3);
			FunSDK.SysInitLocal(MyEyeApplication.DEFAULT_PATH);
			APP.ShowProgess(R.string.Direct_Device_Searching);
			directDevice();
			break;
			
		}
	}

	private void login(String username,String pwd){
		// Type 1 tells OnFunSDKResult to save the User. Settings are written before the request,
		// so the choices persist even if login fails; the password is stored only when
		// remember-password is 1.
		DataCenter.Instance().setmLoginSType(1);
		FunSDK.SysInitNet("203.0.113.1;203.0.113.2;203.0.113.3", 15010);
		SPUtil.getInstance(LoginActivity.this).setSettingParam("user_is_auto_login", GetIntValue(R.id.btnAutoLogin) == 1);
		SPUtil.getInstance(LoginActivity.this).setSettingParam("user_is_remember_pwd", GetIntValue(R.id.btnRePwd) == 1);
		SPUtil.getInstance(LoginActivity.this).setSettingParam("user_username", username);
		SPUtil.getInstance(LoginActivity.this).setSettingParam("user_password", GetIntValue(R.id.btnRePwd) == 1 ? pwd : "");
		SPUtil.getInstance(LoginActivity.this).setSettingParam("user_login_type", 1);

		// The progress cannot be cancelled; OnFunSDKResult hides it.
		APP.setProgressCancelable(false);
		APP.ShowProgess(R.string.Logining);
		
		FunSDK.SysGetDevList(GetId(), username, pwd, 0);
	}
	
	private void directDevice() {
		if (!manager.isWifiConnect()) {
			manager.openWifi();
		}
		currentInfo = manager.getWifiInfo();
		// If the current SSID already contains one of the prefixes, ignoring case, the phone is on
		// a device hotspot and logs in without scanning.
		final String ssid = currentInfo.getSSID();
		for (String str : Define.WIFI_FIND_PREFIX) { // 如果当前连接的设备直接返回
			if (ssid == null) {
				break;
			}
			if (ssid.toLowerCase().contains(str.toLowerCase())) {
				deviceLogin(ssid, DEFAULT_DEVICE_PASSWORD);
				return;
			}
		}

		manager.startScan(0);
		// Picks the matching result with the smallest absolute level, which is the strongest
		// signal because levels are negative: -50 beats -70 since 50 < 70. A maxLevel of -1 means
		// no match yet.
		int maxLevel = -1;
		ScanResult maxResult = null;
		// Pick the device hotspot with the strongest signal
		for (ScanResult result : manager.getWifiList()) {
			// The break after a matching prefix makes each scan result count once.
			for (String str : Define.WIFI_FIND_PREFIX) {
				if (result.SSID.toLowerCase().contains(str.toLowerCase())) { 
					if (maxLevel == -1) {
						maxLevel = Math.abs(result.level);
						maxResult = result;
					} else if (maxLevel > -1
							&& Math.abs(maxLevel) > Math.abs(result.level)) {
						maxResult = result;
						maxLevel = Math.abs(result.level);
					}
					break;
				}
			}
		}

		// maxLevel is 0 or more only after some result matched.
		if (maxLevel >= 0 && maxResult != null) {
			startLinkWifiDevice(maxResult);
		} else {
			APP.HideProgess();
			Toast.makeText(LoginActivity.this, R.string.NO_DEVICE, Toast.LENGTH_SHORT).show();
		}
	}
	
	private void startLinkWifiDevice(final ScanResult maxResult) {
		// In the background, joins the chosen hotspot, waits 5 seconds for the link, and returns
		// whether addNetwork succeeded.
		APP.ShowProgess(getString(R.string.Direct_Device_Linking, maxResult.SSID));
		new AsyncTask<Void, Void, Boolean>(){

			@Override
			protected Boolean doInBackground(Void... params) {
				WifiConfiguration wcg = manager.CreateWifiInfo(maxResult.SSID, "1234567890",  3);
				boolean isConnect = manager.addNetwork(wcg);
				SystemClock.sleep(5 * 1000);
				return isConnect;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				APP.HideProgess();
				if (result) {
					if (manager.isWifiConnect()) {
						deviceLogin(maxResult.SSID, DEFAULT_DEVICE_PASSWORD);
					} else {
						// Not connected after the wait: re-adds the configuration of the network
						// used before, if one is found by its SSID, then reports a timeout.
						WifiConfiguration cfg = manager.IsExsits(currentInfo.getSSID());
						if (cfg != null) {
							manager.addNetwork(cfg);
						}
						Toast.makeText(LoginActivity.this, R.string.EE_DVR_SDK_TIMEOUT, Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(LoginActivity.this, R.string.EE_DVR_SOCKET_CONNECT, Toast.LENGTH_SHORT).show();
				}
			}
			
		}.execute();
	}

	/**
	 * Builds a device record with a fixed address and port, login name admin and the given
	 * password. It makes this record the only device in DataCenter and registers it with the SDK;
	 * OnFunSDKResult carries on from the reply.
	 */
	private void deviceLogin(String devName, String password) {
		deviceName = devName;
		APP.ShowProgess(R.string.Logining);
		directDevice = new SDBDeviceInfo();
		G.SetValue(directDevice.st_0_Devmac, "192.168.10.1:34567");
		G.SetValue(directDevice.st_1_Devname, devName);
		G.SetValue(directDevice.st_4_loginName, "admin");
		G.SetValue(directDevice.st_5_loginPsw, password);
		directDevice.st_6_nDMZTcpPort = 34567;
		DataCenter.Instance().UpdateData(new SDBDeviceInfo[]{directDevice}, 1);
		FunSDK.SysAddDevice(GetId(), G.ObjToBytes(directDevice), "", "", 0);
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;	
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	// Post-increment: the first press (0) shows a toast and schedules a reset in 3000 ms;
        	// a second press inside that window (1) exits the app. Later presses do nothing until
        	// the reset.
        	switch(_nKeyBackCount++)
	        {
	        case 0:
	        	MyToast.makeTextShort(this, R.string.Press_again_exit, true);
	    		final Timer timer = new Timer();
	    		TimerTask task = new TimerTask() {
	    			public void run() {
	    				_nKeyBackCount = 0;
	    			}
	    		};	
	    		timer.schedule(task, 3000);
	        	break;
	        case 1:
	        	MyEyeApplication.getInstance().exit();
	        	break;
	        }    	
        } else {
        	// Every key except Back goes to the base class.
        	ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }
	
	@Override
	public int OnFunSDKResult(Message msg, MsgContent ex) {
		switch( msg.what ) {
			case 5000:
				APP.HideProgess();
				// A negative arg1 shows the SDK error and leaves the screen open.
				if (msg.arg1 < 0) {
					APP.ShowSDKError(msg.what, msg.arg1, ex.str);
					break;
				}
				DataCenter.Instance().UpdateData(ex.pData);
				
				// Account login only: saves the User with the password when remember is 1,
				// otherwise with an empty one, and stores arg1 as user_id.
				if (DataCenter.Instance().getmLoginSType() == 1) {
					String keptPwd = GetIntValue(R.id.btnRePwd) == 1 ? pwd : "";
					User u = User.findByUserName(username);
					if(u != null)
						u.password = keptPwd;
					else
						u = new User(username, keptPwd);
					u.save();
					
					SPUtil.getInstance(LoginActivity.this).setSettingParam("user_id", msg.arg1);
				}
				startActivity(new Intent(LoginActivity.this, MyEyeMainActivity.class));
				APP.HideProgess();
				finish();
				break;

			case 5004:
			case 5005:
				// Requests attribute 4 of the device registered by deviceLogin, so directDevice
				// must already be set.
				FunSDK.DevGetAttr(GetId(),  G.ToString(directDevice.st_0_Devmac), 4, -1, -1, 0, 0);
				break;

			case 5007:
				if (msg.arg1 < 0) {
					break;
				}
				APPUpdate app = new APPUpdate();
				G.BytesToObj(app, ex.pData);
				if (msg.arg2 > 0) {
					// arg2 gives the number of PicUpdate entries, which are parsed starting right
					// after the APPUpdate struct.
					PicUpdate[] infos = new PicUpdate[msg.arg2];
					for (int i = 0; i < msg.arg2; i++) {
						infos[i] = new PicUpdate();
					}
					// The picture entries follow the APPUpdate struct in the buffer
					G.BytesToObj(infos, ex.pData, G.Sizeof(app));
				}
				break;

			case 5100:
				APP.HideProgess();
				// arg1 of 0 or less is an error. A positive arg1 is the channel count and is
				// written into the parsed config. ex.seq indexes the device list, and channel 0 of
				// that device becomes the one WindowViewDlg opens.
				if (msg.arg1 <= 0) {
					APP.ShowSDKError(msg.what, msg.arg1, ex.str);
					break;
				}
				if (msg.arg1 > 0) {
					SDK_ChannelNameConfigAll Channel = DataCenter.Instance().ChannelNameConfigAll(ex.pData);
					Channel.nChnCount = msg.arg1;
					SDBDeviceInfo info = DataCenter.Instance().GetDevList().get(ex.seq);
					info.setChannel(Channel);
					Intent it = new Intent(this, WindowViewDlg.class);
					DataCenter.Instance().nOptChannel = 0;
					DataCenter.Instance().strOptDevID = G.ToString(DataCenter.Instance().getCurrentSDBDeviceInfo(ex.seq).st_0_Devmac);
					startActivity(it);
				}
				break;

			case 5109:
				if (msg.arg1 <= 0) {
					APP.HideProgess();
					// Wrong password: the dialog writes the typed password into directDevice and
					// resubmits it with SysChangeDevInfo; other failures show the SDK error.
					if (msg.arg1 == FunSDK.EE_DVR_PASSWORD_NOT_VALID) {
						// Wrong device password: ask the user for it and retry
						new SweetAlertDialog(this, SweetAlertDialog.INPUT_TYPE)
								.setContentText(getString(R.string.Input_Direct_Device_Pwd, deviceName))
								.setCancelText(getString(R.string.Cancel))
								.setConfirmText(getString(R.string.OK))
								.setTitleText(getString(R.string.Invalid_Password))
								.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
									@Override
									public void onClick(SweetAlertDialog sweetAlertDialog) {
										String inputPwd = sweetAlertDialog.getInputText();
										G.SetValue(directDevice.st_5_loginPsw, inputPwd);
										FunSDK.SysChangeDevInfo(GetId(), G.ObjToBytes(directDevice), "", "", 0);
										APP.ShowProgess(R.string.Logining);
										sweetAlertDialog.dismiss();
									}
								}).show();
					} else {
						APP.ShowSDKError(msg.what, msg.arg1, ex.str);
					}
					break;
				}
				// When arg3 is 4, parses the device info, stores it under the id in ex.str, syncs
				// the time if that setting is on, and requests channel names, passing ex.seq on so
				// the next result can find the device.
				if (ex.arg3 == 4) {
					H264_DVR_DEVICEINFO info = new H264_DVR_DEVICEINFO();
					G.BytesToObj(info, ex.pData);
					DataCenter.Instance().UpdateDeviceInfo(ex.str, info, msg.arg2);
					if (SPUtil.getInstance(this).getSettingParam("is_auto_syntime", false)) {
						onTimeSyn(ex.str);
					}
					FunSDK.DevGetChnName(GetId(), ex.str, "", "", ex.seq);
				}
				break;
		}
		// Always returns 0 whatever the branch.
		return 0;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled, and data is assumed non-null then; the registration screen
		// returns the new username here.
		switch (resultCode) {
		
		case RESULT_OK:
			String username = data.getStringExtra("username");
			if (MyUtils.notEmpty(username)) {
				actUser.setText(username);
				// setText on the name has just fired the watcher, which may have filled a saved
				// password; this clears it again.
				etPwd.setText("");
			}
			
			break;
		}
	}
	
	/**
	 * Sends the time zone and then the local time as two separate config writes. Date.getYear
	 * counts from 1900 and getMonth from 0, hence the adjustments; getDay gives the weekday with
	 * Sunday as 0.
	 */
	private void onTimeSyn(String devId){
		SDK_TimeZone timeZone = new SDK_TimeZone();
		timeZone.st_0_minuteswest = getMinutesWest();
		FunSDK.DevSetConfig(FunSDK.RegUser(this), devId, ECONFIG.CFG_TIME_ZONE, G.ObjToBytes(timeZone), -1, 5000, 0);
		
		Calendar cal = Calendar.getInstance(Locale.getDefault());
		Date date = cal.getTime();
		
		SDK_SYSTEM_TIME sys_time = new SDK_SYSTEM_TIME();
		sys_time.st_0_year = date.getYear() + 1900;
		sys_time.st_1_month = date.getMonth() + 1;
		sys_time.st_2_day = date.getDate();
		sys_time.st_3_wday = date.getDay();
		sys_time.st_4_hour = date.getHours();
		sys_time.st_5_minute = date.getMinutes();
		sys_time.st_6_second = date.getSeconds();
		FunSDK.DevSetConfig(FunSDK.RegUser(this), devId, ECONFIG.SYS_TIME, G.ObjToBytes(sys_time), -1, 5000, 0);
	}
	
	/**
	 * Converts ZONE_OFFSET from milliseconds to minutes and negates it, so zones east of UTC come
	 * out negative: +8 h = 28,800,000 ms → 480 → -480. Daylight saving is not included, since
	 * DST_OFFSET is not read.
	 */
	private int getMinutesWest(){
		int zoneOffset = Calendar.getInstance(Locale.getDefault()).get(java.util.Calendar.ZONE_OFFSET);
		int zone = zoneOffset / 60 / 1000;
		return -zone;
	}
}
