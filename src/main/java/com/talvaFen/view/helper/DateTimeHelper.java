/*
 * Builds chat time stamps, which are epoch milliseconds held as text, and turns them and call-log
 * dates into display texts. Every day test (today, yesterday, today's calls) goes through daysAgo,
 * which counts local calendar days rather than elapsed hours. Every text is formatted in the
 * default locale.
 */
package com.talvaFen.view.helper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Chat time stamps are milliseconds since the epoch, written as text. This turns them and the
 * call log's dates into the texts the screens show.
 */
public class DateTimeHelper {

    /** "chat": a new message stamp; "file": a file name base. */
    public static String getSystemDateTime(String kind) {
        Date now = new Date();
        // Any kind other than "file" gets the raw millisecond count, which getUserDateTime and
        // isToday parse back. The milliseconds in the file pattern keep two names made in the same
        // second apart.
        if ("file".equals(kind)) {
            return format("yyyyMMdd_HHmmss_SSS", now);
        }
        return String.valueOf(now.getTime());
    }

    /** Throws NumberFormatException when the stamp is not a number. */
    public static String getUserDateTime(String timeStamp, String style) {
        // Surrounding spaces are allowed, and a null stamp throws here. An unknown style returns
        // an empty text only after parsing, so a bad stamp still throws.
        Date date = new Date(Long.parseLong(timeStamp.trim()));
        switch (style) {
            case "chat_date":
                return format("dd MMM yyyy", date);
            case "chat_time":
                return format("hh:mm a", date);
            case "recent_time":
                return format("dd/MM/yy", date);
            default:
                return "";
        }
    }

    public static boolean isToday(String timeStamp) {
        return daysAgo(timeStamp) == 0;
    }

    public static boolean isYesterday(String timeStamp) {
        return daysAgo(timeStamp) == 1;
    }

    public static CharSequence getDetailsDate(Date date) {
        return date == null ? "" : format("EEEE, dd MMM yyyy", date);
    }

    public static CharSequence getDetailsTime(Date date) {
        return date == null ? "" : format("hh:mm a", date);
    }

    /** m:ss, or h:mm:ss from an hour on. */
    public static CharSequence getCallDuration(Date start, Date end) {
        if (start == null || end == null) {
            return "";
        }
        // Truncated to whole seconds, and floored at zero when end comes before start; 65 s gives
        // "1:05" and 3725 s gives "1:02:05".
        long seconds = Math.max(0, (end.getTime() - start.getTime()) / 1000);
        if (seconds >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    /** The time for today's calls, else the date. */
    public static CharSequence getCallDateTime(Date date) {
        if (date == null) {
            return "";
        }
        return daysAgo(date.getTime()) == 0 ? format("hh:mm a", date) : format("dd/MM/yy", date);
    }

    private static long daysAgo(String timeStamp) {
        try {
            return daysAgo(Long.parseLong(timeStamp.trim()));
        } catch (NumberFormatException | NullPointerException e) {
            // -1 matches neither 0 nor 1, so a missing or non-numeric stamp is neither today nor
            // yesterday.
            return -1;
        }
    }

    private static long daysAgo(long millis) {
        // Both instants are moved to noon of their local day, so the difference is whole days: a
        // stamp at 23:50 yesterday read at 00:10 gives 24 h, so 1.
        return (startOfDay(System.currentTimeMillis()) - startOfDay(millis)) / (24L * 60 * 60 * 1000);
    }

    private static long startOfDay(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        calendar.set(Calendar.HOUR_OF_DAY, 12);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    private static String format(String pattern, Date date) {
        // A new formatter per call, since SimpleDateFormat keeps state and is not thread-safe.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }
}
