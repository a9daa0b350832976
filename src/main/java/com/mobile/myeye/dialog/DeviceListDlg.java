/*
 * Runs a device-list screen. It shows an expandable list of devices and their channels, a slide-in
 * panel for adding devices, an edit panel for a device's name and login, and a list of favourite
 * channel groups. Device data lives in the list taken from DataCenter, which this class reads,
 * edits in place and redraws through the adapter after each change. User actions start
 * asynchronous FunSDK requests under the user id registered at construction, and OnFunSDKResult
 * finishes each one by message code; several results use the request's seq value as the list index
 * of the device concerned. Opening a device chains three steps: an attribute fetch, then channel
 * names, then playback or expanding the group.
 */
package com.mobile.myeye.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.basic.G;
import com.lib.ECONFIG;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.sdk.struct.H264_DVR_DEVICEINFO;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.lib.sdk.struct.SDK_ChannelNameConfigAll;
import com.lib.sdk.struct.SDK_SYSTEM_TIME;
import com.lib.sdk.struct.SDK_TimeZone;
import com.mobile.jfeye.R;
import com.mobile.myeye.DataCenter;
import com.mobile.myeye.DeviceInfo;
import com.mobile.myeye.activity.CaptureActivity;
import com.mobile.myeye.activity.WindowViewDlg;
import com.mobile.myeye.adapter.AddDeviceAdapter;
import com.mobile.myeye.adapter.MyExpandableListAdapter;
import com.mobile.myeye.entity.Favori;
import com.mobile.myeye.entity.FavoriteInfo;
import com.mobile.myeye.entity.WiFiDevice;
import com.mobile.myeye.fragment.AddDeviceFragment;
import com.mobile.myeye.fragment.QuickConfigFragment;
import com.mobile.myeye.utils.Define;
import com.mobile.myeye.utils.MyUtils;
import com.mobile.myeye.utils.SPUtil;
import com.mobile.myeye.view.MyExpandableListView;
import com.mobile.myeye.view.sweetAlert.SweetAlertDialog;
import com.ui.base.APP;

import dmax.dialog.SpotsDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Acts as its own click listener for the add, edit and tab buttons, and as the FunSDK result sink
 * for the requests it sends.
 */
public class DeviceListDlg implements View.OnClickListener, IFunSDKResult {
	
	/**
	 * Id returned by FunSDK.RegUser for this object; each SDK call here passes it as its first
	 * argument, and onDestroy releases it.
	 */
	private int mUser;
	private FragmentManager fragmentManager;
	/**
	 * Fetched once from DataCenter at construction; group positions in the expandable list are
	 * indices into this list.
	 */
	private List<SDBDeviceInfo> deviceList;
	private MyExpandableListAdapter myExAdapter = null;
	private MyExpandableListView expandableListView = null; 
	private RelativeLayout mAddDevLayout;
	private ScrollView mDeviceEditSv;
	private ImageButton mShowAddDevBtn ;
	private View mView = null;
	
	private ViewPager vpAdd;
	private Button snBtn,ipBtn;
	private RotateAnimation animationRotate;
	/**
	 * Only stored and returned through setPos and getPos; nothing else here reads it.
	 */
	private int mPosition;
	
	/**
	 * Slide animations built in initLayout, each lasting 500 ms and moving the view by its own
	 * height or width.
	 */
	private TranslateAnimation mShowAnimationUpToDowm;
	private TranslateAnimation mHideAnimationDownToUp;
	private TranslateAnimation mShowAnimationDownToUp;
	private TranslateAnimation mHideAnimationUpToDown;
	private TranslateAnimation mShowAnimationRightToLeft;
	private TranslateAnimation mHideAnimationLeftToRight;
	
	private OnDeviceListChangeListener mOnDeviceListChangeListener;
	private Activity mActivity;
	
	private AddDeviceFragment addSnDeviceFragment;
	private SPUtil util;
	/**
	 * Set by a pull-to-refresh, so that the next online-state answer stops the refresh spinner and
	 * clears the flag.
	 */
	private boolean isRefreshList;
	
	private DeviceEditHolder mDeviceEditHolder;
	
	/**
	 * Builds the views, registers with FunSDK and, when devices exist, asks for the online state
	 * of all of them in one request.
	 */
	public DeviceListDlg(FragmentActivity activity ,View view){
		mActivity=activity;
		fragmentManager = activity.getSupportFragmentManager();
		deviceList=DataCenter.Instance().GetDevList();
		mView=view;
		util = SPUtil.getInstance(activity);
		// initLayout must run before the state query below, because it creates initDialog.
		initLayout();

		mUser = FunSDK.RegUser(this);
		
		// With no devices the constructor stops here, so no state request is sent and the waiting
		// dialog is never shown.
		if(deviceList == null || deviceList.size() <= 0) {
			return;
		}
		// Each device id is followed by a semicolon, so devices A and B give "A;B;".
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < deviceList.size(); i++) {
			sb.append(G.ToString(deviceList.get(i).st_0_Devmac) + ";");
		}
		// P2P获取设备在线状态
		initDialog.setCancelable(false);
		// The non-cancellable dialog is closed only by the delayed task below, after
		// GET_STATE_TIME_DELAY milliseconds, not by the state answers.
		initDialog.show();
		System.out.println("GetState-->"+Define.GET_STATE_TIME_DELAY);
		new Handler().postDelayed(new Runnable()  
	    {  
	           public void run()  
	           {  
	        	   initDialog.dismiss();
	           }  
	    }, Define.GET_STATE_TIME_DELAY);
		// Answers are handled in OnFunSDKResult, where the case that matches ex.str against device
		// ids updates isOnline.
		FunSDK.SysGetDevState(mUser, sb.toString(), 0);
	}
	private ImageView assistant;
	private FrameLayout devicelist;
	private SweetAlertDialog deleteDlg;
	private SpotsDialog initDialog;
	/**
	 * Looks up every view, builds the animations and adapters and wires all listeners; it assumes
	 * mView holds every id used here.
	 */
	protected void initLayout() {
		initDialog = new SpotsDialog(mActivity,R.style.dialog);
		mAddDevLayout = (RelativeLayout)mView.findViewById(R.id.all_dev_layout);
		devicelist = (FrameLayout) mView.findViewById(R.id.devicelist_bg);
		assistant = (ImageView) mView.findViewById(R.id.iv_assistant);
		mDeviceEditSv = (ScrollView) mView.findViewById(R.id.device_edit);
		// Y runs from -1 to 0 of the view's own height: the view starts one height above and
		// slides down into place.
		mShowAnimationUpToDowm = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, -1f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
		// Moves the view from its place to one height above.
		mHideAnimationDownToUp = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, -1f);
		// Starts one height below and rises into place; used to show the add and edit panels.
		mShowAnimationDownToUp = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 1f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
		// Moves the view from its place to one height below.
		mHideAnimationUpToDown = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 1f);
		// X runs from -1 to 0: the view slides in from one width to the left.
		mShowAnimationRightToLeft = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, -1f,
				TranslateAnimation.RELATIVE_TO_SELF, 0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0f);
		// X runs from 0 to -1: the view slides out to the left.
		mHideAnimationLeftToRight = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0f,
				TranslateAnimation.RELATIVE_TO_SELF, -1f,
				TranslateAnimation.RELATIVE_TO_SELF, 0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0f);
		mShowAnimationUpToDowm.setDuration(500);
		mHideAnimationDownToUp.setDuration(500);
		mShowAnimationDownToUp.setDuration(500);
		mHideAnimationUpToDown.setDuration(500);
		mShowAnimationRightToLeft.setDuration(500);
		mHideAnimationLeftToRight.setDuration(500);
		expandableListView=(MyExpandableListView) mView.findViewById(R.id.exlistview_devicelist);
		myExAdapter = new MyExpandableListAdapter(mActivity);
		expandableListView.setAdapter(myExAdapter);
		expandableListView.setGroupIndicator(null);
		// set XListview Pull
		expandableListView.setPullLoadEnable(false);
		expandableListView.setPullRefreshEnable(true);
		expandableListView.setXListViewListener(mIXListViewListener);
		// item click
		myExAdapter.setOnChanClickListener(new MyExpandableListAdapter.OnChanClickListener() {
			@Override
			public void onChanClick(View v, int groupPosition, int chanPosition) {
				// A tap on a channel row plays that channel.
				openVideoActivity(groupPosition,chanPosition);
			}
		});
		// long press on a channel: add it to a favourite group; a tap on a group plays it
		myExAdapter.setOnChanLongClickListener(new MyExpandableListAdapter.OnChanClickListener() {
			@Override
			public void onChanClick(View v, int groupPosition, int chanPosition) {
				// The device id and channel index are saved as a favourite; the group position
				// indexes deviceList.
				addToFavori(G.ToString(deviceList.get(groupPosition).st_0_Devmac), chanPosition);
			}
		});
		// Each row shows the name and n columns of the Favori cursor; addToFavori swaps in a new
		// cursor after a save.
		mFavoriAdapter = new SimpleCursorAdapter(mActivity, android.R.layout.simple_list_item_2, Favori.findAll(),
				new String[] { "name", "n" }, new int[] { android.R.id.text1, android.R.id.text2 }, 0);
		ListView favoris = (ListView) mView.findViewById(R.id.lv_favori);
		favoris.setAdapter(mFavoriAdapter);
		favoris.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row id of the tapped favourite group is passed as the favorite extra.
				mActivity.startActivity(new Intent(mActivity, WindowViewDlg.class).putExtra("favorite", id));
			}
		});
		// group click: expand or collapse the device
		expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView arg0, View arg1, final int groupPosition,
					long arg3) {				
				// groupPosition indexes deviceList directly, so the adapter's groups must follow
				// the same order.
				SDBDeviceInfo device = deviceList.get(groupPosition);
				if(!expandableListView.isGroupExpanded(groupPosition)){
					// Only a collapsed group is opened. An offline device gets a toast and stays
					// collapsed, though it still becomes the selected group below.
					if (!device.isOnline) {
						Toast.makeText(mActivity, R.string.Device_not_online2, Toast.LENGTH_LONG).show();
					} else {
						// With no channel data yet, a blocking progress is shown and the device
						// attributes are requested with groupPosition as seq; the result chain
						// later plays or expands the group.
						if (device.getChannel() == null) {
							CheckActivityExist();
							APP.setProgressCancelable(false);
							APP.ShowProgess(R.string.Logining2);				
							FunSDK.DevGetAttr(mUser, G.ToString(device.st_0_Devmac), 4,-1, -1, 0,groupPosition);
						} else {
							// With one usable channel the video opens straight away; otherwise the
							// group expands to list the channels.
							if(device.getChannel().getCanUsedChannelSize() == 1){
								openVideoActivity(groupPosition, 0);
							}else{
								openListChildView(groupPosition);
							}
						}
					}
					//pull down only one group
					if(mCurGroupSel != -1 && mCurGroupSel != groupPosition){
						expandableListView.collapseGroup(mCurGroupSel);
					}
					mCurGroupSel = groupPosition;
				}else{
					expandableListView.collapseGroup(groupPosition);
				}
				// Returning true stops the list's own expand and collapse, so a group expands only
				// through openListChildView.
				return true;
			}
		});

		// Deleting asks for confirmation, then keeps the same dialog open as a progress view until
		// the result arrives.
		myExAdapter.setOnDeleteListener(new MyExpandableListAdapter.OnDeleteListener() {

			@Override
			public void onDelete(final int position) {
				// Login type 3 may not delete devices; the add button is hidden for the same type
				// further down.
				if (DataCenter.Instance().getmLoginSType() == 3) {
					Toast.makeText(mActivity, R.string.Direct_Delete_failed, Toast.LENGTH_SHORT).show();
				} else {
					new SweetAlertDialog(mActivity, SweetAlertDialog.WARNING_TYPE)
							.setTitleText(mActivity.getString(R.string.Delete))
							.setContentText(mActivity.getString(R.string.Delete_selected2))
							.setConfirmText(mActivity.getString(R.string.Yes))
							.setCancelText(mActivity.getString(R.string.Cancel))
							.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
								@Override
								public void onClick(SweetAlertDialog sweetAlertDialog) {
									// Kept so the delete result can turn this dialog into a
									// success or error message.
									deleteDlg = sweetAlertDialog;
									sweetAlertDialog
											.setTitleText(mActivity.getString(R.string.Waiting2))
											.showCancelButton(false).showContentText(false).changeAlertType(SweetAlertDialog.PROGRESS_TYPE);
									SDBDeviceInfo info = deviceList.get(position);
									// position goes out as seq, and the delete result uses ex.seq
									// to find and remove the entry, so the list must not be
									// reordered while the request is pending.
									FunSDK.SysDeleteDev(mUser, G.ToString(info.st_0_Devmac), "", "", position);
								}
							})
							.show();
				}
			}

		});
		
		myExAdapter.setOnEditListener(new MyExpandableListAdapter.OnEditListener() {

			@Override
			public void onEdit(final int position) {
				// Fills the edit panel from a copy of the entry before the panel slides in.
				initEdit(position);
				setEditDevShow(true);
				if (mOnDeviceListChangeListener != null) {
					mOnDeviceListChangeListener.onTitleChange(mActivity.getString(R.string.Device_List3));
				}
			}

		});
		
		snBtn = (Button) mView.findViewById(R.id.sn_btn);
		snBtn.setOnClickListener(this);
		ipBtn = (Button) mView.findViewById(R.id.ip_btn);
		ipBtn.setOnClickListener(this);	
		vpAdd = (ViewPager) mView.findViewById(R.id.vp_add_device);
		List<Fragment> list = new ArrayList<Fragment>();
		// Page 0 is the serial-number add form, which is given this object; page 1 is quick
		// config.
		addSnDeviceFragment = new AddDeviceFragment(this);
		list.add(addSnDeviceFragment);
		list.add(new QuickConfigFragment());
		AddDeviceAdapter mAdapter = new AddDeviceAdapter(fragmentManager, list);
		vpAdd.setAdapter(mAdapter);
		vpAdd.setCurrentItem(0);
		vpAdd.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {		
				// Highlights the tab button that matches the page, so a swipe and a tap on snBtn
				// or ipBtn leave the same state.
				if (arg0 == 0) {		
					ipBtn.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.btn_ip_serial_unselected));
					snBtn.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.btn_ip_serial_selected));
				} else {	
					snBtn.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.btn_ip_serial_unselected));
					ipBtn.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.btn_ip_serial_selected));
				}
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		
		mShowAddDevBtn = (ImageButton)mView.findViewById(R.id.add_dev_btn);
		mShowAddDevBtn.setOnClickListener(this);
		if (DataCenter.Instance().getmLoginSType() == 3) {
			mShowAddDevBtn.setVisibility(View.GONE);
		}
		// The edit panel views are looked up once and reused for every edit.
		mDeviceEditHolder = new DeviceEditHolder();
		mDeviceEditHolder.tv_info = (TextView) mView.findViewById(R.id.tv_info);
		mDeviceEditHolder.rl_edit_name = (RelativeLayout) mView.findViewById(R.id.rl_edit_name);
		mDeviceEditHolder.et_name = (EditText) mView.findViewById(R.id.et_name);
		mDeviceEditHolder.rl_edit_username = (RelativeLayout) mView.findViewById(R.id.rl_edit_username);
		mDeviceEditHolder.et_username = (EditText) mView.findViewById(R.id.et_username);
		mDeviceEditHolder.rl_edit_passwd = (RelativeLayout) mView.findViewById(R.id.rl_edit_passwd);
		mDeviceEditHolder.et_password = (EditText) mView.findViewById(R.id.et_passwd);
		mDeviceEditHolder.et_password.setTypeface(Typeface.DEFAULT);
		mDeviceEditHolder.btn_ok = (Button) mView.findViewById(R.id.btn_confirm);
		mDeviceEditHolder.btn_cancel = (Button) mView.findViewById(R.id.btn_cancel);
		mDeviceEditHolder.btn_ok.setOnClickListener(this);
		mDeviceEditHolder.btn_cancel.setOnClickListener(this);
	}
	
	/**
	 * Working copy for the edit panel; editDevInfo writes the form into it.
	 */
	private SDBDeviceInfo info;
	/**
	 * List index of the entry being edited, also sent as seq; set to -1 once the saved copy has
	 * replaced the entry.
	 */
	private int mCurrentEdit;
	private void initEdit(int pos) {
		// A copy: the list keeps its entry until the 5005 result puts the saved copy in its place.
		info = (SDBDeviceInfo) deviceList.get(pos).clone();
		mCurrentEdit = pos;
		String devInfo = G.ToString(info.st_0_Devmac);
		// The label shows whether the id is an IP address or a serial number; any other id is
		// shown bare.
		if (MyUtils.isIP(devInfo)) {
			mDeviceEditHolder.tv_info.setText(mActivity.getString(R.string.IP2) + devInfo);
		} else if (MyUtils.isSn(devInfo)) {
			mDeviceEditHolder.tv_info.setText(mActivity.getString(R.string.SerialNumber2) + devInfo);
		} else {
			mDeviceEditHolder.tv_info.setText(devInfo);
		}
		// Double quotes are stripped from the name before it is shown.
		mDeviceEditHolder.et_name.setText(G.ToString(info.st_1_Devname).replace("\"", ""));
		mDeviceEditHolder.et_username.setText(G.ToString(info.st_4_loginName));
		mDeviceEditHolder.et_password.setText(G.ToString(info.st_5_loginPsw));
		System.out.println("OnEdit--->Name"+G.ToString(info.st_1_Devname)+"--->UserName"+G.ToString(info.st_4_loginName));
	}
	
	/**
	 * True when the whole screen view is visible.
	 */
	public boolean onShow() {
		return mView.getVisibility() == View.VISIBLE;
	}
	
	public void setShow(boolean bShow){
		if (bShow) {
			mView.setVisibility(View.VISIBLE);
		}
		else {
			mView.setVisibility(View.GONE);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.return_btn:
				setAddDevShow(false);
				break;
			// btn_confirm saves the edit; btn_cancel closes the edit panel without a request and
			// restores the title.
			case R.id.btn_confirm:
				editDevInfo();
				break;
			case R.id.btn_cancel:
				setEditDevShow(false);
				if (mOnDeviceListChangeListener != null) {
					mOnDeviceListChangeListener.onTitleChange(mActivity.getString(R.string.Device_List));
				}
				break;
			
			case R.id.add_dev_btn:
				if(isAddDevShowing()){
					mOnDeviceListChangeListener.onTitleChange(mActivity.getString(R.string.Device_List));
					setAddDevShow(false);
				}else{
					mOnDeviceListChangeListener.onTitleChange(mActivity.getString(R.string.Device_List2));
					setAddDevShow(true);
				}
				break;
			case R.id.sn_btn:
				vpAdd.setCurrentItem(0);
				break;
			case R.id.ip_btn:
				vpAdd.setCurrentItem(1);
				break;
		}
	}
	
	/**
	 * Opens CaptureActivity for a result, with request code 1.
	 */
	public void startCore(){
		Intent it = new Intent(mActivity, CaptureActivity.class);
		mActivity.startActivityForResult(it, 1);
	}
	
	/**
	 * APP.ShowProgess needs a current activity; when none is set or it is finishing, this screen's
	 * activity takes its place.
	 */
	private void CheckActivityExist(){
		if(APP.CurActive() == null						
			||  APP.CurActive().isFinishing()){		
			APP.SetCurActive(mActivity);
		}
	}
	public interface MyResult {
		void onResult(int groupPosition, int chanPosition, int position, boolean flag);
	}	
	
	/**
	 * Index of the last opened group, -1 before any; it is collapsed when another group opens or
	 * when the data changes.
	 */
	private int mCurGroupSel = -1;
	public void setTitle(String title) {
		if (mOnDeviceListChangeListener != null) {
			mOnDeviceListChangeListener.onTitleChange(title);
		}
	}
	
	private void editDevInfo() {
		if (info == null) {
			return;
		}
		// oldInfo copies the working copy before the form is read, so it holds the values the
		// panel was opened with.
		SDBDeviceInfo oldInfo = (SDBDeviceInfo) info.clone();
		CheckActivityExist();
		APP.setProgressCancelable(false);
		APP.ShowProgess(R.string.Saving2);
		// The name is checked only while its row is shown. An empty name sets an error on the
		// field, hides the progress and sends nothing.
		if (mDeviceEditHolder.rl_edit_name.getVisibility() != View.GONE) {
			String name = mDeviceEditHolder.et_name.getText().toString();
			if (MyUtils.isEmpty(name)) {
				mDeviceEditHolder.et_name.setError(mActivity.getString(R.string.Enter_Device_IP));
				APP.HideProgess();
				return;
			}
		}
		// The device id and port are carried over from the copy; only the name, login name and
		// password come from the form.
		info.st_0_Devmac = oldInfo.st_0_Devmac;
		G.SetValue(info.st_1_Devname, mDeviceEditHolder.et_name.getText().toString());
		info.st_6_nDMZTcpPort = oldInfo.st_6_nDMZTcpPort;
		G.SetValue(info.st_4_loginName, mDeviceEditHolder.et_username.getText().toString());
		G.SetValue(info.st_5_loginPsw, mDeviceEditHolder.et_password.getText().toString());
		// Clearing the channel data makes the next tap on this group fetch attributes and channel
		// names again.
		info.setChannel(null);
		expandableListView.collapseGroup(mCurGroupSel);
		// mCurrentEdit goes out as seq; the listener below hears of the change at once, before the
		// SDK answers.
		FunSDK.SysChangeDevInfo(mUser, G.ObjToBytes(info), "", "", mCurrentEdit);
		if (mOnDeviceListChangeListener != null) {
			mOnDeviceListChangeListener.onUpdateDevice(oldInfo, info);
		}
	}
	
	/**
	 * Shows the assistant image when there are no devices and the list frame otherwise; a null
	 * list counts as empty.
	 */
	private void checkList(){
		if(deviceList != null && deviceList.size() > 0){
			assistant.setVisibility(View.GONE);
			devicelist.setVisibility(View.VISIBLE);
		}else{
			assistant.setVisibility(View.VISIBLE);
			devicelist.setVisibility(View.GONE);
		}
	}
	
	public boolean isAddDevShowing(){
		return mAddDevLayout.getVisibility() == View.VISIBLE;
	}
	
	public boolean isEditDevShowing() {
		return mDeviceEditSv.getVisibility() == View.VISIBLE;
	}
	
	public void setAddDevShow(boolean bShow){
		// Does nothing until initLayout has found the panel and the button.
		if(mAddDevLayout == null || mShowAddDevBtn == null){
			return;
		}
		if (bShow) {
			System.out.println("setAddDevShow--->"+bShow);
			mAddDevLayout.setVisibility(View.VISIBLE);
			mAddDevLayout.startAnimation(mShowAnimationDownToUp); 
			// The add button turns to -135 degrees when the panel opens and back to 0 when it
			// closes.
			mShowAddDevBtn.startAnimation(animRotate(0, -135, 0.5f, 0.5f));
			
		} else {
			if(mActivity == null){
				return;
			}
			System.out.println("setAddDevShow--->"+bShow);
			// The soft keyboard is hidden first so it does not stay over the list after the form
			// goes away.
			InputMethodManager inputMethodManager = (InputMethodManager)mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
			if(inputMethodManager != null && mActivity.getCurrentFocus() != null){
				inputMethodManager.hideSoftInputFromWindow(mActivity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
			mShowAddDevBtn.startAnimation(animRotate(-135, 0, 0.5f, 0.5f));
			mAddDevLayout.setVisibility(View.GONE);
			mAddDevLayout.startAnimation(mHideAnimationDownToUp);
		}
	}
	
	/**
	 * A null result is replaced by an empty SDBDeviceInfo, so a row is always appended; then the
	 * listener is told, the list redraws and the add panel closes.
	 */
	public void addDevResult(SDBDeviceInfo info){
		if (info == null) {
			info = new SDBDeviceInfo();
		}
		deviceList.add(info);
		if (mOnDeviceListChangeListener != null) {
			mOnDeviceListChangeListener.onAddDevice(info);
		}
		onResume();
		setAddDevShow(false);
	}
	
	/**
	 * Forwards a device to onAddDevice without touching the list; null is ignored.
	 */
	public void onAlarmListChangeListener(SDBDeviceInfo info) {
		if (mOnDeviceListChangeListener != null && info != null) {
			mOnDeviceListChangeListener.onAddDevice(info);
		}
	}
	
	/**
	 * _lLastTime starts at construction time, so a pull within the first 10 seconds only stops the
	 * spinner.
	 */
	private MyExpandableListView.IXListViewListener mIXListViewListener = new MyExpandableListView.IXListViewListener() {
		long _lLastTime;
		{
			_lLastTime = System.currentTimeMillis();
		}

		@Override
		public void onRefresh() {
			isRefreshList = true;
			long curTime = System.currentTimeMillis();
			// State is queried again only for login type 1 and at most once per 10,000 ms. For
			// example, a pull 4 s after the last query just stops the refresh, while one at 12 s
			// sends the query.
			if (DataCenter.Instance().mLoginSType == 1 && curTime - _lLastTime > 10000) {
				StringBuilder sb = new StringBuilder();
				// Only offline devices are asked about, so with A online and B and C offline the
				// query is "B;C;".
				for (int i = 0; i < deviceList.size(); i++) {
					SDBDeviceInfo info = deviceList.get(i);
					if (!info.isOnline) {
						sb.append(G.ToString(info.st_0_Devmac) + ";");
					}
				}
				// When every device is online there is nothing to ask and the spinner stops at
				// once; otherwise the timer restarts and the spinner stops when the state answer
				// arrives.
				if (sb.length() > 0) {
					FunSDK.SysGetDevState(mUser, sb.toString(), 0);
					_lLastTime = curTime;
				} else {
					expandableListView.stopRefresh();
				}
			} else {
				expandableListView.stopRefresh();
			}
		}

		@Override
		public void onLoadMore() {

		}
	};
	
	/**
	 * Works like setAddDevShow for the edit panel, without the button rotation.
	 */
	public void setEditDevShow(boolean flag) {
		if (flag) {
			mDeviceEditSv.setVisibility(View.VISIBLE);
			mDeviceEditSv.startAnimation(mShowAnimationDownToUp);
		} else {
			if (mActivity == null)
				return;
			InputMethodManager inputMethodManager = (InputMethodManager)mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
			if(inputMethodManager != null && mActivity.getCurrentFocus() != null){
				inputMethodManager.hideSoftInputFromWindow(mActivity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
			mDeviceEditSv.setVisibility(View.GONE);
			mDeviceEditSv.startAnimation(mHideAnimationDownToUp);
		}
	}
	
	/**
	 * Passes scanned text to the serial-number add page; it is ignored if that page was never
	 * built.
	 */
	public void setCoreResult(String result){
		if(addSnDeviceFragment != null){
			addSnDeviceFragment.setCore(result);
		}
	}
	
	/**
	 * Builds a new 300 ms rotation about the given relative pivot and stores it in
	 * animationRotate; fillAfter is switched on when it ends so the button keeps its final angle.
	 */
	protected Animation animRotate(float fromDegrees, float toDegrees,
			float pivotXValue, float pivotYValue) {
		this.animationRotate = new RotateAnimation(fromDegrees,
				toDegrees, Animation.RELATIVE_TO_SELF, pivotXValue, Animation.RELATIVE_TO_SELF,
				pivotYValue);
		this.animationRotate
				.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(
							Animation paramAnimation) {

					}

					@Override
					public void onAnimationRepeat(
							Animation paramAnimation) {

					}

					@Override
					public void onAnimationEnd(
							Animation paramAnimation) {
						DeviceListDlg.this.animationRotate.setFillAfter(true);
					}
				});
		this.animationRotate.setDuration(300L);
		return this.animationRotate;
	}
	
	public void setPos(int position){
		mPosition = position;
	}
	
	public int getPos(){
		return mPosition;
	}
	
	/**
	 * Redraws the list from the shared data and updates the empty-list view; called after each
	 * change to the device list here.
	 */
	public void onResume(){
		if(myExAdapter != null){
			myExAdapter.notifyDataSetChanged();
		}
		checkList();
	}

	/** Drops the FunSDK user registered in the constructor; called when the activity is destroyed. */
	public void onDestroy() {
		FunSDK.UnRegUser(mUser);
	}
	
	@Override
	public int OnFunSDKResult(Message msg, MsgContent ex) {
		APP.HideProgess();
		switch (msg.what) {
			// Collapses the open group, loads the returned data into DataCenter and redraws.
			case 5000: {
				if (msg.arg1 < 0) {
					APP.ShowSDKError(msg.what, msg.arg1, ex.str);
				} else {
					expandableListView.collapseGroup(mCurGroupSel);
					DataCenter.Instance().UpdateData(ex.pData);
					onResume();
				}
				break;
			}
			case 5005: {
				if (msg.arg1 < 0) {
					APP.ShowSDKError(msg.what, msg.arg1, ex.str);
				} else {
					// Replaces the edited entry with the saved copy at the same index, then sets
					// -1 so a repeated answer cannot replace another entry.
					if (mCurrentEdit >= 0) {
						DataCenter.Instance().GetDevList().remove(mCurrentEdit);
						DataCenter.Instance().GetDevList().add(mCurrentEdit, this.info);
						mCurrentEdit = -1;
						onResume();
					}
					// The edit panel closes and the title resets even when there was nothing to
					// replace.
					setEditDevShow(false);
					setTitle(mActivity.getString(R.string.Device_List));
				}
				break;
			}
			case 5006: {
				// Before either outcome is shown, the delete dialog loses its cancel button and
				// content and gets an OK button.
				if (deleteDlg != null) {
					deleteDlg.showContentText(false).setConfirmText(mActivity.getString(R.string.OK))
							.showCancelButton(false).setCancelClickListener(null).setConfirmClickListener(null);
				}
				if (msg.arg1 < 0) {
					APP.ShowSDKError(msg.what, msg.arg1, ex.str);
					if (deleteDlg != null) {
						deleteDlg.setTitleText(mActivity.getString(R.string.Delete_dev_e)).changeAlertType(SweetAlertDialog.ERROR_TYPE);
					}
				} else {
					if (deleteDlg != null) {
						deleteDlg.setTitleText(mActivity.getString(R.string.Delete_dev_s)).changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
					}
					// ex.seq is the position sent with the delete. The entry is read, reported and
					// cleaned up before it is removed, because removal shifts the later indices.
					expandableListView.collapseGroup(ex.seq);
					SDBDeviceInfo dInfo = DataCenter.Instance().GetDevList().get(ex.seq);
					if (mOnDeviceListChangeListener != null) {
						mOnDeviceListChangeListener.onDeleteDevice(dInfo);
					}
					String mac = G.ToString(dInfo.st_0_Devmac);
					// For serial-number ids, stored WiFiDevice rows with that serial are deleted,
					// and a com.mobile.myeye.update_device broadcast carries the serial with flag
					// 1.
					if (MyUtils.isSn(mac)) {
						List<WiFiDevice> wifiList = WiFiDevice.findBySN(mac);
						if (wifiList != null && wifiList.size() > 0) {
							for (WiFiDevice wiFiDevice : wifiList) {
								wiFiDevice.delete();
							}
						}
						
						Intent intent = new Intent("com.mobile.myeye.update_device");
						intent.putExtra("device_sn", mac);
						intent.putExtra("device_update_flag", 1);
						mActivity.sendBroadcast(intent);
					}
					DataCenter.Instance().GetDevList().remove(ex.seq);
					onResume();
				}
				break;
			}
			case 5009: {
				// Online-state answers are applied only for login type 1; ex.str is the device id.
				if (DataCenter.Instance().mLoginSType == 1) {
					if (msg.arg1 < 0) {
						APP.ShowSDKError(msg.what, msg.arg1, ex.str);
					}
					else {
						boolean flag = false;
						for (SDBDeviceInfo dev : deviceList) {
							if (G.ToString(dev.st_0_Devmac).equals(ex.str)) {
								// Every entry whose id equals ex.str is updated: an arg1 of 1
								// means online and any other non-negative value means offline.
								dev.isOnline = msg.arg1 == 1;
								flag = true;
							}
						}
						if (flag) {
							onResume();
						}
						// Ends a pull-to-refresh started in onRefresh.
						if (isRefreshList) {
							expandableListView.stopRefresh();
							isRefreshList = false;
						}
					}
				}
				break;
			}
			case 5100: {// 单独获取
				// msg.arg1 carries the channel count here, so zero is treated as an error too.
				if (msg.arg1 <= 0) {
					APP.ShowSDKError(msg.what, msg.arg1, ex.str);
				}
				else if (msg.arg1 > 0) {
					SDK_ChannelNameConfigAll Channel = DataCenter.Instance().ChannelNameConfigAll(ex.pData);
					Channel.nChnCount = msg.arg1;
					// ex.seq is the group position carried over from the attribute request.
					SDBDeviceInfo info = deviceList.get(ex.seq);
					info.setChannel(Channel);
					info.isOnline = true;
					onResume();
					DeviceInfo mDevInfo = DataCenter.Instance().GetDevInfo(ex.str);
					// Connection type 0 shows P2P mode and type 1 shows transmit mode in a toast;
					// other values show nothing.
					if (mDevInfo.nNetConnnectType == 0) {
						String show = new StringBuilder(String.valueOf(APP.GetString(R.string.Video_Mode))).append(":")
								.append(APP.GetString(R.string.P2P_Mode)).toString();
						Toast.makeText(mActivity, show, Toast.LENGTH_SHORT).show();
					}
					else if (mDevInfo.nNetConnnectType == 1) {
						String show = new StringBuilder(String.valueOf(APP.GetString(R.string.Video_Mode))).append(":")
									.append(APP.GetString(R.string.Transmit_Mode)).toString();
						Toast.makeText(mActivity, show, Toast.LENGTH_SHORT).show();
					}
					// Finishes the tap on the group: one usable channel plays at once, while more
					// channels expand the group and make it the selected one.
					if(Channel.getCanUsedChannelSize() == 1){
						openVideoActivity(ex.seq, 0);
					}else{
						if(expandableListView != null){
							openListChildView(ex.seq);
							mCurGroupSel = ex.seq;
						}
					}
				}
				break;
			}
			case 5109: {
				if (msg.arg1 < 0) {
					APP.ShowSDKError(msg.what, msg.arg1, ex.str);
					// Except for an invalid password, a failure marks the device offline under
					// login type 1, as long as ex.seq is still a valid index.
					if(msg.arg1 != FunSDK.EE_DVR_PASSWORD_NOT_VALID){
						if (DataCenter.Instance().getmLoginSType() == 1) {
							if (ex.seq < deviceList.size()) {
								deviceList.get(ex.seq).isOnline = false;
								onResume();
							}
						}
					}
					break;
				}
				// An arg3 of 4 matches the attribute command sent from the group click; the device
				// info is stored and channel names are requested with the same seq.
				if (ex.arg3 == 4) {
					if (msg.arg1 <= 0) {
						APP.ShowSDKError(msg.what, msg.arg1, ex.str);
						break;
					}
					H264_DVR_DEVICEINFO info = new H264_DVR_DEVICEINFO();
					G.BytesToObj(info, ex.pData);
					DataCenter.Instance().UpdateDeviceInfo(ex.str, info, msg.arg2);
					FunSDK.DevGetChnName(mUser, ex.str, "", "", ex.seq);
					// Device time and time zone are pushed only when the is_auto_syntime setting
					// is on and the login type is not 1.
					if (util.getSettingParam("is_auto_syntime", false) && 1 != DataCenter.Instance().getmLoginSType()) {
						Log.d("Auto_Syn", "同步时间 " + util.getSettingParam("is_auto_syntime", false));
						onTimeSyn(ex.str);
					}else {
						Log.d("Auto_Syn", "不同步时间 " + util.getSettingParam("is_auto_syntime", false));
					}
				}
				break;
			}
		}
		
		// Always returns 0, whatever the message.
		return 0;
	}
	
	/**
	 * Expands the group and scrolls the list to it.
	 */
	private void openListChildView(int position){
		expandableListView.expandGroup(position);
		expandableListView.setSelection(position);
	}
	/**
	 * 打开视频的activity
	 * 
	 * @param groupPosition
	 *            选中设备position
	 * @param chanPosition
	 *            选中通道position
	 */
	private void openVideoActivity(int groupPosition, int chanPosition) {
		// The chosen device id and channel go into DataCenter before the activity starts; the
		// device is read through getCurrentSDBDeviceInfo, not deviceList.
		Intent it = new Intent(mActivity, WindowViewDlg.class);
		DataCenter.Instance().nOptChannel = chanPosition;
		DataCenter.Instance().strOptDevID = G.ToString(DataCenter.Instance().getCurrentSDBDeviceInfo(groupPosition).st_0_Devmac);
		mActivity.startActivity(it);
		mCurGroupSel = groupPosition;
	}
	
	/**
	 * Cursor adapter for the favourite groups, built in initLayout.
	 */
	private SimpleCursorAdapter mFavoriAdapter;

	/** Asks for a group name; the channel joins the group of that name, or a new one. */
	private void addToFavori(final String sn, final int chn) {
		final EditText name = new EditText(mActivity);
		name.setHint(R.string.Please_enter_name);
		new AlertDialog.Builder(mActivity).setTitle(R.string.My_Favorite).setView(name)
				.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The group is looked up by the entered name; when none is found, a new
						// one is saved before the channel entry refers to its id.
						Favori f = Favori.findByName(name.getText().toString());
						if (f == null) {
							f = new Favori(name.getText().toString());
							f.save();
						}
						new FavoriteInfo(f.id, sn, chn).save();
						// Queries the groups again so a newly created group appears.
						mFavoriAdapter.changeCursor(Favori.findAll());
					}
				}).setNegativeButton(R.string.Cancel, null).show();
	}

	/**
	 * Sends the phone's time zone first and then its local time to the device, as two separate
	 * config writes.
	 */
	private void onTimeSyn(String devId) {
		SDK_TimeZone tiemZone = new SDK_TimeZone();
		tiemZone.st_0_minuteswest = getMinutesWest();
		// 时区设置
		FunSDK.DevSetConfig(mUser, devId, ECONFIG.CFG_TIME_ZONE, G.ObjToBytes(tiemZone), -1, 5000, 0);
		Calendar cal = Calendar.getInstance(Locale.getDefault());
		Date date = cal.getTime();
		SDK_SYSTEM_TIME sys_time = new SDK_SYSTEM_TIME();
		// Date counts years from 1900 and months from 0, hence the corrections; getDay gives the
		// weekday with Sunday as 0.
		sys_time.st_0_year = date.getYear() + 1900;
		sys_time.st_1_month = date.getMonth() + 1;
		sys_time.st_2_day = date.getDate();
		sys_time.st_3_wday = date.getDay();
		sys_time.st_4_hour = date.getHours();
		sys_time.st_5_minute = date.getMinutes();
		sys_time.st_6_second = date.getSeconds();
		// 时间设置
		FunSDK.DevSetConfig(mUser, devId, ECONFIG.SYS_TIME, G.ObjToBytes(sys_time), -1, 5000, 0);
	}
	
	private int getMinutesWest() {
		Calendar cal = Calendar.getInstance(Locale.getDefault());
		int zoneOffset = cal.get(java.util.Calendar.ZONE_OFFSET);// 获取时区偏差
		// ZONE_OFFSET is in milliseconds, turned into minutes, so UTC+8 gives 28,800,000 / 60,000 = 480
		// and UTC+5:30 gives 330.
		int minutes = zoneOffset / 60 / 1000;
		// The sign is flipped to give minutes west, so UTC+8 yields -480 and UTC-5 yields 300.
		return -minutes;
	}

	public void setOnDeviceListChangeListener(OnDeviceListChangeListener mOnDeviceListChangeListener) {
		this.mOnDeviceListChangeListener = mOnDeviceListChangeListener;
	}
	
	/**
	 * Host callbacks. onUpdateDevice fires when a save is sent, before the SDK answers;
	 * onDeleteDevice fires before the entry leaves the list; onTitleChange fires as panels open
	 * and close.
	 */
	public interface OnDeviceListChangeListener {
		public void onUpdateDevice(SDBDeviceInfo oldDeviceInfo, SDBDeviceInfo newDeviceInfo);
		public void onAddDevice(SDBDeviceInfo deviceInfo);
		public void onDeleteDevice(SDBDeviceInfo deviceInfo);
		public void onTitleChange(String title);
	}
	/**
	 * Holds the edit panel views, found once in initLayout.
	 */
	class DeviceEditHolder {
		TextView tv_info;
		RelativeLayout rl_edit_name;
		EditText et_name;
		RelativeLayout rl_edit_username;
		EditText et_username;
		RelativeLayout rl_edit_passwd;
		EditText et_password;
		Button btn_ok;
		Button btn_cancel;
	}
}
