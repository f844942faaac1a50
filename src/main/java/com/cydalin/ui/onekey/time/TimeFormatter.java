/*
 * Static helpers that format epoch milliseconds as HH:mm (after shifting them by a fixed base
 * offset) or as yyyy/MM/dd in the default time zone, and that find the first weekday missing from
 * a list of days numbered 1 to 7.
 */
package com.cydalin.ui.onekey.time;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class TimeFormatter {

	public TimeFormatter() {
	}

	public static String formatTime(long millis) {
		// offset of the time base the trigger times are counted from
		Date zeroDate = new Date(millis + 946656000000L);
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		return sdf.format(zeroDate);
	}
	
	public static String formatDate(long millis) {
		Date zeroDate = new Date(millis);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
		return sdf.format(zeroDate);
	}
	
	/**
	 * Returns the zero-based index of the first missing day, e.g. [1,2,4] gives 2; a full week
	 * also gives 0, the same as a missing Monday.
	 */
	public static int findFirstMissingDay(List<Integer> days) {
		for(int i=0;i<7;i++) {
			if(!days.contains(i+1)) {
				// week.value 1-7
				return i;
			}
		}
		return 0;
	}

	private static final String[] weekdayNames = { "一", "二", "三", "四", "五", "六", "日" };

}
