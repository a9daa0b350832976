/*
 * Lets the user pick a date and time, then narrow a window around it with a range bar whose pins
 * are minute offsets. That window goes to DownLoadService as one download described by the
 * inherited findInfo. The picker listener stores the picked date and enables the bar, and the bar
 * listener updates currentLeft and currentRight. The download button checks the window and calls
 * popData, which fills findInfo and starts the service. Service progress comes back through
 * updateView, onDownloadStart, onDownloadComplete and onDownloadFailed, which drive the square
 * progress bar and the result row.
 */
package com.mobile.myeye.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.struct.H264_DVR_FINDINFO;
import com.mobile.jfeye.R;
import com.mobile.myeye.DataCenter;
import com.mobile.myeye.MyEyeApplication;
import com.mobile.myeye.entity.DownloadInfo;
import com.mobile.myeye.other.FileUpdate;
import com.mobile.myeye.rangebar.RangeBar;
import com.mobile.myeye.service.DownLoadService;
import com.mobile.myeye.slidedatetimepicker.SlideDateTimeListener;
import com.mobile.myeye.slidedatetimepicker.SlideDateTimePicker;
import com.mobile.myeye.utils.MyUtils;
import com.mobile.myeye.utils.PercentStyle;
import com.mobile.myeye.view.SquareProgressBar;
import com.mobile.myeye.view.sweetAlert.SweetAlertDialog;
import com.ui.base.APP;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

public class DownloadByDateFragment extends DownloadFragment implements
		View.OnClickListener  {

	private RangeBar rangebar;
	private TextView time;
	private RelativeLayout downloadLayout,result;
	private TextView download;
	private SquareProgressBar spb;
	private TextView fileName;
	private ImageView checked;

	private SlideDateTimePicker picker;
	private SlideDateTimeListener dateListener;
	private Date date;

	private PercentStyle style;
	/**
	 * Offsets in minutes from the picked date for the window's start and end. By default the
	 * window runs from 30 minutes before the picked time up to it, so 10:00 gives 09:30 ~ 10:00.
	 */
	private int currentLeft = -30;
	private int currentRight = 0;

	private int userId = -1;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Registers only while unregistered; onDetach puts the id back to -1 so a later attach
		// registers again.
		if (userId == -1) {
			userId = FunSDK.RegUser(this);
		}

		dateListener = new SlideDateTimeListener() {
			@Override
			public void onDateTimeSet(Date picked) {
				// The label shows the window that the pins set, as the download uses it.
				date = picked;
				time.setText(computeTime(date, currentLeft) + " ~ "
						+ computeTime(date, currentRight));
				// The bar stays disabled until a date exists, so the pins can't move a window that
				// has no base date.
				rangebar.setEnabled(true);
				// Reopening the picker starts from the last picked value rather than the current
				// time.
				picker.setInitialDate(picked);
			}
		};

		picker = new SlideDateTimePicker.Builder(getFragmentManager())
				.setListener(dateListener).setInitialDate(new Date())
				.setIs24HourTime(true).build();
		style = new PercentStyle(Paint.Align.CENTER, 80, true);
	}

	@Override
	public void onDetach() {
		FunSDK.UnRegUser(userId);
		userId = -1;
		super.onDetach();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_download_by_date,
				container, false);
		downloadLayout = (RelativeLayout) view
				.findViewById(R.id.rl_dev_download);
		time = (TextView) view.findViewById(R.id.tv_time);
		download = (TextView) view.findViewById(R.id.tv_download);
		rangebar = (RangeBar) view.findViewById(R.id.rangebar);
		result = (RelativeLayout) view.findViewById(R.id.rl_download_result);
		spb = (SquareProgressBar) view.findViewById(R.id.iv_file_list_image);
		fileName = (TextView) view.findViewById(R.id.tv_file_list_date);
		checked = (ImageView) view.findViewById(R.id.iv_file_list_checked);
		initData();
		initListener();
		return view;
	}

	private void initData() {
		// Disabled until onDateTimeSet runs. The rl_dev_download click also reads this flag to
		// decide whether the picker still needs to open.
		rangebar.setEnabled(false);
		spb.setImage(R.drawable.bg);
		spb.setWidth(8);
		spb.setClearOnHundred(true);
		spb.setColor("#C9C9C9");
		spb.drawOutline(true);
		spb.setPercentStyle(style);
		// Progress stays hidden until the service reports a start or a position.
		spb.showProgress(false);
		checked.setImageDrawable(activity.getResources().getDrawable(
				R.drawable.btn_on_downloading));
	}

	private void initListener() {
		rangebar
				.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
					@Override
					public void onRangeChangeListener(RangeBar rangeBar,
							int leftPinIndex, int rightPinIndex,
							String leftPinValue, String rightPinValue) {
						// Pin indexes are offsets in minutes, shifted by 30
						if (leftPinIndex - 30 != currentLeft) {
							// Only one pin is taken per event: when the left index differs, the
							// right index is not read in this call. Index 0 gives -30 and index 30
							// gives 0.
							currentLeft = leftPinIndex - 30;
						} else if (rightPinIndex - 30 != currentRight) {
							currentRight = rightPinIndex - 30;
						}
						// If no date is held yet, computeTime returns an empty string for both
						// ends.
						time.setText(computeTime(date, currentLeft) + " ~ "
								+ computeTime(date, currentRight));
					}
				});

		time.setOnClickListener(this);
		download.setOnClickListener(this);
		downloadLayout.setOnClickListener(this);
		result.setOnClickListener(this);
	}

	/**
	 * Same shift as computeTime, but it returns the Date and has no null check. popData is only
	 * reached after tv_download's null check. The long cast keeps minute*60*1000 in long
	 * arithmetic; -30 gives -1,800,000 ms.
	 */
	private Date computeTimeforDate(Date date, int minute) {
		long time = date.getTime();
		time += (long) minute * 60 * 1000;
		return new Date(time);
	}

	/**
	 * Shifts date by minute minutes and formats the result at minute resolution; a null date
	 * yields an empty string. For example, 10:00 with -30 gives 09:30.
	 */
	private String computeTime(Date date, int minute) {
		if (date == null) {
			return "";
		}
		long time = date.getTime();
		time += (long) minute * 60 * 1000;
		return MyUtils.date2Str("MM-dd HH:mm", new Date(time));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_dev_download:
			// Opens the picker only while no date has been picked; after that, the time label is
			// the way to change it.
			if (!rangebar.isEnabled())
				picker.show();
			break;
		case R.id.tv_time:
			picker.show();
			break;
		case R.id.rl_download_result:
			new SweetAlertDialog(activity)
					.setTitleText(getString(R.string.Stop_Download))
					.setContentText(getString(R.string.Stop_Download_confirm))
					.setConfirmText(getString(R.string.OK))
					.setCancelText(getString(R.string.Cancel))
					.setConfirmClickListener(
							new SweetAlertDialog.OnSweetClickListener() {
								@Override
								public void onClick(
										SweetAlertDialog sweetAlertDialog) {
									// Resets the progress view before the stop request, so the
									// result row starts clean on the next download.
									spb.showProgress(false);
									spb.setProgress(0);
									result.setVisibility(View.GONE);
									// Index -1 is the same index popData uses, and findInfo still
									// holds the window last queued, so the stop request carries
									// that same window.
									DownloadInfo<H264_DVR_FINDINFO> info = new DownloadInfo<H264_DVR_FINDINFO>(
											-1,
											DataCenter.Instance().strOptDevID,
											findInfo);
									Intent intent = new Intent(
											DownloadByDateFragment.this.activity,
											DownLoadService.class);
									intent.putExtra("download_info", info);
									intent.putExtra("download_stop", true);
									activity.startService(intent);
									sweetAlertDialog.dismiss();
								}
							}).show();
			break;
		case R.id.tv_download:
			if (date == null) {
				Toast.makeText(activity,
						activity.getString(R.string.Time_Not_Equal),
						Toast.LENGTH_SHORT).show();
				break;
			}
			String left = computeTime(date, currentLeft);
			String right = computeTime(date, currentRight);
			// Both ends are compared at minute resolution, so pins on the same offset, such as
			// both at index 30, give equal strings and the request is refused.
			if (left.equals(right)) {
				Toast.makeText(activity,
						activity.getString(R.string.Time_Not_Equal),
						Toast.LENGTH_SHORT).show();
				break;
			}
			popData();
			break;
		}
	}

	private void popData() {
		Calendar start = Calendar.getInstance();
		// Calendar does the date arithmetic, so a shift across midnight rolls the day back: a
		// picked 00:10 with left -30 starts at 23:40 on the previous day.
		start.setTime(computeTimeforDate(date, currentLeft));
		Calendar end = Calendar.getInstance();
		end.setTime(computeTimeforDate(date, currentRight));
		// Calendar months count from 0, so each month gets 1 added before it goes into findInfo.
		initFindInfo(start.get(Calendar.YEAR),
				start.get(Calendar.MONTH) + 1, start.get(Calendar.DAY_OF_MONTH),
				start.get(Calendar.HOUR_OF_DAY), start.get(Calendar.MINUTE),
				start.get(Calendar.SECOND), end.get(Calendar.YEAR),
				end.get(Calendar.MONTH) + 1, end.get(Calendar.DAY_OF_MONTH),
				end.get(Calendar.HOUR_OF_DAY), end.get(Calendar.MINUTE),
				end.get(Calendar.SECOND));
		// Shows the name built from the same findInfo that onDownloadComplete later uses to rename
		// the finished file.
		fileName.setText(MyUtils.getDownloadFileNameByInfo(findInfo));
		result.setVisibility(View.VISIBLE);
		// Sends one download with index -1, since this fragment has no list row to tie it to.
		DownloadInfo<H264_DVR_FINDINFO> info = new DownloadInfo<H264_DVR_FINDINFO>(
				-1, DataCenter.Instance().strOptDevID, findInfo);
		Intent intent = new Intent(activity, DownLoadService.class);
		intent.putExtra("download_info", info);
		activity.startService(intent);
	}

	@Override
	public int OnFunSDKResult(Message msg, MsgContent ex) {
		// Only negative results are reported; any other result is ignored and 0 is returned.
		if (msg.arg1 < 0) {
			APP.ShowSDKError(msg.what, msg.arg1, ex.str);
		}
		return 0;
	}

	@Override
	public void updateView(int current, String file, double pos) {
		// A negative position is treated as a failure and only hides the result row. Otherwise the
		// row is shown and the position goes to the progress bar.
		if (pos < 0) {
			onDownloadFailed(current);
		} else {
			result.setVisibility(View.VISIBLE);
			checked.setImageDrawable(activity.getResources().getDrawable(R.drawable.btn_on_pause));
			spb.showProgress(true);
			spb.setProgress(pos);
		}
	}

	@Override
	public void onDownloadComplete(int current,String fileName) {
		spb.setProgress(100);
		spb.showProgress(false);
		Toast.makeText(activity,
				R.string.Done, Toast.LENGTH_SHORT).show();
		File file = new File(fileName);
		// The final name is built from findInfo as it stands when completion arrives.
		String currentFileName = MyEyeApplication.PATH_VIDEO + File.separator + MyUtils.getDownloadFileNameByInfo(findInfo);
		File newFile =new File(currentFileName);
		file.renameTo(newFile);
		// Tells FileUpdate about the video under its final path.
		FileUpdate.getInstance().onUpdateVideoFile(1, currentFileName);
		result.setVisibility(View.GONE);
	}

	@Override
	public void onDownloadStart(int current) {
		// Shows progress from zero and switches the status icon to the pause image that updateView
		// also uses.
		spb.showProgress(true);
		spb.setProgress(0);
		checked.setImageDrawable(activity.getResources().getDrawable(R.drawable.btn_on_pause));
	}

	@Override
	public void onDownloadFailed(int current) {
		// Failure only hides the row; the progress bar keeps whatever it last showed.
		result.setVisibility(View.GONE);
	}

}
