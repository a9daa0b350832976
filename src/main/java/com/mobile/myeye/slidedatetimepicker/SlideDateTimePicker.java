/*
 * Like SlideDateNumberPicker, its Builder fills one picker, and each show makes a fresh
 * SlidePickerDialog in time mode from the current fields.
 */
package com.mobile.myeye.slidedatetimepicker;

import android.support.v4.app.FragmentManager;

import java.util.Date;

/**
 * Shows a dialog with a date page and a time page, switched by tabs or by sliding; OK hands the
 * date and time (seconds 0) to the listener. Made by its Builder.
 */
public class SlideDateTimePicker {
	private final FragmentManager mFragmentManager;
	private SlideDateTimeListener mListener;
	private Date mInitialDate;
	/**
	 * Stays false unless the Builder sets it, which gives a 12-hour time page.
	 */
	private boolean mIs24HourTime;

	private SlideDateTimePicker(FragmentManager fm) {
		mFragmentManager = fm;
	}

	/** The date the pages show next time the picker opens. */
	public void setInitialDate(Date date) {
		mInitialDate = date;
	}

	public void show() {
		SlidePickerDialog dialog = new SlidePickerDialog();
		// With no initial date, the pages open on the current date and time.
		dialog.mDate = mInitialDate != null ? mInitialDate : new Date();
		dialog.mIs24HourTime = mIs24HourTime;
		// Cancel sends nothing to this listener; only OK calls it.
		dialog.mTimeListener = mListener;
		dialog.show(mFragmentManager, "SlideDateTimePicker");
	}

	public static class Builder {
		private final SlideDateTimePicker mPicker;

		public Builder(FragmentManager fm) {
			mPicker = new SlideDateTimePicker(fm);
		}

		public Builder setListener(SlideDateTimeListener listener) {
			mPicker.mListener = listener;
			return this;
		}

		public Builder setInitialDate(Date date) {
			mPicker.mInitialDate = date;
			return this;
		}

		public Builder setIs24HourTime(boolean is24HourTime) {
			mPicker.mIs24HourTime = is24HourTime;
			return this;
		}

		public SlideDateTimePicker build() {
			return mPicker;
		}
	}
}
