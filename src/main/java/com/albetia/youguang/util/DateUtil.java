/*
 * Parses and formats dates with a new SimpleDateFormat in Locale.CHINA for each call.
 * SimpleDateFormat is not thread-safe, so creating one per call lets these static methods run from
 * any thread. Most entry points go through parseDateTime, which picks a pattern by text length.
 * The results are then formatted, compared, or moved by weeks and months with Calendar in the
 * default time zone.
 */
package com.albetia.youguang.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates: parsing the server's "yyyy-MM-dd HH:mm:ss" text, formatting, weeks and months.
 */
public class DateUtil {

    public static final String DATE_FORMAT_DATE = "yyyy-MM-dd";
    public static final String DATE_FORMAT_MINUTE = "yyyy-MM-dd HH:mm";
    public static final String DATE_FORMAT_SECOND = "yyyy-MM-dd HH:mm:ss";
    public static final String DATE_FORMAT_YEAR_MONTH = "yyyy-MM";

    private static SimpleDateFormat format(String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA);
    }

    /**
     * Parses "yyyy-MM-dd[ HH:mm[:ss]]"; null when the text is empty or not a date.
     */
    public static Date parseDateTime(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        String t = text.trim();
        // Text length alone chooses the pattern: 19 characters for seconds, 16 for minutes, 10 for
        // a date and 7 for year and month; any other length, such as a month or day without its
        // leading zero, gives null.
        String[] patterns = {DATE_FORMAT_SECOND, DATE_FORMAT_MINUTE, DATE_FORMAT_DATE, DATE_FORMAT_YEAR_MONTH};
        for (String p : patterns) {
            if (t.length() == p.length()) {
                try {
                    // Only the pattern of matching length is tried, and a failure returns null at
                    // once. The formatter is lenient, so an out-of-range field such as month 13
                    // rolls into the next year instead of failing.
                    return format(p).parse(t);
                } catch (ParseException e) {
                    return null;
                }
            }
        }
        return null;
    }

    public static Date parseDate(String text) {
        return parseDateTime(text);
    }

    /**
     * The pattern is used as given with no length check, and parse accepts extra text after a
     * match.
     */
    public static Date parseDate(String text, String pattern) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            return format(pattern).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    public static long parseDateTimeMillis(String text) {
        Date date = parseDateTime(text);
        // 0 stands for an empty or unparsable text, the same value as the epoch instant.
        return date == null ? 0 : date.getTime();
    }

    /** "yyyy-MM-dd HH:mm:ss", as the server writes its dates, so that both sort alike. */
    public static String formatTimestamp(long millis) {
        return format(DATE_FORMAT_SECOND).format(new Date(millis));
    }

    public static String formatDate(String text) {
        return formatDateString(text, DATE_FORMAT_DATE);
    }

    public static String formatDate(String text, String pattern) {
        return formatDateString(text, pattern);
    }

    /**
     * The date in the text shown in the given pattern; the text itself when it is not a date.
     */
    public static String formatDateString(String text, String pattern) {
        Date date = parseDateTime(text);
        // A seconds-precision text shown with DATE_FORMAT_DATE keeps only its day; a text that is
        // not a date comes back unchanged, and null becomes "".
        return date == null ? (text == null ? "" : text) : format(pattern).format(date);
    }

    /**
     * "HH:mm" today, "昨天 HH:mm" yesterday, "MM-dd HH:mm" this year, else the date.
     */
    public static String formatRelativeTime(String text) {
        Date date = parseDateTime(text);
        return date == null ? (text == null ? "" : text) : formatRelativeTime(date);
    }

    /**
     * Checks calendar days rather than elapsed hours, so at 00:10 a time of 23:50 shows as "昨天
     * 23:50". Future times in the current year fall through to "MM-dd HH:mm".
     */
    private static String formatRelativeTime(Date date) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        if (sameDay(now, then)) {
            return format("HH:mm").format(date);
        }
        Calendar yesterday = Calendar.getInstance();
        // Subtracting one DAY_OF_YEAR also rolls back across the start of a year, so the first day
        // of a year still finds the last day of the previous one.
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        if (sameDay(yesterday, then)) {
            return "昨天 " + format("HH:mm").format(date);
        }
        // Any other day of the current year, earlier or later, drops the year.
        if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)) {
            return format("MM-dd HH:mm").format(date);
        }
        return format(DATE_FORMAT_DATE).format(date);
    }

    /**
     * "MM-dd HH:mm" of the text.
     */
    public static String formatTime(String text) {
        return formatDateString(text, "MM-dd HH:mm");
    }

    public static String formatNow(String pattern) {
        return format(pattern).format(new Date());
    }

    public static String getCurrentDate(String pattern) {
        return formatNow(pattern);
    }

    public static String getCurrentTime() {
        return formatNow(DATE_FORMAT_SECOND);
    }

    public static String getPreviousMonth(String pattern, Date date) {
        // A null date means now. Calendar clamps the day, so moving back one month from a 31st
        // into a 30-day month lands on the 30th.
        return addMonths(pattern, date, -1);
    }

    public static String getNextMonth(String pattern, Date date) {
        return addMonths(pattern, date, 1);
    }

    private static String addMonths(String pattern, Date date, int months) {
        Calendar c = Calendar.getInstance();
        c.setTime(date == null ? new Date() : date);
        c.add(Calendar.MONTH, months);
        return format(pattern).format(c.getTime());
    }

    /**
     * The given day of a week: weeks start on firstDayOfWeek (Calendar.MONDAY = 2), dayOfWeek is a
     * Calendar day (2 Monday, 1 Sunday), weekOffset counts weeks from this one (-1 last week).
     */
    public static Date getWeekDate(int firstDayOfWeek, int dayOfWeek, int weekOffset) {
        // The time of day is kept from now. With Monday as the first day, setting DAY_OF_WEEK to
        // Sunday picks the Sunday that ends the same week, not the one before it; adding
        // WEEK_OF_YEAR first moves that week.
        Calendar c = Calendar.getInstance();
        c.setFirstDayOfWeek(firstDayOfWeek);
        c.add(Calendar.WEEK_OF_YEAR, weekOffset);
        c.set(Calendar.DAY_OF_WEEK, dayOfWeek);
        return c.getTime();
    }

    /**
     * "yyyy-MM-dd ~ yyyy-MM-dd" of the Monday to Sunday week weekOffset weeks from this one.
     */
    public static String weekRangeText(int weekOffset) {
        // weekOffset 0 gives this week's Monday to Sunday, and -1 the week before.
        SimpleDateFormat f = format(DATE_FORMAT_DATE);
        return f.format(getWeekDate(Calendar.MONDAY, Calendar.MONDAY, weekOffset)) + " ~ "
                + f.format(getWeekDate(Calendar.MONDAY, Calendar.SUNDAY, weekOffset));
    }

    /**
     * True when the first "yyyy-MM" month is after the second.
     */
    public static boolean isMonthAfter(String month, String other) {
        // Both texts must parse as "yyyy-MM", or the result is false; equal months also give
        // false.
        Date a = parseDate(month, DATE_FORMAT_YEAR_MONTH);
        Date b = parseDate(other, DATE_FORMAT_YEAR_MONTH);
        return a != null && b != null && a.after(b);
    }

    public static boolean isEndNotEarlier(String begin, String end) {
        Date b = parseDateTime(begin);
        Date e = parseDateTime(end);
        // Equal times count as not earlier, and an unparsable side gives false.
        return b != null && e != null && !e.before(b);
    }

    public static boolean isNotEarlierThanNow(String text) {
        Date date = parseDateTime(text);
        // Example: at 10:30:45 the text for 10:30 parses to 10:30:00, which is 45 seconds back and
        // passes; 10:29 is 105 seconds back and fails.
        if (date == null) {
            return false;
        }
        // the text has minutes at most, so this minute counts as now
        return date.getTime() >= System.currentTimeMillis() - 60 * 1000L;
    }

    public static boolean isToday(String text) {
        Date date = parseDateTime(text);
        if (date == null) {
            return false;
        }
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        return sameDay(Calendar.getInstance(), then);
    }

    /**
     * Compares YEAR and DAY_OF_YEAR in each calendar's own zone; every caller here builds both
     * from Calendar.getInstance.
     */
    private static boolean sameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
