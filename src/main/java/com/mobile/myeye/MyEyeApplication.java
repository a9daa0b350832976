/*
 * When the process starts, creates the media folder and its four subfolders and starts
 * LoggingService. Screens register with addActivity and removeActivity, so exit can finish them
 * all at once. getInstance and the static paths are set only once onCreate has run.
 */
package com.mobile.myeye;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.WindowManager;

import com.mobile.myeye.service.LoggingService;
import com.mobile.myeye.utils.MyUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The manifest's application: the media folders, the open screens (exit finishes them) and the
 * window params that PIPService's floating window keeps between drags.
 */
public class MyEyeApplication extends Application {
	/** The app's media folder, ending with a separator; the SDK log file is written here. */
	public static String DEFAULT_PATH;
	public static String PATH_PHOTO;
	public static String PATH_VIDEO;
	/** Per-window thumbnails taken when a stream starts. */
	public static String PATH_PHOTO_TEMP;
	/** Alarm pictures fetched from the push server. */
	public static String PATH_PUSH_PHOTO;

	private static MyEyeApplication instance;
	private final List<Activity> activities = new ArrayList<Activity>();
	private final WindowManager.LayoutParams mywmParams = new WindowManager.LayoutParams();

	public static MyEyeApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before anything else in onCreate, so getInstance is non-null for the code that
		// follows.
		instance = this;
		DEFAULT_PATH = MyUtils.getMediaPath(this) + File.separator;
		PATH_PHOTO = DEFAULT_PATH + "snapshot";
		PATH_VIDEO = DEFAULT_PATH + "video";
		PATH_PHOTO_TEMP = DEFAULT_PATH + "temp";
		PATH_PUSH_PHOTO = DEFAULT_PATH + "push";
		for (String path : new String[] { PATH_PHOTO, PATH_VIDEO, PATH_PHOTO_TEMP, PATH_PUSH_PHOTO }) {
			// mkdirs also creates missing parents; its result is ignored, so a folder that already
			// exists causes no failure.
			new File(path).mkdirs();
		}
		startService(new Intent(this, LoggingService.class));
	}

	public void addActivity(Activity activity) {
		// An activity already held is skipped, so registering it again still leaves one entry.
		if (!activities.contains(activity)) {
			activities.add(activity);
		}
	}

	public void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	/** Finishes every open screen that was added. */
	public void exit() {
		// Iterates over a copy, so the loop is unaffected if removeActivity changes the list while
		// screens finish.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activities.clear();
	}

	public WindowManager.LayoutParams getMywmParams() {
		return mywmParams;
	}
}
