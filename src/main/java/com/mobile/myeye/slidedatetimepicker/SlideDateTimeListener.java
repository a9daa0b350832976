/*
 * Callback with the picked date and time, called only when OK is pressed.
 */
package com.mobile.myeye.slidedatetimepicker;

import java.util.Date;

/** Told the date and time picked when SlideDateTimePicker's OK is pressed. */
public interface SlideDateTimeListener {
	void onDateTimeSet(Date date);
}
