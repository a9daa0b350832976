/*
 * Changes the login password of the selected device. The user field is prefilled from the stored
 * device record, and the config is registered for writing only. setValues checks the fields and
 * fills the struct with MD5 digests. OnFunSDKResult handles 5107 get and 5108 set results, each
 * tagged with 1000 plus its list index, and each success sends the next request with that sequence
 * plus one.
 */
package com.mobile.myeye.setting;

import android.os.Bundle;
import android.os.Message;
import android.widget.Toast;

import com.basic.G;
import com.lib.ECONFIG;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.lib.sdk.struct.SDK_CONF_MODIFY_PSW;
import com.mobile.jfeye.R;
import com.mobile.myeye.DataCenter;
import com.ui.base.APP;

public class DevModifyPwd extends DevConfigBase {
	SDK_CONF_MODIFY_PSW _cfg = new SDK_CONF_MODIFY_PSW();
	
	@Override
	public void MyOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activty_modify_pwd);
		SetTitle(R.string.Modify_pwd);
		
		SDBDeviceInfo devInfo = DataCenter.Instance().GetDBDeviceInfo(DataCenter.Instance().strOptDevID);
		if(devInfo!=null){
			SetValue(R.id.etUser, devInfo.st_4_loginName);
		}else{
			//查询不到设备信息，即没有查询到设备的用户名。此时把默认用户名赋值给界面，不用向账号中写入该用户名
			SetValue(R.id.etUser, "admin");
		}
		AddSetCfg(new ConfigParam(ECONFIG.MODIFY_PSW, _cfg));
		
		GetConfig();
	}
	
	
	@Override
	public void updateUI(int nRetId, boolean bSuccess) {}
	@Override
	public int OnFunSDKResult(Message msg, MsgContent ex) {
		// 5107: 获取配置结果, 5108: 设置配置结果, 序号从1000开始
		if(msg.what == 5107){
			// Only sequences from 1000 up to 1000 plus the get-list size belong here; with two
			// gets, 1000 and 1001 pass.
			if(ex.seq < 1000 || ex.seq >= _pGetCfg.size()+1000){
				return 0;
			}
			int curSeq = ex.seq - 1000;
			ConfigParam cfgParam = _pGetCfg.get(curSeq);
			
			if(cfgParam.id != ex.arg3){
				return 0;
			}
			
			// A negative arg1 is an error; for -607 the progress is hidden and no error message is
			// shown.
			if(msg.arg1 >= 0){
				G.BytesToObj(cfgParam.obj, ex.pData);
				cfgParam.bInitSuccess = true;
			}else{
				APP.HideProgess();
				if(msg.arg1 != -607){
					APP.ShowSDKError(msg.what, msg.arg1, ex.str);
				}
			}
			updateUI(cfgParam.id, msg.arg1 >= 0);
			if(curSeq+1 == _pGetCfg.size()){
				APP.HideProgess();
			}else{
				cfgParam = _pGetCfg.get(curSeq+1);
				FunSDK.DevGetConfig(GetId(), cfgParam.devId, cfgParam.id, G.Sizeof(cfgParam.obj), 
						cfgParam.chnnel, cfgParam.timeout, ex.seq+1);
			}
		}else if(msg.what == 5108){
			int curSeq = ex.seq - 1000;
			if(curSeq < 0 || curSeq >= _pSetCfg.size()){
				return 0;
			}
			
			ConfigParam cfgParam = _pSetCfg.get(curSeq);
			if(cfgParam.id != ex.arg3){
				return 0;
			}
			
			// -11401 is counted as success and shows a reboot toast; the screen closes only if
			// this was the last set.
			if(msg.arg1 == -11401){
				Toast.makeText(this, R.string.Configure_success_reboot, Toast.LENGTH_SHORT).show();
				if(curSeq+1 == _pSetCfg.size()){
					APP.HideProgess();
					finish();
				}
			}else if(msg.arg1 >= 0){
				if(curSeq+1 == _pSetCfg.size()){
					APP.HideProgess();
					finish();
				} else {
					cfgParam = _pSetCfg.get(curSeq+1);
					FunSDK.DevSetConfig(GetId(), cfgParam.devId, cfgParam.id, G.ObjToBytes(cfgParam.obj),
							cfgParam.chnnel, cfgParam.timeout, ex.seq+1);
				}
			}else{
				// Any other error leaves the screen open, and only the invalid-password code shows
				// a message.
				APP.HideProgess();
				if(msg.arg1 == FunSDK.EE_DVR_PASSWORD_NOT_VALID){
					Toast.makeText(this, R.string.Pwd_or_UserName_error, Toast.LENGTH_SHORT).show();
				}
			}
		}
		
		return 0;
	}

    @Override
    public int setValues() {
        // An empty user name or mismatched new passwords abort with -1 before the struct is
        // touched.
        if(GetEditText(R.id.etUser).isEmpty()){
        	APP.ShowDialog(R.string.Modify_pwd, R.string.UserNameEmpty);
        	return -1;
        }
        
        String pwd = GetEditText(R.id.etPwd2);
        String pwd2 = GetEditText(R.id.etPwd3);
  
        if(!pwd.equals(pwd2)){
        	APP.ShowDialog(R.string.Modify_pwd, R.string.Password_not_same);
        	return -1;
        }
        
        G.SetValue(_cfg.st_0_UserName, GetEditText(R.id.etUser));
        //对旧密码进行md5再上传
        G.SetValue(_cfg.st_1_Password, FunSDK.DevMD5Encrypt(GetEditText(R.id.etPwd1)));
        // pwd2 equals pwd at this point, so either one could be hashed.
        G.SetValue(_cfg.st_2_NewPassword, FunSDK.DevMD5Encrypt(pwd2));
        
        return 0;
    }
	
}
