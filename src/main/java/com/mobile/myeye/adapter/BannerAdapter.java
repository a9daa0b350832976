/*
 * Feeds pre-built views to a ViewPager, adding a view to the pager when its page is created and
 * removing it when the page is destroyed.
 */
package com.mobile.myeye.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Pages of the bottom banner: the map's views in its iteration order.
 */
public class BannerAdapter extends PagerAdapter {

	private List<View> mList;

	public BannerAdapter(Map<?, View> views) {
		// The values are copied into a list once here, so later additions to or removals from the
		// map do not reach the pager.
		mList = new ArrayList<View>(views.values());
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View v = mList.get(position);
		container.addView(v);
		return v;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removing the view lets it be added again when its page returns, since a view can have
		// only one parent.
		container.removeView((View) object);
	}
}
