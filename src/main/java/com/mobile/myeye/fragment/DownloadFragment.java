/*
 * Base for the download screens. On attach it keeps the host as a DevDownloadActivity, creates a
 * fresh findInfo and dataList, and registers with FunSDK; on detach it unregisters. Subclasses
 * fill the search window through initFindInfo and implement the four callbacks that report a
 * download's start, progress, completion and failure by index.
 */
package com.mobile.myeye.fragment;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.lib.sdk.struct.H264_DVR_FINDINFO;
import com.mobile.myeye.DataCenter;
import com.mobile.myeye.setting.DevDownloadActivity;

import java.util.ArrayList;
import java.util.List;

public abstract class DownloadFragment extends Fragment implements
		IFunSDKResult {

	protected static final String TAG = DownloadFragment.class.getName();

	// 其他公用数据
	protected DevDownloadActivity activity;

	protected List<H264_DVR_FILE_DATA> dataList;

	protected int userId = -1;

	protected H264_DVR_FINDINFO findInfo;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast requires the host to be a DevDownloadActivity; any other activity throws
		// ClassCastException here.
		this.activity = (DevDownloadActivity) activity;
		// Both are recreated on every attach, so rows and the window from an earlier attach are
		// dropped.
		findInfo = new H264_DVR_FINDINFO();
		dataList = new ArrayList<H264_DVR_FILE_DATA>();
		if (userId == -1) {
			userId = FunSDK.RegUser(this);
		}
	}

	@Override
	public void onDetach() {
		FunSDK.UnRegUser(userId);
		userId = -1;
		super.onDetach();
	}

	/**
	 * Months are taken as 1 to 12, so callers add 1 to Calendar's 0-based month. The channel comes
	 * from DataCenter's selected channel, and the file type is set to 0.
	 */
	protected void initFindInfo(int st0, int st1, int st2, int st3, int st4,
			int st5, int et0, int et1, int et2, int et3, int et4, int et5) {
		findInfo.st_0_nChannelN0 = DataCenter.Instance().nOptChannel;
		findInfo.st_1_nFileType = 0;
		findInfo.st_2_startTime.st_0_dwYear = st0;
		findInfo.st_2_startTime.st_1_dwMonth = st1;
		findInfo.st_2_startTime.st_2_dwDay = st2;
		findInfo.st_2_startTime.st_3_dwHour = st3;
		findInfo.st_2_startTime.st_4_dwMinute = st4;
		findInfo.st_2_startTime.st_5_dwSecond = st5;

		findInfo.st_3_endTime.st_0_dwYear = et0;
		findInfo.st_3_endTime.st_1_dwMonth = et1;
		findInfo.st_3_endTime.st_2_dwDay = et2;
		findInfo.st_3_endTime.st_3_dwHour = et3;
		findInfo.st_3_endTime.st_4_dwMinute = et4;
		findInfo.st_3_endTime.st_5_dwSecond = et5;
	}

	/**
	 * Both subclasses treat a negative pos as failure and read current as the download's index.
	 */
	public abstract void updateView(int current,String file,double pos);
	
	public abstract void onDownloadComplete(int current,String fileName);
	
	public abstract void onDownloadStart(int current);

	public abstract void onDownloadFailed(int current);
}
