/*
 * Turns epoch-millisecond timestamps into the short date texts used by the message screens.
 * currentTime and startOfYear supply the reference points, and dayDiff buckets a timestamp into
 * whole days relative to now. formatRelativeDate or formatDateLabel then pick, from that bucket,
 * the yesterday text, a clock time or the today text, a month-day, or a full date.
 */
package com.cydalin.ui.message.data;

import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.ui.view.customcalendarview.calendar.model.CustomDate;
import com.cydalin.ui.view.customcalendarview.calendar.util.CalendarUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {
    public static long currentTime(){
        CustomDate today = new CustomDate();
        return CalendarUtils.toMillis(today);
    }

    public static long startOfYear(){
        CustomDate beginOfYear = new CustomDate();
        beginOfYear.month = 1; // 年份相同，月份为1
        beginOfYear.day = 1; // 日期为1
        return CalendarUtils.toMillis(beginOfYear);
    }

    public static String formatRelativeDate(long createTime){
        long now = currentTime(); // 当前时间
        long beginOfYear = startOfYear(); // 当前年年初的时间

        // Same bucketing as dayDiff, integer division after adding one day: a createTime one hour
        // after now gives (−3,600,000 + 86,400,000) / 86,400,000 = 0, and one twelve hours before
        // now gives 1.
        int days = (int)((now - createTime + 86400000L)/86400000L);

        if (days == 1) {
            return ResourceUtil.getString(R.string.date_yesterday);
        }

        if (days == 0) {
            return formatDayTime(createTime);
        } else if (createTime > beginOfYear) {
            return formatTime(createTime);
        } else {
            return formatDate(createTime);
        }
    }

    public static int dayDiff(long now, long createTime){
       return (int)((now - createTime + 86400000L)/86400000L);
    }

    /**
     * Unlike formatRelativeDate, day 0 yields the today string instead of a clock time, and the
     * caller supplies the same-year decision.
     */
    public static String formatDateLabel(int days, boolean isSameYear, long createTime){
        if (days == 1) {
            return ResourceUtil.getString(R.string.date_yesterday);
        }

        if(days == 0){
            return ResourceUtil.getString(R.string.msg_date_today);
        }

        if (isSameYear) {
            return formatTime(createTime);
        } else {
            return formatDate(createTime);
        }
    }

    public static String formatDate(long millis){
        Date date = new Date(millis);
        // A new formatter on each call, with the default locale and time zone, so no
        // SimpleDateFormat instance is shared between threads.
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    public static String formatTime(long millis){
        Date date = new Date(millis);
        return new SimpleDateFormat("MM-dd").format(date);
    }

    public static String formatDayTime(long millis){
        Date date = new Date(millis);
        return new SimpleDateFormat("HH:mm").format(date);
    }

    public static String formatDateMinute(long millis){
        Date date = new Date(millis);
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
    }
}
