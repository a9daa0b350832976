// Stand-in for the SDK's channel name list (SDK_ChannelNameConfigAll). nChnCount is set by the app from the answer.
package com.lib.sdk.struct;

public class SDK_ChannelNameConfigAll {
	public byte[][] st_0_channelTitle = new byte[32][64];

	public int nChnCount;

	/** The channels that can be opened: the count the device gave, at most the names held. */
	public int getCanUsedChannelSize() {
		return Math.min(nChnCount, st_0_channelTitle.length);
	}
}
