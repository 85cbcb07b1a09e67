/*
 * Looks up localized text in Struts message resources and builds a date-time parser from localized
 * calendar format strings. The display-name lookups add a prefix to a name and resolve it against
 * resources found either in the request under Struts' messages key or in the servlet context under
 * a named bundle. When no resources are found, they log a warning and return the bare name.
 * getDateTimeFormat reads the date and time descriptors from the "ProcessPortal" bundle and turns
 * them into a SimpleDateFormat pattern through generateDateFormat. It then applies the session's
 * time zone, and parseLocalizedDate parses form values with the result.
 */
package com.alvilin.portal.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.apache.struts.Globals;
import org.apache.struts.util.MessageResources;

public class MessagesHelper {
    private static final org.apache.log4j.Logger log =
            org.apache.log4j.Logger.getLogger(MessagesHelper.class);

    public static final String COLUMN_DISPLAY_NAME_PREFIX = "Column.DisplayName.";
    public static final String INSTANCE_STATUS_DISPLAY_NAME_PREFIX = "InstanceStatus.DisplayName.";
    public static final String TASK_STATUS_DISPLAY_NAME_PREFIX = "TaskStatus.DisplayName.";
    public static final String CONDITION_DISPLAY_NAME_PREFIX = "Condition.DisplayName.";
    
    public static final String DATE_FORMAT_DELIMITERS = " -:/";
    
    public static final String DATE_FORMAT_KEY_NAME = "calendar.DefDateFormat";
    public static final String TIME_FORMAT_KEY_NAME = "calendar.DefDateTimeFormat";

    public static String getColumnDisplayName(HttpServletRequest req, String columnName) {
        MessageResources res = (MessageResources) req.getAttribute(Globals.MESSAGES_KEY);
        if (res != null) {
            // The locale is the one Struts keeps in the session, and the key becomes e.g.
            // "Column.DisplayName.status".
            return res.getMessage(getLocale(req), COLUMN_DISPLAY_NAME_PREFIX + columnName);
        } else {
            log.warn("No resource bundle found in request under key " + Globals.MESSAGES_KEY);
            return columnName;
        }
    }

    /**
     * Same lookup, but against resources stored in the servlet context under the given attribute
     * name.
     */
    public static String getColumnDisplayName(ServletContext context, HttpServletRequest req, String columnName, String bundle) {
        MessageResources res = (MessageResources) context.getAttribute(bundle);
        if (res != null) {
            return res.getMessage(getLocale(req), COLUMN_DISPLAY_NAME_PREFIX + columnName);
        } else {
            log.warn("No resource bundle found in request under key [" + bundle +"]");
            return columnName;
        }
    }

    /**
     * Here columnName is the whole message key, with no prefix added.
     */
    public static String getMessage(ServletContext context, HttpServletRequest req, String columnName, String bundle) {
        MessageResources res = (MessageResources) context.getAttribute(bundle);
        if (res != null) {
            return res.getMessage(getLocale(req), columnName);
        } else {
            log.warn("No resource bundle found in request under key [" + bundle +"]");
            return columnName;
        }
    }

    public static String getConditionDisplayName(HttpServletRequest req, String condition) {
        MessageResources res = (MessageResources) req.getAttribute(Globals.MESSAGES_KEY);
        if (res != null) {
            // Uses the overload without a locale, so the session locale is not consulted.
            return res.getMessage(CONDITION_DISPLAY_NAME_PREFIX + condition);
        } else {
            log.warn("No resource bundle found in request under key " + Globals.MESSAGES_KEY);
            return condition;
        }
    }

    private static Locale getLocale(HttpServletRequest req) {
        // getSession() creates a session when none exists; the result is null if no locale was
        // stored.
        return (Locale)req.getSession().getAttribute(Globals.LOCALE_KEY);
    }

    public static Date parseLocalizedDate(ServletContext context, HttpServletRequest request, String fieldValue) throws ParseException {
        // Builds a new formatter on every call; DateFormat.parse throws ParseException when the
        // start of the value doesn't fit the pattern.
        return (getDateTimeFormat(context, request)).parse(fieldValue);
    }

    public static DateFormat getDateTimeFormat(ServletContext context, HttpServletRequest request) throws ParseException {
        // retrieve the date and time format descriptor string in Javascript calendar format
        String dateFormatDescr = getMessage(context, request, DATE_FORMAT_KEY_NAME, "ProcessPortal");
        // If the bundle is absent, getMessage returns the key names themselves, which contain no
        // recognised codes, so the pattern shrinks to " :ss".
        String timeFormatDescr = getMessage(context, request, TIME_FORMAT_KEY_NAME, "ProcessPortal");

        // create a date format parser
        SimpleDateFormat fromFormat = new SimpleDateFormat(generateDateFormat(dateFormatDescr, timeFormatDescr));

        // use the user's session time zone, falling back to the default time zone
        TimeZone userTimeZone = (TimeZone)
                request.getSession().getAttribute("com.alvilin.SESSION_TZ_KEY");
        // Without a stored session zone, parsing uses the JVM default zone.
        if (userTimeZone == null) {
            userTimeZone = TimeZone.getDefault();
        }
        fromFormat.setTimeZone(userTimeZone);
        return fromFormat;
    }

    // convert JS calendar format to SimpleDateFormat
    private static String generateDateFormat(String jsDateFormat, String jsTimeFormat) {
        // The true flag returns each delimiter as its own token, so separators survive, while
        // unrecognised tokens such as literal text or other codes are dropped.
        StringTokenizer st = new StringTokenizer(jsDateFormat, DATE_FORMAT_DELIMITERS, true);
        StringBuffer sb = new StringBuffer();


        while ( st.hasMoreTokens() ) {
            String token = st.nextToken();
            // "%m/%d/%Y" becomes "MM/dd/yyyy"; %e is handled the same way as %d.
            if ("%Y".equals(token)) {
                token = "yyyy";
            } else if ("%y".equals(token)) {
                token = "yy";
            } else if ("%m".equals(token)) {
                token = "MM";
            } else if ("%d".equals(token) || "%e".equals(token)) {
                token = "dd";
            } else {
                if (DATE_FORMAT_DELIMITERS.indexOf(token) > -1) {
                    sb.append(token);
                }
                continue;
            }
            sb.append(token);
        }

        // Separates the date and time parts, and ensures the buffer isn't empty when its last
        // character is checked below.
        sb.append(" ");

        st = new StringTokenizer(jsTimeFormat, DATE_FORMAT_DELIMITERS, true);

        while ( st.hasMoreTokens() ) {
            String token = st.nextToken();
            // 12-hour codes map to hh and the AM/PM marker to a, so "%I:%M %p" becomes "hh:mm a".
            if ("%H".equals(token) || "%k".equals(token)) {
                token = "HH";
            } else if ("%I".equals(token) || "%l".equals(token)) {
                token = "hh";
            } else if ("%M".equals(token) ) {
                token = "mm";
            } else if ("%p".equals(token) || "%P".equals(token)) {
                token = "a";
            } else {
                if (DATE_FORMAT_DELIMITERS.indexOf(token) > -1) {
                    sb.append(token);
                }
                continue;
            }
            sb.append(token);
        }

        // Seconds are always added, after the minutes and a colon, so "%H:%M" gives "HH:mm:ss".
        if (sb.charAt(sb.length() - 1) == ':') {
            // A time format ending in a colon only needs the seconds field.
            sb.append("ss");
        } else {
            // Otherwise ":ss" goes right after the last "mm", ahead of any AM/PM marker, so
            // "MM/dd/yyyy hh:mm a" becomes "MM/dd/yyyy hh:mm:ss a"; with no minutes it goes at the
            // end. Months use "MM", so the search can't land on them.
            int minutesAt = sb.lastIndexOf("mm");
            sb.insert(minutesAt < 0 ? sb.length() : minutesAt + 2, ":ss");
        }

        return sb.toString();
    }
}
