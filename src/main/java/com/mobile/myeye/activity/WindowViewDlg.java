/*
 * Live-view screen that plays either one device's channels or a saved favorites list in a grid of
 * video windows, with one CPlayInfo record per window. Each record holds the window's play handle,
 * pause state, stream type, sound flag and recording flag. StartRealPlay sets the handle,
 * StopRealPlay clears it, and OnFunSDKResult finds the window again by matching the handle an SDK
 * result came from. A window scrolled out of view, or a stopped activity, is paused or stopped
 * five seconds later through MyHandler, and onResume cancels that. Talk-back, PTZ control and the
 * landscape floating toolbar share the fields hTalkHandle, mRecordThread, lPTZCommand and
 * fullScreenSec.
 */
package com.mobile.myeye.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.android.opengles.OpenglesRender;
import com.basic.G;
import com.lib.ECONFIG;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.struct.SDK_CameraParam;
import com.lib.sdk.struct.SDK_RECORDCONFIG;
import com.mobile.jfeye.R;
import com.mobile.myeye.DataCenter;
import com.mobile.myeye.DeviceInfo;
import com.mobile.myeye.IClickVideoWindow;
import com.mobile.myeye.MyEyeApplication;
import com.mobile.myeye.VideoWndCtrl;
import com.mobile.myeye.adapter.BannerAdapter;
import com.mobile.myeye.base.BaseActivity;
import com.mobile.myeye.entity.Favori;
import com.mobile.myeye.entity.FavoriteInfo;
import com.mobile.myeye.other.FileUpdate;
import com.mobile.myeye.other.OPTalk;
import com.mobile.myeye.service.PIPService;
import com.mobile.myeye.setting.DevSettingActivity;
import com.mobile.myeye.utils.Define;
import com.mobile.myeye.utils.MyUtils;
import com.mobile.myeye.utils.SPUtil;
import com.mobile.myeye.view.ChildViewPager;
import com.ui.base.APP;
import com.video.opengl.GLSurfaceView20;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("SimpleDateFormat")
public class WindowViewDlg extends BaseActivity implements IClickVideoWindow {

	/**
	 * Seconds the floating full-screen toolbar stays up; fullScreenHandler hides it once
	 * fullScreenSec reaches this value, and some handlers set fullScreenSec to it so the toolbar
	 * hides on the next tick.
	 */
	private static final int FULL_SCREEN_VIEW_SHOW_SECOUND = 5;
	/**
	 * Non-null only while the one-second toolbar ticker runs; both places that create a ticker
	 * check for null first, so at most one is scheduled.
	 */
	private Timer fullScreenTimer;
	/**
	 * Seconds counted since the floating toolbar was last shown; toolbar buttons reset it to 0 to
	 * keep the toolbar visible for another five seconds.
	 */
	private int fullScreenSec;
	private long _curTime;
	/**
	 * Milliseconds before a hidden window is paused or stopped, and before playback is paused
	 * after onStop.
	 */
	private static final int CLOSE_VIDEO_DELAY_TIME = 5 * 1000;
	VideoWndCtrl _videos = null;
	/**
	 * Number of video windows; onCreate sets it before initLayout creates one CPlayInfo per window
	 * from it.
	 */
	int _nChnCount = 0;
	MyHandler _myHandler = new MyHandler();
	/**
	 * Last started window, or, under connection type 1, the hidden window waiting for its delayed
	 * stop; the type-1 paths read and write it inside a lock on _myHandler.
	 */
	CPlayInfo _lastPlayInfo = null;
	AudioRecordThread mRecordThread = null;
	private OPTalk mOPTalk;
	private FileUpdate mFileUpdate;
	/**
	 * Time the current recording started; the 5506 result compares against it to reject recordings
	 * shorter than one second.
	 */
	private long _lLastTime;
	/**
	 * Talk session handle returned by DevStarTalk; 0 means no session, and every path that starts
	 * a session checks for 0 first.
	 */
	private int hTalkHandle = 0;
	// 标题、下部按钮区、保存菜单按钮、十字键区
	private LayoutInflater mInflater;
	private BottomHolder mBottomHolder;
	private FullWndHolder mFullWndHolder;
	private int maxTop = 460;
	private Favori mFavori;
	private List<FavoriteInfo> mInfoList;

	/**
	 * Toggled by the intercom button on devices outside the talk-back list; while true the
	 * intercom image is disabled until a talk result arrives.
	 */
	private boolean isSounding;

	SDK_RECORDCONFIG _cfg = new SDK_RECORDCONFIG();

	/**
	 * Builds the layout, then requests the camera parameters; initLayout must run before
	 * initSettingData, because initSettingData reads the selected window from _videos.
	 */
	@Override
	public void MyOnCreate(Bundle savedInstanceState) {
		mInflater = getLayoutInflater();
		setContentView(R.layout.wnds);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mDensity = dm.density;
		// -1 means no swipe-driven PTZ direction is active; controlPTZ ignores negative commands.
		lPTZCommand = -1;
		initLayout();
		initSettingData();

		// The show animation slides the talk-back panel up from one panel height below its place;
		// the hide animation is the reverse.
		mShowAnimationDownToUp = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);

		mHideAnimationUpToDown = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
		mShowAnimationDownToUp.setDuration(500);
		mHideAnimationUpToDown.setDuration(500);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
		// Saves the system auto-rotate setting so onDestroy can restore it, then turns auto-rotate
		// on while this screen exists.
		try {
			screenchange = Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
		Settings.System.putInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
	}

	private SDK_CameraParam caramParm;

	/**
	 * Asks the device for the camera parameters of the selected window's channel; the reply
	 * arrives as case 5107 and fills caramParm, which the reversal button later edits and writes
	 * back. caramParm is created even when no request is sent, so the reversal case always has an
	 * object.
	 */
	private void initSettingData() {
		CPlayInfo info = (CPlayInfo) _videos.GetSelectedObject();
		caramParm = new SDK_CameraParam();
		if (info != null && info.sn != null && MyUtils.isSn(info.sn)) {
			FunSDK.DevGetConfig(GetId(), info.sn, ECONFIG.CAMERA, G.Sizeof(caramParm), info.nChnnel, 2000, 1000);
		}
	}

	/**
	 * 全屏控件显示和隐藏
	 * 
	 * 显示五秒后自动隐藏
	 */
	@SuppressLint("HandlerLeak")
	private Handler fullScreenHandler = new Handler() {
		// Reads the fullScreenSec field rather than the message code, so it sees whatever the
		// timer thread has counted by then. The ticks start at 0 and come every second, so the
		// toolbar hides on the tick where the count has reached 5, about five seconds after it was
		// shown; the timer is then cancelled, and the next tap or landscape switch starts a new
		// one.
		@Override
		public void handleMessage(Message msg) {
			if (fullScreenSec >= FULL_SCREEN_VIEW_SHOW_SECOUND) {
				fullScreenSec = 0;
				mFullWndHolder.mFloatFucs.setVisibility(View.GONE);
				mFullWndHolder.mSteamTypeView.setVisibility(View.GONE);
				if (fullScreenTimer != null) {
					fullScreenTimer.cancel();
					fullScreenTimer = null;
				}
			} else {
				mFullWndHolder.mFloatFucs.setVisibility(View.VISIBLE);
				mFullWndHolder.mSteamTypeView.setVisibility(View.VISIBLE);
			}
		};
	};
	/**
	 * Read once when the activity object is constructed. Value 1 enables the concurrent-play
	 * limit, stopping instead of pausing hidden windows, and the block on switching streams.
	 */
	private int _nNetConnnectType = DataCenter.Instance().GetDevInfo().nNetConnnectType;

	/**
	 * Window count and favorites must be resolved before super.onCreate, because the layout sizes
	 * the grid from _nChnCount.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A positive favorite id selects multi-window mode; otherwise the window count is the
		// current device's channel count.
		long favorId = getIntent().getLongExtra("favorite", 0);
		if (favorId > 0) {// 多视频播放窗口
			mFavori = Favori.findById(favorId);
			mInfoList = mFavori.favoriteInfos();
			_nChnCount = mInfoList.size();
			// Rounds the favorite count up to a grid size: 3 entries give 4 windows and 10 give
			// 12. Zero or one entry gives 1, and more than 16 keeps the raw count. Windows beyond
			// the list get an empty serial number in initLayout and are never started.
			if (mInfoList.size() <= 1) {
				_nChnCount = 1;
			} else if (_nChnCount <= 4) {
				_nChnCount = 4;
			} else if (_nChnCount <= 8) {
				_nChnCount = 8;
			} else if (_nChnCount <= 9) {
				_nChnCount = 9;
			} else if (_nChnCount <= 12) {
				_nChnCount = 12;
			} else if (_nChnCount <= 16) {
				_nChnCount = 16;
			}
			// In favorites mode playback starts at the first window.
			DataCenter.Instance().nOptChannel = 0;
		} else {// 单视频播放窗口
			_nChnCount = DataCenter.Instance().GetDevInfo().info.GetChnCount();
		}

		// The lines below read _videos and the holders, which initLayout builds inside MyOnCreate,
		// so that must have run by this point.
		super.onCreate(savedInstanceState);
		mFileUpdate = FileUpdate.getInstance();
		RelativeLayout ll = (RelativeLayout) findViewById(R.id.mywndviews);
		APP.ListenAllBtns(ll, _videos);
		// Kept so onResume and onStop can change the screen brightness.
		window = getWindow();
		winLayoutParams = window.getAttributes();
		StartRealPlay(DataCenter.Instance().nOptChannel);
		MyUtils.alertIsWIFIConnect(this);
		initNavWindow();
	}

	/**
	 * Opens a live stream for one window and stores the returned handle in its CPlayInfo. It does
	 * nothing for a missing window, a window already playing or a window with no serial number.
	 * Under connection type 1, a positive limit from st_23_status[0] caps concurrent streams; once
	 * the open list reaches it, the window gets state 6 instead of a stream. The stream type is
	 * recomputed from settings on every start, so a manual HD/SD choice is not carried through
	 * this path.
	 */
	void StartRealPlay(int nChannel) {
		if (_nNetConnnectType == 1) {
			int totalPlayNum = DataCenter.Instance().GetDevInfo().info.st_23_status[0];
			if (totalPlayNum > 0) {
				List<Integer> currentPlayList = _videos.getOpenWndList();
				if (currentPlayList.size() >= totalPlayNum) {
					_videos.setState(nChannel, 6);
					return;
				}
			}
		}

		CPlayInfo info = (CPlayInfo) _videos.GetObject(nChannel);
		if (info == null) {
			return;
		}
		if (info.lPlayHandle > 0) {
			return;
		}

		if (MyUtils.isEmpty(info.sn)) {
			return;
		}

		// The opening text stays until a 5516 (buffering) or 5517 (playing) result replaces it.
		_videos.setState(nChannel, APP.GetString(R.string.Play_Opening));
		info.nStreamType = GetStreamType(DataCenter.Instance().GetDevInfo());
		// The window index goes in as the last argument; results are mapped back to a window by
		// comparing the returned handle in getIndex.
		info.lPlayHandle = FunSDK
				.MediaRealPlay(GetId(), info.sn, info.nChnnel, info.nStreamType, _videos.GetView(nChannel), nChannel);
		_lastPlayInfo = info;

		System.out.println("playInfo.nStreamType:" + info.nStreamType + "&&treamImage-->" + (treamImage == null));
	}

	/**
	 * Stops one window's stream and releases its surface; out-of-range indexes and windows without
	 * a handle are ignored. If the window was recording, its file is passed to mFileUpdate before
	 * the flags are reset.
	 */
	private void StopRealPlay(int nChannel) {
		if (nChannel < 0 || nChannel >= _nChnCount) {
			return;
		}
		CPlayInfo playInfo = (CPlayInfo) _videos.GetObject(nChannel);
		if (playInfo.lPlayHandle != 0) {
			FunSDK.MediaStop(playInfo.lPlayHandle);
			if (playInfo.bRecord && MyUtils.notEmpty(playInfo.recordFileName)) {
				mFileUpdate.onUpdateVideoFile(1, playInfo.recordFileName);
			}
			playInfo.lPlayHandle = 0;
			playInfo.bRecord = false;
			_videos.DestorySurfaceView(playInfo.nIndex);
		}
	}

	/**
	 * In single-window mode (show type 1), the window scrolled to becomes the selection, so the
	 * icons repainted by UpdateState follow it.
	 */
	@Override
	public int OnWndRoll(int nStartIndex, int nDirect, int nCurShowType) {
		if (nCurShowType == 1) {
			_videos.setSelect(nStartIndex);
		}
		UpdateState();
		return 0;
	}

	/**
	 * Called when a window scrolls into or out of view. On show, a window with no handle is
	 * started, a window with nPause 1 is resumed, and any other window only has its overlay state
	 * reset. On hide, a playing window gets a delayed close message, so scrolling back within five
	 * seconds keeps the stream.
	 */
	@Override
	public void OnVisibility(int index, Object object, boolean bVisibility) {
		if (object != null) {
			CPlayInfo info = (CPlayInfo) object;

			if (bVisibility) {
				if (info.lPlayHandle == 0) {
					// MyHandler stops a window only if it still equals _lastPlayInfo, so clearing
					// it here prevents a pending delayed stop from hitting the stream about to
					// start.
					if (info.equals(_lastPlayInfo)) {
						_lastPlayInfo = null;
					}
					StartRealPlay(info.nIndex);
				} else if (info.nPause == 1) {// restore video
					FunSDK.MediaPause(info.lPlayHandle, 0, 0);
					info.nPause = 0;
				} else {
					_videos.setState(index, 0);// 正常播放状态
				}
			} else {
				if (info.lPlayHandle != 0) {
					// Under connection type 1 only one hidden stream is kept. Example: hide window
					// 2, then window 3: window 2 stops at once, and window 3 waits for its delayed
					// message.
					if (_nNetConnnectType == 1) {
						synchronized (_myHandler) {
							if (_lastPlayInfo != null) {
								StopRealPlay(_lastPlayInfo.nIndex);
							}
							_lastPlayInfo = info;
						}
					}

					// Under other connection types, only a window still playing (nPause 0) is
					// queued for a delayed pause; windows already paused with 1 or 2 are left as
					// they are.
					if (_nNetConnnectType == 1 || info.nPause == 0) {// stop video
						Message msg = Message.obtain();
						msg.what = MyHandler.MSG_VIDEO_CLOSE_DELAY;
						msg.arg1 = info.nIndex;
						msg.obj = info;
						_myHandler.sendMessageDelayed(msg, CLOSE_VIDEO_DELAY_TIME);// 五秒钟后停止播放
					}
				}
			}
		}
	}

	/**
	 * A double tap in single-window mode on a window that is not playing stops every stream and
	 * starts the selected one. A single tap on a user-paused window (nPause 2) resumes it. In
	 * landscape, a tap with no ticker running shows the floating toolbar and starts the ticker; a
	 * tap while it runs sets the count to the limit, so the toolbar hides on the next tick.
	 */
	@Override
	public void OnClickWnd(Object object, boolean bDouble) {
		CPlayInfo playInfo = (CPlayInfo) object;
		if (playInfo != null) {
			if (bDouble) {
				if ((_videos.getShowType() == 1) && playInfo.lPlayHandle <= 0) {
					closeAll();
					StartRealPlay(_videos.getSelected());
				}
			} else if (playInfo.nPause == 2) {// Video was pause
				FunSDK.MediaPause(playInfo.lPlayHandle, 0, 0);
				playInfo.nPause = 0;
				_videos.setState(playInfo.nIndex, 0);// 正常播放状态
			}
			if (MyUtils.isLandScape(this)) {
				if (fullScreenSec <= 0 && !(fullScreenTimer != null)) {
					fullScreenSec = 0;
					fullScreenTimer = new Timer();
					fullScreenTimer.schedule(new TimerTask() {
						@Override
						public void run() {
							// Runs on the Timer thread, so the visibility change is handed to
							// fullScreenHandler, which was created on the main thread with the
							// activity.
							fullScreenHandler.sendEmptyMessage(fullScreenSec);
							fullScreenSec++;
						}
					}, 0, 1000);
				} else {
					fullScreenSec = FULL_SCREEN_VIEW_SHOW_SECOUND;
				}
			}
			UpdateState();
		}
	}

	/**
	 * Picks the stream type from the auto_dl_stream_type setting. Setting 0 gives 0 only for
	 * connection type 2, else 1. Setting 1 gives 1. Any other value gives 1 only for connection
	 * type 1, else 0. Example: setting 2 with connection type 2 gives 0, which UpdateState shows
	 * with the btn_hd images.
	 */
	int GetStreamType(DeviceInfo info) {
		int type = 0;
		int settingType = SPUtil.getInstance(this).getSettingParam("auto_dl_stream_type", 0);

		if (settingType == 0) {
			type = (info.nNetConnnectType == 2) ? 0 : 1;
		} else if (settingType == 1) {
			type = 1;
		} else {
			type = (info.nNetConnnectType == 1) ? 1 : 0;
		}

		return type;
	}

	/**
	 * Toggles the user pause on the tapped window. nPause 2 marks a pause the user chose, which
	 * OnClickWnd resumes on tap; nPause 1 is set by MyHandler for hidden windows and is resumed
	 * automatically.
	 */
	@Override
	public void onClickPlayBtn(View view, int index) {
		System.out.println("OnClick--->" + view + "," + index);
		CPlayInfo playInfo = (CPlayInfo) _videos.GetObject(index);
		if (playInfo != null) {
			if (playInfo.nPause != 2) {
				FunSDK.MediaPause(playInfo.lPlayHandle, 1, 0);
				playInfo.nPause = 2;
				_videos.setState(playInfo.nIndex, 1);// 停止播放
			} else {
				FunSDK.MediaPause(playInfo.lPlayHandle, 0, 0);
				playInfo.nPause = 0;
				_videos.setState(playInfo.nIndex, 0);// 正常播放状态
			}
			UpdateState();
		}
	}

	/**
	 * Keys for the bottom pager pages. The two NO_USED entries are filler pages at positions 0 and
	 * 4, which GuidePageChangeListener leaves at once, so swiping wraps around the three real
	 * pages.
	 */
	private enum VPType {
		NO_USED_START, CLOUD, MULTI_IMAGES, SETTING, NO_USED_END,
	};

	/**
	 * Builds the full-screen holder, the five-page bottom pager with its dot indicators, and the
	 * video grid with one CPlayInfo per window. It then enables grid buttons, talk-back and swipe
	 * PTZ to suit the window count and device. It must run before any code reads _videos,
	 * treamImage or intercomImage.
	 */
	private void initLayout() {
		// 全屏Fullwindow
		mFullWndHolder = new FullWndHolder(this);
		APP.ListenPtzTouch(mFullWndHolder.mPtzView, onMyPTZTL);
		mFullWndHolder.mPztCenter.setOnTouchListener(movingTouchListener);

		// 底部背景布局
		mBottomHolder = new BottomHolder();
		// LinkedHashMap keeps insertion order, which fixes the page positions: NO_USED_START 0,
		// SETTING 1, CLOUD 2, MULTI_IMAGES 3, NO_USED_END 4. initNavWindow and onPageSelected rely
		// on these numbers.
		mBottomHolder.mList = new LinkedHashMap<VPType, View>();
		// NO_USED_START - >0
		mBottomHolder.mList.put(VPType.NO_USED_START, mInflater.inflate(R.layout.layout1, null));
		// 设置布局
		View settingLayout = mInflater.inflate(R.layout.layout3, null);
		// Both images come from the SETTING page instance, so UpdateState and the talk handlers
		// update that page, not the filler copy of the same layout at position 4.
		intercomImage = (ImageView) settingLayout.findViewById(R.id.intercom);
		treamImage = (ImageView) settingLayout.findViewById(R.id.tream);
		mBottomHolder.mList.put(VPType.SETTING, settingLayout);
		// 云台布局
		mBottomHolder.mList.put(VPType.CLOUD, mInflater.inflate(R.layout.layout2, null));
		// 多画面布局; MULTI_IMAGES - >3
		mBottomHolder.mList.put(VPType.MULTI_IMAGES, mInflater.inflate(R.layout.layout1, null));
		// NO_USED_END - >4
		mBottomHolder.mList.put(VPType.NO_USED_END, mInflater.inflate(R.layout.layout3, null));
		// Listen All
		for (Map.Entry<VPType, View> e : mBottomHolder.mList.entrySet()) {
			// The filler copies get no click listeners, since the pager moves off them as soon as
			// they are selected.
			if (!e.getKey().equals(VPType.NO_USED_END) && !e.getKey().equals(VPType.NO_USED_START)) {
				APP.ListenAllBtns((ViewGroup) e.getValue(), this);
			}
		}
		APP.ListenPtzTouch((ViewGroup) mBottomHolder.mList.get(VPType.CLOUD), onMyPTZTL);
		// 导航点
		mBottomHolder.mImageViews = new ImageView[mBottomHolder.mList.size() - 2];
		mBottomHolder.mViewPoints = (LinearLayout) findViewById(R.id.banner_ll);
		// One dot per real page: 5 pages minus the 2 fillers gives 3, and dot i marks page i + 1.
		if (mBottomHolder.mImageViews.length > 2) {
			for (int i = 0; i < mBottomHolder.mImageViews.length; i++) {
				mBottomHolder.mImageViews[i] = new ImageView(WindowViewDlg.this);
				// Dots are 10 dp square with 5 dp side margins, converted with the density read in
				// MyOnCreate; at density 2 that is 20 px dots with 10 px margins.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) (10 * mDensity), (int) (10 * mDensity));
				lp.setMargins((int) (5 * mDensity), 0, (int) (5 * mDensity), 0);
				mBottomHolder.mImageViews[i].setLayoutParams(lp);
				if (i == 0) {
					mBottomHolder.mImageViews[i].setBackgroundResource(R.drawable.page_dian_1);
				} else {
					mBottomHolder.mImageViews[i].setBackgroundResource(R.drawable.page_dian_3);
				}
				mBottomHolder.mViewPoints.addView(mBottomHolder.mImageViews[i]);
			}
		}
		mBottomHolder.mAdapter = new BannerAdapter(mBottomHolder.mList);
		mBottomHolder.mBannerVP = (ChildViewPager) findViewById(R.id.banner);
		mBottomHolder.mBannerVP.setAdapter(mBottomHolder.mAdapter);
		mBottomHolder.mBannerVP.setMove(true);
		mBottomHolder.mBannerVP.setOnPageChangeListener(new GuidePageChangeListener());
		// Opens on the settings page; initNavWindow may move the pager later.
		mBottomHolder.mBannerVP.setCurrentItem(1);

		// 视频窗口
		RelativeLayout ll = (RelativeLayout) findViewById(R.id.mywndviews);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		_videos = new VideoWndCtrl(this, _nChnCount, this);

		ll.addView(_videos, lp);
		for (int i = 0; i < _nChnCount; i++) {
			CPlayInfo info = new CPlayInfo();
			info.nIndex = i;
			// Favorites fill each window from its entry's channel and serial; windows past the end
			// of the list get an empty serial, so StartRealPlay skips them.
			if (mFavori != null) {//多通道播放
				if (mInfoList.size() > i) {
					info.nChnnel = mInfoList.get(i).pass;
					info.sn = mInfoList.get(i).sn;
				} else {
					info.nChnnel = i;
					info.sn = "";
				}
			} else {//单通道播放
				info.sn = DataCenter.Instance().strOptDevID;
				info.nChnnel = i;

			}
			_videos.SetObject(i, info);
		}
		_videos.setSelect(DataCenter.Instance().nOptChannel);
		_videos.SetWndType(1);
		APP.ListenAllBtns(ll, _videos);
		ViewGroup layout = (ViewGroup) mBottomHolder.mList.get(VPType.MULTI_IMAGES);
		// True when the device_decoding_type setting is on, and in favorites mode.
		_bSoftDec = SPUtil.getInstance(this).getSettingParam("device_decoding_type", false) || (mFavori != null);
		// 重置图片信息
		ImageView iv = (ImageView) layout.findViewById(R.id.btnWndSelect4);
		APP.SetDrawableSaturation(iv.getDrawable(), 1);
		ImageView iv1 = (ImageView) layout.findViewById(R.id.btnWndSelect9);
		APP.SetDrawableSaturation(iv1.getDrawable(), 1);
		ImageView iv2 = (ImageView) layout.findViewById(R.id.btnWndSelect16);
		APP.SetDrawableSaturation(iv2.getDrawable(), 1);
		// Disables grid buttons that would show more windows than exist. With 8 windows, the 4 and
		// 9 layouts stay enabled and 16 is disabled; with 1 window all three are disabled.
		if (_nChnCount <= 1) {
			ImageView iv3 = (ImageView) layout.findViewById(R.id.btnWndSelect4);
			iv3.setEnabled(false);
			APP.SetDrawableSaturation(iv3.getDrawable(), 0);
		}
		if (_nChnCount <= 4) {
			ImageView iv3 = (ImageView) layout.findViewById(R.id.btnWndSelect9);
			iv3.setEnabled(false);
			APP.SetDrawableSaturation(iv3.getDrawable(), 0);
		}
		if (_nChnCount <= 9) {
			ImageView iv3 = (ImageView) layout.findViewById(R.id.btnWndSelect16);
			iv3.setEnabled(false);
			APP.SetDrawableSaturation(iv3.getDrawable(), 0);
		}
		// Talk back
		talkBackLayout = (RelativeLayout) findViewById(R.id.talk_back_layout);
		talkBackBtn = (ImageView) findViewById(R.id.talk_back_btn);

		menuBtn = (ImageButton) findViewById(R.id.btn_menu);
		talkBackClose = (ImageView) findViewById(R.id.talk_back_close);
		// The per-device menu button is hidden in favorites mode, where windows can come from
		// different serial numbers.
		if (mFavori != null) {
			menuBtn.setVisibility(View.GONE);
		} else {
			menuBtn.setVisibility(View.VISIBLE);
		}
		talkBackClose.setOnClickListener(this);

		// Push-to-talk. Pressing starts a talk session and the recorder thread if needed, calls
		// Pause(false), sets the talk handle's sound to 0 and locks portrait. Releasing calls
		// Pause(true), sets the sound to 100 and lets the sensor rotate again. Any exception is
		// printed, and returning false leaves the touch to other handlers.
		talkBackBtn.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				CPlayInfo playInfo = (CPlayInfo) _videos.GetSelectedObject();
				try {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {// down
						playInfo.bSound = false;
						if (hTalkHandle == 0) {
							hTalkHandle = FunSDK.DevStarTalk(GetId(), DataCenter.Instance().strOptDevID, 0);
						}
						if (mRecordThread == null) {
							mRecordThread = new AudioRecordThread();
							mRecordThread.Start();
						}
						mRecordThread.Pause(false);
						FunSDK.MediaSetSound(hTalkHandle, 0, 0);
						UpdateState();
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					} else if (event.getAction() == MotionEvent.ACTION_UP) {// up
						playInfo.bSound = true;
						if (mRecordThread != null) {
							mRecordThread.Pause(true);
						}

						FunSDK.MediaSetSound(hTalkHandle, 100, 0);
						UpdateState();
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return false;
			}
		});

		// Swipe-to-PTZ is wired only when one window exists and the device is in the cloud list.
		// On a GLSurfaceView20 the swipe is handled only at scale 1.0, so gestures on zoomed-in
		// video send no PTZ commands.
		if (isCanUseCloud()) {
			if (_nChnCount <= 1) {
				if (_videos.GetView(0) instanceof GLSurfaceView20) {
					((GLSurfaceView20) _videos.GetView(0)).setOnZoomListener(new GLSurfaceView20.OnZoomListener() {
						@Override
						public void onScale(float scale, View v, MotionEvent event) {
							if (scale == 1.0) {
								System.out.println("OnZoomListener--->" + scale);
								onHandleEvent(event);
							}
						}

						@Override
						public void onBoundary(boolean isLeft, boolean isRight) {

						}
					});
				} else {
					System.out.println("onHandleEvent--->setViewOnTouchListener");
					_videos.setViewOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							System.out.println("onHandleEvent--->" + event.getAction());
							return onHandleEvent(event);
						}
					});
				}
			}
		}
	}

	/**
	 * Switches the grid to show type windows, then starts any newly visible window that has no
	 * stream.
	 */
	private void setVWindowType(int type) {
		_videos.SetWndType(type);
		refreshWindow(type);
	}

	/**
	 * -1 keeps the current layout. Starts every existing window from getStart() up to getStart() +
	 * type that has no handle. Example: start 4 with type 4 covers windows 4 to 7; with only 6
	 * windows, just 4 and 5 are tried.
	 */
	private void refreshWindow(int type) {
		if (type == -1) {
			type = _videos.getShowType();
		}
		for (int i = _videos.getStart(); i < _videos.getStart() + type; i++) {
			if (i >= 0 && i < _nChnCount) {
				CPlayInfo info = (CPlayInfo) _videos.GetObject(i);
				if (info != null && info.lPlayHandle <= 0) {
					StartRealPlay(info.nIndex);
				}
			}
		}
	}

	/**
	 * Handles toolbar, pager and full-screen clicks for the selected window. With no selection
	 * nothing happens, so every case can use playInfo. Floating-toolbar buttons reset
	 * fullScreenSec to keep the toolbar on screen.
	 */
	@Override
	public void OnClicked(int id) {
		CPlayInfo playInfo = (CPlayInfo) _videos.GetSelectedObject();
		if (playInfo == null) {
			return;
		}
		switch (id) {
		// 返回键
		case R.id.back_btn:
			// Login type 3 starts MyEyeMainActivity with FLAG_ACTIVITY_CLEAR_TOP, which removes
			// activities above an existing instance; other types just finish.
			if (DataCenter.Instance().getmLoginSType() == 3) {
				Intent intent = new Intent(this, MyEyeMainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				this.finish();
			} else {
				this.finish();
			}
			break;
		// 远程回放
		case R.id.playback:
			// Stores the channel number, not the window index, in DataCenter before opening remote
			// playback.
			DataCenter.Instance().nOptChannel = playInfo.nChnnel;
			startActivity(new Intent(WindowViewDlg.this, RemotePlayBack.class));
			break;
		// ====16宫格、9宫格、4宫格、1宫格
		// 1宫格
		case R.id.btnWndSelect1:
			// Toggles the selected window between maximised and restored, then starts it if it has
			// no stream.
			_videos.MaxOrRestore();
			refreshWindow(1);
			break;
		// 4宫格
		case R.id.btnWndSelect4:
			setVWindowType(4);
			break;
		// 9宫格
		case R.id.btnWndSelect9:
			setVWindowType(9);
			break;
		// 16宫格
		case R.id.btnWndSelect16:
			setVWindowType(16);
			break;
		// ====暂停、刷新、抓图、录像
		// 播放/暂停
		case R.id.btn_play:
		case R.id.btnPlay0:
		case R.id.fl_play:
			fullScreenSec = 0;
			// A window with no stream is started instead of being paused.
			if (playInfo.lPlayHandle == 0) {
				StartRealPlay(playInfo.nIndex);
				break;
			}
			if (playInfo.nPause != 2) {
				FunSDK.MediaPause(playInfo.lPlayHandle, 1, 0);
				playInfo.nPause = 2;
				_videos.setState(playInfo.nIndex, 1);// 暂停播放
			} else {
				FunSDK.MediaPause(playInfo.lPlayHandle, 0, 0);
				playInfo.nPause = 0;
				_videos.setState(playInfo.nIndex, 0);// 正常播放状态
			}
			UpdateState();
			break;
		// 刷新
		case R.id.refresh:
			// Restarts the stream with the window's current stream type and reapplies its sound
			// flag; nPause returns to 0 because the new stream is playing.
			StopRealPlay(playInfo.nIndex);
			playInfo.lPlayHandle = FunSDK.MediaRealPlay(GetId(), playInfo.sn, playInfo.nChnnel, playInfo.nStreamType, _videos.GetView(playInfo.nIndex),playInfo.nChnnel);
			FunSDK.MediaSetSound(playInfo.lPlayHandle, playInfo.bSound ? 100 : 0, 0);
			playInfo.nPause = 0;
			UpdateState();
			break;
		// 抓图
		case R.id.btn_capture:
		case R.id.fl_capture:
			fullScreenSec = 0;
			// Names the snapshot with a fourteen-digit second stamp followed by the millisecond
			// clock, so two captures in the same second get different files; the result arrives as
			// 5507.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			String strDate = sdf.format(new Date());
			strDate += System.currentTimeMillis();
			FunSDK.MediaSnapImage(playInfo.lPlayHandle, MyEyeApplication.PATH_PHOTO + "/" + strDate + ".jpg", 0);
			break;
		// 录像
		case R.id.btn_record:
		case R.id.fl_record:
			fullScreenSec = 0;
			// Toggles recording on a playing window. _lLastTime marks the start so case 5506 can
			// reject recordings under one second; the file name uses only the second stamp.
			if (playInfo.lPlayHandle != 0) {
				playInfo.bRecord = !playInfo.bRecord;
				if (playInfo.bRecord) {
					_lLastTime = System.currentTimeMillis();
					sdf = new SimpleDateFormat("yyyyMMddHHmmss");
					strDate = sdf.format(new Date());
					playInfo.recordFileName = MyEyeApplication.PATH_VIDEO + "/" + strDate + ".mp4";
					FunSDK.MediaStartRecord(playInfo.lPlayHandle, playInfo.recordFileName, 0);
				} else {
					FunSDK.MediaStopRecord(playInfo.lPlayHandle, 0);
				}
				UpdateState();
			}
			break;
		// 对讲设置/打开对讲
		case R.id.intercom:
			// 打开录音的对话框
			if (isCanTalkBack()) {
				// Devices in the talk-back list only open the push-to-talk panel here; the panel
				// is closed by talk_back_close or the back key.
				talkBackLayout.startAnimation(mShowAnimationDownToUp);
				talkBackLayout.setVisibility(View.VISIBLE);
				UpdateState();
				break;
			}
			// Other devices toggle a talk session directly. While a start is pending, the intercom
			// image is unclickable and rl_hidden is shown, until result 5111 or 5113 clears them.
			isSounding = !isSounding ? true : false;
			if (isSounding) {
				intercomImage.setClickable(false);
				mBottomHolder.mList.get(VPType.SETTING).findViewById(R.id.rl_hidden).setVisibility(View.VISIBLE);
			}
			try {
				// Starting mutes the window's own playback first; stopping ends the recorder
				// thread before ending the talk session.
				if (hTalkHandle == 0) {
					openOrCloseSound(playInfo, false);
					hTalkHandle = FunSDK.DevStarTalk(GetId(), playInfo.sn, 0);
				} else {
					if (mRecordThread != null) {
						mRecordThread.Stop();
						mRecordThread = null;
					}
					FunSDK.DevStopTalk(hTalkHandle);
					hTalkHandle = 0;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			SetImageViewSrc(R.id.intercom, hTalkHandle == 0 ? R.drawable.btn_talk_disabled : R.drawable.btn_talk_normal);
			break;
		// 高清/标清
		case R.id.fl_hd_sd:
		case R.id.tream:
			fullScreenSec = 0;
			// Connection type 1 refuses stream switching and shows a toast.
			if (_nNetConnnectType == 1) {
				Toast.makeText(this, R.string.Transmit_Mode_status, Toast.LENGTH_SHORT).show();
				break;
			}
			StopRealPlay(playInfo.nIndex);
			// Flips between 0 and 1, so 1 becomes 0 and 0 becomes 1. For talk-back devices the
			// window sound is not reapplied, because sound follows the talk session.
			playInfo.nStreamType = (playInfo.nStreamType != 0) ? 0 : 1;
			playInfo.lPlayHandle = FunSDK.MediaRealPlay(GetId(), playInfo.sn, playInfo.nChnnel, playInfo.nStreamType, _videos.GetView(playInfo.nIndex),0);
			if (!isCanTalkBack()) {
				FunSDK.MediaSetSound(playInfo.lPlayHandle, playInfo.bSound ? 100 : 0, 0);
			}
			UpdateState();
			break;
		// ===全屏的上下左右、放大缩小、聚焦、光圈、翻转=======
		// 全屏按钮
		case R.id.full_wnd_btn:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			break;
		// 翻转
		case R.id.fl_reversal:
			fullScreenSec = 0;
			APP.ShowProgess(R.string.Waiting2);
			// Flip and mirror are toggled together, and the whole struct is written back; the
			// progress dialog stays up until the 5108 reply.
			caramParm.st_07_PictureFlip = caramParm.st_07_PictureFlip == 0 ? 1 : 0;
			caramParm.st_08_PictureMirror = caramParm.st_08_PictureMirror != 0 ? 0 : 1;
			FunSDK.DevSetConfig(GetId(), playInfo.sn, ECONFIG.CAMERA, G.ObjToBytes(caramParm), playInfo.nChnnel, 2000, 0);
			break;
		// PTZ
		case R.id.fl_ptz:
			fullScreenSec = 0;
			mFullWndHolder.mPtzView.setVisibility(mFullWndHolder.mPtzView.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
			break;
		// 声音
		case R.id.btn_voice:
		case R.id.fl_sound:
			fullScreenSec = 0;
			if (playInfo.lPlayHandle != 0) {
				// On talk-back devices the sound button drives the talk session: turning sound on
				// opens a session if none exists and sets its sound to 100, turning it off closes
				// the session. Any push-to-talk recorder thread is stopped either way. Other
				// devices toggle the window's own playback sound.
				if (isCanTalkBack()) {
					playInfo.bSound = (playInfo.bSound) ? false : true;
					if (mRecordThread != null) {
						mRecordThread.Stop();
						mRecordThread = null;
					}
					if (playInfo.bSound) {
						if (hTalkHandle == 0) {
							hTalkHandle = FunSDK.DevStarTalk(GetId(), DataCenter.Instance().strOptDevID, 0);
						}
						FunSDK.MediaSetSound(hTalkHandle, 100, 0);
					} else {
						if (hTalkHandle != 0) {
							FunSDK.DevStopTalk(hTalkHandle);
							hTalkHandle = 0;
						}
						FunSDK.MediaSetSound(hTalkHandle, 0, 0);
					}
				} else {
					openOrCloseSound(playInfo, null);
				}
				UpdateState();
			}
			break;
		// 菜单
		case R.id.btn_menu:
			if (playInfo != null && playInfo.nChnnel >= 0) {
				DataCenter.Instance().nOptChannel = playInfo.nChnnel;
				Intent intent = new Intent(this, DevSettingActivity.class);
				startActivity(intent);
			}
			break;
		// 关闭对讲页
		case R.id.talk_back_close:
			if (talkBackLayout.getVisibility() == View.VISIBLE) {
				closeTalkBackPage();
			}
			break;
		}
	}

	/**
	 * 视频窗口上的滑动手势控制云台方向
	 */
	private boolean onHandleEvent(MotionEvent event) {
		// Turns one swipe into one PTZ move: the first move past 50 px in either axis picks a
		// direction and starts it, and release stops it. It returns false, so the view still
		// receives the touch.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startX = event.getRawX();
			startY = event.getRawY();
			mPTZStartTime = System.currentTimeMillis();
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mbPTZ) {
				// Adding 1 keeps the ratio finite when X has not changed, and a ratio above 1.5
				// counts as vertical. Example: 30 px right and 90 px down give 91/31 ≈ 2.9, so
				// command 1, the code the down buttons send. 100 px right and 30 px down give
				// 31/101 ≈ 0.31, so command 3, as the right buttons send. If X or Y equals its
				// start exactly, no quadrant matches and lPTZCommand keeps its value.
				float xLen = Math.abs(event.getRawX() - startX) + 1;
				float yLen = Math.abs(event.getRawY() - startY) + 1;
				float lenRatio = yLen / xLen;
				if (xLen >= 50 || yLen >= 50) {
					if (event.getRawY() > startY && event.getRawX() > startX) {

						if (lenRatio > 1.5) {
							lPTZCommand = 1;
						} else {
							lPTZCommand = 3;
						}
					} else if (event.getRawY() > startY && event.getRawX() < startX) {
						if (lenRatio > 1.5) {
							lPTZCommand = 1;
						} else {
							lPTZCommand = 2;
						}
					} else if (event.getRawY() < startY && event.getRawX() < startX) {
						if (lenRatio > 1.5) {
							lPTZCommand = 0;
						} else {
							lPTZCommand = 2;
						}
					} else if (event.getRawY() < startY && event.getRawX() > startX) {
						if (lenRatio > 1.5) {
							lPTZCommand = 0;
						} else {
							lPTZCommand = 3;
						}
					}
					controlPTZ(lPTZCommand, false);
					// Stays true until release, so later moves in the same gesture send nothing
					// more.
					mbPTZ = true;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mbPTZ) {
				mbPTZ = false;
				if (null != _videos.GetSelectedView()) {
					// Distances are fractions of the grid size. A swipe shorter than 1 s keeps the
					// camera moving for a time in proportion: vertical 1500 ms times dy, so half
					// the height gives 750 ms; horizontal 3000 ms times dx, so a quarter of the
					// width gives 750 ms. Slower swipes stop at once, and lPTZCommand then returns
					// to -1.
					float dx = Math.abs(event.getRawX() - startX) / _videos.getWidth();
					float dy = Math.abs(event.getRawY() - startY) / _videos.getHeight();
					float lenRatio = dy / dx;

					mPTZEndTime = System.currentTimeMillis();
					long ptz_time = 1;
					if (mPTZEndTime - mPTZStartTime < 1000) {
						// 快速滑动时按滑动距离延时停止
						if (lenRatio > 1.5) {
							ptz_time = (long) (1500 * dy);
						} else {
							ptz_time = (long) (3000 * dx);
						}
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								controlPTZ(lPTZCommand, true);
								lPTZCommand = -1;
							}
						}, ptz_time);
					} else {
						controlPTZ(lPTZCommand, true);
						lPTZCommand = -1;
					}
				}
			}
			break;
		default:
			break;
		}
		return false;
	}

	private ImageView talkBackBtn;

	private ImageButton menuBtn;

	private ImageView talkBackClose;

	private float mDensity;

	private RelativeLayout talkBackLayout;
	/**
	 * Direction of the current swipe-driven PTZ move, or -1; it is unboxed when passed to
	 * controlPTZ and read again by the delayed stop runnable.
	 */
	private Integer lPTZCommand;

	/**
	 * True between the swipe's direction choice and the finger's release.
	 */
	private boolean mbPTZ;
	private float startX;
	private float startY;
	private long mPTZEndTime;
	private long mPTZStartTime;
	private boolean _bSoftDec = true;;

	private ImageView treamImage;
	private ImageView intercomImage;

	/**
	 * Repaints toolbar and full-screen icons from the selected window's flags. nPause 2 shows play
	 * icons and any other value shows pause icons; bRecord and bSound pick the highlighted
	 * variants; stream type 0 shows the HD images. Callers invoke it after changing any of these
	 * flags.
	 */
	private void UpdateState() {
		CPlayInfo playInfo = (CPlayInfo) _videos.GetSelectedObject();
		if (playInfo == null) {
			return;
		}
		SetImageButtonSrc(R.id.btn_play, playInfo.nPause == 2 ? R.drawable.btn_play_normal : R.drawable.btn_pause);
		SetImageButtonSrc(R.id.fl_play, playInfo.nPause == 2 ? R.drawable.btn_tool_play_normal : R.drawable.btn_tool_pause_normal);

		SetImageButtonSrc(R.id.btn_record, playInfo.bRecord ? R.drawable.btn_recording : R.drawable.btn_record);
		SetImageButtonSrc(R.id.btn_voice, playInfo.bSound ? R.drawable.btn_voice_selected : R.drawable.btn_voice_normal);
		SetImageButtonSrc(R.id.fl_record, playInfo.bRecord ? R.drawable.btn_tool_record_highlighted : R.drawable.btn_tool_record);
		SetImageButtonSrc(R.id.fl_sound, playInfo.bSound ? R.drawable.btn_tool_voice_highlighted : R.drawable.btn_tool_voice_normal);
		// The image held from the settings page is updated directly; the lookup by id is used only
		// when that field is null.
		if (treamImage != null) {
			treamImage.setImageDrawable(getResources().getDrawable(playInfo.nStreamType == 0 ? R.drawable.btn_hd : R.drawable.btn_sd));
		} else {
			SetImageViewSrc(R.id.tream, playInfo.nStreamType != 0 ? R.drawable.btn_sd : R.drawable.btn_hd);
		}
		SetImageViewSrc(R.id.fl_hd_sd, playInfo.nStreamType == 0 ? R.drawable.btn_tool_hd : R.drawable.btn_tool_sd);
	}

	/**
	 * Maps each SDK result to a window by its sender handle through getIndex; index is -1 when no
	 * window holds that handle, and the window-level cases check it before using the window.
	 * Failures arrive as a negative arg1.
	 */
	@Override
	public int OnFunSDKResult(Message msg, MsgContent ex) {

		int index = getIndex(ex.sender);
		CPlayInfo info = (CPlayInfo) _videos.GetObject(index);
		switch (msg.what) {
		case 5107:
			// 获取配置
			if (msg.arg1 >= 0 && ex.arg3 == ECONFIG.CAMERA) {// 相机信息
				G.BytesToObj(caramParm, ex.pData);
				findViewById(R.id.fl_reversal).setVisibility(View.VISIBLE);
				SetImageViewSrc(R.id.fl_reversal, caramParm.st_07_PictureFlip == 0 ? R.drawable.btn_tool_reversal : R.drawable.btn_tool_reversal_highlighted);
			}
			break;
		case 5108:// Set system config
			APP.HideProgess();
			if (msg.arg1 >= 0 && ex.arg3 == ECONFIG.CAMERA) {
				SetImageViewSrc(R.id.fl_reversal, caramParm.st_07_PictureFlip == 0 ? R.drawable.btn_tool_reversal : R.drawable.btn_tool_reversal_highlighted);
			}
			break;
		case 5111: // StartTalk
			// A failed talk start clears the handle and recorder thread and re-enables the
			// intercom button at once.
			if (msg.arg1 < 0) {
				APP.ShowSDKError(msg.what, msg.arg1, ex.str);
				if (mRecordThread != null) {
					mRecordThread.Stop();
					mRecordThread = null;
				}
				hTalkHandle = 0;
				intercomImage.setClickable(true);
				mBottomHolder.mList.get(VPType.SETTING).findViewById(R.id.rl_hidden).setVisibility(View.GONE);
			} else {
				// For devices outside the talk-back list, the recorder starts now, and a
				// background five-second sleep keeps the intercom button disabled until
				// onPostExecute re-enables it on the main thread.
				if (!isCanTalkBack()) {
					if (mRecordThread == null) {
						mRecordThread = new AudioRecordThread();
						mRecordThread.Start();
					}
					AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
						@Override
						protected Void doInBackground(Void... voids) {
							SystemClock.sleep(5000);
							return null;
						}

						@Override
						protected void onPostExecute(Void result) {
							intercomImage.setClickable(true);
							mBottomHolder.mList.get(VPType.SETTING).findViewById(R.id.rl_hidden).setVisibility(View.GONE);
						};
					};
					asyncTask.execute();
				}
			}
			break;
		case 5113: // StopTalk
			intercomImage.setClickable(true);
			mBottomHolder.mList.get(VPType.SETTING).findViewById(R.id.rl_hidden).setVisibility(View.GONE);
			break;
		case 5501: // RealPlay
			if (msg.arg1 < 0 && index >= 0) {
				// On the NAT connection-limit error the handle is cleared. If another visible
				// window still plays, this window shows state 6; if none plays, every stream is
				// closed and this window is retried, so it can use the freed connection.
				if (msg.arg1 == FunSDK.EE_DVR_NATCONNET_REACHED_MAX) {
					info.lPlayHandle = 0;
					boolean flag = false;
					for (int i = _videos.getStart(); i < _videos.getStart() + _videos.getShowType(); i++) {
						info = (CPlayInfo) _videos.GetObject(i);
						if (info != null) {
							if (info.lPlayHandle > 0) {
								flag = true;
								break;
							}
						}
					}
					if (flag) {// 正在播放中
						_videos.setState(index, 6);
					} else {
						closeAll();
						StartRealPlay(index);
					}
				} else {
					_videos.setState(index, 0);
					APP.ShowSDKError(msg.what, msg.arg1, ex.str);
				}
			}
			break;
		case 5507: // Snap
			// Results with seq -1 are skipped. The thumbnails taken in case 5517 pass -1 as the
			// last snap argument, and user captures pass 0.
			if (ex.seq != -1) {
				if (msg.arg1 < 0) {
					APP.ShowSDKError(msg.what, msg.arg1, ex.str);
				} else {// 截取成功
					mFileUpdate.onUpdateImageFile(0, ex.str);
					Toast.makeText(this, getString(R.string.Catch_image_success) + ":" + MyEyeApplication.PATH_PHOTO, Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case 5506: // Record
			_curTime = System.currentTimeMillis();
			// A result within one second of the recording start is reported as too short before
			// arg1 is checked.
			if (_curTime - _lLastTime < 1000) {// 录像时间太短
				Toast.makeText(this, getString(R.string.Record_Time_Too_Short), Toast.LENGTH_SHORT).show();
			} else if (msg.arg1 < 0) {// 录像产生错误
				APP.ShowSDKError(msg.what, msg.arg1, ex.str);
			} else {// 录像成功
				mFileUpdate.onUpdateVideoFile(1, ex.str);
				Toast.makeText(this, getString(R.string.Record_success) + ":" + MyEyeApplication.PATH_VIDEO, Toast.LENGTH_SHORT).show();
			}
			break;
		case 5505:
			if (msg.arg1 < 0) {
				APP.ShowSDKError(msg.what, msg.arg1, ex.str);
			}
			break;
		case 5508:
			// Reads the bit count from text ending in ";bits=N;"; for example "...;bits=512;" sets
			// 512 on the window's overlay. Text without that ending changes nothing.
			Pattern p = Pattern.compile(".+;bits=(\\d+?);");
			Matcher m = p.matcher(ex.str);
			if (index >= 0 && m.matches()) {
				int stream = Integer.parseInt(m.group(1));
				_videos.setStream(index, stream);
			}
			break;
		case 5516:
			if (index != -1) {
				_videos.setState(index, APP.GetString(R.string.Play_Buffering));
			}
			break;
		case 5517:
			if (index != -1) {
				_videos.setState(index, 0);

				// Once playing, saves a thumbnail into the temp photo folder named from the serial
				// and window index; window 2 gives "<sn>_2.jpg".
				FunSDK.MediaSnapImage(ex.sender, MyEyeApplication.PATH_PHOTO_TEMP + "/" + info.sn + "_" + index + ".jpg", -1);
			}
			break;
		}
		return 0;
	}

	/**
	 * Linear search over all windows for the handle; returns the first match, or -1 when none
	 * matches.
	 */
	private int getIndex(int handler) {
		for (int i = 0; i < _nChnCount; i++) {
			CPlayInfo info = (CPlayInfo) _videos.GetObject(i);
			if (info.lPlayHandle == handler) {
				return i;
			}
		}
		return -1;
	}

	// Send ptz command
	@SuppressLint("ClickableViewAccessibility")
	private View.OnTouchListener onMyPTZTL = new View.OnTouchListener() {
		// Press starts the button's PTZ command and release stops it. A move also stops it once
		// the absolute touch X exceeds the view's width or the absolute Y exceeds its height.
		// Returning false lets click handling continue.
		@Override
		@SuppressLint("ClickableViewAccessibility")
		public boolean onTouch(View view, MotionEvent event) {
			boolean bstop = false;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Down
				bstop = false;
				onContrlPTZ(view.getId(), bstop);
				break;
			case MotionEvent.ACTION_UP:
				// Retract
				bstop = true;
				onContrlPTZ(view.getId(), bstop);
				break;
			case MotionEvent.ACTION_MOVE:
				if ((Math.abs(event.getX()) > view.getWidth()) || (Math.abs(event.getY()) > view.getHeight())) {
					bstop = true;
					onContrlPTZ(view.getId(), bstop);
				}
				break;
			}
			return false;
		}
	};
	/**
	 * 移动view 事件监听
	 */
	@SuppressLint("ClickableViewAccessibility")
	private View.OnTouchListener movingTouchListener = new View.OnTouchListener() {
		// Last raw finger position; each move scrolls the PTZ panel by the difference and then
		// stores the new position. scrollBy moves content opposite to the offset, so passing old
		// minus new makes the content follow the finger: a 20 px drag right gives scrollBy(-20,
		// 0). Returning true keeps the gesture for this listener.
		private int currentX;
		private int currentY;

		@SuppressLint("ClickableViewAccessibility")
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			// 获取手指摁下时的X Y 坐标
			case MotionEvent.ACTION_DOWN:
				currentX = (int) event.getRawX();
				currentY = (int) event.getRawY();
				break;
			// 移动时X Y 的值重新赋值
			case MotionEvent.ACTION_MOVE:
				int moveX = (int) event.getRawX();
				int moveY = (int) event.getRawY();
				// scrollBy(int x,int y); 偏移位置 view 的移动完成需要手指移动的距离
				mFullWndHolder.mPtzView.scrollBy(currentX - moveX, currentY - moveY);
				// 再次将移动完成后的位置赋值给current
				currentX = moveX;
				currentY = moveY;
				break;
			}
			return true;
		}
	};

	/**
	 * Maps the normal and full-screen arrow buttons to the same commands (up 0, down 1, left 2,
	 * right 3), and the zoom, focus and aperture pairs to 8 through 13. An unknown id stays at -1,
	 * which controlPTZ drops.
	 */
	private void onContrlPTZ(int id, boolean bstop) {
		int commandId = -1;
		switch (id) {
		case R.id.ptz_up:// command up
		case R.id.fl_up:// The full-screen command up
			commandId = 0;
			break;
		case R.id.ptz_right:
		case R.id.fl_right:
			commandId = 3;
			break;
		case R.id.ptz_down:
		case R.id.fl_down:
			commandId = 1;
			break;
		case R.id.ptz_left:
		case R.id.fl_left:
			commandId = 2;
			break;
		case R.id.ptz_add_zoom:// zoom +
			commandId = 9;
			break;
		case R.id.ptz_addn_zoom:// zoom -
			commandId = 8;
			break;
		case R.id.ptz_add_focus:// focal length +
			commandId = 10;
			break;
		case R.id.ptz_addn_focus:// focal length -
			commandId = 11;
			break;
		case R.id.ptz_add_aperture:// aperture +
			commandId = 12;
			break;
		case R.id.ptz_addn_aperture:// aperture -
			commandId = 13;
			break;
		}
		controlPTZ(commandId, bstop);
	}

	/**
	 * Sends the command to the selected window's device and channel, with bstop sent as 1 to stop
	 * and 0 to start; nothing is sent with no selection or a negative command.
	 */
	private void controlPTZ(int commandId, boolean bstop) {
		CPlayInfo playInfo = (CPlayInfo) _videos.GetSelectedObject();
		if (playInfo != null) {
			if (commandId >= 0) {
				FunSDK.DevPTZControl(GetId(), playInfo.sn, playInfo.nChnnel, commandId, bstop ? 1 : 0, 4, 0);
			}
		}
	}

	/**
	 * Landscape switches to the full-screen layout and portrait switches back; other orientations
	 * change nothing.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setFullScreen();
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			quitFullScreen();
		}

		super.onConfigurationChanged(newConfig);
	}

	private Window window;
	private WindowManager.LayoutParams winLayoutParams;

	/**
	 * Hides the portrait title, menus and bars, shows the floating toolbar and stream panel, and
	 * starts the hide ticker unless one is already running.
	 */
	private void setFullScreen() {
		mFullWndHolder.mTitle.setVisibility(View.GONE);
		mFullWndHolder.mCenter_Menu.setVisibility(View.GONE);
		mFullWndHolder.mBottom_menu.setVisibility(View.GONE);
		mFullWndHolder.mBottomView.setVisibility(View.GONE);
		mFullWndHolder.mTopView.setVisibility(View.GONE);

		mFullWndHolder.mFloatFucs.setVisibility(View.VISIBLE);
		mFullWndHolder.mSteamTypeView.setVisibility(View.VISIBLE);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		if (fullScreenTimer == null) {
			fullScreenSec = 0;
			fullScreenTimer = new Timer();
			fullScreenTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					fullScreenHandler.sendEmptyMessage(fullScreenSec);
					fullScreenSec++;
				}
			}, 0, 1000);
		}
	}

	/**
	 * Sets the count to the limit before cancelling, so a tick already queued on fullScreenHandler
	 * hides the floating views instead of showing them again.
	 */
	private void quitFullScreen() {
		if (fullScreenTimer != null) {
			fullScreenSec = FULL_SCREEN_VIEW_SHOW_SECOUND;
			fullScreenTimer.cancel();
			fullScreenTimer = null;
		}

		mFullWndHolder.mTitle.setVisibility(View.VISIBLE);
		mFullWndHolder.mCenter_Menu.setVisibility(View.VISIBLE);
		mFullWndHolder.mBottom_menu.setVisibility(View.VISIBLE);
		mFullWndHolder.mBottomView.setVisibility(View.VISIBLE);
		mFullWndHolder.mTopView.setVisibility(View.VISIBLE);
		mFullWndHolder.mFloatFucs.setVisibility(View.GONE);
		mFullWndHolder.mSteamTypeView.setVisibility(View.GONE);
		mFullWndHolder.mPtzView.setVisibility(View.GONE);

		WindowManager.LayoutParams attrs = getWindow().getAttributes();
		// Clears only the fullscreen flag, leaving the other window flags in place.
		attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setAttributes(attrs);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
	}

	/**
	 * True when the fourth segment of the device's software version ends with an entry in
	 * CAN_TALK_DEVICE_LIST.
	 */
	private boolean isCanTalkBack() {
		return isInDeviceArrayList(Define.CAN_TALK_DEVICE_LIST);
	}

	private boolean isCanUseCloud() {
		return isInDeviceArrayList(Define.CLOUD_DEVICE_LIST);
	}

	/**
	 * Returns false for a null or empty list, an empty version string, or a version the pattern
	 * does not match.
	 */
	private boolean isInDeviceArrayList(String[] deviceList) {
		// 获取设备的版本号
		if (deviceList != null && deviceList.length > 0) {
			String softVersion = G.ToString(DataCenter.Instance().GetDevInfo().info.st_00_sSoftWareVersion);
			if (MyUtils.notEmpty(softVersion)) {
				// 按版本号第四段的结尾匹配设备类型
				// Needs four dot-separated word segments followed by at least one more character.
				// The fourth segment is matched by suffix against the list. If nothing follows
				// that segment, .+ takes its last character, and the suffix test sees it one
				// short.
				Pattern p = Pattern.compile("(\\w+)\\.(\\w+)\\.(\\w+)\\.(\\w+).+");
				Matcher m = p.matcher(softVersion);
				// Example: "V1.00.R01.ABC123.00" gives groups V1, 00, R01 and ABC123, with ".00"
				// taken by .+, so a list entry "123" matches.
				if (m.matches()) {
					String key = m.group(4);
					for (String k : deviceList) {
						if (key.endsWith(k)) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * Several windows open the grid page at 3, and cloud devices open the PTZ page at 2; when both
	 * apply, the PTZ page wins because it is set second.
	 */
	private void initNavWindow() {
		if (_nChnCount > 1) {
			mBottomHolder.mBannerVP.setCurrentItem(3);// 多路直接进入多画面页
		}
		if (isCanUseCloud()) {
			mBottomHolder.mBannerVP.setCurrentItem(2);// 支持云台时直接进入云台页
		}
	}

	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		/**
		 * Positions 0 and 4 are fillers: 0 jumps to 3 and 4 jumps to 1, so swiping left from the
		 * settings page lands on the grid page. For positions 1 to 3, dot pos - 1 is lit and the
		 * other dots are dimmed.
		 */
		@Override
		public void onPageSelected(int pos) {
			if (pos == 0) {
				mBottomHolder.mBannerVP.setCurrentItem(3);
			} else if (pos == 4) {
				mBottomHolder.mBannerVP.setCurrentItem(1);
			} else {
				mBottomHolder.mImageViews[pos - 1].setBackgroundResource(R.drawable.page_dian_1);
			}
			if (pos > 0 && pos < 4) {
				for (int i = 0; i < mBottomHolder.mImageViews.length; i++) {
					if (pos - 1 != i) {
						mBottomHolder.mImageViews[i].setBackgroundResource(R.drawable.page_dian_3);
					}
				}
			}
		}

	}

	/**
	 * Sets a playing window's sound. null toggles it: if bSound is true, volume goes to 0 and the
	 * flag becomes false. A Boolean forces 100 or 0. Windows without a positive handle are left
	 * unchanged, flag included.
	 */
	private void openOrCloseSound(CPlayInfo info, Boolean isPlay) {
		if (info.lPlayHandle > 0) {
			if (isPlay == null) {
				FunSDK.MediaSetSound(info.lPlayHandle, info.bSound ? 0 : 100, 0);
				info.bSound = info.bSound ? false : true;
			} else {
				info.bSound = isPlay;
				if (isPlay) {
					FunSDK.MediaSetSound(info.lPlayHandle, 100, 0);
				} else {
					FunSDK.MediaSetSound(info.lPlayHandle, 0, 0);
				}
			}
		}
	}

	/**
	 * Stops every window and clears its resume flag. _lastPlayInfo becomes null, so no pending
	 * type-1 delayed stop matches any window afterwards.
	 */
	private void closeAll() {
		for (int i = 0; i < _nChnCount; i++) {
			_videos.setResume(i, false);
			StopRealPlay(i);
		}
		_lastPlayInfo = null;
	}

	/**
	 * Hides the panel at once and plays the slide-down animation on it.
	 */
	private void closeTalkBackPage() {
		talkBackLayout.setVisibility(View.GONE);
		talkBackLayout.startAnimation(mHideAnimationUpToDown);
	}

	/**
	 * Back in landscape forces portrait, and 3 s later restores user rotation so the sensor can
	 * turn the screen again. Otherwise back closes the talk-back panel if it is open, or finishes
	 * the activity. Back is always consumed here.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (MyUtils.isLandScape(this)) {
				// 横屏时先切回竖屏，三秒后恢复自由旋转
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
					}
				}, 3000);
			} else if (talkBackLayout.getVisibility() == View.VISIBLE) {
				closeTalkBackPage();
			} else {
				finish();
			}
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Runs the delayed close and pause messages on the main thread, where the activity creates it.
	 */
	@SuppressLint("HandlerLeak")
	private class MyHandler extends Handler {
		public static final int MSG_VIDEO_CLOSE_DELAY = 100;

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_VIDEO_CLOSE_DELAY: {
				CPlayInfo info = (CPlayInfo) msg.obj;
				// Under connection type 1 the stream is stopped only if the window is still hidden
				// and is still the one remembered in _lastPlayInfo; a window shown again or
				// replaced is left alone.
				if (_nNetConnnectType == 1) {
					synchronized (_myHandler) {
						if (_videos.getVisibility(info.nIndex) != View.VISIBLE) {
							if (info.equals(_lastPlayInfo)) {
								StopRealPlay(info.nIndex);
								_lastPlayInfo = null;
							}
						}
					}
					return;
				}

				// Other connection types pause a hidden playing window with nPause 1, which
				// OnVisibility resumes when the window is shown again.
				if (_videos.getVisibility(info.nIndex) != View.VISIBLE) {
					if (info.lPlayHandle != 0 && info.nPause == 0) {
						FunSDK.MediaPause(info.lPlayHandle, 1, 0);
						info.nPause = 1;
					}
				}
			}
				break;
			// Posted by onStop. If onResume has not set the resume flag back, the window is paused
			// as a user pause (nPause 2) and stays paused until tapped.
			case MSG_VIDEO_CLOSE_DELAY + 1: {
				CPlayInfo playInfo = (CPlayInfo) msg.obj;
				if (!_videos.getResume(playInfo.nIndex)) {
					if (playInfo.nPause == 0) {
						FunSDK.MediaPause(playInfo.lPlayHandle, 1, 0);
						playInfo.nPause = 2;
						_videos.setState(playInfo.nIndex, 1);
					}
					SetImageButtonSrc(R.id.btn_play, playInfo.nPause == 2 ? R.drawable.btn_play_normal : R.drawable.btn_pause);
				}
			}
				break;
			}
		}
	}

	/**
	 * Per-window playback state. lPlayHandle 0 means no stream. nPause 0 is playing, 1 is paused
	 * while hidden, and 2 is paused by the user or after leaving the screen.
	 */
	public class CPlayInfo {
		public int nIndex;
		public int lPlayHandle = 0;
		public int nChnnel;// 表示通道号
		/**
		 * Default only; StartRealPlay overwrites it from GetStreamType.
		 */
		public int nStreamType = 1;
		public boolean bSound = false;
		public boolean bRecord = false;
		public int nPause = 0;
		public String recordFileName;
		public String sn;
		public OpenglesRender m_video;

		@Override
		public String toString() {
			return "CPlayInfo [lPlayHandle=" + lPlayHandle + ", nChnnel=" + nChnnel + ", nStreamType=" + nStreamType + ", bSound=" + bSound + ", bRecord=" + bRecord + ", nPause=" + nPause
					+ ", recordFileName=" + recordFileName + "]";
		}
	}

	/**
	 * Captures microphone audio and sends it to the current device while not paused. Stop only
	 * sets a flag; the loop then stops and releases the recorder on its own thread.
	 */
	class AudioRecordThread extends Thread {
		private boolean mThreadExitFlag = false;
		private boolean mThreadPauseFlag = false;
		private AudioRecord mAudioRecord = null;

		public boolean Start() {
			mThreadExitFlag = false;
			mOPTalk = new OPTalk();
			// 8000 Hz, mono, 16-bit PCM, with the platform's minimum buffer size.
			int minBufSize = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
			mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, minBufSize);
			// If the recorder fails to initialise, it is released, Start returns false and the thread
			// is never started. Callers here do not check that result.
			if (mAudioRecord == null || mAudioRecord.getState() == AudioRecord.STATE_UNINITIALIZED) {
				if (mAudioRecord != null) {
					mAudioRecord.release();
				}
				return false;
			}

			super.start();
			return true;
		}

		public void Stop() {
			mThreadExitFlag = true;
		}

		/**
		 * Sets the flag that run reads and sends the matching OPTalk action to the selected
		 * window's device.
		 */
		public void Pause(boolean bPause) {
			mThreadPauseFlag = bPause;
			if (mThreadPauseFlag) {
				mOPTalk.setAction("ResumeUpload");
			} else {
				mOPTalk.setAction("PauseUpload");
			}
			CPlayInfo info = (CPlayInfo) _videos.GetSelectedObject();
			FunSDK.DevCmdGeneral(GetId(), info.sn, 1430, OPTalk.CLASSNAME, 4096, 0, mOPTalk.getSendMsg().getBytes(), -1, 0);
		}

		public boolean isRunning() {
			return !mThreadExitFlag;
		}

		@Override
		public void run() {
			if (mAudioRecord == null) {
				return;
			}
			mAudioRecord.startRecording();
			// Each send carries 640 bytes: 320 16-bit samples, or 40 ms of audio at 8000 Hz.
			final int bufferSizeInBytes = 640;
			byte[] audiodata = new byte[bufferSizeInBytes];

			int readsize = 0;
			while (mThreadExitFlag == false) {
				readsize = mAudioRecord.read(audiodata, 0, bufferSizeInBytes);
				// Failed or empty reads, and reads while paused, sleep 5 ms instead of sending, so
				// the loop does not spin.
				if (AudioRecord.ERROR_INVALID_OPERATION != readsize && readsize > 0 && !mThreadPauseFlag) {
					FunSDK.DevSendTalkData(DataCenter.Instance().strOptDevID, audiodata, audiodata.length);
				} else {
					SystemClock.sleep(5);
				}
			}
			// Reached only after Stop; this releases the recorder and drops mOPTalk, so a later
			// talk start builds a new thread and a new OPTalk.
			if (mAudioRecord != null) {
				if (mAudioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
					mAudioRecord.stop();
				}
				mAudioRecord.release(); // release
				mAudioRecord = null;
				mOPTalk = null;
			}
		}
	}

	/**
	 * Holds the views that setFullScreen and quitFullScreen toggle; the content view must already
	 * be set, as MyOnCreate does before initLayout.
	 */
	private class FullWndHolder {
		public ScrollView mFloatFucs;
		public RelativeLayout mSteamTypeView;
		public Button mPztCenter;
		public RelativeLayout mPtzView;
		public LinearLayout mBottomView;
		public LinearLayout mTopView;
		public RelativeLayout mBottom_menu;
		public LinearLayout mCenter_Menu;
		public RelativeLayout mTitle;

		FullWndHolder(Activity activity) {
			mTitle = (RelativeLayout) activity.findViewById(R.id.title);
			mTopView = (LinearLayout) activity.findViewById(R.id.top_view);
			mCenter_Menu = (LinearLayout) activity.findViewById(R.id.center_menu);
			mBottomView = (LinearLayout) activity.findViewById(R.id.bottom_view);
			mBottom_menu = (RelativeLayout) activity.findViewById(R.id.bottom_rl);
			mPtzView = (RelativeLayout) activity.findViewById(R.id.ptz_rl);
			mPztCenter = (Button) activity.findViewById(R.id.fl_center);
			mFloatFucs = (ScrollView) activity.findViewById(R.id.float_fucs);
			mSteamTypeView = (RelativeLayout) activity.findViewById(R.id.rl_stream_md_type);
		}
	}

	class BottomHolder {
		LinkedHashMap<VPType, View> mList;
		ImageView[] mImageViews; 
		LinearLayout mViewPoints;
		BannerAdapter mAdapter;
		ChildViewPager mBannerVP;
	}

	private int screenchange;
	private TranslateAnimation mShowAnimationDownToUp;
	private TranslateAnimation mHideAnimationUpToDown;

	/**
	 * When is_auto_brightest is on (default true), sets the screen to full brightness. It marks
	 * every window resumed, so pause messages queued by onStop do nothing, restarts visible
	 * windows that lack a stream, and closes the floating PIP window.
	 */
	@Override
	public void onResume() {
		if (SPUtil.getInstance(this).getSettingParam("is_auto_brightest", true)) {
			winLayoutParams.screenBrightness = 1f;
			window.setAttributes(winLayoutParams);
		}
		for (int i = 0; i < _nChnCount; i++) {
			_videos.setResume(i, true);
		}
		refreshWindow(-1);
		stopService(new Intent(this, PIPService.class));
		super.onResume();
		UpdateState();
	}

	/** Leaving for another app opens the floating window; onResume and onDestroy close it. */
	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		startService(new Intent(this, PIPService.class));
	}

	/**
	 * Brightness -1 hands control back to the system setting. Connection type 1 stops every stream
	 * now; other types queue a pause for each playing window five seconds later, which does
	 * nothing if onResume sets the resume flag first.
	 */
	@Override
	public void onStop() {
		winLayoutParams.screenBrightness = -1f;
		window.setAttributes(winLayoutParams);
		if (_nNetConnnectType == 1) {
			closeAll();
		} else {
			for (int i = 0; i < _nChnCount; i++) {
				_videos.setResume(i, false);
				CPlayInfo playInfo = (CPlayInfo) _videos.GetObject(i);
				if (playInfo.lPlayHandle != 0) {// Video must stop
					if (playInfo.nPause == 0) {
						Message msg = Message.obtain();
						msg.what = MyHandler.MSG_VIDEO_CLOSE_DELAY + 1;
						msg.arg1 = playInfo.nIndex;
						msg.obj = playInfo;
						_myHandler.sendMessageDelayed(msg, CLOSE_VIDEO_DELAY_TIME);// 五秒钟后暂停播放
					}
				}
			}
		}
		super.onStop();
	}

	/**
	 * Tears down in order: recorder thread, talk session (sound off, then stop), every stream with
	 * recording files reported, then restores the saved auto-rotate setting and closes PIP.
	 */
	@Override
	public void onDestroy() {
		if (mRecordThread != null) {
			mRecordThread.Stop();
			mRecordThread = null;
		}
		if (hTalkHandle != 0) {
			FunSDK.MediaSetSound(hTalkHandle, 0, 0);
			FunSDK.DevStopTalk(hTalkHandle);
			hTalkHandle = 0;
		}
		for (int i = 0; i < _nChnCount; i++) {
			StopRealPlay(i);
		}
		Settings.System.putInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, screenchange);
		stopService(new Intent(this, PIPService.class));
		super.onDestroy();
	}

	private Map<Integer, OpenglesRender> m_render_map = new HashMap<Integer, OpenglesRender>();
}
