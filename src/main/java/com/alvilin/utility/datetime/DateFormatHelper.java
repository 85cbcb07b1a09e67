package com.alvilin.utility.datetime;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Parses the dates that users enter (report time periods, date criteria).
 */
public class DateFormatHelper
{
    /**
     * Order matters: "hh:mm a" goes first so a time with AM/PM keeps it. A 24-hour time fails that
     * pattern and falls to "HH:mm".
     */
    private static final String[] PATTERNS = { "MM/dd/yyyy hh:mm a", "MM/dd/yyyy HH:mm", "MM/dd/yyyy", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd" };
    private static final DateFormatHelper instance = new DateFormatHelper();

    public static DateFormatHelper getInstance()
    {
        return instance;
    }

    /**
     * The date of the text in the first pattern that reads all of it; null for null or blank text.
     * @throws IllegalArgumentException if no pattern reads the whole text
     */
    public Date parseDate(String text)
    {
        if (text == null || text.trim().length() == 0)
            return null;
        String s = text.trim();
        for (String pattern : PATTERNS)
        {
            // A new format on each attempt: SimpleDateFormat is not thread-safe and the instance
            // is shared. Dates are read in the default time zone.
            SimpleDateFormat f = new SimpleDateFormat(pattern);
            // Non-lenient, so "02/30/2020" is rejected instead of rolling into March.
            f.setLenient(false);
            java.text.ParsePosition pos = new java.text.ParsePosition(0);
            Date d = f.parse(s, pos);
            // Parsing stops at the first unreadable character. Requiring the whole text makes
            // "2020-01-01x" fail rather than match "yyyy-MM-dd".
            if (d != null && pos.getIndex() == s.length())
                return d;
        }
        throw new IllegalArgumentException("Unparseable date: " + text);
    }
}
