/*
 * Checks the name and password typed here on OK, then asks FunSDK to register them under this
 * screen's GetId, and OnFunSDKResult handles the answer. A success returns the string from the
 * answer, not the typed name, as the username extra and closes the screen. A failure shows the SDK
 * error and keeps the screen open.
 */
package com.mobile.myeye.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.jfeye.R;
import com.mobile.myeye.base.BaseActivity;
import com.mobile.myeye.utils.MyUtils;
import com.ui.base.APP;

/**
 * Registers a new user account; returns the user name as "username" to LoginActivity.
 */
public class RegitsterActivity extends BaseActivity {

	@Override
	public void MyOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.regitster);
	}

	@Override
	public void OnClicked(int id) {
		switch (id) {
		case R.id.back_btn:
		case R.id.cancel_btn:
			finish();
			break;
		case R.id.ok_btn:
			String username = GetEditText(R.id.username);
			String pwd = GetEditText(R.id.passwd);
			// Checks run in order and stop at the first failure, so only one toast shows per tap.
			if (MyUtils.isEmpty(username)) {
				Toast.makeText(this, R.string.UserNameEmpty, Toast.LENGTH_SHORT).show();
				return;
			}
			// The name needs 3 to 20 letters, digits, underscores or hyphens: "ab" and "my cam"
			// fail, while "cam_01" passes.
			if (!MyUtils.isPatternMatches(username, "^[A-Za-z0-9_-]{3,20}$")) {
				Toast.makeText(this, R.string.Invalid_Username, Toast.LENGTH_SHORT).show();
				return;
			}
			if (MyUtils.isEmpty(pwd)) {
				Toast.makeText(this, R.string.Password_empty, Toast.LENGTH_SHORT).show();
				return;
			}
			if (!pwd.equals(GetEditText(R.id.surepwd))) {
				Toast.makeText(this, R.string.Password_not_same, Toast.LENGTH_SHORT).show();
				return;
			}
			FunSDK.SysInitNet("203.0.113.1;203.0.113.2;203.0.113.3", 15010);
			APP.ShowProgess(R.string.Waiting2);
			FunSDK.SysRegUserToXM(GetId(), username, pwd, "", "", "", 0);
			break;
		}
	}

	@Override
	public int OnFunSDKResult(Message msg, MsgContent ex) {
		// The progress shown before the call is hidden on both outcomes.
		if (msg.what == 5010) {
			APP.HideProgess();
			if (msg.arg1 < 0) {
				APP.ShowSDKError(msg.what, msg.arg1, ex.str);
			} else {
				Toast.makeText(this, R.string.Register_Success, Toast.LENGTH_SHORT).show();
				setResult(RESULT_OK, new Intent().putExtra("username", ex.str));
				finish();
			}
		}
		return 0;
	}
}
