/*
 * String helpers for the monitor pages: timestamps given as epoch milliseconds, date strings
 * converted from one pattern to another, and durations in milliseconds shown as hours, minutes,
 * seconds and milliseconds.
 */
package com.alvilin.server.processmonitor.jsp;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FormatHelper {
    /**
     * Month, day and two-digit year, followed by 24-hour time with milliseconds.
     */
    public static final String DEFAULT_TIMESTAMP_PATTERN = "MM/dd/yy HH:mm:ss.SSS";

    /**
     * Minimum digit counts of one, two and three pad the hour, the minute and second, and the
     * millisecond parts.
     */
    private DecimalFormat oneDigitFormat = new DecimalFormat("####0");
    private DecimalFormat twoDigitFormat = new DecimalFormat("###00");
    private DecimalFormat threeDigitFormat = new DecimalFormat("##000");

    public FormatHelper() {}

    public String formatTimestamp(Object value) {
        // Uses the default locale and time zone; the value must be a Number, or a
        // ClassCastException is thrown.
        DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
        Date date = new Date(((Number)value).longValue());
        return dateFormat.format(date);
    }

    public String formatTimestamp(Object value, String pattern) {
        DateFormat dateFormat = new SimpleDateFormat(pattern);
        Date date = new Date(((Number)value).longValue());
        return dateFormat.format(date);    
    }

    public String formatDate(String date, String inputPattern, String outputPattern) throws ParseException {
        if (date == null || date.equals("")) {
            return "";
        }
        // Both formatters are built on each call; a date that does not match inputPattern throws
        // ParseException.
        DateFormat inputFormat = new SimpleDateFormat(inputPattern);
        DateFormat outputFormat = new SimpleDateFormat(outputPattern);
        Date inputDate = inputFormat.parse(date);
        return outputFormat.format(inputDate);
    }

    public String formatDuration(Object value) {
        long ms = ((Number)value).longValue();
        // Negative durations format as an empty string. For example, 3723004 ms splits into 1 h, 2
        // min, 3 s and 4 ms, giving "1:02:03.004"; hours have no upper limit.
        if (ms >= 0) {
            long sec = ms / 1000;
            ms = ms % 1000;
            long min = sec / 60;
            sec = sec % 60;
            long hr = min / 60;
            min = min % 60;

            return oneDigitFormat.format(hr) +
                   ":" + twoDigitFormat.format(min) +
                   ":" + twoDigitFormat.format(sec) +
                   "." + threeDigitFormat.format(ms);
        } else {
            return "";
        }
    }

}
