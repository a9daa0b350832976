/*
 * Plays a device's recorded video for one channel through FunSDK. SearchFile asks the device for
 * recordings across a whole day and writes that date into fileInfo. GetRecordTimes reads the
 * record bitmap from the search reply. SeekToTime starts by-time playback at a minute of that day,
 * or seeks a stream that is already open. Because fileInfo is shared, playback uses the date last
 * set by SearchFile or the one passed to the constructor.
 */
package com.mobile.myeye.media;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.sdk.struct.H264_DVR_FINDINFO;
import com.lib.sdk.struct.SDK_SearchByTime;
import com.lib.sdk.struct.SDK_SearchByTimeResult;
import com.mobile.myeye.DataCenter;

public class DevRecordPlayer extends RecordPlayer {
	H264_DVR_FINDINFO fileInfo;

	public DevRecordPlayer(int userId, H264_DVR_FINDINFO fileInfo) {
		super();
		this.fileInfo = fileInfo;
		this._userId = userId;
		this.nChnnel = fileInfo.st_0_nChannelN0;
	}

	@Override
	public int SeekToTime(Object hWnd, int nTime, int nAbsTime) {
		System.out.println("Record:SeekToTime[%d]" + nTime);
		// With no play handle yet, nTime is minutes since midnight: 630 gives a start of 10:30:00,
		// and playback runs to 23:59:59 on fileInfo's date.
		if (lPlayHandle == 0) {
			fileInfo.st_2_startTime.st_3_dwHour = nTime / 60;
			fileInfo.st_2_startTime.st_4_dwMinute = nTime % 60;
			fileInfo.st_2_startTime.st_5_dwSecond = 0;
			fileInfo.st_3_endTime.st_3_dwHour = 23;
			fileInfo.st_3_endTime.st_4_dwMinute = 59;
			fileInfo.st_3_endTime.st_5_dwSecond = 59;
			System.out.println("Record:SeekToTime222:" + fileInfo.st_2_startTime.toString());
			lPlayHandle = FunSDK.MediaNetRecordPlayByTime(_userId, DataCenter.Instance().strOptDevID, G.ObjToBytes(fileInfo), hWnd, 0);
			System.out.println("Record:SeekToTime[%d]" + lPlayHandle);
			// Sound follows bSound: volume 100 when on, 0 when off.
			FunSDK.MediaSetSound(lPlayHandle, bSound ? 100 : 0, 0);
		} else {
			// Once playing, seeking uses nAbsTime and leaves fileInfo untouched.
			FunSDK.MediaSeekToTime(lPlayHandle, 0, nAbsTime/* 需要的是绝对时间 */, 0);
		}
		return 0;
	}

	@Override
	public int SearchFile(int[] times) {
		System.out.println("Record:SearchFile:chn=" + fileInfo.st_0_nChannelN0 + " Time:" + times[0] + "-" + times[1]
				+ "-" + times[2]);
		// Chained assignments give both start and end the same year, month and day from times[0]
		// to times[2].
		fileInfo.st_3_endTime.st_0_dwYear = fileInfo.st_2_startTime.st_0_dwYear = times[0];
		fileInfo.st_3_endTime.st_1_dwMonth = fileInfo.st_2_startTime.st_1_dwMonth = times[1];
		fileInfo.st_3_endTime.st_2_dwDay = fileInfo.st_2_startTime.st_2_dwDay = times[2];

		SDK_SearchByTime search_info = new SDK_SearchByTime();
		search_info.st_6_nHighStreamType = 0;
		search_info.st_7_nLowStreamType = 0;
		// Channels are sent as a bitmask split over two 32-bit words: channel 3 sets bit 3 (value
		// 8) of the low word, and channel 35 sets bit 3 of the high word. Which word is used
		// depends on DataCenter's nOptChannel.
		if (DataCenter.Instance().nOptChannel < 32)
			search_info.st_1_nLowChannel = 1 << fileInfo.st_0_nChannelN0;
		else
			search_info.st_0_nHighChannel = 1 << (fileInfo.st_0_nChannelN0 - 32);

		search_info.st_2_nFileType = 0x0;

		search_info.st_3_stBeginTime.st_0_year = times[0];
		search_info.st_3_stBeginTime.st_1_month = times[1];
		search_info.st_3_stBeginTime.st_2_day = times[2];
		search_info.st_3_stBeginTime.st_4_hour = 0;
		search_info.st_3_stBeginTime.st_5_minute = 0;
		search_info.st_3_stBeginTime.st_6_second = 0;

		search_info.st_4_stEndTime.st_0_year = times[0];
		search_info.st_4_stEndTime.st_1_month = times[1];
		search_info.st_4_stEndTime.st_2_day = times[2];
		search_info.st_4_stEndTime.st_4_hour = 23;
		search_info.st_4_stEndTime.st_5_minute = 59;
		search_info.st_4_stEndTime.st_6_second = 59;

		FunSDK.DevFindFileByTime(_userId, DataCenter.Instance().strOptDevID, G.ObjToBytes(search_info), 5000, 0);
		return 0;
	}

	@Override
	public byte[] GetRecordTimes(int nTimeUint, byte[] data) {
		SDK_SearchByTimeResult info = new SDK_SearchByTimeResult();
		G.BytesToObj(info, data);
		// Only the first result entry's bitmap is returned, so the reply must hold at least one
		// entry.
		return info.st_1_ByTimeInfo[0].st_1_cRecordBitMap;
	}

}
