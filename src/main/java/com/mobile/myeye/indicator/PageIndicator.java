/*
 * Contract for a view that tracks a ViewPager: it binds to a pager, follows its page changes and
 * can forward them elsewhere.
 */
package com.mobile.myeye.indicator;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener{
	  public void setViewPager(ViewPager view);
	  public void setViewPager(ViewPager view, int initialPosition);
	  public void notifyDataSetChanged();
	  public void setCurrentItem(int item);
	  public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
}
