/*
 * Downloads recorded video from devices one at a time through FunSDK, either as a whole file or as
 * a time range, and reports progress in one notification and in broadcasts. onStartCommand passes
 * each request to addData, which skips files already saved and queues the rest under a temporary
 * name. A stop request goes instead to removeData, which drops a queued entry or stops the running
 * one. download moves the queue head into currentInfo. SDK callbacks then report start, progress,
 * completion or failure, and completion or failure starts the next entry.
 */
package com.mobile.myeye.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.lib.sdk.struct.H264_DVR_FINDINFO;
import com.mobile.jfeye.R;
import com.mobile.myeye.MyEyeApplication;
import com.mobile.myeye.entity.DownloadInfo;
import com.mobile.myeye.utils.MyUtils;

import java.io.File;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingDeque;

public class DownLoadService extends Service implements IFunSDKResult {
	private static final int DOWNLOAD_NOTIFY_TAG = 233;
	private int userId;
	private NotificationManager manager;
	private Notification.Builder mBuilder;
	/**
	 * Entries waiting to start; the running entry is held in currentInfo, not in the queue.
	 */
	private Queue<DownloadInfo<?>> downloadQueue;
	private int current;
	private int downloadHandle;
	private boolean isDownloading;
	private DownloadInfo<?> currentInfo;

	@Override
	public void onCreate() {
		super.onCreate();
		// Its iterator is weakly consistent, so removeData and addData can remove entries while
		// looping without ConcurrentModificationException.
		downloadQueue = new LinkedBlockingDeque<>();
		userId = FunSDK.RegUser(this);
		manager =  (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		mBuilder = new Notification.Builder(this)
				.setSmallIcon(R.drawable.myeye)
				.setAutoCancel(true);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && intent.hasExtra("download_info")) {
			DownloadInfo<?> info = (DownloadInfo<?>) intent.getSerializableExtra("download_info");
			if(intent.getBooleanExtra("download_stop", false))
				removeData(info);
			else addData(info);
			
		}
		return super.onStartCommand(intent, flags, startId);
	}

	private void removeData(DownloadInfo<?> info) {
		if(info == null)
			return;
		// An entry matches when both position and serial number are equal; if it is not the
		// running one, it can only be in the queue.
		if(currentInfo == null || info.getPosition() != currentInfo.getPosition() || 
				!info.getSn().equals(currentInfo.getSn())){
			for(DownloadInfo<?> di : downloadQueue){
				if(info.getPosition() == di.getPosition() && 
					info.getSn().equals(di.getSn())){
					downloadQueue.remove(di);
				}
			}
			showCurrentDownloadNotification(0);
			return ;
		}
		// If the handle is not positive, nothing is stopped and no broadcast is sent.
		if(downloadHandle > 0){
			// stopDownload holds the stop call's result until the one-second wait ends; addData
			// and progress callbacks treat any value other than -1 as a pending stop.
			stopDownload = FunSDK.DevStopDownLoad(downloadHandle);
			isDownloading = false;
			Intent it = new Intent();
			it.setAction("com.mobile.myeye.file_download");
			it.putExtra("download_current", current);
			it.putExtra("download_status", 4);
			sendBroadcast(it);
			
			// The sleep runs off the main thread. onPostExecute runs on the main thread: it clears
			// the pending stop, forgets currentInfo unless a download has already restarted, and
			// starts the next entry.
			new AsyncTask<Void,Void,Void>(){

				@Override
				protected Void doInBackground(Void... params) {
					SystemClock.sleep(1000);
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
					stopDownload = -1;
					if(!isDownloading)
						currentInfo = null;
					download();
					showCurrentDownloadNotification(0);
				}
				
			}.execute();
			
		}
	}

	private void addData(DownloadInfo<?> info){
		Object obj = info.getObj();
		String tempName;
		if(obj instanceof H264_DVR_FILE_DATA){
			// A file download is skipped when its final file already has a nonzero size, or when
			// an equal entry is running or waiting.
			if(MyUtils.getFileSize(MyEyeApplication.PATH_VIDEO+File.separator+
					MyUtils.getDownloadFileNameByData((H264_DVR_FILE_DATA) obj)) > 0)
				return;
			
			if(info.equals(currentInfo))
				return;
			if(downloadQueue.contains(info))
				return;
			
			// The transfer writes to a temporary name; the final name is what the size check above
			// looks at.
			tempName = MyEyeApplication.PATH_VIDEO+File.separator+
					MyUtils.getDownloadFileNameByData((H264_DVR_FILE_DATA) obj, "temp");
			info.setFileName(tempName);
		
			downloadQueue.offer(info);
		}else if(obj instanceof H264_DVR_FINDINFO){
			// Entries with a negative position are kept to one. A new one is ignored while one
			// runs; otherwise the first waiting one is removed, even if the size check below then
			// skips the new entry.
			if(currentInfo != null && currentInfo.getPosition() < 0)
				return;
			for(DownloadInfo<?> di : downloadQueue){
				if(di.getPosition() < 0){
					downloadQueue.remove(di);
					break;
				}
			}
			if(MyUtils.getFileSize(MyEyeApplication.PATH_VIDEO+File.separator+
					MyUtils.getDownloadFileNameByInfo((H264_DVR_FINDINFO) obj)) > 0)
				return;
			tempName = MyEyeApplication.PATH_VIDEO+File.separator+
					MyUtils.getDownloadFileNameByInfo((H264_DVR_FINDINFO) obj, "temp");
			info.setFileName(tempName);
			downloadQueue.offer(info);
		}
		
		// Starts at once only when idle. Otherwise the entry waits for the running download to
		// end, or for the one-second wait after a stop.
		if(!isDownloading && stopDownload == -1)
			download();
		showCurrentDownloadNotification(0);
	}
	
	private void download(){
		if(downloadQueue.size() > 0){
			isDownloading = true;
			DownloadInfo<?> info = downloadQueue.poll();
			currentInfo = info;
			Object obj = info.getObj();
			if(obj instanceof H264_DVR_FILE_DATA)
				downloadHandle = FunSDK.DevDowonLoadByFile(userId, info.getSn(), 
							G.ObjToBytes(obj), info.getFileName(), info.getPosition());
			else if(obj instanceof H264_DVR_FINDINFO)
				downloadHandle = FunSDK.DevDowonLoadByTime(userId, info.getSn(), 
							G.ObjToBytes(obj), info.getFileName(), info.getPosition());
		}
	}
	
	
	/**
	 * Resets per-download state before pulling the next entry, so an empty queue leaves the
	 * service idle with isDownloading false.
	 */
	private void initAndStartDownload(){
		current = 0;
		currentInfo = null;
		isDownloading = false;
		download();
		showCurrentDownloadNotification(0);
	}
	
	/**
	 * Holds 1 after a completion, -1 after a failure and 0 otherwise; the notification shows the 1
	 * or -1 title once and then resets it to 0.
	 */
	private int downloadState = 0;
	private int stopDownload = -1;
	@SuppressWarnings("deprecation")
	private void showCurrentDownloadNotification(int pos){
		if(downloadState == 1){
			mBuilder.setContentTitle(getString(R.string.Download_Complete))
				.setProgress(0, 0, false);
			downloadState = 0;
		}else if(downloadState == -1){
			mBuilder.setContentTitle(getString(R.string.Download_Failed))
			.setProgress(0, 0, false);
			downloadState = 0;
		}else if(!isDownloading && downloadQueue.size() == 0){
			mBuilder.setContentTitle(getString(R.string.Stop_Download))
				.setProgress(0, 0, false);
		}else{
			// The count includes the running entry, so two waiting entries give a title built from
			// 3.
			mBuilder.setContentTitle(getString(R.string.Downloading, String.valueOf(downloadQueue.size()+1)))
				.setProgress(100, pos, false);
		}
		manager.notify(DOWNLOAD_NOTIFY_TAG, mBuilder.build());
	}
	
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		FunSDK.UnRegUser(userId);
		super.onDestroy();
	}

	@Override
	public int OnFunSDKResult(Message msg, MsgContent ex) {
		Intent it = new Intent();
		it.setAction("com.mobile.myeye.file_download");
		// Any callback with a negative arg1 counts as a failure, whatever its message id, and
		// moves on to the next entry.
		if (msg.arg1 < 0) {
			downloadState = -1;
			mBuilder.setContentTitle(getString(R.string.Download_Failed));
			manager.notify(DOWNLOAD_NOTIFY_TAG, mBuilder.build());
			// Broadcast download_status values are 0 for failure, 1 for started, 2 for progress, 3
			// for complete and 4 for stopped.
			it.putExtra("download_current", ex.seq);
			it.putExtra("download_status", 0);
			sendBroadcast(it);
			initAndStartDownload();
		} else {
			switch (msg.what) {
			case 5116:
				// download started
				mBuilder.setContentTitle(getString(R.string.Start_Download))
						.setProgress(100, 0, true);
				manager.notify(DOWNLOAD_NOTIFY_TAG, mBuilder.build());
				current = ex.seq;
				it.putExtra("download_current", current);
				it.putExtra("download_status", 1);
				break;
			case 5117:
				// download finished
				downloadState = 1;
				mBuilder.setContentTitle(getString(R.string.Download_Complete))
					.setProgress(100, 100, false);
				manager.notify(DOWNLOAD_NOTIFY_TAG, mBuilder.build());
				it.putExtra("download_current", current);
				it.putExtra("download_status", 3);
				// Read before initAndStartDownload, which clears currentInfo.
				it.putExtra("download_name", currentInfo.getFileName());
				
				initAndStartDownload();
				break;
			case 5118:
				// download progress: arg2 of arg1
				double pos = (msg.arg2 * 100.0) / msg.arg1;
				// While a stop is pending, progress is not shown; the notification and the
				// broadcast report the stop instead.
				if (stopDownload == -1) {
					showCurrentDownloadNotification((int)pos);					
					it.putExtra("download_current", current);
					if(currentInfo.getObj() instanceof H264_DVR_FINDINFO)
						it.putExtra("download_file", ((H264_DVR_FINDINFO)currentInfo.getObj()).st_2_startTime.toString());
					else 
						it.putExtra("download_file", ((H264_DVR_FILE_DATA)currentInfo.getObj()).st_3_beginTime.toString());
					it.putExtra("download_status", 2);
					// For example, arg1 2000 and arg2 500 give pos 25.0; the notification gets 25
					// and the broadcast gets the unrounded double.
					it.putExtra("download_position", pos);
				}else{
					mBuilder.setContentTitle(getString(R.string.Stop_Download))
						.setProgress(0, 0, false);
					manager.notify(DOWNLOAD_NOTIFY_TAG, mBuilder.build());
					
					it.putExtra("download_current", current);
					if(currentInfo.getObj() instanceof H264_DVR_FINDINFO)
						it.putExtra("download_file", ((H264_DVR_FINDINFO)currentInfo.getObj()).st_2_startTime.toString());
					else 
						it.putExtra("download_file", ((H264_DVR_FILE_DATA)currentInfo.getObj()).st_3_beginTime.toString());
					it.putExtra("download_status", 4);
				}
				break;
			}
			// Message ids other than the three cases still send a broadcast carrying only the
			// action.
			sendBroadcast(it);
		}
		return 0;
	}
}
