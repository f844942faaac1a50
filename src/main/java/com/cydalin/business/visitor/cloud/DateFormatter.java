/*
 * Formats instants and durations as text; each call builds its own SimpleDateFormat, with "+08:00"
 * and the day-bound times written as literal text.
 */
package com.cydalin.business.visitor.cloud;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateFormatter {
    public static String formatIso(Date date) {
        // The "+08:00" offset is fixed text. The date and time fields use the GMT+08:00 time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss+08:00", Locale.getDefault());
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        return sdf.format(date);
    }
    public static String formatDayBound(Date date, boolean end) {
        // The time of day is fixed text; only the year, month and day come from the input.
        String pattern = end ? "yyyy-MM-dd'T'23:59:59+08:00" : "yyyy-MM-dd'T'00:00:00+08:00";
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
        return sdf.format(date);
    }
    public static String formatDuration(long duration) {
        // Read as GMT time since the epoch: 125000 ms gives "02:05", 3725000 ms gives "01:02:05".
        String pattern = duration >= 1000 * 60 * 60  ? "HH:mm:ss" : "mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        return sdf.format(new Date(duration));
    }
}
