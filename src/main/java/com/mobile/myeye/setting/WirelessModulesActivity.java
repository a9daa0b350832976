/*
 * Lists the wireless alarm modules paired with the current device and lets the user rename, delete
 * and add them. The list comes from the "Consumer.AddedAlarmDev" JSON config. It is fetched on
 * create, on pull-to-refresh, after an add and after each successful command. Commands go out
 * through sendMsg on the one shared mProCmd, and their replies are parsed into that same object in
 * OnFunSDKResult, so each reply is judged by the name of the last command sent. Adding is handed
 * to WirelessSpeciesActivity, whose result flag makes the next list load open the rename dialog
 * for the newest entry.
 */
package com.mobile.myeye.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Toast;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.mobile.jfeye.R;
import com.mobile.myeye.DataCenter;
import com.mobile.myeye.adapter.RemoteDeviceAdapter;
import com.mobile.myeye.base.BaseActivity;
import com.mobile.myeye.entity.OPConsumerProCmd;
import com.mobile.myeye.entity.RemoteDeviceInfo;
import com.mobile.myeye.utils.MyUtils;
import com.mobile.myeye.utils.StringUtils;
import com.mobile.myeye.view.MyListView;
import com.mobile.myeye.view.sweetAlert.SweetAlertDialog;
import com.ui.base.APP;

import java.util.ArrayList;
import java.util.List;

public class WirelessModulesActivity extends BaseActivity implements
		 AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, IFunSDKResult {
	private MyListView mListView;
	private RemoteDeviceAdapter mAdapter;

	/**
	 * Each config reply replaces this list rather than refilling it, and the adapter is given the
	 * new list.
	 */
	private List<RemoteDeviceInfo> mInfos = new ArrayList<RemoteDeviceInfo>();

	private OPConsumerProCmd mProCmd;
	/**
	 * Size of mInfos at the last list load; initModifyName uses it to reach the last entry and to
	 * guard the rename.
	 */
	private int mListSize;
	/**
	 * Set to 1 when WirelessSpeciesActivity reports an add; the next list load resets it to 0 and
	 * opens the rename dialog.
	 */
	private int mResult;

	/**
	 * True while a pull-to-refresh request is pending; any SDK reply clears it and stops the
	 * refresh animation.
	 */
	private boolean isRefresh = false;

	private MyListView.IXListViewListener mPullRefreshListener = new MyListView.IXListViewListener() {
		private long _lLastTime = 0;

		@Override
		public void onRefresh() {
			// A pull 4000 ms after the last fetch only stops the spinner, and a pull while
			// isRefresh is true does nothing because the pending reply will stop it. _lLastTime
			// starts at 0, so the first pull always fetches.
			long curTime = System.currentTimeMillis();
			// Refresh at most once every 10 seconds
			if (curTime - _lLastTime <= 10000 && !isRefresh) {
				mListView.stopRefresh();
			} else if (!isRefresh) {
				_lLastTime = curTime;
				isRefresh = true;
				FunSDK.DevGetConfigByJson(GetId(),
						DataCenter.Instance().strOptDevID,
						"Consumer.AddedAlarmDev", 4096, -1, 5000, 0);
			}
		}

		@Override
		public void onLoadMore() {}
	};

	@Override
	public void MyOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_dev_wireless_modules);
		SetValue(R.id.tv_config_title, getString(R.string.Wireless_Modules));
		initData();
		initListView();
	}

	private void initListView() {
		mListView = (MyListView) findViewById(R.id.wireless_list_view);
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(true);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
		mListView.setXListViewListener(mPullRefreshListener);
		mAdapter = new RemoteDeviceAdapter(this, null);
		mListView.setAdapter(mAdapter);
	}

	private void initData() {
		mProCmd = new OPConsumerProCmd();
		APP.setProgressCancelable(false);
		// Blocking progress that OnFunSDKResult hides when the config reply or an error arrives.
		APP.ShowProgess(R.string.Waiting2);
		FunSDK.DevGetConfigByJson(GetId(),
				DataCenter.Instance().strOptDevID,
			    "Consumer.AddedAlarmDev", 4096, -1, 5000, 0);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// List positions sit one above mInfos indexes (position 1 is mInfos index 0), so this
		// keeps the index below the list size.
		if (position - 1 < mInfos.size()) {
			initModifyName(position);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {
		new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE)
				.setTitleText(getString(R.string.Delete_selected2))
				.setConfirmText(getString(R.string.OK))
				.setConfirmClickListener(
						new SweetAlertDialog.OnSweetClickListener() {
							@Override
							public void onClick(SweetAlertDialog sweetAlertDialog) {
								sweetAlertDialog.dismiss();
								// Checked again inside the callback because a config reply can
								// replace mInfos while the dialog is open.
								if (position - 1 < mInfos.size()) {
									sendMsg("DeleteDev", mInfos.get(
											position - 1).getmDevId(), "",
											5000);
								}
							}
						}).setCancelText(getString(R.string.Cancel)).show();

		return true;
	}

	public void sendMsg(String cmd, String arg1, String arg2, int t) {
		// Overwrites the shared mProCmd, so the 5131 reply is later parsed against this command's
		// name; t is the timeout in milliseconds.
		mProCmd.setCmdName(cmd);
		mProCmd.setArg1(arg1);
		mProCmd.setArg2(arg2);
		FunSDK.DevCmdGeneral(GetId(),
				DataCenter.Instance().strOptDevID, 2012,
				OPConsumerProCmd.CALSSNAME, 4096, t,
				mProCmd.getSendMsg().getBytes(), -1, 0);
		APP.ShowProgess(R.string.wait);
	}

	@Override
	public void OnClicked(int id) {
		switch (id) {
		case R.id.iv_dev_video_setting_back_btn:
			finish();
			break;

		case R.id.iv_dev_video_setting_add_btn:
			Intent intent = new Intent(WirelessModulesActivity.this,
					WirelessSpeciesActivity.class);
			// WirelessSpeciesActivity only prints the "mac" extra, and onActivityResult checks the
			// result code alone, not request code 1.
			intent.putExtra("mac", "111111111");
			startActivityForResult(intent, 1);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (resultCode) {
		case RESULT_OK:
			// WirelessSpeciesActivity sends 1 here after a successful pairing; the activity then
			// refetches with a blocking progress and builds a new adapter.
			mResult = data.getIntExtra("Add_Remote_Device_Successful", 0);
			initData();
			initListView();
			break;

		default:
			break;
		}
	}

	@Override
	public int OnFunSDKResult(Message msg, MsgContent ex) {
		// Replies that arrive after finish() are dropped before any view is touched.
		if (isFinishing()) {
			return 0;
		}
		APP.HideProgess();
		if (isRefresh) {
			isRefresh = false;
			mListView.stopRefresh();
		}
		// isRefresh is cleared above first, so a failed refresh still lets the next pull fetch.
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
					// The toast shows only when the last command was StartAddDev, but every
					// successful command refetches the list so a delete or rename shows up.
					if (!StringUtils.contrast(mProCmd.getCmdName(), "StopAddDev")
							&& !StringUtils.contrast(mProCmd.getCmdName(), "DeleteDev")
							&& !StringUtils.contrast(mProCmd.getCmdName(), "ChangeDevName")
							&& StringUtils.contrast(mProCmd.getCmdName(), "StartAddDev")) {
						Toast.makeText(this, R.string.Add_dev_s,
								Toast.LENGTH_SHORT).show();
					}
					FunSDK.DevGetConfigByJson(GetId(),
							DataCenter.Instance().strOptDevID,
						    "Consumer.AddedAlarmDev", 4096, -1,
							5000, 0);
				}
			}
		}
			break;
		// Reply to a JSON config request
		case 5128: {
			// ex.str names the config, so replies for other configs are ignored; a null payload
			// leaves the list empty.
			if (StringUtils.contrast("Consumer.AddedAlarmDev", ex.str)) {
				mInfos.clear();
				if (ex.pData != null) {
					mInfos = MyUtils.getRemoteDeviceInfo(G.ToStringJson(ex.pData));
				}
				mListSize = mInfos.size();
				mAdapter.setData(mInfos);
				// Example: with three entries, initModifyName(3) edits mInfos index 2, the last
				// one.
				if (mResult == 1) {
					mResult = 0;
					if (mListSize > 0) initModifyName(mListSize);
				}
			}
		}
			break;
		default:
			break;
		}
		return 0;
	}

	/**
	 * postion is a list position, one above the mInfos index, as in onItemClick.
	 */
	private void initModifyName(final int postion) {
		final EditText et = new EditText(this);
		et.setText(mInfos.get(postion - 1).getDevName());
		et.setSelectAllOnFocus(true);
		et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String str = et.getText().toString();

				// Only marks the field; the 20-byte limit is enforced when the dialog is
				// confirmed.
				if (MyUtils.strCountByByte(str) > 20) {
					et.setError(getString(R.string.device_input_too_long));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		SweetAlertDialog dlg = new SweetAlertDialog(this, SweetAlertDialog.CUSTOM_VIEW_TYPE)
				.setTitleText(getString(R.string.modify_devname))
				.setConfirmText(getString(R.string.OK))
				.setCancelText(getString(R.string.Cancel))
				.setConfirmClickListener(
						new SweetAlertDialog.OnSweetClickListener() {
							@Override
							public void onClick(SweetAlertDialog sweetAlertDialog) {
								String input = et.getText().toString();

								// Too long keeps the dialog open with a toast; empty input shows a
								// toast and closes the dialog without sending; any other name is
								// sent as ChangeDevName with the module's id.
								if (MyUtils.strCountByByte(input) > 20) {
									Toast.makeText(WirelessModulesActivity.this,
											getString(R.string.device_input_too_long_failure),
											Toast.LENGTH_LONG).show();
								} else {
									if (StringUtils.contrast(input, "")) {
										Toast.makeText(
												WirelessModulesActivity.this,
												getString(R.string.devname_is_empty)
														+ input,
												Toast.LENGTH_SHORT).show();
									} else {
										Log.d("TTT",
												"TTT"
														+ mInfos.get(
																postion - 1)
																.getDevName()
														+ " "
														+ (mListSize - 1));
										// Sends only if the last list load held at least one
										// entry.
										if (mListSize - 1 >= 0) {
											sendMsg("ChangeDevName", mInfos
													.get(postion - 1)
													.getmDevId(), input, 5000);
										}
									}

									sweetAlertDialog.dismiss();
								}
							}
						});

		dlg.show();
		dlg.addView(et, MyUtils.sp2px(this, 50f));
	}

	
}
