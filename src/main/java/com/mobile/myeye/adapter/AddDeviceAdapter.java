/*
 * Serves a fixed list of fragments to a ViewPager, with page i being the list's fragment i.
 */
package com.mobile.myeye.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of the add-device pager: one fragment per page, in list order.
 */
public class AddDeviceAdapter extends FragmentPagerAdapter {

	private List<Fragment> mList;

	public AddDeviceAdapter(FragmentManager fm, List<Fragment> list) {
		super(fm);
		mList = list;
	}

	@Override
	public Fragment getItem(int position) {
		return mList.get(position);
	}

	@Override
	public int getCount() {
		// A null list gives an empty pager rather than an exception.
		return mList == null ? 0 : mList.size();
	}
}
