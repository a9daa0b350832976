/*
 * Lets the user pick one of seven wireless module types from a grid and pair it with the current
 * device. Three parallel arrays, indexed alike, give each type its icon, label and guide picture.
 * A click stores the index in mPos and opens a full-screen guide dialog whose submit button sends
 * StartAddDev through sendMsg. In OnFunSDKResult a successful StartAddDev closes the dialog and
 * returns RESULT_OK with the flag WirelessModulesActivity reads, and every dismissal of the dialog
 * sends StopAddDev. The "Consumer.CommDevCfg" config is also fetched at start, and a -607 parse
 * result closes the screen with a no-support message.
 */
package com.mobile.myeye.setting;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.jfeye.R;
import com.mobile.myeye.DataCenter;
import com.mobile.myeye.base.BaseActivity;
import com.mobile.myeye.entity.CommDevCfg;
import com.mobile.myeye.entity.OPConsumerProCmd;
import com.mobile.myeye.utils.StringUtils;
import com.ui.base.APP;

import java.util.ArrayList;
import java.util.HashMap;

public class WirelessSpeciesActivity extends BaseActivity implements View.OnClickListener{
	
	private EditText inputDevEdit;
	private LinearLayout mLLRepairConfig;
	private DisplayMetrics dm;
	private Dialog mConfigDlg;
	/**
	 * Filled by initData; initConfigDlg sizes the dialog from these, so initData must run before
	 * it or the dialog gets a width and height of 0.
	 */
	private float mDensity;
	private int mScreenHeight;
	private int mScreenWidth;
	/**
	 * Index of the last clicked grid item, shared by all three arrays.
	 */
	private int mPos = 0;
	private  CommDevCfg mCommDevCfg;
	HashMap<String, Object> map;
	HashMap<String, Object> map_draw;
	ArrayList<HashMap<String, Object>> lstImageItem;
	private Button btn_submit;
	public static final int RESULT_CODE = 1;
	private RelativeLayout rl_progress;
	private OPConsumerProCmd mProCmd;
	private RelativeLayout pairName;
	private LinearLayout pairLayout;
	private Button inputDevBtn;
	
	/**
	 * Entry i of each array describes the same type; the resource entry name of the drawable here
	 * is sent as StartAddDev's arg1, so renaming a drawable changes what the device receives.
	 */
	private int[] Images = { R.drawable.module_mc, R.drawable.module_bracelet, R.drawable.module_ykq, R.drawable.module_yg, R.drawable.module_ml, R.drawable.module_hw, R.drawable.module_rqtc };
	private int[] Images_Name = { R.string.Door_Magnet, R.string.Bracelet, R.string.Remote_Control, R.string.Smoke_Detector, R.string.Indoor_Curtain_Detector, R.string.Infrared_Detector, R.string.Gas_Detector};
	/**
	 * Four types share the door guide and two the telecontrol guide.
	 */
	private int [] drawable_name = {R.drawable.third_guide_door, R.drawable.third_guide_bracelet, R.drawable.third_guide_telecontrol, R.drawable.third_guide_door, R.drawable.third_guide_door, R.drawable.third_guide_door, R.drawable.third_guide_telecontrol};

	@Override
	public void MyOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.wirelsee_modules_species);
		
		GridView gridview = (GridView) findViewById(R.id.gridview);
		
		lstImageItem = new ArrayList<HashMap<String, Object>>();
		
		
		// One map per type, keyed to match the SimpleAdapter's from-array.
		for (int i = 0; i < Images.length; i++) {
			map = new HashMap<String, Object>();
			map.put("ItemImage", Images[i]);
			map.put("ItemText", getString(Images_Name[i]));
			lstImageItem.add(map);
		}
		
		SimpleAdapter saImageItems = new SimpleAdapter(this, lstImageItem,
				R.layout.night_item, new String[] {"ItemImage", "ItemText"},
				new int[] { R.id.ItemImage, R.id.ItemText });
				
		gridview.setAdapter(saImageItems);
		gridview.setOnItemClickListener(new ItemClickListener());
		initData();
		
		inIntent();
		initConfigDlg();
	}
	
	
	private void initConfigDlg(){
		View view = getLayoutInflater().inflate(R.layout.guide_custom_dialog_layout,
				null);
		mConfigDlg = new Dialog(this, R.style.Config_Dialog);
		MyListenAllBtns((ViewGroup) view, this);
		mConfigDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mConfigDlg.setContentView(view);
		Window dialogWindow = mConfigDlg.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		lp.height = mScreenHeight;
		lp.width = mScreenWidth;
		dialogWindow.setAttributes(lp);
		// Every dismissal, whether by the back button, success or failure, sends StopAddDev with
		// arg1 fixed to "module_mc", whatever mPos holds.
		mConfigDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				sendMsg("StopAddDev","module_mc", "", 5000);
			}
		});
		
		rl_progress = (RelativeLayout) mConfigDlg.findViewById(R.id.rl_progress);
		
		btn_submit = (Button) mConfigDlg.findViewById(R.id.btn_submit);
	
	}
	
	private void initData(){
		mProCmd = new OPConsumerProCmd();
		mCommDevCfg = new CommDevCfg();
		// These item names are set before the config reply is parsed in the 5128 branch.
		mCommDevCfg.setItemName(new String[]
				{ "CheckX1Remote", "KeyAudioTip" });
		FunSDK.DevGetConfigByJson(GetId(),
				DataCenter.Instance().strOptDevID,
				"Consumer.CommDevCfg", 4096, -1, 5000, 0);
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mDensity = dm.density;
		mScreenWidth = dm.widthPixels;
		mScreenHeight = dm.heightPixels;
	}
	
	private void inIntent(){
		Intent intent = getIntent();
		// The "mac" value is only printed.
		String str = intent.getExtras().getString("mac");
		System.out.println("mac---> "+str);
	}
	
	class ItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// mPos indexes drawable_name here and Images on submit.
			mPos = position;
			// Opens the dialog only if it is not already up, swaps in the guide image for the
			// picked type and hides a spinner left from an earlier submit.
			if (mConfigDlg != null && !mConfigDlg.isShowing()) {
					mConfigDlg.show();
					mConfigDlg.findViewById(R.id.guide_img).setBackground(null);
					mConfigDlg.findViewById(R.id.guide_img).setBackgroundResource(drawable_name[mPos]);
					rl_progress.setVisibility(View.GONE);	
			}
		}
	}
	
	@Override
	public void OnClicked(int id) {
		switch (id) {
		case R.id.iv_back_btn:
			if (mConfigDlg.isShowing()) {
				mConfigDlg.dismiss();
			}
			break;
			
		case R.id.btn_submit:
			// The spinner stays until a reply closes the dialog.
			rl_progress.setVisibility(View.VISIBLE);	
			if (mPos < Images_Name.length) {
				// arg1 is the module type's identifier, the name of its image (as "module_mc" in
				// StopAddDev). Pairing gets 20000 ms against 5000 for other commands.
				sendMsg("StartAddDev", getResources().getResourceEntryName(Images[mPos]), "", 20000);
			}
			
			
			break;
			
		case R.id.iv_wirelsee_modules_back_btn:
			Intent intent = new Intent();
			setResult(RESULT_CANCELED, intent);
			finish();
				
			break;
		default:
			break;
		}
	}
	
	/**
	 * Unlike the list screen's version, no progress dialog is shown; rl_progress inside the guide
	 * dialog serves that role, and mProCmd is shared with the dismiss listener.
	 */
	public void sendMsg(String cmd, String arg1, String arg2, int t) {
		mProCmd.setCmdName(cmd);
		mProCmd.setArg1(arg1);
		mProCmd.setArg2(arg2);
		FunSDK.DevCmdGeneral(GetId(),
				DataCenter.Instance().strOptDevID, 2012,
				OPConsumerProCmd.CALSSNAME, 4096, t,
				mProCmd.getSendMsg().getBytes(), -1, 0);
	}
	

	@Override
	public int OnFunSDKResult(Message msg, MsgContent ex) {
		// Hidden on every reply, before success or failure is known.
		APP.HideProgess();
		if (msg.arg1 < 0) {
			APP.ShowSDKError(msg.what, msg.arg1, ex.str);
			return 0;
		}
		switch (msg.what) {
		// Reply to a general device command
		case 5131: {
			if (ex.pData == null) {
				return 0;
			}
			if (mProCmd.onParse(G.ToStringJson(ex.pData))) {
				if (mProCmd.getRet() >= 0) {
					if (!StringUtils.contrast(mProCmd.getCmdName(), "StopAddDev")
							&& !StringUtils.contrast(mProCmd.getCmdName(), "DeleteDev")
							&& !StringUtils.contrast(mProCmd.getCmdName(), "ChangeDevName")
							&& StringUtils.contrast(mProCmd.getCmdName(), "StartAddDev")) {
						
						// dismiss() fires the dismiss listener, which sends StopAddDev and
						// overwrites mProCmd before finish() runs.
						if (mConfigDlg != null && mConfigDlg.isShowing()) {
							mConfigDlg.dismiss();
							Toast.makeText(
									WirelessSpeciesActivity.this,R.string.Add_Remote_Device_Successful,
									Toast.LENGTH_LONG).show();
						}
				
						
						// The flag 1 makes WirelessModulesActivity open the rename dialog for the
						// newest entry after it reloads the list.
						Intent intent = new Intent();
						intent.putExtra("Add_Remote_Device_Successful", 1);
						setResult(RESULT_OK, intent);
						finish();
					}

				} else {
					// Failures are shown only while the dialog is still up: -12, -8 and -40 give
					// the no-device, pair-timeout and pair-error messages, and any other negative
					// code closes the dialog with no message.
					if(StringUtils.contrast(mProCmd.getCmdName(), "StartAddDev")){
						if(mConfigDlg.isShowing()){
							if (mProCmd.getRet() == -12) {
								Toast.makeText(
										WirelessSpeciesActivity.this,R.string.EE_USER_NO_DEV,
										Toast.LENGTH_LONG).show();
									}else if(mProCmd.getRet() == -8){
										Toast.makeText(
												WirelessSpeciesActivity.this,R.string.Pair_Timeout,
												Toast.LENGTH_LONG).show();
									}else if(mProCmd.getRet() == -40){
										Toast.makeText(
												WirelessSpeciesActivity.this,R.string.Pair_Error,
												Toast.LENGTH_LONG).show();
									}
							
							if (mConfigDlg != null
									&& mConfigDlg.isShowing()) {
								mConfigDlg.dismiss();
							}
						}
					}
						
				}
			}
		}
			break;
		
		// Reply to a JSON config request
		case 5128: {
			if (StringUtils.contrast(
					"Consumer.CommDevCfg", ex.str)) {
				if (ex.pData != null) {
					String json = G.ToStringJson(ex.pData);
					
					// Only -607 and -2 get a response; other negative results are ignored, and a
					// non-negative result changes nothing on this screen.
					int iret = mCommDevCfg.onParse(json);

					if (iret < 0) {
						if (iret == -607) {
							Toast.makeText(this,
									R.string.No_Support_Remote,
									Toast.LENGTH_SHORT).show();
							finish();
						} else if (iret == -2) {
							Toast.makeText(this,
									R.string.Json_Parse_F,
									Toast.LENGTH_SHORT).show();
						}
					} 
				}
			}
		}
			break;

		default:
			break;
		}
		return 0;
	}
}
