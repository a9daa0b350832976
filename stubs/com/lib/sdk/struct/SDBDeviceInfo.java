// Stand-in for the SDK's device list entry (SDBDeviceInfo). isOnline (taken as true until a
// state query or a failed login says not) and the channel names are the app's own.
package com.lib.sdk.struct;

public class SDBDeviceInfo implements Cloneable {
	public byte[] st_0_Devmac = new byte[64];
	public byte[] st_1_Devname = new byte[128];
	public byte[] st_2_Devip = new byte[64];
	public int st_3_nPort;
	public byte[] st_4_loginName = new byte[32];
	public byte[] st_5_loginPsw = new byte[32];
	public int st_6_nDMZTcpPort;
	public int st_7_nType;

	public boolean isOnline = true;
	private SDK_ChannelNameConfigAll channel;

	public SDK_ChannelNameConfigAll getChannel() {
		return channel;
	}

	public void setChannel(SDK_ChannelNameConfigAll channel) {
		this.channel = channel;
	}

	/** A copy with its own byte arrays; the channel names are shared. */
	@Override
	public Object clone() {
		SDBDeviceInfo copy = new SDBDeviceInfo();
		com.basic.G.BytesToObj(copy, com.basic.G.ObjToBytes(this));
		copy.isOnline = isOnline;
		copy.channel = channel;
		return copy;
	}
}
