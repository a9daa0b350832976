/*
 * Shows the form for adding a device by serial number, IP address or URL, then sends the add
 * request to FunSDK. The fragment registers with FunSDK on attach and releases that registration
 * on detach; requests carry the registration id, and results come back in OnFunSDKResult.
 * Submitting builds the info struct from the inputs and sends it. When the add result arrives, the
 * same struct is passed to dld, the inputs are cleared and an update broadcast is sent. dld also
 * takes title changes, panel hiding and the core start request.
 */
package com.mobile.myeye.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.jfeye.R;
import com.mobile.myeye.activity.MyEyeMainActivity;
import com.mobile.myeye.activity.SearchDeviceResultActivity;
import com.mobile.myeye.dialog.DeviceListDlg;
import com.mobile.myeye.utils.MyUtils;
import com.ui.base.APP;

/**
 * When the fragment is recreated through the no-argument constructor, it takes dld from the main
 * screen once its view is made.
 */
@SuppressLint("ValidFragment")
public class AddDeviceFragment extends Fragment implements OnClickListener, IFunSDKResult {

    /**
     * Set in onAttach and used for strings, toasts, starting the search screen and sending the
     * broadcast.
     */
    protected Activity activity;
    private ImageButton coreBtn;
    protected EditText devNameEt;
    protected EditText devSnEt;
    protected LinearLayout hideLayout;
    protected EditText devPortEt;
    protected EditText devUsernameEt;
    protected EditText devPasswordEt;
    protected ImageView seniorIv;
    protected TextView seniorTv;
    protected TextView testTv;
    protected Button submitBtn;
    protected Button returnBtn;
    protected Button searchBtn;
    /**
     * Tracks whether the advanced section is visible; it starts false to match initView hiding
     * that section.
     */
    protected boolean showFlag = false;

    /**
     * Rebuilt on each submit and read again when the add result arrives, so it must still hold the
     * submitted device at that point.
     */
    protected SDBDeviceInfo info;
    /**
     * -1 marks "not registered with FunSDK"; onAttach replaces it and onDetach resets it.
     */
    protected int userId = -1;
	protected DeviceListDlg dld;

    public AddDeviceFragment() {super();}

    public AddDeviceFragment(DeviceListDlg dld){
    	super();
    	this.dld = dld;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        // Registers with FunSDK once per attach; onDetach releases the id. SDK results arrive in
        // OnFunSDKResult.
        if (userId == -1) {
            userId = FunSDK.RegUser(this);
        }
    }

    @Override
    public void onDetach() {
        FunSDK.UnRegUser(userId);
        userId = -1;
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.local_add_device_by_sn, container, false);
        // With no dld passed in, the host activity must be a MyEyeMainActivity, or this cast
        // throws.
        if (dld == null) {
            dld = ((MyEyeMainActivity) activity).getDeviceListDlg();
        }
        initView(v);
        initListener();
        return v;
    }

    protected void initView(View v){
    	devNameEt = (EditText) v.findViewById(R.id.et_device_sn_name);
    	devSnEt = (EditText) v.findViewById(R.id.et_device_sn_sn);
    	coreBtn = (ImageButton) v.findViewById(R.id.ib_core_btn);
    	hideLayout = (LinearLayout) v.findViewById(R.id.ll_device_sn_input_hide);
    	devPortEt = (EditText) v.findViewById(R.id.et_device_sn_port);
    	devUsernameEt = (EditText) v.findViewById(R.id.et_device_sn_username);
    	devPasswordEt = (EditText) v.findViewById(R.id.et_device_sn_password);
    	devPasswordEt.setTypeface(Typeface.DEFAULT);
    	seniorIv = (ImageView) v.findViewById(R.id.iv_device_sn_senior);
    	seniorTv = (TextView) v.findViewById(R.id.tv_device_sn_senior);
    	testTv = (TextView) v.findViewById(R.id.tv_test);
    	submitBtn = (Button) v.findViewById(R.id.submit_btn);
    	returnBtn = (Button) v.findViewById(R.id.return_btn);
        searchBtn = (Button) v.findViewById(R.id.search_btn);

    	hideLayout.setVisibility(View.GONE);
    	devPortEt.setHint(R.string.Info_First);
    	testTv.setVisibility(View.GONE);
    }

    private void initListener(){
    	coreBtn.setOnClickListener(this);
    	testTv.setOnClickListener(this);
    	seniorIv.setOnClickListener(this);
    	seniorTv.setOnClickListener(this);
    	submitBtn.setOnClickListener(this);
    	returnBtn.setOnClickListener(this);
        searchBtn.setOnClickListener(this);

    	devSnEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Updates the port hint as the serial field changes; text that is neither IP, URL
                // nor serial also clears any port already typed.
                if (MyUtils.isIP(s.toString()) || MyUtils.isURL(s.toString())) {
                    devPortEt.setHint(R.string.Enter_Device_Port);
                } else if (MyUtils.isSn(s.toString())) {
                    devPortEt.setHint(R.string.DMZPortOptional);
                } else {
                	devPortEt.setText("");
                    devPortEt.setHint(R.string.Info_First);
                }
            }
        });
    	// Rejects every typed port character until the serial field holds a valid IP, URL or
    	// serial, by returning "" in place of the inserted text.
    	devPortEt.setFilters(new InputFilter[] { new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                    Spanned dest, int dstart, int dend) {
                String s = devSnEt.getText().toString();
                if (MyUtils.isIP(s.toString()) || MyUtils.isURL(s.toString()) || MyUtils.isSn(s.toString())) {
                    return source;
                }
                return "";
            }
        } });
    }

    @Override
    public void onClick(View v) {

		switch (v.getId()){
		case R.id.submit_btn:
			// A fresh struct per submit, so no values from an earlier attempt carry over.
			info = new SDBDeviceInfo();

			String devName = devNameEt.getText().toString();
			String devSn = devSnEt.getText().toString();
			String devPort = devPortEt.getText().toString();
			String devUsername = devUsernameEt.getText().toString();
			String devPassword = devPasswordEt.getText().toString();

			// 判断设备昵称是否为空
			if (MyUtils.isEmpty(devName)) {
				devNameEt.setError(activity.getString(R.string.Info_Error1));
				return;
			}
			// 判断SN码或者IP是否为空
			if (MyUtils.isEmpty(devSn)) {
				devSnEt.setError(activity.getString(R.string.Info_Error1));
				return;
			}

			// DMZ端口处理
			try {
				// An IP or URL with a blank or non-integer port gets 34567; a serial gets the
				// typed port, or 0 when none is usable.
				if (MyUtils.isIP(devSn) || MyUtils.isURL(devSn)) {
					if (MyUtils.isEmpty(devPort) || !MyUtils.isInteger(devPort)) {
						info.st_6_nDMZTcpPort = 34567; // 默认端口
					} else {
						info.st_6_nDMZTcpPort = Integer.parseInt(devPort);
					}
				} else {
					if (MyUtils.notEmpty(devPort) && MyUtils.isInteger(devPort)) {
						info.st_6_nDMZTcpPort = Integer.parseInt(devPort);
					} else {
						info.st_6_nDMZTcpPort = 0;
					}
				}
			} catch (NumberFormatException nfe) {
				info.st_6_nDMZTcpPort = 34567; // 默认端口
			}

			// SN + IP:端口处理
			if (MyUtils.isSn(devSn)) {
				G.SetValue(info.st_0_Devmac, devSn);
			} else if (MyUtils.isIP(devSn) || MyUtils.isURL(devSn)) {
				G.SetValue(info.st_0_Devmac,
						devSn + ":" + info.st_6_nDMZTcpPort);
			} else {
				devSnEt.setError(activity.getString(R.string.Info_Invalid));
				return;
			}
			// 用户名密码处理
			if (MyUtils.isEmpty(devUsername)) {
				G.SetValue(info.st_4_loginName, "admin");
			} else {
				G.SetValue(info.st_4_loginName, devUsername);
			}
			if (MyUtils.isEmpty(devPassword)) {
				G.SetValue(info.st_5_loginPsw, "");
			} else {
				G.SetValue(info.st_5_loginPsw, devPassword);
			}

			G.SetValue(info.st_1_Devname, devName);

			// 添加设备
			info.st_7_nType = 0;

			// Makes this fragment's activity the current one when none is set or the current one
			// is finishing, before the progress is shown.
			if (APP.CurActive() == null
					|| APP.CurActive().isFinishing()) {
				APP.SetCurActive(activity);
			}
			APP.setProgressCancelable(false);
			APP.ShowProgess(R.string.Adding_Device);
			// Sent with this fragment's registration id; the result arrives in OnFunSDKResult as
			// message 5004.
			FunSDK.SysAddDevice(userId, G.ObjToBytes(info), "", "", 0);
			dld.setTitle(getActivity().getString(R.string.Device_List));
			
			break;
		case R.id.return_btn:
			if(dld != null){
				dld.setTitle(getActivity().getString(R.string.Device_List));
				dld.setAddDevShow(false);
			}
			break;
		case R.id.search_btn:
			 Intent intent = new Intent(activity,
                     SearchDeviceResultActivity.class);
             activity.startActivity(intent);
			break;
		case R.id.ib_core_btn:
			if(dld != null){
				dld.startCore();
			}
			break;
		case R.id.iv_device_sn_senior:
		case R.id.tv_device_sn_senior:
			// Toggles the advanced section; the port field's keyboard action is DONE while that
			// section is hidden and NEXT while it is shown.
			if (showFlag) {
				seniorIv.setImageResource(R.drawable.btn_unselected);
				hideLayout.setVisibility(View.GONE);
				devPortEt.setImeOptions(EditorInfo.IME_ACTION_DONE);
				showFlag = false;
			} else {
				seniorIv.setImageResource(R.drawable.btn_selected);
				hideLayout.setVisibility(View.VISIBLE);
				devPortEt.setImeOptions(EditorInfo.IME_ACTION_NEXT);
				showFlag = true;
			}
			break;
		case R.id.tv_test:
			String sn = devSnEt.getText().toString();
			if (MyUtils.isSn(sn) || MyUtils.isURL(sn) || MyUtils.isIP(sn)) {
				// Sent only for a valid serial, URL or IP, with ";" appended; the reply comes back
				// as message 5009.
				FunSDK.SysGetDevState(userId, sn + ";", 0);
			}
			break;
		}
    }

    /**
     * Skipped when the view has not been created yet and the field is still null.
     */
    public void setCore(String core){
    	if(devSnEt != null)
    		devSnEt.setText(core);
    }

    /**
     * Also restores the port hint that the serial watcher shows for empty input.
     */
    public void initInput(){
    	devNameEt.setText("");
    	devSnEt.setText("");
    	devPortEt.setText("");
    	devPortEt.setHint(R.string.Info_First);
    	devUsernameEt.setText("");
    	devPasswordEt.setText("");
    }

	@Override
	public int OnFunSDKResult(Message msg, MsgContent ex) {
		// Every result hides the progress first, so a failure does not leave it on screen.
		APP.HideProgess();
		// A negative arg1 is treated as an error: it is shown through APP with the message's text
		// and handling stops there.
		if (msg.arg1 < 0) {
			APP.ShowSDKError(msg.what,msg.arg1, ex.str);
			return 0;
		}

		switch (msg.what) {
        	case 5004: // 添加设备结果
        		if (info != null && dld != null) {
        			dld.addDevResult(info);
        		}
        		
        		initInput();
        		dld.setAddDevShow(false);
				// Tells other parts of the app that the device list changed, keyed by the stored
				// address text, including any ":port" suffix.
				Intent update = new Intent("com.mobile.myeye.update_device");
				update.putExtra("device_sn", G.ToString(info.st_0_Devmac));
				update.putExtra("device_update_flag", 0);
				activity.sendBroadcast(update);
        		break;
        	case 5009: // 设备在线状态
				// On a success, arg1 of 1 shows one toast and any other value shows the other.
				if (msg.arg1 == 1) {
					Toast.makeText(activity, "在线",Toast.LENGTH_SHORT).show();
				}else {
					Toast.makeText(activity, "不在线",Toast.LENGTH_SHORT).show();
				}
				break;

		}


		return 0;
	}

}
