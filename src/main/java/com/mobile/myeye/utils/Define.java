/*
 * Holds fixed values shared across the app and maps the event names of pushed alarms to their
 * display strings.
 */
package com.mobile.myeye.utils;

import com.mobile.jfeye.R;

public class Define {
	/** How long the device list's start dialog waits for the online states, in ms. */
	public static final long GET_STATE_TIME_DELAY = 3000;

	/** Parts of the hotspot names that devices open for a direct login. */
	public static final String[] WIFI_FIND_PREFIX = { "IPC_", "DVR_", "NVR_" };

	/**
	 * Device types, the end of the 4th dot-separated part of the software version, whose talk runs
	 * two-way from the talk page.
	 */
	public static final String[] CAN_TALK_DEVICE_LIST = { "T01", "T02" };

	/** Device types, read as above, that have a pan-tilt head. */
	public static final String[] CLOUD_DEVICE_LIST = { "P01", "P02" };

	/**
	 * Each name is matched to PUSH_EVENT_STRS by index, so both arrays must keep the same order
	 * and length.
	 */
	private static final String[] PUSH_EVENTS = { "VideoMotion", "VideoLoss", "VideoBlind",
			"LocalAlarm", "NetAlarm" };
	private static final int[] PUSH_EVENT_STRS = { R.string.Video_Motion, R.string.Video_Loss,
			R.string.Video_Blind, R.string.local_alarm, R.string.net_alarm };

	/** The text of a pushed alarm's Event, or 0 for an event without one. */
	public static int getPushEventStrId(String event) {
		// A linear search by name: "VideoLoss" is found at index 1 and gives R.string.Video_Loss,
		// while a null or unknown name never equals an entry and falls through to 0.
		for (int i = 0; i < PUSH_EVENTS.length; i++) {
			if (PUSH_EVENTS[i].equals(event)) {
				return PUSH_EVENT_STRS[i];
			}
		}
		return 0;
	}
}
