/*
 * Represents a point or line on a time selector with its hour, minute and formatted text. Ordering
 * compares only the text that converToStr stores in timeStr.
 */
package com.cydalin.spotmau.scene.bean;

import com.cydalin.common.util.DateUtils;

/**
 * 具体时间点
 * 
 */
public class TimePoint implements Comparable<TimePoint>{

	public int index; // 索引
	public int id;
	public boolean isPoint; // 否则便是line
	public boolean isStartPoint; // 是否是开始点
	public boolean isSelect; // 该点是否被选中

	public int hour = -1;
	public int minute = -1;
	public String timeStr = "";

	/**
	 * 转换为时间字符串，nextDay 为 true 时小时数加 24
	 */
	public String converToStr(boolean nextDay) {
		// -1 marks an unset hour or minute; nothing is formatted then, and timeStr keeps its
		// earlier text.
		if (hour == -1 || minute == -1) {
			return "";	}
		int newHour= 0;
		if(nextDay){
			newHour = hour + 24;
		} else {
			newHour = hour;
		}
		timeStr  = DateUtils.formatTime(newHour, minute);
		return timeStr;
	}

	@Override
	public int compareTo(TimePoint another) {
		// Only timeStr is compared, so converToStr must run on both points first; points that were
		// never converted all hold the initial text and tie.
		if(this.timeStr.compareTo(another.timeStr)>0){
			return 1;
		}else if(this.timeStr.compareTo(another.timeStr)<0){
			return -1;
		}else{
			return 0;
	}
	}

	@Override
	public String toString() {
		return "TimePoint [index=" + index + ", id=" + id + ", isPoint="
				+ isPoint + ", isStartPoint=" + isStartPoint + ", isSelect="
				+ isSelect + ", hour=" + hour + ", minute=" + minute
				+ ", timeStr=" + timeStr + "]";
	}
}
