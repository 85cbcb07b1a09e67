package com.alvilin.core;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.servlet.http.HttpServletRequest;

public class DateFormatHelper {
	
	public static SimpleDateFormat getDefaultDateFormatter() {
        // A new instance per call because SimpleDateFormat is not thread-safe; the pattern is a
        // 12-hour clock with AM/PM marker.
        return new SimpleDateFormat("MM/dd/yyyy hh:mm a");
    }

    public static SimpleDateFormat getTaskDateFormatter() {
        return new SimpleDateFormat("MM/dd/yyyy hh:mm a");
    }

    public static SimpleDateFormat getInstanceDueDateDateFormat() {
        return new SimpleDateFormat("MM/dd/yyyy hh:mm a");
    }

    public static SimpleDateFormat getDocumentDateFormat() {
        return new SimpleDateFormat("MM/dd/yyyy hh:mm a");
    }
	
	public static String formatDate(Date d, HttpServletRequest request) {
		// The session-held formatter is shared by all requests of the session, so it is locked
		// while in use; if the attribute is missing, df is null and the lock throws.
		DateFormat df = (DateFormat) request.getSession().getAttribute("com.alvilin.SESSION_DATEFORMAT_KEY");
		synchronized (df) {
			return df.format(d);
		}
	}

	public static Date parseDate(String s, HttpServletRequest request) throws ParseException {
		DateFormat df = (DateFormat) request.getSession().getAttribute("com.alvilin.SESSION_DATEFORMAT_KEY");
		synchronized (df) {
			return df.parse(s);
		}
	}
	
	/**
	 * Returns the given date formatted as a ISO8601 date of the form
	 * <code>yyyy-MM-dd</code>.
	 * 
	 * <p>The timeZone is the TimeZone to use when formatting the date.
	 * 
	 * @param d a Date
	 * @param timeZone the TimeZone to use
	 * @param includeTimeZone whether to append the time zone offset to the date's
	 * representation
	 * @return this Date's ISO8601 representation
	 */
	public static String formatISO8601Date(Date d, TimeZone timeZone, boolean includeTimeZone) {
		return formatISO8601("yyyy-MM-dd", d, timeZone, includeTimeZone);
	}

	/**
	 * Returns the given date formatted as a ISO8601 date of the form
	 * <code>yyyy-MM-ddTHH:mm:ss</code>.
	 * 
	 * <p>The timeZone is the TimeZone to use when formatting the date.
	 * 
	 * @param d a Date
	 * @param timeZone the TimeZone to use
	 * @param includeTimeZone whether to append the time zone offset to the date's
	 * representation
	 * @return this Date's ISO8601 representation
	 */
	public static String formatISO8601DateTime(Date d, TimeZone timeZone, boolean includeTimeZone) {
		return formatISO8601("yyyy-MM-dd'T'HH:mm:ss", d, timeZone, includeTimeZone);
	}

	/**
	 * Returns the time of the given date formatted as a ISO8601 date of the form
	 * <code>HH:mm:ss</code>.
	 * 
	 * <p>The timeZone is the TimeZone to use when formatting the date.
	 * 
	 * @param d a Date
	 * @param timeZone the TimeZone to use
	 * @param includeTimeZone whether to append the time zone offset to the date's
	 * representation
	 * @return this Date's ISO8601 representation
	 */
	public static String formatISO8601Time(Date d, TimeZone timeZone, boolean includeTimeZone) {
		return formatISO8601("HH:mm:ss", d, timeZone, includeTimeZone);
	}

	private static String formatISO8601(String formatString, Date d, TimeZone timeZone, boolean includeTimeZone) {
		SimpleDateFormat dateFormat = new SimpleDateFormat(formatString);
		dateFormat.setTimeZone(timeZone);
		String s = dateFormat.format(d);
		if (includeTimeZone) {
			s += formatISO8601TimeZone(d, timeZone);
		}
		return s;
	}

	/**
	 * Returns a string representation of the given TimeZone's offset on the 
	 * given date.  The format is <code>+HH:mm</code> or <code>-HH:mm</code>
	 *
	 * @param d the date for which the TimeZone offset is required
	 * @param timeZone the TimeZone
	 * @return the string representation of the given TimeZone's offset on the 
	 * given date.
	 */
	public static String formatISO8601TimeZone(Date d, TimeZone timeZone) {
		DecimalFormat twoDigits = new DecimalFormat("00");

		// Offset in milliseconds at that instant, so daylight saving is included.
		int offset = timeZone.getOffset(d.getTime());
		String sign = "+";
		if (offset < 0) {
			offset = -offset;
			sign = "-";
		}
		// Example: an offset of -19800000 ms becomes sign "-", 5 hours and 30 minutes, written
		// "-05:30".
		int hours = offset / (60*60*1000);
		int minutes = (offset - (hours * (60*60*1000))) / (60* 1000); 
		return sign + twoDigits.format(hours) + ":" + twoDigits.format(minutes);
	}

	/**
	 * Parses the given string as a ISO8601 date of the form
	 * <code>yyyy-MM-dd</code> and returns the resulting Date.
	 * 
	 * <p>The timeZone is the TimeZone to use when parsing the date
	 * if the date does not include its own timezone information.
	 * 
	 * @param s the string to parse
	 * @param timeZone the TimeZone to use to determine the just
	 * <code>yyyy-MM-dd</code> portion of the string
	 * @return the Date represented by the given string
	 * @throws ParseException
	 */
	public static Date parseISO8601Date(String s, TimeZone timeZone) throws ParseException {
		String formatString = "yyyy-MM-dd";
		int formattedDateLength = formatString.length(); 
		return parseISO8601(formatString, formattedDateLength, s, timeZone);
	}

	/**
	 * Parses the given string as a ISO8601 datetime of the form
	 * <code>yyyy-MM-ddTHH:mm:ss</code> and returns the resulting Date.
	 * 
	 * <p>The timeZone is the TimeZone to use when parsing the date
	 * if the date does not include its own timezone information.
	 * 
	 * @param s the string to parse
	 * @param timeZone the TimeZone to use to determine the just
	 * <code>yyyy-MM-ddTHH:mm:ss</code> portion of the string
	 * @return the Date represented by the given string
	 * @throws ParseException
	 */
	public static Date parseISO8601DateTime(String s, TimeZone timeZone) throws ParseException {
		String formatString = "yyyy-MM-dd'T'HH:mm:ss";
		// the two quote characters around the T don't appear in the input
		int formattedDateLength = formatString.length() - 2; 
		return parseISO8601(formatString, formattedDateLength, s, timeZone);
	}

	/**
	 * Parses the given string as a ISO8601 time of the form
	 * <code>HH:mm:ss</code> and returns the resulting Date.
	 * 
	 * <p>The timeZone is the TimeZone to use when parsing the date
	 * if the date does not include its own timezone information.
	 * 
	 * @param s the string to parse
	 * @param timeZone the TimeZone to use to determine the just
	 * <code>HH:mm:ss</code> portion of the string
	 * @return the Date represented by the given string
	 * @throws ParseException
	 */
	public static Date parseISO8601Time(String s, TimeZone timeZone) throws ParseException {
		String formatString = "HH:mm:ss";
		int formattedDateLength = formatString.length(); 
		return parseISO8601(formatString, formattedDateLength, s, timeZone);
	}

	private static Date parseISO8601(String formatString, int formattedDateLength, String s, TimeZone defaultTimeZone) throws ParseException {
		// Input shorter than the fixed-width part is rejected; anything past that width is read
		// only as a time zone suffix.
		if (s.length() < formattedDateLength) {
			throw new ParseException("Input string \"" + s + "\" is too short to be parsed with " + formatString, 0);
		}

		// The date may or may not contain time zone information
		TimeZone timeZone = parseISO8601TimeZone(s.substring(formattedDateLength), defaultTimeZone);
		SimpleDateFormat dateFormat = new SimpleDateFormat(formatString);
		dateFormat.setTimeZone(timeZone);
		Date d = dateFormat.parse(s.substring(0, formattedDateLength));

		// Uses the same zone as parsing so that clearing the milliseconds does not shift the
		// instant.
		Calendar c = Calendar.getInstance(timeZone);
		c.setTime(d);
		// We don't provide for parsing milliseconds, so zero them out 
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	/**
	 * Parses the given string as a TimeZone of the form
	 * <code>Z</code> or [+|-]HH:mm and returns the resulting TimeZone.
	 * 
	 * <p>The defaultTimeZone is returned if the string does not
	 * include any timezone information.
	 * 
	 * @param s the string to parse
	 * @param defaultTimeZone the TimeZone to use by default
	 * @return the TimeZone represented by the given string
	 */
	public static TimeZone parseISO8601TimeZone(String s, TimeZone defaultTimeZone) {
		if (s.length() == 0) {
			return defaultTimeZone;
		}
		// A trailing 'Z' means UTC, whatever precedes it.
		if (s.charAt(s.length() - 1) == 'Z') {
			// Zulu time zone.
			return TimeZone.getTimeZone("GMT");
		}
		// Find the last + or - which marks the start of the timezone information
		int pos = s.lastIndexOf('-');
		if (pos == -1) {
			pos = s.lastIndexOf('+');
		}
		if (pos != -1) {
			// TimeZone.getTimeZone returns GMT for a suffix it cannot read, so a malformed offset
			// silently becomes GMT.
			return TimeZone.getTimeZone("GMT" + s.substring(pos));
		}
		else {
			return defaultTimeZone;
		}
	}

}
