/*
 * The pickers set the package fields and then show the dialog, and onCreateView builds both pages,
 * the tabs and the buttons from them. picked combines mDate with the pickers' values, and every
 * picker change reruns updateTabs so the tab titles follow. OK hands picked and the number to the
 * set listener and dismisses. Cancel and back go through onCancel, which tells only the number
 * listener.
 */
package com.mobile.myeye.slidedatetimepicker;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.mobile.jfeye.R;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * The dialog of SlideDateTimePicker and SlideDateNumberPicker: a row of two tabs over a pager
 * holding the date page and either the time page or the number page, and OK / cancel buttons.
 * Each tab shows what its page holds; a tap on it turns to that page. The pickers fill the
 * fields before it shows.
 */
public class SlidePickerDialog extends DialogFragment implements View.OnClickListener {
	/**
	 * mDate gives the starting values and every field the pickers don't set.
	 */
	Date mDate = new Date(), mMaxDate;
	boolean mIs24HourTime, mNumberMode;
	int mNum, mMinNum, mMaxNum;
	SlideDateTimeListener mTimeListener;
	SlideDateNumberListener mNumberListener;

	private DatePicker mDatePicker;
	private TimePicker mTimePicker;
	private NumberPicker mNumberPicker;
	private final TextView[] mTabs = new TextView[2];

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// mNumberMode selects the layout and whether page 1 holds the number picker or the time
		// picker; only one of mNumberPicker and mTimePicker is ever set.
		View view = inflater.inflate(mNumberMode ? R.layout.slide_date_number_picker
				: R.layout.slide_date_time_picker, container, false);
		final ViewPager pager = (ViewPager) view.findViewById(R.id.viewPager);
		Calendar c = Calendar.getInstance();
		c.setTime(mDate);
		final View[] pages = new View[2];
		pages[0] = inflater.inflate(R.layout.fragment_date, pager, false);
		mDatePicker = (DatePicker) pages[0].findViewById(R.id.datePicker);
		if (mMaxDate != null) {
			mDatePicker.setMaxDate(mMaxDate.getTime());
		}
		mDatePicker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH),
				new DatePicker.OnDateChangedListener() {
					@Override
					public void onDateChanged(DatePicker v, int year, int month, int day) {
						updateTabs();
					}
				});
		if (mNumberMode) {
			pages[1] = inflater.inflate(R.layout.fragment_number, pager, false);
			mNumberPicker = (NumberPicker) pages[1].findViewById(R.id.mNumberPicker);
			mNumberPicker.setMinValue(mMinNum);
			// The max is raised to the min, so an unset max of 0 with a min of 1 gives the range
			// 1..1.
			mNumberPicker.setMaxValue(Math.max(mMinNum, mMaxNum));
			mNumberPicker.setValue(mNum);
			mNumberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
				@Override
				public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
					updateTabs();
				}
			});
		} else {
			pages[1] = inflater.inflate(R.layout.fragment_time, pager, false);
			mTimePicker = (TimePicker) pages[1].findViewById(R.id.timePicker);
			mTimePicker.setIs24HourView(mIs24HourTime);
			mTimePicker.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
			mTimePicker.setCurrentMinute(c.get(Calendar.MINUTE));
			mTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
				@Override
				public void onTimeChanged(TimePicker v, int hourOfDay, int minute) {
					updateTabs();
				}
			});
		}
		// Both page views are built up front, and the adapter only attaches and detaches them.
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(pages[position]);
				return pages[position];
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		LinearLayout tabs = (LinearLayout) view.findViewById(R.id.slidingTabLayout);
		for (int i = 0; i < mTabs.length; i++) {
			// A per-iteration copy, so each tab turns to its own page.
			final int page = i;
			mTabs[i] = new TextView(getActivity());
			mTabs[i].setGravity(Gravity.CENTER);
			mTabs[i].setPadding(0, 24, 0, 24);
			mTabs[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(page);
				}
			});
			// A width of 0 with weight 1 splits the row evenly between the tabs.
			tabs.addView(mTabs[i], new LinearLayout.LayoutParams(0,
					ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
		// updateTabs must run after the tab loop because it writes into mTabs; the pickers'
		// listeners fire only on later user changes.
		selectTab(0);
		updateTabs();
		view.findViewById(R.id.okButton).setOnClickListener(this);
		view.findViewById(R.id.cancelButton).setOnClickListener(this);
		return view;
	}

	private void selectTab(int position) {
		for (int i = 0; i < mTabs.length; i++) {
			mTabs[i].setSelected(i == position);
			mTabs[i].setTextColor(i == position ? 0xFF33B5E5 : 0xFF888888);
		}
	}

	private Date picked() {
		Calendar c = Calendar.getInstance();
		c.setTime(mDate);
		// The date fields replace mDate's; in number mode the time of day stays as it is in mDate.
		c.set(mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth());
		if (mTimePicker != null) {
			c.set(Calendar.HOUR_OF_DAY, mTimePicker.getCurrentHour());
			c.set(Calendar.MINUTE, mTimePicker.getCurrentMinute());
			// Seconds and milliseconds are zeroed, so picking 10:15 on a start of 10:05:42 gives
			// exactly 10:15:00.
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
		}
		return c.getTime();
	}

	private void updateTabs() {
		mTabs[0].setText(DateFormat.getDateInstance(DateFormat.MEDIUM).format(picked()));
		if (mNumberMode) {
			mTabs[1].setText(String.valueOf(mNumberPicker.getValue()));
		} else {
			// A 24-hour page shows 14:05, and a 12-hour page shows 2:05 with its AM/PM marker.
			mTabs[1].setText(android.text.format.DateFormat.format(
					mIs24HourTime ? "kk:mm" : "h:mm aa", picked()));
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.okButton) {
			// clearFocus makes a picker take in a value still being typed before it is read.
			mDatePicker.clearFocus();
			if (mNumberMode) {
				mNumberPicker.clearFocus();
				if (mNumberListener != null) {
					mNumberListener.onSuccess(picked(), mNumberPicker.getValue());
				}
			} else {
				mTimePicker.clearFocus();
				if (mTimeListener != null) {
					mTimeListener.onDateTimeSet(picked());
				}
			}
			dismiss();
		} else {
			// cancel, unlike dismiss, runs onCancel, so the number listener hears onFailed.
			getDialog().cancel();
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		// The time listener is not told about a cancel.
		if (mNumberListener != null) {
			mNumberListener.onFailed();
		}
	}
}
