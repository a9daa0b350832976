/*
 * Subclasses open playback and set lPlayHandle through SeekToTime. The shared Pause, SetSound and
 * Stop then act on that handle and do nothing while it is 0.
 */
package com.mobile.myeye.media;

import com.lib.FunSDK;

/**
 * A recording player for the playback screen: it searches a day's recordings, tells which
 * minutes hold video and plays from a time.
 */
public abstract class RecordPlayer {
	protected int _userId;
	protected int nChnnel;
	/** 0 until playback opens. */
	protected int lPlayHandle;
	protected boolean bSound;

	/** Plays into hWnd from nTime (minutes into the day), or seeks the open stream to nAbsTime. */
	public abstract int SeekToTime(Object hWnd, int nTime, int nAbsTime);

	/** Searches the day times = {year, month, day}. */
	public abstract int SearchFile(int[] times);

	/** The record bitmap in a search answer. */
	public abstract byte[] GetRecordTimes(int nTimeUint, byte[] data);

	/** Pauses or resumes what plays. */
	public int Pause(boolean pause) {
		// With no playback open, this returns 0 without calling the SDK.
		return lPlayHandle == 0 ? 0 : FunSDK.MediaPause(lPlayHandle, pause ? 1 : 0, 0);
	}

	/** Sound on or off, for what plays and what plays next. */
	public int SetSound(boolean on) {
		bSound = on;
		// Volume is 100 when on and 0 when off; bSound is stored even when nothing plays.
		return lPlayHandle == 0 ? 0 : FunSDK.MediaSetSound(lPlayHandle, on ? 100 : 0, 0);
	}

	/** Ends playback; the next SeekToTime opens it again. */
	public void Stop() {
		if (lPlayHandle != 0) {
			FunSDK.MediaStop(lPlayHandle);
		}
		// Resetting to 0 makes Pause and SetSound no-ops until playback opens again.
		lPlayHandle = 0;
	}
}
