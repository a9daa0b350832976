/*
 * Changes an account password. OnClicked validates the username and the two new-password fields
 * and then calls FunSDK.SysPswChange. The answer arrives in OnFunSDKResult, which closes the
 * screen only on success. A size listener on the root layout re-centres the form while the
 * keyboard is shown.
 */
package com.mobile.myeye.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.jfeye.R;
import com.mobile.myeye.MyEyeApplication;
import com.mobile.myeye.base.BaseActivity;
import com.mobile.myeye.utils.MyUtils;
import com.mobile.myeye.view.InputMethodRelativeLayout;
import com.ui.base.APP;

public class ModifypwdActivity extends BaseActivity {
	private EditText mUserNameEt, mOldPassWordEt, mNewPassWordEt, mEnsurePassWordEt;
	private Button mOkBtn, mCancelBtn;
	private InputMethodRelativeLayout base;
	private LinearLayout llLogin;
	@Override
	public void MyOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.modifypwd);
		init();
		MyEyeApplication.getInstance().addActivity(this);
	}

	private void init() {
		mOkBtn = (Button) findViewById(R.id.ok_btn);
		mCancelBtn = (Button) findViewById(R.id.cancel_btn);
		base = (InputMethodRelativeLayout) findViewById(R.id.imrl_modifypwd_base);
		llLogin = (LinearLayout) findViewById(R.id.ll_modifypwd);
		mOkBtn.setOnClickListener(this);
		mCancelBtn.setOnClickListener(this);
		mUserNameEt = (EditText) findViewById(R.id.username);
		mOldPassWordEt = (EditText) findViewById(R.id.oldpasswd);
		mNewPassWordEt = (EditText) findViewById(R.id.newpasswd);
		mEnsurePassWordEt = (EditText) findViewById(R.id.surepwd);
		
		base.setOnSizeChangedListenner(new InputMethodRelativeLayout.OnSizeChangedListenner() {

			@Override
			public void onSizeChange(boolean keyboardShown, int w, int h) {
				// keyboardShown switches the form between vertical-only centring and full
				// centring.
				if (keyboardShown) {
					// 键盘弹出
					llLogin.setGravity(Gravity.CENTER_VERTICAL);
				} else {				
					llLogin.setGravity(Gravity.CENTER);
				}
			}
		});
		base.setOnTouchListener(this);
	}


	@Override
	public void OnClicked(int id) {
		Intent it;
		switch (id) {
		// Cancel and back both finish with RESULT_CANCELED, so no username is handed back.
		case R.id.cancel_btn:
			it = new Intent(ModifypwdActivity.this,LoginActivity.class);
			setResult(RESULT_CANCELED, it);
			finish();
			break;
		case R.id.back_btn:
			it = new Intent(ModifypwdActivity.this,LoginActivity.class);
			setResult(RESULT_CANCELED, it);
			finish();
			break;
		case R.id.ok_btn:
			// The network is initialised here as well, because this screen can be opened from the
			// login screen before login has run.
			FunSDK.SysInitNet("203.0.113.1;203.0.113.2;203.0.113.3", 15010);
			String username = mUserNameEt.getText().toString();
			if(MyUtils.isEmpty(username)){
				Toast.makeText(this, R.string.UserNameEmpty, Toast.LENGTH_SHORT).show();
				return;
			}
			// Usernames must be 3 to 20 letters, digits, underscores or hyphens: "ab" fails,
			// "cam_01" passes.
			if(!MyUtils.isPatternMatches(username, "^[A-Za-z0-9_-]{3,20}$")){
				Toast.makeText(this, R.string.Invalid_Username, Toast.LENGTH_SHORT).show();
				return;
			}
			// Both the old and the new password must be non-empty; the confirm field is checked
			// next.
			if (MyUtils.isEmpty(mNewPassWordEt.getText().toString())
					|| MyUtils.isEmpty(mOldPassWordEt.getText().toString())) {
				Toast.makeText(getApplicationContext(),R.string.Password_empty, Toast.LENGTH_SHORT).show();
				return;
			}
	
			// The confirmation must match the new password exactly; the old password is never
			// compared with the new one.
			if (!mEnsurePassWordEt.getText().toString().equals(mNewPassWordEt.getText().toString())) {
				Toast.makeText(getApplicationContext(),R.string.Password_not_same, Toast.LENGTH_SHORT).show();
				return;
			}
	
			APP.ShowProgess(R.string.Waiting2);
	
			// The fields are read again by id through GetEditText for the request, with the order
			// username, old, new.
			FunSDK.SysPswChange(GetId(),
					GetEditText(R.id.username),
					GetEditText(R.id.oldpasswd),
					GetEditText(R.id.newpasswd), 
					0);
	
			break;
		}
	}

	@Override
	public int OnFunSDKResult(Message msg, MsgContent ex) {
		switch (msg.what) {
		case 5003:
			// A negative arg1 shows the SDK error and keeps the screen open; otherwise the
			// progress is hidden, success is reported and the activity finishes.
			if (msg.arg1 < 0) {
				APP.ShowSDKError(msg.what, msg.arg1, ex.str);	
			}else{
				APP.HideProgess();
				Toast.makeText(this, R.string.Modify_pwd_success, Toast.LENGTH_SHORT).show();
				finish();
			}
			break;
		}
		return 0;
	}
}
