/*
 * Wraps the three View.MeasureSpec mode constants as enum values, so a measure spec can be turned
 * into a typed mode.
 */
package com.mobile.myeye.rangebar;

import android.view.View;

public enum MeasureSpecMode {

	AT_MOST(View.MeasureSpec.AT_MOST),
	EXACTLY(View.MeasureSpec.EXACTLY),
	UNSPECIFIED(View.MeasureSpec.UNSPECIFIED);
	
	private MeasureSpecMode(int modeValue){
		
		mModeValue = modeValue;
		
	}
	
	/**
	 * @return the modeValue
	 */
	public int getModeValue() {
		return mModeValue;
	}
	
	/**
	 * Strips the size bits, then scans the constants, and returns null if the mode bits match none
	 * of them.
	 */
	public static MeasureSpecMode getMode(int measureSpec){
		final int modeValue = View.MeasureSpec.getMode(measureSpec);
		for(MeasureSpecMode value : MeasureSpecMode.values()){
			
			if(value.getModeValue() == modeValue)
				return value;
		}
		return null;
	}
	
	private final int mModeValue;

}
