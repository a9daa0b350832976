// Stand-in for the SDK's device network config (SDK_CONFIG_NET_COMMON_V2), as a device found by Wi-Fi setup reports it.
package com.lib.sdk.struct;

public class SDK_CONFIG_NET_COMMON_V2 {
	public byte[] st_00_HostName = new byte[64];
	public byte[] st_01_HostIP = new byte[4];
	public byte[] st_02_Submask = new byte[4];
	public byte[] st_03_GateWay = new byte[4];
	public int st_04_HttpPort;
	public int st_05_TCPPort;
	public int st_06_SSLPort;
	public int st_07_UDPPort;
	public int st_08_MaxConn;
	public byte[] st_09_sMac = new byte[32];
	public byte[] st_10_sSn = new byte[64];
	public int st_11_DeviceType;
}
