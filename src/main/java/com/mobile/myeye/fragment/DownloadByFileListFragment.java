/*
 * Lists the recordings the device holds for one day and lets the user check rows and queue them
 * with DownLoadService. findInfo starts as today from 00:00:00 to 23:59:59, and the date picker
 * resets it. search sends findInfo to FunSDK.DevFindFile, and OnFunSDKResult turns the reply into
 * dataList rows. Each row's downloadType holds its state as this code sets it: -1 queued by
 * popData, 1 started, 2 downloading, 3 done, 4 failed on a negative position, and 0 idle after a
 * stop or failure. The service callbacks read their index argument as a dataList position and
 * update that row.
 */
package com.mobile.myeye.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.mobile.jfeye.R;
import com.mobile.myeye.DataCenter;
import com.mobile.myeye.MyEyeApplication;
import com.mobile.myeye.adapter.DownloadByFileListAdapter;
import com.mobile.myeye.entity.DownloadInfo;
import com.mobile.myeye.other.FileUpdate;
import com.mobile.myeye.service.DownLoadService;
import com.mobile.myeye.utils.MyUtils;
import com.mobile.myeye.view.sweetAlert.SweetAlertDialog;
import com.ui.base.APP;

import java.io.File;
import java.util.Calendar;

public class DownloadByFileListFragment extends DownloadFragment implements
		View.OnClickListener{

	private ListView list;

	private Calendar calendar;

	private DownloadByFileListAdapter adapter;

	private DatePickerDialog dpd;

	private ImageView checkDate;

	private RelativeLayout downloadLayout;

	private TextView download;

	private CheckBox isCheckingAll;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		APP.setProgressCancelable(false);
		calendar = Calendar.getInstance();

		// Day-long window on today's date; the +1 converts Calendar's 0-based month.
		initFindInfo(calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH) + 1,
				calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0,
				calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH) + 1,
				calendar.get(Calendar.DAY_OF_MONTH), 23, 59, 59);

		// The dialog opens on today with the 0-based month DatePickerDialog expects, while the
		// listener adds 1 for findInfo.
		dpd = new DatePickerDialog(this.activity,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						initFindInfo(year, monthOfYear + 1, dayOfMonth, 0, 0,
								0, year, monthOfYear + 1, dayOfMonth, 23, 59,
								59);
						// Each picked date triggers a fresh search that replaces the list.
						search();
					}
				}, calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The adapter shares dataList, which onAttach created, so edits to the list show once
		// notifyDataSetChanged runs.
		adapter = new DownloadByFileListAdapter(activity, dataList);
		// Searches before the view exists; onAttach has already filled findInfo by this point.
		search();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_download_by_file_list,
				container, false);
		list = (ListView) v.findViewById(R.id.file_download_list);
		checkDate = (ImageView) v.findViewById(R.id.ib_check_date);
		downloadLayout = (RelativeLayout) v.findViewById(R.id.rl_download_layout);
		download = (TextView) v.findViewById(R.id.tv_download);
		isCheckingAll = (CheckBox) v.findViewById(R.id.cb_is_checked_all);
		list.setAdapter(adapter);
		initListener();
		return v;
	}

	private void initListener() {
		downloadLayout.setOnClickListener(this);
		isCheckingAll.setOnClickListener(this);
		checkDate.setOnClickListener(this);
		download.setOnClickListener(this);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				final H264_DVR_FILE_DATA data = dataList.get(position);
				if (data != null) {
					// States -1, 1 and 2 mean queued, started and downloading, and a tap on them
					// offers to stop. Any other state toggles the check mark.
					switch (data.downloadType) {
					case -1:
					case 1:
					case 2:
						// 暂停
						new SweetAlertDialog(DownloadByFileListFragment.this.activity)
								.setTitleText(
										DownloadByFileListFragment.this
												.getString(R.string.Stop_Download))
								.setContentText(
										DownloadByFileListFragment.this
												.getString(R.string.Stop_Download_confirm))
								.setConfirmText(
										DownloadByFileListFragment.this
												.getString(R.string.OK))
								.setCancelText(
										DownloadByFileListFragment.this
												.getString(R.string.Cancel))
								.setConfirmClickListener(
										new SweetAlertDialog.OnSweetClickListener() {
											@Override
											public void onClick(
													SweetAlertDialog sweetAlertDialog) {
												// Resets the row to idle and unchecked with no
												// progress, so the download button picks it up again
												// once it is rechecked.
												data.downloadType = 0;
												data.isChecked = false;
												data.currentPos = 0;
												// position indexes dataList here just as the loop
												// index does in popData, so the stop request names
												// the same row.
												DownloadInfo<H264_DVR_FILE_DATA> info = new DownloadInfo<H264_DVR_FILE_DATA>(
														position,
														DataCenter.Instance().strOptDevID,
														data);
												Intent intent = new Intent(
														DownloadByFileListFragment.this.activity,
														DownLoadService.class);
												intent.putExtra("download_info",
														info);
												intent.putExtra("download_stop",true);
												activity.startService(intent);
												adapter.notifyDataSetChanged();
												sweetAlertDialog.dismiss();
											}
										}).show();
						break;
					default:
						data.isChecked = !data.isChecked;
						break;
					}
				}
				// Runs on every tap, including the toggle branch and a tap on the null row.
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_download:
		case R.id.rl_download_layout : 
			boolean isAddToQueue = false;
			for (int i = 0; i < dataList.size(); i++) {
				H264_DVR_FILE_DATA data = dataList.get(i);

				// Skips the trailing null, unchecked rows, rows with progress, and rows queued,
				// started or downloading.
				if (data == null || !data.isChecked || data.currentPos > 0
						|| data.downloadType == -1 || data.downloadType == 1 || data.downloadType == 2) {
					continue;
				}
				// The toast shows once per click, however many rows were queued.
				isAddToQueue = true;
				popData(i,data);
			}
			if (isAddToQueue) {
				Toast.makeText(
						DownloadByFileListFragment.this.activity,
						DownloadByFileListFragment.this.activity
								.getString(R.string.Joined_To_Download_Queue),
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.ib_check_date:
			dpd.show();
			break;
		case R.id.cb_is_checked_all:
			if (adapter != null) {
				// Passes the box's new state to the adapter for the rows it holds.
				adapter.selectedAll(this.isCheckingAll.isChecked());
			}
			break;
		}
	}

	private void search() {
		APP.ShowProgess(R.string.Wait);
		// The box is null when search runs from onCreate, before onCreateView; each later search
		// clears it.
		if (isCheckingAll != null) {
			isCheckingAll.setChecked(false);
		}
		FunSDK.DevFindFile(userId, DataCenter.Instance().strOptDevID, G.ObjToBytes(findInfo), 999, 3000, 0);
	}

	@Override
	public int OnFunSDKResult(Message msg, MsgContent ex) {
		APP.HideProgess();
		if (msg.arg1 < 0) {
			APP.ShowSDKError(msg.what, msg.arg1, ex.str);
		} else {
			switch (msg.what) {
			case 5101: // result of DevFindFile
				// Any successful reply clears the old rows first, so results from a new date never
				// mix with the previous ones.
				dataList.clear();
				// arg1 carries the number of files found; zero leaves the list empty and shows a
				// toast.
				if (msg.arg1 == 0){
					adapter.notifyDataSetChanged();
					Toast.makeText(activity, activity.getString(R.string.Video_Not_Found), Toast.LENGTH_SHORT).show();
					break;
				}
				// One struct per file is created before G.BytesToObj fills them from ex.pData. For
				// example, arg1 = 3 gives three rows plus the trailing null, so the size is 4.
				H264_DVR_FILE_DATA[] datas = new H264_DVR_FILE_DATA[msg.arg1];
				for (int i = 0; i < datas.length; i++) {
					datas[i] = new H264_DVR_FILE_DATA();
				}
				G.BytesToObj(datas, ex.pData);
				for (int i = 0; i < datas.length; i++) {
					dataList.add(datas[i]);
				}
				// This trailing null is why the click handlers check rows for null.
				dataList.add(null);
				adapter.notifyDataSetChanged();
				break;
			}
		}
		return 0;
	}
	
	private void popData(int seq, H264_DVR_FILE_DATA data) {
		String fileName = MyEyeApplication.PATH_VIDEO + File.separator + MyUtils.getDownloadFileNameByData(data);
		// A file already at the target path with a size above zero is reported and not queued
		// again.
		if (MyUtils.getFileSize(fileName) > 0) {
			Toast.makeText(activity, R.string.File_Exists, Toast.LENGTH_SHORT).show();
		} else {
			// Marks the row queued at once, so a second click on download skips it.
			data.downloadType = -1;
			// seq is the row's index in dataList; the callbacks below also read current as a
			// dataList index.
			DownloadInfo<H264_DVR_FILE_DATA> info = new DownloadInfo<H264_DVR_FILE_DATA>(seq,DataCenter.Instance().strOptDevID,data);
			Intent intent = new Intent(activity,DownLoadService.class);
			intent.putExtra("download_info", info);
			activity.startService(intent);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void updateView(int current, String file, double pos) {
		// Returns early when no search result is held.
		if (dataList == null || dataList.size() <= 0) {
			return;
		}
		H264_DVR_FILE_DATA data = dataList.get(current);
		if(pos < 0){
			data.currentPos = 0;
			data.isChecked = false;
			data.downloadType = 4;
		}else if (file.equals(data.st_3_beginTime.toString())) {
			data.currentPos = pos;
			data.downloadType = 2;
		} 
		// Redraws only this row instead of notifying the whole adapter.
		adapter.updateSingleRow(list, current);
	}

	@Override
	public void onDownloadComplete(int current,String fileName){
		if (dataList == null || dataList.size() <= 0) {
			return;
		}
		H264_DVR_FILE_DATA data = dataList.get(current);
		// State 3 marks the row done. The rename gives the file the same path that popData checked
		// for an existing file.
		data.downloadType = 3;
		File file = new File(fileName);
		String currentFileName = MyEyeApplication.PATH_VIDEO + File.separator + MyUtils.getDownloadFileNameByData(data);
		File newFile =new File(currentFileName);
		file.renameTo(newFile);
		adapter.notifyDataSetChanged();
		FileUpdate.getInstance().onUpdateVideoFile(1, currentFileName);
	}
	@Override
	public void onDownloadStart(int current){
		if (dataList == null || dataList.size() <= 0) {
			return;
		}
		// State 1 marks the row started, and the stop dialog treats it as running.
		dataList.get(current).downloadType = 1;
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onDownloadFailed(int current) {
		if (dataList == null || dataList.size() <= 0) {
			return;
		}
		// Failure returns the row to 0 so it can be checked and queued again; its check mark is
		// left as it was.
		dataList.get(current).downloadType = 0;
		adapter.notifyDataSetChanged();
	}
}
