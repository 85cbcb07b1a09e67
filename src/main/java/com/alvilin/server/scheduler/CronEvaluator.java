package com.alvilin.server.scheduler;

import java.text.ParseException;
import java.util.BitSet;
import java.util.Calendar;
import java.util.Date;

import org.apache.log4j.Logger;

import com.alvilin.client.persistence.Schedulable;

/**
 * Works out the next run time of a repeating task from its repeat string. The repeat string has
 * five fields separated by spaces, as in cron: minutes, hours, days of the month, months (1-12)
 * and days of the week (1 = Sunday ... 7 = Saturday). Each field is "*" or a comma-separated list
 * of numbers and ranges ("1-5"). A time matches when every field matches; when both day fields
 * are restricted, a day matching either one matches.
 */
public class CronEvaluator
{
    private static final Logger logCat = Logger.getLogger(CronEvaluator.class);

    /** frequency type of a schedule whose day list names days of the week */
    public static final int FREQ_WEEKLY = 1;

    /** how far ahead a next time is searched for */
    private static final int MAX_DAYS_AHEAD = 366 * 5;

    private final String repeatString;
    private final BitSet minutes;
    private final BitSet hours;
    private final BitSet daysOfMonth;
    private final BitSet months;
    private final BitSet daysOfWeek;
    private final boolean anyDayOfMonth;
    private final boolean anyDayOfWeek;

    public CronEvaluator(String repeatString) throws ParseException
    {
        if (repeatString == null) {
            throw new ParseException("No repeat string", 0);
        }
        this.repeatString = repeatString.trim();
        String[] fields = this.repeatString.split("\\s+");
        if (fields.length != 5) {
            throw new ParseException("A repeat string has 5 fields: '" + repeatString + "'", 0);
        }
        minutes = parse(fields[0], 0, 59);
        hours = parse(fields[1], 0, 23);
        daysOfMonth = parse(fields[2], 1, 31);
        months = parse(fields[3], 1, 12);
        daysOfWeek = parse(fields[4], 1, 7);
        // Only a field written exactly as "*" counts as unrestricted. "1-7" in the day-of-week
        // field still restricts it and brings in the either-day rule.
        anyDayOfMonth = "*".equals(fields[2]);
        anyDayOfWeek = "*".equals(fields[4]);
    }

    /**
     * The evaluator of a schedulable object's schedule (minute, hour, day and month lists; the
     * day list names days of the week when the frequency type is weekly, else days of the
     * month). Null when the schedule does not parse.
     */
    public static CronEvaluator fromUca(Schedulable uca)
    {
        String days = list(uca.getDayList());
        boolean weekly = uca.getFreqType() != null && uca.getFreqType().intValue() == FREQ_WEEKLY;
        // For example, an empty minute list, hours "9", days "2,4", no months and the weekly type
        // give "0 9 * * 2,4". An empty minute list means minute 0, while any other empty list
        // means every value.
        String repeat = (isEmpty(uca.getMinuteList()) ? "0" : list(uca.getMinuteList())) + ' '
            + list(uca.getHourList()) + ' '
            + (weekly ? "*" : days) + ' '
            + list(uca.getMonthList()) + ' '
            + (weekly ? days : "*");
        try {
            return new CronEvaluator(repeat);
        } catch (ParseException e) {
            logCat.error("Invalid schedule of " + uca.getId() + ": " + repeat, e);
            return null;
        }
    }

    private static boolean isEmpty(String s)
    {
        return s == null || s.trim().length() == 0;
    }

    private static String list(String s)
    {
        // Inner spaces are removed, so "1, 2" becomes "1,2" and stays one field.
        return isEmpty(s) ? "*" : s.replaceAll("\\s+", "");
    }

    private static BitSet parse(String field, int min, int max) throws ParseException
    {
        // Bits are indexed by value, so bits below min are never set; for days and months bit 0
        // stays clear.
        BitSet set = new BitSet(max + 1);
        if ("*".equals(field)) {
            set.set(min, max + 1);
            return set;
        }
        for (String part : field.split(",")) {
            try {
                // The dash is searched from index 1, so a leading '-' stays part of the number.
                // "-5" parses as -5 and fails the range check, and "5-" fails to parse.
                int dash = part.indexOf('-', 1);
                int from = Integer.parseInt(dash < 0 ? part : part.substring(0, dash));
                int to = dash < 0 ? from : Integer.parseInt(part.substring(dash + 1));
                if (from < min || to > max || from > to) {
                    throw new ParseException("'" + part + "' is out of range " + min + "-" + max, 0);
                }
                set.set(from, to + 1);
            } catch (NumberFormatException e) {
                throw new ParseException("'" + part + "' is not a number or range", 0);
            }
        }
        return set;
    }

    public String getRepeatString()
    {
        return repeatString;
    }

    private boolean dayMatches(Calendar c)
    {
        // Calendar months run 0-11, hence the +1 to match the 1-12 field. Calendar.DAY_OF_WEEK
        // already runs 1 (Sunday) to 7.
        if (!months.get(c.get(Calendar.MONTH) + 1)) {
            return false;
        }
        boolean dom = daysOfMonth.get(c.get(Calendar.DAY_OF_MONTH));
        boolean dow = daysOfWeek.get(c.get(Calendar.DAY_OF_WEEK));
        if (anyDayOfMonth) {
            return dow;
        }
        if (anyDayOfWeek) {
            return dom;
        }
        return dom || dow;
    }

    /**
     * The first matching minute after the given time, or null when none comes within five years.
     */
    public Date getNextScheduledTime(Date after)
    {
        // Uses the default time zone. The search starts at the next whole minute, so 10:15:30
        // searches from 10:16.
        Calendar c = Calendar.getInstance();
        c.setTime(after == null ? new Date() : after);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.MINUTE, 1);
        int startHour = c.get(Calendar.HOUR_OF_DAY);
        int startMinute = c.get(Calendar.MINUTE);
        for (int day = 0; day < MAX_DAYS_AHEAD; day++) {
            if (dayMatches(c)) {
                // Only the first day is limited to times at or after the start. If no minute from
                // the start minute on matches in the start hour, the next matching hour is tried
                // from minute 0.
                int fromHour = day == 0 ? startHour : 0;
                for (int h = hours.nextSetBit(fromHour); h >= 0; h = hours.nextSetBit(h + 1)) {
                    int fromMinute = (day == 0 && h == startHour) ? startMinute : 0;
                    int m = minutes.nextSetBit(fromMinute);
                    if (m >= 0) {
                        c.set(Calendar.HOUR_OF_DAY, h);
                        c.set(Calendar.MINUTE, m);
                        return c.getTime();
                    }
                }
            }
            c.add(Calendar.DAY_OF_MONTH, 1);
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
        }
        return null;
    }

    public String toString()
    {
        return "CronEvaluator(" + repeatString + ")";
    }
}
