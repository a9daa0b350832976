/*
 * The Builder writes straight into one picker, and each show builds a new SlidePickerDialog from
 * the picker's current fields, so changes made between shows apply to the next one.
 */
package com.mobile.myeye.slidedatetimepicker;

import android.support.v4.app.FragmentManager;

import java.util.Date;

/**
 * Shows a dialog with a date page and a number page, switched by tabs or by sliding; OK hands
 * the date and the number to the listener, cancel calls onFailed. Made by its Builder.
 */
public class SlideDateNumberPicker {
	private final FragmentManager mFragmentManager;
	private SlideDateNumberListener mListener;
	private Date mInitialDate, mMaxDate;
	private int mInitialNum, mMinNum, mMaxNum;

	private SlideDateNumberPicker(FragmentManager fm) {
		mFragmentManager = fm;
	}

	/** The date the date page shows next time the picker opens. */
	public void setInitialDate(Date date) {
		mInitialDate = date;
	}

	public void show() {
		SlidePickerDialog dialog = new SlidePickerDialog();
		// With no initial date, the dialog opens on the current date.
		dialog.mDate = mInitialDate != null ? mInitialDate : new Date();
		// A null max date leaves the date picker unbounded.
		dialog.mMaxDate = mMaxDate;
		dialog.mNumberMode = true;
		dialog.mNum = mInitialNum;
		dialog.mMinNum = mMinNum;
		// The dialog raises the max to the min when it is lower; when min and max are both left
		// unset at 0, the number page offers only 0.
		dialog.mMaxNum = mMaxNum;
		dialog.mNumberListener = mListener;
		dialog.show(mFragmentManager, "SlideDateNumberPicker");
	}

	public static class Builder {
		private final SlideDateNumberPicker mPicker;

		public Builder(FragmentManager fm) {
			mPicker = new SlideDateNumberPicker(fm);
		}

		public Builder setListener(SlideDateNumberListener listener) {
			mPicker.mListener = listener;
			return this;
		}

		public Builder setInitialDate(Date date) {
			mPicker.mInitialDate = date;
			return this;
		}

		/** The latest date that can be picked. */
		public Builder setMaxDate(Date date) {
			mPicker.mMaxDate = date;
			return this;
		}

		public Builder setInitialNum(int num) {
			mPicker.mInitialNum = num;
			return this;
		}

		public Builder setMinNum(int num) {
			mPicker.mMinNum = num;
			return this;
		}

		public Builder setMaxNum(int num) {
			mPicker.mMaxNum = num;
			return this;
		}

		public SlideDateNumberPicker build() {
			return mPicker;
		}
	}
}
