// Stand-in for the SDK's device password change (SDK_CONF_MODIFY_PSW); passwords as FunSDK.DevMD5Encrypt gives them.
package com.lib.sdk.struct;

public class SDK_CONF_MODIFY_PSW {
	public byte[] st_0_UserName = new byte[32];
	public byte[] st_1_Password = new byte[64];
	public byte[] st_2_NewPassword = new byte[64];
}
