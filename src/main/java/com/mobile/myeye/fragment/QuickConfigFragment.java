/*
 * Shows the connected Wi-Fi's SSID with a remembered password and lets the user tick two
 * confirmation steps. It then opens either the quick-config result screen or the direct-link
 * screen, passing the connection details. onAttach builds the receiver, the filter and the
 * red-tailed link text, and onCreateView binds the views. setUserVisibleHint registers the
 * receiver once, when the fragment is visible and resumed, and onDestroy unregisters it. Each
 * Wi-Fi on or off broadcast calls initDataAndListener, which refreshes the shared fields that
 * onClick and redirectTo read, with isWifiConnected gating every click action.
 */
package com.mobile.myeye.fragment;

import java.util.List;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mobile.jfeye.R;
import com.mobile.myeye.activity.DirectLinkActivity;
import com.mobile.myeye.activity.QuickConfigResultActivity;
import com.mobile.myeye.utils.MyUtils;
import com.mobile.myeye.utils.SPUtil;

/**
 * 用于快速配置WIFI信息
 */
public class QuickConfigFragment extends Fragment implements View.OnClickListener,CompoundButton.OnCheckedChangeListener {

private Activity activity;
private WifiInfo info; //链接频道的基本信息
private DhcpInfo dhcp;
private TextView tvWifiSsid;//Wifi的SSID
private String wifiSsid;//用于存储wifiSSID
private EditText etWifiPwd;//输入密码框
private String wifiPwd;//用于存储WIFI密码
private boolean isWifiNeedPwd;//判断此WIFI是否需要密码
private ImageView ivShowPwd;//密码是否显示按钮
private boolean isShowPwd;//用于判断密码是否显示
private SpannableStringBuilder style;//利用此对象用于改变文字按钮的颜色
private LinearLayout llStepTwo;
private LinearLayout llStepThree;
private CheckBox cbStepTwo;
private CheckBox cbStepThree;
private TextView tvConvenient;
private Button submit;//提交按钮
private WifiManager mWifi;//获取当前WIFI的基本信息
private ScanResult result; //扫描到符合条件的WIFI热点
private NetworkConnectChangedReceiver networkReceiver;//监听WIFI状态变化
private IntentFilter filter;
private boolean isWifiConnected;//当前WIFI是否处于连接状态
/**
 * Stays true until registerReceiver has been called; onDestroy unregisters only when it is false,
 * so a receiver that was never registered is never removed.
 */
private boolean isFirstRegister = true; //广播接收器是否尚未注册
private boolean isVisible=false; //判断是否为当前选中
private int VersionStyle;//版本风格
@Override
public void onAttach(Activity activity) {
	super.onAttach(activity);
	this.activity=activity;
	isShowPwd=false;
	networkReceiver=new NetworkConnectChangedReceiver();
	filter=new IntentFilter();
	// Only Wi-Fi on/off state changes are listened for, so switching networks while Wi-Fi stays on
	// does not refresh the screen.
	filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);;
	CharSequence content = activity.getText(R.string.Button_Convenient);
	style = new SpannableStringBuilder(content);
	// Colors the last four characters red: a 10-character text gets indices 6 to 9 colored. The
	// string needs at least four characters, or the negative start makes setSpan throw.
	style.setSpan(new ForegroundColorSpan(Color.RED), content.length() - 4, content.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
}
@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	View view= inflater.inflate(R.layout.fragment_quick_config, container, false);
	llStepTwo=(LinearLayout)view.findViewById(R.id.ll_quick_config_step_two);
	llStepThree=(LinearLayout)view.findViewById(R.id.ll_quick_config_step_three);
	cbStepTwo=(CheckBox)view.findViewById(R.id.cb_quick_config_step_two_checked);
	cbStepThree=(CheckBox)view.findViewById(R.id.cb_quick_config_step_three_checked);
	tvConvenient=(TextView)view.findViewById(R.id.btn_convenient);
	tvWifiSsid=(TextView)view.findViewById(R.id.tv_quick_config_wifi_ssid);
	etWifiPwd=(EditText)view.findViewById(R.id.et_quick_config_step_one_pwd);
	ivShowPwd=(ImageView)view.findViewById(R.id.iv_quick_config_step_one_show_pwd);
	submit=(Button)view.findViewById(R.id.btn_quick_config_submit);
	// The styled text is built once in onAttach and reused each time the view is recreated.
	tvConvenient.setText(style);
	return view;
}
@Override
public void onResume() {
	super.onResume();
}
@Override
public void setUserVisibleHint(boolean isVisibleToUser) {
	super.setUserVisibleHint(isVisibleToUser);
	System.out.println("QuickConfigFragment--->"+isVisibleToUser);
	isVisible=isVisibleToUser;
	if (isVisibleToUser) {//表明在该Fragment可见的状态下进行广播接收器的注册
		// Registration needs both visibility and the resumed state, because the receiver's
		// callback writes to views bound in onCreateView; a hint that arrives before resume
		// registers nothing, and onResume registers nothing either.
		if (isResumed()) {
			if (isFirstRegister) {//广播接收器尚未注册
				if (null != activity && null != networkReceiver && !activity.isFinishing()) {
					activity.registerReceiver(networkReceiver, filter);
					isFirstRegister = false;
				}
			}
		}
	}
}
@Override
public void onDestroy() {
	super.onDestroy();
	if (null != activity && null != networkReceiver) {
		if (!isFirstRegister)//该Fragment已被注册过
			activity.unregisterReceiver(networkReceiver);//解除广播接收器
	}
}
/**
 * 功能：初始化数据及添加响应事件
 */
public void initDataAndListener(){
	// Reset first, so a network without a matching saved configuration is treated as open.
	isWifiNeedPwd=false;
	mWifi=(WifiManager)activity.getSystemService(Context.WIFI_SERVICE);
	// With no manager or Wi-Fi switched off, the screen shows the link prompt and every click only
	// toasts.
	if(mWifi==null || mWifi.isWifiEnabled()==false){
		disableWifiConfig(R.string.Please_Link_Wifi);
		System.out.println("QuickConfigFragment--->initDataAndListener1111"+isVisible);
	} else {
		System.out.println("QuickConfigFragment--->initDataAndListener222"+isVisible);
		info=mWifi.getConnectionInfo();
		dhcp = mWifi.getDhcpInfo();
		// The same helper is applied to each saved configuration's SSID below, so both sides are
		// compared in one form.
		wifiSsid = MyUtils.initSSID(info.getSSID());
		if(info==null || info.getBSSID()==null || info.getBSSID().equals("00:00:00:00:00:00") || wifiSsid.equals("0x")){//当前未连接WIFI或者连接WIFI出现异常
			disableWifiConfig(R.string.Please_Link_Wifi);
		}  else {//初始化WIFI信息
			List<ScanResult> listScanRes=mWifi.getScanResults();
			// The first scan entry with the same SSID wins; if none matches, result is null.
			result=null;
			for(ScanResult scr : listScanRes){
					if(scr.SSID.equals(wifiSsid)){
						result=scr; break;
					}
			}
			// A connected network with no saved configurations at all falls to the else branch and
			// shows Wifi_Connect_Failed.
			if(null!=mWifi && null!=mWifi.getConfiguredNetworks() && mWifi.getConfiguredNetworks().size()>0){
			for(WifiConfiguration wc : mWifi.getConfiguredNetworks()){//此集合获取设备存储WIFI信息
				if(MyUtils.initSSID(wc.SSID).equals(wifiSsid)){
					//AllowedKeymanagement指出了网络的key management模式
					isWifiNeedPwd=wc.allowedKeyManagement.toString().contains("1");//判断此WIFI是否需要密码
				break;
				}
			}
				
			tvWifiSsid.setText("WiFi："+"\""+wifiSsid+"\"");
			// Restores the password last submitted for this SSID, stored under "wifi_pwd_" plus
			// the SSID, e.g. "wifi_pwd_Home", or an empty string if none was saved.
			wifiPwd=SPUtil.getInstance(activity).getSettingParam("wifi_pwd_"+wifiSsid, "");
			etWifiPwd.setText(wifiPwd);
			// This is the only place the flag becomes true.
			isWifiConnected=true;
			} else {//连接WIFI失败或者未连接WIFI
				disableWifiConfig(R.string.Wifi_Connect_Failed);
			}
		}//else
	}//else
	// Attached in every state; while Wi-Fi is not connected, clicks only show the "link Wi-Fi" toast.
	// Setting a listener replaces the old one, so repeated calls do not stack handlers.
	submit.setOnClickListener(this);
	ivShowPwd.setOnClickListener(this);
	tvConvenient.setOnClickListener(this);
	cbStepTwo.setOnCheckedChangeListener(this);
	cbStepThree.setOnCheckedChangeListener(this);
	llStepTwo.setOnClickListener(this);
	llStepThree.setOnClickListener(this);
}
/**
 * 功能：当WIFI失去连接时采用不可用
 */
private void disableWifiConfig(int strId){
	// With the flag cleared, onClick only shows the link prompt until a later broadcast
	// reinitializes the screen.
	isWifiConnected=false;
	tvWifiSsid.setText(strId);
	etWifiPwd.setText("");
	// Unchecking a ticked box fires onCheckedChanged once listeners are attached, which resets
	// that row's background.
	cbStepTwo.setChecked(false);
	cbStepThree.setChecked(false);
	Toast.makeText(activity,strId, Toast.LENGTH_SHORT).show();
}
@Override
public void onClick(View v) {
   int viewId=v.getId();
   // Taken before any branch so the cursor can be restored after switching between hidden and
   // plain text.
   int current = etWifiPwd.getSelectionStart();
   if(!isWifiConnected){
	   Toast.makeText(activity, R.string.Please_Link_Wifi, Toast.LENGTH_SHORT).show();
   } else {
		switch(viewId){
		case R.id.iv_quick_config_step_one_show_pwd:
				if(isShowPwd){//表明当前为显示密码状态,此时应采用隐藏密码的图标
					isShowPwd=false;
					etWifiPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
					ivShowPwd.setImageDrawable(activity.getResources().getDrawable(R.drawable.pwd_unchecked));
				} else {//表明当前为隐藏密码状态，此时应采用显示密码的图标
					isShowPwd=true;
					etWifiPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					ivShowPwd.setImageDrawable(activity.getResources().getDrawable(R.drawable.pwd_checked));	
				}
				/* 显示或隐藏密码后，当前字符的位置 */
				etWifiPwd.setSelection(current);
			break;
		// Tapping the whole row toggles its box; the box's change listener then updates the row
		// background.
		case R.id.ll_quick_config_step_two:
				if(cbStepTwo.isChecked()){//选中状态
					cbStepTwo.setChecked(false);
				} else {//未被选中状态
					cbStepTwo.setChecked(true);
				}
			break;
		case R.id.ll_quick_config_step_three:
			if(cbStepThree.isChecked()){//选中状态
				cbStepThree.setChecked(false);
			} else {//未被选中状态
				cbStepThree.setChecked(true);
			}
			break;
		// Passes isCheck as false, so the direct-link screen opens without both steps ticked,
		// though the password rule in redirectTo still applies.
		case R.id.btn_convenient:/*启动直连摄像机界面*/
			   redirectTo(DirectLinkActivity.class,false);
			break;
		case R.id.btn_quick_config_submit:
			redirectTo(QuickConfigResultActivity.class,true);
			break;
		}//switch
   }
}

/**
 * 功能：确保提交的时候将相应的WIFI信息传入到下一个界面进行链接
 */
private void redirectTo(Class<? extends Activity> clz,boolean isCheck){
	// Read fresh from the field, so edits made after initialization are what get sent and saved.
	wifiPwd=etWifiPwd.getText().toString();
	// The empty-password check applies only when isWifiNeedPwd is set; otherwise an empty
	// password goes through.
	if(isWifiNeedPwd && (MyUtils.isEmpty(wifiSsid) || MyUtils.isEmpty(wifiPwd))){
		Toast.makeText(activity,R.string.Wifi_Pwd_Is_Empty, Toast.LENGTH_SHORT).show();
	} else if(isCheck && (!cbStepTwo.isChecked() || !cbStepThree.isChecked())){/*表明步骤中没有全部打勾，不能往下一步中走*/
		Toast.makeText(activity, R.string.Please_Confirm_Content, Toast.LENGTH_SHORT).show();
	} else { 
		Intent intent=new Intent(activity,clz);
		// result may be null when no scan entry matched the SSID.
		intent.putExtra("wifiInfo", info);
		intent.putExtra("wifiResult", result);
		intent.putExtra("wifiDhcp", dhcp);
		intent.putExtra("password", wifiPwd);
		intent.putExtra("versionStyle", VersionStyle);
		// Saved before the activity starts, under the same key initDataAndListener reads, so the
		// next visit refills the field.
		SPUtil.getInstance(activity).setSettingParam("wifi_pwd_"+wifiSsid, wifiPwd);
		activity.startActivity(intent);
	}
}
/**
 * View.setBackground exists from API 16 (Jelly Bean); the annotation marks the method as relying
 * on it.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
@Override
public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	int viewId=buttonView.getId();
	// Only the background of the row whose box changed is swapped, between the checked and
	// unchecked drawables.
	switch(viewId){
	case R.id.cb_quick_config_step_two_checked:
		if(isChecked){
			llStepTwo.setBackground(activity.getResources().getDrawable(R.drawable.btn_quick_config_checked));
		} else {
			llStepTwo.setBackground(activity.getResources().getDrawable(R.drawable.btn_quick_config_no_checked));
		}
		break;
	case R.id.cb_quick_config_step_three_checked:
		if(isChecked){
			llStepThree.setBackground(activity.getResources().getDrawable(R.drawable.btn_quick_config_checked));
		} else {
			llStepThree.setBackground(activity.getResources().getDrawable(R.drawable.btn_quick_config_no_checked));
		}
		break;
	}
}

/**
 * 功能：利用广播接收WIFI改变状态
 *
 */
public class NetworkConnectChangedReceiver extends BroadcastReceiver {
@Override
public void onReceive(Context context, Intent intent) {
	String action = intent.getAction();
	if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
		// A missing extra defaults to 0, which equals WIFI_STATE_DISABLING and is ignored below.
		int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);//获取当前WIFI状态
		System.out.println("QuickConfigFragment--->"+wifiState);
		switch (wifiState) {
		case WifiManager.WIFI_STATE_DISABLING: //Wifi正在断开
			break;
		case WifiManager.WIFI_STATE_DISABLED: //WIFI断开
			// Both the off and on states rerun initDataAndListener, which shows the disabled
			// prompt or reloads the SSID and password; transitional and unknown states leave the
			// screen unchanged.
			initDataAndListener();
			break;
		case WifiManager.WIFI_STATE_ENABLING: //WIFI正在连接
			break;
		case WifiManager.WIFI_STATE_ENABLED://WIFI连接
			initDataAndListener();
			break;
		case WifiManager.WIFI_STATE_UNKNOWN:
			break;
		}
	}
}
}
}
