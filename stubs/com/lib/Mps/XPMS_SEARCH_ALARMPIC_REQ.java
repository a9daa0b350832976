// Stand-in for the push server's alarm picture request (XPMS_SEARCH_ALARMPIC_REQ).
package com.lib.Mps;

public class XPMS_SEARCH_ALARMPIC_REQ {
	public byte[] st_0_Uuid = new byte[64];
	public int st_1_Res;
	public int st_2_ID;
}
