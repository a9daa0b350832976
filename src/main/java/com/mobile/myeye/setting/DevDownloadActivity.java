/*
 * Routes each download broadcast to one of the two pages: a negative download_current goes to the
 * by-date page, and any other value goes to the file-list page at that row. download_status picks
 * which page callback runs. Tabs and pager stay in step: a tab click turns the pager, and a page
 * change selects its tab.
 */
package com.mobile.myeye.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.lib.MsgContent;
import com.mobile.jfeye.R;
import com.mobile.myeye.base.BaseActivity;
import com.mobile.myeye.fragment.DownloadByDateFragment;
import com.mobile.myeye.fragment.DownloadByFileListFragment;
import com.mobile.myeye.fragment.DownloadFragment;

/**
 * Hosts the two download tabs (DownloadByFileListFragment and DownloadByDateFragment) and hands
 * DownLoadService's broadcasts to them: a negative download_current is the time range's.
 */
public class DevDownloadActivity extends BaseActivity {
	/**
	 * The pages are made once and handed out by getItem, so the receiver always talks to the same
	 * instances the pager shows.
	 */
	private final DownloadFragment[] mPages = { new DownloadByFileListFragment(), new DownloadByDateFragment() };
	private ViewPager mPager;

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast without download_current counts as row 0 of the file list.
			int current = intent.getIntExtra("download_current", 0);
			DownloadFragment page = mPages[current < 0 ? 1 : 0];
			// 1 is start, 2 is progress with file and position, 3 is completion, and 0 and 4 are
			// failure; a missing status gives -1 and is ignored.
			switch (intent.getIntExtra("download_status", -1)) {
			case 1:
				page.onDownloadStart(current);
				break;
			case 2:
				page.updateView(current, intent.getStringExtra("download_file"),
						intent.getDoubleExtra("download_position", 0));
				break;
			case 3:
				page.onDownloadComplete(current, intent.getStringExtra("download_name"));
				break;
			case 0:
			case 4:
				page.onDownloadFailed(current);
				break;
			}
		}
	};

	@Override
	public void MyOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_dev_download);
		mPager = (ViewPager) findViewById(R.id.dev_download_layout);
		// With two pages and a limit of 1, both pages stay alive, so a broadcast can update the
		// page that is not on screen.
		mPager.setOffscreenPageLimit(1);
		mPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return mPages[position];
			}

			@Override
			public int getCount() {
				return mPages.length;
			}
		});
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
		// The pager starts on page 0 without firing onPageSelected, so the first tab is selected
		// by hand.
		selectTab(0);
		registerReceiver(mReceiver, new IntentFilter("com.mobile.myeye.file_download"));
	}

	private void selectTab(int position) {
		findViewById(R.id.left).setSelected(position == 0);
		findViewById(R.id.right).setSelected(position == 1);
	}

	@Override
	public void OnClicked(int id) {
		switch (id) {
		case R.id.left:
			mPager.setCurrentItem(0);
			break;
		case R.id.right:
			mPager.setCurrentItem(1);
			break;
		}
	}

	@Override
	public int OnFunSDKResult(Message msg, MsgContent ex) {
		return 0;
	}

	@Override
	protected void onDestroy() {
		// Unregistered here to match the registration in MyOnCreate.
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}
}
