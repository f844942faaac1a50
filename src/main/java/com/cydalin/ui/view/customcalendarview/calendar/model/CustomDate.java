/*
 * Holds a date, optional hour, minute and second, and a week value as public mutable fields, with
 * months numbered 1–12. The three-argument constructor folds one step of month overflow into the
 * year, and the no-argument constructor takes today's date from CalendarUtils.
 */
package com.cydalin.ui.view.customcalendarview.calendar.model;

import com.cydalin.ui.view.customcalendarview.calendar.util.CalendarUtils;

/**
 * Description:自定义的日期  
 */
public class CustomDate {

	private static final long serialVersionUID = 1L;

	public int year;
	public int month;
	public int day;

	public int hour;
	public int min;
	public int sec;
	
	/**
	 * 星期
	 */
	public int week;

	public CustomDate(int year, int month, int day, int hour, int min) {
		this(year, month, day);
		this.hour = hour;
		this.min = min;
	}

	public CustomDate(int year, int month, int day) {
        // Only one step is folded: 13 becomes January of the next year and 0 becomes December of
        // the previous year; 14 also becomes January, and the day is never checked.
        if (month > 12) {
            month = 1;
            year++;
        } else if (month < 1) {
            month = 12;
            year--;
        }
        this.year = year;
		this.month = month;
		this.day = day;
	}
	
	/**
	 * Hour, minute and second stay 0.
	 */
	public CustomDate() {
		this.year = CalendarUtils.getCurrentYear();
		this.month = CalendarUtils.getCurrentMonth();
		this.day = CalendarUtils.getCurrentDay();
	}
	
	/**
	 * @Title: modifiDayForObject
	 * @Description: 日期变化，如天数变化
	 * @param date
	 * @param day
	 * @return  CustomDate    
	 */
	public static CustomDate modifiDayForObject(CustomDate date, int day){
		// The new object keeps the year and month but not the hour, minute or week.
		CustomDate modifiDate = new CustomDate(date.year, date.month, day);
		return modifiDate;
	}

	@Override
	public String toString() {
		return "CustomDate{" +
				"year=" + year +
				", month=" + month +
				", day=" + day +
				", week=" + week +
				", hour=" + hour +
				", min=" + min +
				'}';
	}
}
