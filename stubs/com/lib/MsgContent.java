// Stand-in for the vendor SDK's answer details (com.lib.MsgContent): the handle that sent it, a
// third number, a string (mostly the device id), the data and the seq the call was given.
package com.lib;

public class MsgContent {
	public int sender;
	public int arg3;
	public String str;
	public byte[] pData;
	public int seq;
}
