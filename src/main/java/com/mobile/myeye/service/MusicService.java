/*
 * Plays a short alarm sound through a bound service. The sound is loaded into a single-stream
 * SoundPool at creation. The load completion callback records the sample id and posts a message
 * whose handler sets mBinit, and onplay plays only after that.
 */
package com.mobile.myeye.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.mobile.jfeye.R;

public class MusicService extends Service implements SoundPool.OnLoadCompleteListener {
	private static final int SOUND_LOAD_OK = 1;
	SoundPool m_MusicMP;
	private  MyHandler mHandler = null;
	private boolean mBinit = false;
	private int mSoundid;
	Localbinder mbinder = new Localbinder();

	public class Localbinder extends Binder {
		public MusicService getService() {
			return MusicService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mbinder;
	}

	public void onCreate() {
		mHandler = new MyHandler();
		// load is asynchronous, so the sample cannot be played until onLoadComplete has run.
		m_MusicMP = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		m_MusicMP.load(this, R.raw.alarmsound, SOUND_LOAD_OK);
		m_MusicMP.setOnLoadCompleteListener(this);
		super.onCreate();
	}

	public void destory() {
		if(m_MusicMP !=null){
			m_MusicMP.release();
		}
		// After release the pool is null, so onplay does nothing from then on.
		m_MusicMP = null;
	}

	public void onplay() {
		if (m_MusicMP != null && mBinit) {
			// Plays at 0.8 volume on both channels, with priority 16, no loop and normal rate.
			m_MusicMP.play(mSoundid, 0.8f, 0.8f, 16, 0, 1.0f);
		}
	}

	MediaPlayer.OnCompletionListener listener = new MediaPlayer.OnCompletionListener() {
		String BROADCAST = "xm.alarmsound";

		@Override
		public void onCompletion(MediaPlayer mp) {
			Intent intent = new Intent();
			intent.setAction(BROADCAST);
			intent.putExtra("key", "stop");
			sendBroadcast(intent);
		}
	};
	/**
	 * mBinit is set on the main thread, where the handler was created in onCreate.
	 */
	public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
		Message msg = mHandler.obtainMessage(SOUND_LOAD_OK);
		mSoundid = sampleId;
		mHandler.sendMessage(msg);
	}

	@SuppressLint("HandlerLeak") 
	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SOUND_LOAD_OK:
				mBinit = true;
				break;
			default:
				break;
			}
		}
	}
}
