/*
 * Callback pair: one call on OK with both values, one call on cancel.
 */
package com.mobile.myeye.slidedatetimepicker;

import java.util.Date;

/** Told the result of a SlideDateNumberPicker: OK gives the date and number picked. */
public interface SlideDateNumberListener {
	void onSuccess(Date date, int num);

	/** The picker was cancelled. */
	void onFailed();
}
