/*
 * Static date helpers using 1-based months and the default Calendar and SimpleDateFormat time
 * zone: month lengths under Gregorian leap rules, parts of the current date, the weekday of a
 * month's first day, conversion between CustomDate and epoch milliseconds through formatted
 * strings, and month comparison and clamping. Every call that reads the current date builds its
 * own Calendar instance.
 */
package com.cydalin.ui.view.customcalendarview.calendar.util;

import com.cydalin.ui.view.customcalendarview.calendar.model.CustomDate;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * @ClassName: CalendarUtils
 * @Description:(日历工具类) 
 */
public class CalendarUtils {
	
	/**
	 * Indexed with 0 as Sunday, matching getFirstWeekday's DAY_OF_WEEK − 1.
	 */
	public static String[] weekNames = new String[] {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
	
	/**
	 * @Description:(获取指定年月的天数) 
	 * @param year  年份
	 * @param month  月份
	 * @return  int    
	 */
	public static int getMonthDays(int year, int month) {
        // Folds month 13 or above to January of the next year and 0 or below to December of the
        // previous year, so the array index is 0–11.
        if (month > 12) {
            month = 1;
            year += 1;
        } else if (month < 1) {
            month = 12;
            year -= 1;
        }
        int[] days = new int[] { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };
        // Gregorian rule: 2024 and 2000 are leap years, but 1900 is not.
        if ((year % 4 == 0 && year % 100 != 0) || (year % 400 == 0)) {
            days[1] = 29;
        }
        int ret = 0;
        try {
			ret = days[month - 1];
		} catch (Exception e) {
			e.getStackTrace();
		}
        return ret;
	}

	public static int getCurrentYear(){
		Calendar cd = Calendar.getInstance();
		return cd.get(Calendar.YEAR);
	}
	
	public static int getCurrentMonth(){
		Calendar cd = Calendar.getInstance();
		return cd.get(Calendar.MONTH)+1;
	}
	
	public static int getCurrentDay(){
		Calendar cd = Calendar.getInstance();
		return cd.get(Calendar.DAY_OF_MONTH);
	}


	public static int getCurrentHour(){
		Calendar cd = Calendar.getInstance();
		return cd.get(Calendar.HOUR_OF_DAY);
	}

	public static int getCurrentMinute(){
		Calendar cd = Calendar.getInstance();
		return cd.get(Calendar.MINUTE);
	}


	/**
	 * @Title: getFirstWeekday
	 * @Description: 指定某年中的某月的第一天是星期几
	 * @param year
	 * @param month
	 * @return  int    
	 */
	public static int getFirstWeekday(int year,int month){
		Calendar calendar = Calendar.getInstance();	
		Date date = getFirstDayDate(year, month);
		calendar.setTime(date);		
		// DAY_OF_WEEK runs from 1 (Sunday) to 7, giving 0–6.
		int weekday =calendar.get(Calendar.DAY_OF_WEEK)-1;
		if (weekday < 0) {
            weekday = 0;
        }
		return weekday;
	}
	
	/**
	 * @Title: getFirstDayDate
	 * @Description: 获取指定年月第一天的日期
	 * @param year
	 * @param month
	 * @return  Date    
	 */
	public static Date getFirstDayDate(int year,int month){		
		// Builds a "year-MM-01" string, zero-padding single-digit months (e.g. 2024-03-01); a
		// parse failure prints the message and returns null.
		if(month>9){
			String dateTime = year+"-"+month+"-01";
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd"); 
			Date dateFrist = null;
			try {
				dateFrist = formatter.parse(dateTime);
			} catch (ParseException e) {
				System.out.println(e.getMessage());
			}
			return dateFrist;
		}else{
			String dateTime = year+"-"+"0"+month+"-01";
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd"); 
			Date dateFrist = null;
			try {
				dateFrist = formatter.parse(dateTime);
			} catch (ParseException e) {
				System.out.println(e.getMessage());
			}
			return dateFrist;
		}
		
	}	
	/**
	 * 将毫秒数转换为日期
	 * @param milliseconds
	 * @return
	 */
	public static CustomDate fromMillis(long milliseconds) {
		// Non-positive input returns null.
		if(milliseconds <= 0) {
			return null;
		}
		Date date = new Date(milliseconds);
		// Formats in the default time zone and splits on '-', e.g. "2024-03-05-14-07" gives 2024,
		// 3, 5, 14, 7; seconds are dropped.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm");
		String normalDate = sdf.format(date);
		String[] arr = normalDate.split("-");
		Integer year = Integer.parseInt(arr[0]);
		Integer month = Integer.parseInt(arr[1]);
		Integer day = Integer.parseInt(arr[2]);
		Integer hour = Integer.parseInt(arr[3]);
		Integer min = Integer.parseInt(arr[4]);
		CustomDate timeSelect = new CustomDate(year, month, day, hour, min);
		return timeSelect;
	}
	
	public static long toMillis(CustomDate date) {
		int years = date.year;
		int months = date.month;
		int days = date.day;
		int hours = date.hour;
		int mins = date.min;
		int sec = date.sec;

		try {
			// Builds an unpadded string such as "2024-3-5-14-7-0"; the parser is lenient by
			// default, so out-of-range fields roll over, e.g. day 32 of January becomes 1
			// February. A parse failure returns −1.
			StringBuffer sb = new StringBuffer();
			sb.append(years).append("-")
			.append(months).append("-")
			.append(days).append("-")
			.append(hours).append("-")
			.append(mins).append("-")
			.append(sec)
			;
			SimpleDateFormat dff = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
			java.util.Date d1 = dff.parse(sb.toString().trim());
			return d1.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return -1;
	}
	
	/**
	 * 是否为当前月的日期
	 * @param date
	 * @return
	 */
	public static boolean isCurrentMonth(CustomDate date){
		// Compares year and month with the current clock.
		if(date.year == getCurrentYear() 
				&& date.month == getCurrentMonth()){
			return true;
		}
		return false;
	}
	
	/**
	 * 是否过去的月份日期
	 * @param date
	 * @return
	 */
	public static boolean isPastMonth(CustomDate date){
		// True for an earlier year, or the same year with an earlier month; in March 2024,
		// February 2024 and December 2023 are past, while March 2024 is not.
		if(getCurrentYear() >= date.year){
			if(getCurrentYear() > date.year){
				return true;
			}else{
				if(getCurrentMonth() > date.month){
					return true;
				}else if(getCurrentMonth() <= date.month){
					return false;
				}
			}
		}		
		return false;
	}

	/**
	 * 两个日期是否在同一个月，只比较年和月
	 * @param date1
	 * @param date2
	 * @return
	 */

	public static boolean isSameMonth(CustomDate date1, CustomDate date2) {
		// A null argument on either side gives false.
		if (date1 == null || date2 == null) {
			return false;
		}
		return (date1.year == date2.year) && (date1.month == date2.month);
	}

	/**
	 * Moves dateInput into dateClamp's month by changing and returning dateInput itself: a later
	 * month becomes the month's last day, an earlier one day 1, and the same month keeps its day.
	 * With a clamp of February 2024, May 2024 gives 2024-02-29 and 10 December 2023 gives
	 * 2024-02-01.
	 */
	public static  CustomDate clampDate(CustomDate dateInput ,CustomDate dateClamp){
		CustomDate dataClamped = dateInput;
		if(dateInput.year > dateClamp.year){
			dataClamped.year = dateClamp.year;
			dataClamped.month = dateClamp.month;
			dataClamped.day = getMonthDays(dateClamp.year,dateClamp.month);
		}
		else if(dateInput.year < dateClamp.year){
			dataClamped.year = dateClamp.year;
			dataClamped.month = dateClamp.month;
			dataClamped.day = 1;
		}
		else if(dateInput.month > dateClamp.month){
			dataClamped.month = dateClamp.month;
			dataClamped.day = getMonthDays(dateClamp.year,dateClamp.month);
		}
		else if(dateInput.month < dateClamp.month){
			dataClamped.month = dateClamp.month;
			dataClamped.day = 1;
		}
		return dataClamped;
	}
}
