/*
 * Pairs a trigger start and end time with an optional repeating TimeRange. clone copies that
 * TimeRange too, so the copy's weekdays can change on their own.
 */
package com.cydalin.spotmau.scene.bean;

/**
 * 触发时间段
 *
 * 
 */
public class TriggerTimeRange implements Cloneable {

	/**
	 * 
	 * 起始时间
	 */
	public Integer trig_bgn_time;
	/**
	 * 
	 * 结束时间
	 */
	public Integer trig_end_time;
	
	/**
	 * 重复的时间段设置
	 */
	public TimeRange repeat;
	
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("trig_bgn_time=");
		builder.append(trig_bgn_time);
		builder.append(",trig_end_time=");
		builder.append(trig_end_time);
		if(null!=repeat){
			builder.append(",repeat=");
			builder.append(repeat.toString());
		}
		return builder.toString();
	}

	@Override
	public TriggerTimeRange clone() throws CloneNotSupportedException {
		TriggerTimeRange other = (TriggerTimeRange) super.clone();
		// A null repeat stays null in the copy; otherwise TimeRange.clone gives the copy its own
		// weekday list.
		other.repeat = this.repeat == null ? null : this.repeat.clone();
		other.trig_bgn_time = this.trig_bgn_time;
		other.trig_end_time = this.trig_end_time;
		return other;
	}
}
