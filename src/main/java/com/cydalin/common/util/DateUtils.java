/*
 * Date helpers built around shared SimpleDateFormat instances: yyyy-MM-dd formatting, a lenient
 * parser that tries a list of RFC 822 and ISO 8601 style patterns in order, ISO 8601 output with a
 * colon in the offset, and zero-padded clock and duration strings. parseDate is the hub:
 * isBeforeNow, isSameDay and nextDay all rely on it and treat a null result as failure. The
 * formatters use the default locale and time zone.
 */
package com.cydalin.common.util;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint({"SimpleDateFormat"})
public class DateUtils {
    private static final DateFormat[] RFC_FORMATS;
    private static final TimeZone UTC;
    public static SimpleDateFormat DATE_FORMAT;
    public static SimpleDateFormat DATE_TIME_FORMAT;
    public static SimpleDateFormat MONTH_FORMAT;

    static {
        UTC = TimeZone.getTimeZone("UTC");
        DATE_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
        MONTH_FORMAT = new SimpleDateFormat("yyyy-MM");
        // parse(String) accepts a match that ends before the input does, so the first pattern that
        // reads a leading part wins. Moving a short pattern such as yyyy-MM-dd earlier would let
        // it claim inputs that carry a time.
        String[] RFC_FORMAT_STRINGS = new String[]{"EEE, dd MMM yy HH:mm:ss z", "EEE, dd MMM yyyy HH:mm:ss z", "EEE, dd MMM yy HH:mm:ss", "EEE, MMM dd yy HH:mm:ss", "EEE, dd MMM yy HH:mm z", "EEE dd MMM yyyy HH:mm:ss", "dd MMM yy HH:mm:ss z", "dd MMM yy HH:mm z", "yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd'T'HH:mm:ss.SSSz", "yyyy-MM-dd'T'HHmmss.SSSz", "yyyy-MM-dd'T'HH:mm:sszzzz", "yyyy-MM-dd'T'HH:mm:ssZ", "yyyy-MM-dd'T'HH:mm:ss'Z'", "yyyy-MM-dd'T'HH:mm:ss z", "yyyy-MM-dd'T'HH:mm:ssz", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd'T'HH:mmZ", "yyyy-MM-dd'T'HH:mm'Z'", "yyyy-MM-dd HH:mm:ss", "dd MMM yyyy HH:mm:ss z", "dd MMM yyyy HH:mm z", "yyyy-MM-dd", "MMM dd, yyyy"};
        RFC_FORMATS = new SimpleDateFormat[RFC_FORMAT_STRINGS.length];
        for (int idx = 0; idx < RFC_FORMAT_STRINGS.length; idx++) {
            RFC_FORMATS[idx] = new SimpleDateFormat(RFC_FORMAT_STRINGS[idx]);
        }
    }

    public static boolean isCurrentDatePrefix(String dateStr) {
        if (TextUtils.isEmpty(dateStr)) {
            return false;
        }
        // Matches any leading part of today's yyyy-MM-dd string, so passing just the year, or the
        // year and month, also returns true.
        return getCurrentDate().startsWith(dateStr);
    }

    public static String getCurrentDate() {
        return DATE_FORMAT.format(new Date());
    }

    public static String formatDate(Date date) {
        return DATE_FORMAT.format(date);
    }

    public static String extractDate(String date) {
        if (date == null) {
            return "";
        }
        try {
            // Anchored at the start: a 4-digit year and a 1- or 2-digit month and day, returned as
            // written with no padding or range check; anything else gives an empty string.
            Matcher matcher = Pattern.compile("^[\\d]{4}[-]{1}[\\d]{1,2}[-]{1}[\\d]{1,2}").matcher(date);
            if (matcher.find()) {
                return matcher.group();
            }
            return "";
        } catch (Exception e) {
            return "";
        }
    }

    public static Date parseDate(String date) {
        int pos = 0;
        if (date == null || date.length() == 0) {
            return null;
        }
        String trimmed = date.trim();
        if (trimmed.length() > 10) {
            // Normalises a trailing offset written with a one-digit hour, so the suffix +5:30
            // becomes +05:30 and the next step can handle it.
            if (trimmed.substring(trimmed.length() - 5).indexOf("+") == 0 || trimmed.substring(trimmed.length() - 5).indexOf("-") == 0) {
                if (trimmed.substring(trimmed.length() - 5).indexOf(":") == 2) {
                    trimmed = trimmed.substring(0, trimmed.length() - 5) + trimmed.substring(trimmed.length() - 5, trimmed.length() - 4) + "0" + trimmed.substring(trimmed.length() - 4);
                }
            }
            String zzz = trimmed.substring(trimmed.length() - 6);
            // Removes the colon from a trailing ±hh:mm offset so the Z patterns can read it,
            // turning +05:30 into +0530. A GMT-prefixed form such as GMT+05:30 is left as written.
            if ((zzz.indexOf("-") == 0 || zzz.indexOf("+") == 0) && zzz.indexOf(":") == 3) {
                if (!"GMT".equals(trimmed.substring(trimmed.length() - 9, trimmed.length() - 6))) {
                    trimmed = trimmed.substring(0, trimmed.length() - 6) + zzz.substring(0, 3) + zzz.substring(4);
                }
            }
        }
        Date parsed = null;
        while (pos < RFC_FORMATS.length) {
            try {
                // SimpleDateFormat keeps mutable state, so each shared instance is locked while it
                // parses. ParseException and NumberFormatException both move on to the next
                // pattern, and null is returned when none fits.
                synchronized (RFC_FORMATS[pos]) {
                    parsed = RFC_FORMATS[pos].parse(trimmed);
                }
                return parsed;
            } catch (ParseException e) {
                pos++;
            } catch (NumberFormatException e) {
                pos++;
            }
        }
        return null;
    }

    public static String formatTime(int hour, int minute) {
        String time = "";
        // Pads hour and minute to two digits and always appends zero seconds, so (9, 5) gives
        // 09:05:00.
        if (hour < 10) {
            time = time + "0" + hour;
        } else {
            time = time + hour;
        }
        time = time + ":";
        if (minute < 10) {
            time = time + "0" + minute;
        } else {
            time = time + minute;
        }
        return time + ":00";
    }

    public static String getCurrentIso8601() {
        return formatIso8601(new Date());
    }

    public static String formatIso8601(Date date) {
        if (date == null) {
            return null;
        }
        // Z yields an offset such as +0800 after 19 characters of date and time; splitting at 22
        // inserts a colon to give +08:00.
        String raw = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").format(date);
        return raw.substring(0, 22) + ":" + raw.substring(22);
    }

    public static boolean isBeforeNow(String theDate) {
        if (TextUtils.isEmpty(theDate)) {
            return false;
        }
        Date parsed = parseDate(theDate);
        return parsed != null && parsed.before(new Date());
    }

    public static boolean isPast(long time) {
        return new Date(time).before(new Date());
    }

    // Splits whole seconds into two-digit hours, minutes and seconds, so 3725 gives 01:02:05. The
    // long is cast to int before dividing.
    public static String formatDurationHms(long totalSeconds) {
        int hour = 0;
        int seconds = ((int) totalSeconds) % 60;
        int minutes = (((int) totalSeconds) / 60) % 60;
        hour = ((int) totalSeconds) / 3600;
        if (hour >= 24) {
            hour -= 24;
        }
        StringBuffer sb = new StringBuffer();
        if (hour < 1) {
            sb.append("00:");
        } else if (hour < 10) {
            sb.append('0').append(hour).append(':');
        } else {
            sb.append(hour).append(':');
        }
        if (minutes < 1) {
            sb.append("00:");
        } else if (minutes < 10) {
            sb.append('0').append(minutes).append(':');
        } else {
            sb.append(minutes).append(':');
        }
        if (seconds < 1) {
            sb.append("00");
        } else if (seconds < 10) {
            sb.append('0').append(seconds);
        } else {
            sb.append(seconds);
        }
        return sb.toString();
    }

    // Drops leftover seconds and always ends in :00, so 3725 gives 01:02:00. Hours are not capped:
    // 360000 seconds print as 100:00:00.
    public static String formatDurationHm(long seconds) {
        int minutes = (int) ((seconds / 60) % 60);
        int hours = (int) (seconds / 3600);
        StringBuilder builder = new StringBuilder();
        if (hours < 1) {
            builder.append("00:");
        } else if (hours < 10) {
            builder.append('0').append(hours).append(':');
        } else {
            builder.append(hours).append(':');
        }
        if (minutes < 1) {
            builder.append("00:00");
        } else if (minutes < 10) {
            builder.append('0').append(minutes).append(":00");
        } else {
            builder.append(minutes).append(":00");
        }
        return builder.toString();
    }

    public static boolean isSameDay(String date1, String date2) {
        // If either string fails to parse, the result is false rather than an exception.
        Date d1 = parseDate(date1);
        Date d2 = parseDate(date2);
        if (d1 == null || d2 == null) {
            return false;
        }
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(d2);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(d1);
        return isSameDay(cal1, cal2);
    }

    private static boolean isSameDay(Calendar cal1, Calendar cal2) {
        // Calendar fields 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH, compared in the default
        // time zone of Calendar.getInstance().
        if (cal1.get(1) == cal2.get(1) && cal1.get(2) == cal2.get(2) && cal1.get(5) == cal2.get(5)) {
            return true;
        }
        return false;
    }

    public static String nextDay(String date) {
        if (TextUtils.isEmpty(date)) {
            return "";
        }
        Date today = parseDate(date);
        if (today == null) {
            return "";
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(today);
        // Adds one DAY_OF_MONTH, which lets Calendar roll the month and year over; the result is
        // formatted as yyyy-MM-dd, dropping any time part of the input.
        cal.add(5, 1);
        return formatDate(cal.getTime());
    }
}
