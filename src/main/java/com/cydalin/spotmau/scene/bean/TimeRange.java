/*
 * Describes a repeating time window for a scene time condition: begin and end times, the weekdays
 * it applies to and whether holidays are skipped.
 */
package com.cydalin.spotmau.scene.bean;

import java.util.ArrayList;

/**
 * 场景时间条件中的时间段范围；
 * 
 */
public class TimeRange implements Cloneable {

	/**
	 * 是否跳过节假日
	 */
	public boolean skip_holiday_valid = true;
	/**
	 * 起始时间
	 */
	public Integer begin_time;
	/**
	 * 结束时间
	 */
	public Integer end_time;
	/**
	 * 时间段星期有效性设置
	 */
	public ArrayList<Integer> week_valid;

	public TimeRange(){
		week_valid = new ArrayList<Integer>();
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("begin_time=");
		builder.append(begin_time);
		builder.append(",end_time=");
		builder.append(end_time);
		builder.append(",skip_holiday_valid=");
		builder.append(skip_holiday_valid);
		if(null!=week_valid){
			builder.append(",week_valid=");
			builder.append(week_valid.toString());
		}
		return builder.toString();
	}

	@Override
	public TimeRange clone() throws CloneNotSupportedException {
		TimeRange other = (TimeRange) super.clone();
		other.skip_holiday_valid = this.skip_holiday_valid;
		other.begin_time = this.begin_time;
		other.end_time = this.end_time;
		// A new list keeps changes to the copy's weekdays out of the original. week_valid must be
		// non-null here; the constructor sets it, but a later null assignment makes addAll throw.
		ArrayList<Integer> weeks =new ArrayList<Integer>();
		weeks.addAll(week_valid);
		other.week_valid = weeks;
		return other;
	}
}
