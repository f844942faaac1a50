/*
 * Holds a timer's repeat days as comma-separated numbers and a time list of single times or
 * start/end pairs. getReadableRepeatDays turns the repeat string into Chinese weekday text or a
 * summary label.
 */
package com.cydalin.spotmau.scene.bean;

import android.text.TextUtils;

import java.util.List;

/**
 * 定时器
 * 
 */

public class Timer2 implements Cloneable {

	public static final int MODE_TIMRER_CTRL = 0x2;// 定时控制

	/**
	 * 重复的天数，以逗号分隔，1~7 对应周一~周日
	 */
	public String repeat = "1,2,3,4,5,6,7";

	/**
	 * 时间段，如果有多个时间段，则会有多个元素，形如{07:00,09:00}<br>
	 */
	public List<String> time;

	public Timer2() {
	}

	/**
	 * Returns null for a null or empty repeat, so callers must check before using the array.
	 */
	public String[] getRepeatDays() {
		if (TextUtils.isEmpty(repeat))
			return null;
		String[] repeats = repeat.split(",");
		return repeats;
	}

	public String getReadableRepeatDays() {
		if (TextUtils.isEmpty(repeat) || "0".equals(repeat)) {
			return "";
		}
		StringBuffer readable = new StringBuffer();
		String[] days = getRepeatDays();
		if (days == null || days.length == 0) {
			return "";
		}
		// 按位记录选中的星期，用于识别每天、工作日和休息日
		int repeatNums = 0;
		for (int i = 0; i < days.length; ++i) {
			readable.append("周");
			// A non-numeric entry makes parseInt throw NumberFormatException, a 0 anywhere returns
			// empty text, and numbers above 7 add no bit.
			switch (Integer.parseInt(days[i])) {
			case 0:
				return "";
			case 1:
				repeatNums += 1;
				readable.append("一");
				break;
			case 2:
				repeatNums += 2;
				readable.append("二");
				break;
			case 3:
				repeatNums += 4;
				readable.append("三");
				break;
			case 4:
				repeatNums += 8;
				readable.append("四");
				break;
			case 5:
				repeatNums += 16;
				readable.append("五");
				break;
			case 6:
				repeatNums += 32;
				readable.append("六");
				break;
			case 7:
				repeatNums += 64;
				readable.append("日");
				break;
			default:
				break;
			}
			if(i != days.length - 1){
			readable.append("、");
			}
		}

		// Monday to Sunday add 1, 2, 4 and so on up to 64: "1,2,3,4,5" sums to 31 for the workday
		// label, "6,7" to 96 for the rest-day label, and all seven to 127 for every day. Any other
		// mix returns the joined names, so "1,3" gives 周一、周三.
		if (repeatNums == 127) {
			return "每天";
		} else if (repeatNums == 31) {
			return "工作日";
		} else if (repeatNums == 96) {
			return "休息日";
		} else {
			return readable.toString();
		}
	}

	@Override
	public String toString() {
		return "Timer [timerId time=" + time + ", repeat=" + repeat + "]";
	}

	public List<String> getTime() {
		return time;
	}

	public boolean setTime(List<String> time) {
		if (time == null || time.isEmpty())
			return false;
		this.time = time;
		return true;
	}


	/**
	 * 调度模式设置时间段
	 *
	 * @param timeQuantum
	 *            起始时间1,结束时间1,起始时间2,结束时间2...
	 * @return 是否设置成功
	 */
	public boolean setTimeQuantum(List<String> timeQuantum) {
		// An odd count is refused because entries pair as start and end; four entries, for
		// example, make two ranges.
		if (timeQuantum == null || timeQuantum.isEmpty() || timeQuantum.size() % 2 != 0) {
			return false;
		}
		this.time = timeQuantum;
		return true;
	}

	public String getRepeat() {
		return repeat;
	}

	public void setRepeat(String repeat) {
		this.repeat = repeat;
	}

	@Override
	public Timer2 clone() throws CloneNotSupportedException {
		Timer2 other = (Timer2) super.clone();
		other.repeat = this.repeat;
		// The copy and the original share the same time list.
		other.time = this.time;
		return other;
	}
}
