// Stand-in for the vendor SDK's result listener (com.lib.IFunSDKResult): FunSDK calls it on the
// main looper with every answer to the user id it was registered under.
package com.lib;

import android.os.Message;

public interface IFunSDKResult {
	int OnFunSDKResult(Message msg, MsgContent ex);
}
