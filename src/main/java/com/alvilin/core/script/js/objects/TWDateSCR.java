/*
 * Wraps a Java Calendar as a script-visible TWDate object, with date getters and setters, parsing,
 * formatting, XML export and conversion to a native script Date. Two calendars hold the same
 * instant: one in the default zone, used by the plain accessors, and one fixed to GMT, used by the
 * UTC accessors. Every setter on one calendar then copies the instant into the other, so that both
 * keep agreeing. Parsing and formatting borrow a DateFormat from DateFormatRegistry, change its
 * time zone only for the length of the call, and then put it back.
 */
package com.alvilin.core.script.js.objects;

import com.alvilin.core.helpers.SymbolTableObjectHelperRegistry;
import com.alvilin.core.script.JavaScriptContext;
import com.alvilin.core.script.js.JSHelper;
import com.alvilin.core.util.DateFormatRegistry;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;
import org.jdom.Element;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.JavaScriptException;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * Represents a Date object in jscript code. This has basic date methods. There is also a method
 * to convert the date into a native JavaScript Date object which has more functionality on manipulation.
 */
public class TWDateSCR extends ScriptableObject {
    private static final Category logger = Logger.getLogger(TWDateSCR.class);
    
    /**
     * Calendar in the JVM default time zone; the plain getters and setters and the string, number
     * and XML conversions all read it.
     */
    private Calendar _cal;
    /**
     * Mirror of _cal fixed to GMT, read by the UTC getters; both calendars must hold the same
     * instant after each public setter returns.
     */
    private Calendar _UTCcal;

    public TWDateSCR() {
        _cal = Calendar.getInstance();
        _UTCcal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
    }

    public String getClassName() {
        return "TWDate";
    }

    public String getStringValue() {
        return _cal.getTime().toString();
    }

    public String toString() {
        return _cal.getTime().toString();
    }

    public void setDate(Date d) {
        if (logger.isDebugEnabled()) logger.debug("setDate(), date = " + d);
        _cal.setTime(d);
        updateUTCCalendar();
    }

    public Date getDate() {
        return _cal.getTime();
    }

    /**
     * Stores the caller's Calendar by reference, so later changes made through cal show up in
     * getters that read _cal, while _UTCcal is refreshed only here and by later setters.
     */
    public void setCalendar(Calendar cal) {
        if (logger.isDebugEnabled()) logger.debug("setCalendar(), cal = " + cal);
        _cal = cal;
        updateUTCCalendar();
    }

    public Calendar getCalendar() {
        return _cal;
    }

    /**
     * Static factory that Rhino uses for "new TWDate(...)". With no arguments it gives the current
     * time. Otherwise it takes a date string, an optional pattern and an optional zone id, and
     * each must be a String. The string "undefined" passed for the zone means the formatter's own
     * zone is kept.
     */
    public static Scriptable jsConstructor(Context cx, Object[] args, Function ctorObj, boolean inNewExpr) {
        TWDateSCR result;
        if (args != null && args.length != 0) {
            if (args.length == 1) {
                String dateString = (String)args[0];
                result = new TWDateSCR();
                // With one argument the default pattern expects input such as "2000-01-31
                // 13:05:09.5".
                result.jsFunction_parse(dateString, "yyyy-MM-dd HH:mm:ss.S", "undefined");
                return result;
            } else if (args.length == 2) {
                String dateString = (String)args[0];
                String formatString = (String)args[1];
                result = new TWDateSCR();
                result.jsFunction_parse(dateString, formatString, "undefined");
                return result;
            } else if (args.length == 3) {
                String dateString = (String)args[0];
                String formatString = (String)args[1];
                String timeZone = (String)args[2];
                result = new TWDateSCR();
                result.jsFunction_parse(dateString, formatString, timeZone);
                return result;
            } else {
                throw Context.reportRuntimeError("Wrong number of parameters passed to TWDate.");
            }
        } else {
            return new TWDateSCR();
        }
    }

    public String jsFunction_toString() {
        return _cal.getTime().toString();
    }

    public int jsFunction_getDate() {
        return _cal.get(_cal.DAY_OF_MONTH);
    }

    public int jsFunction_getDay() {
        // Returns Calendar's 1-based day of week (SUNDAY = 1), the same value getDayOfWeek gives.
        return _cal.get(_cal.DAY_OF_WEEK);
    }

    public int jsFunction_getFullYear() {
        return _cal.get(_cal.YEAR);
    }

    public int jsFunction_getHours() {
        return _cal.get(_cal.HOUR_OF_DAY);
    }

    public int jsFunction_getMilliseconds() {
        return _cal.get(_cal.MILLISECOND);
    }

    public int jsFunction_getMonth() {
        // Zero-based as in Calendar, so January gives 0.
        return _cal.get(_cal.MONTH);
    }

    public int jsFunction_getDayOfWeek() {
        return _cal.get(_cal.DAY_OF_WEEK);
    }

    public int jsFunction_getMinutes() {
        return _cal.get(_cal.MINUTE);
    }

    public int jsFunction_getSeconds() {
        return _cal.get(_cal.SECOND);
    }

    /**
     * Returns number of seconds since January 1, 1970
     */
    public int jsFunction_getTime() {
        // Integer division drops the milliseconds, so an instant 1500 ms after the epoch gives 1.
        return (int)(_cal.getTime().getTime() / 1000);
    }

    /**
     * Offset of the Calendar's time zone from GMT in minutes, including the
     * Daylight Savings adjustment.
     */
    public int jsFunction_getTimezoneOffset() {
        // Positive east of GMT; a zone one hour ahead of GMT with daylight saving in force gives
        // (3600000 + 3600000) / 60000 = 120.
        return (_cal.get(_cal.ZONE_OFFSET) + _cal.get(_cal.DST_OFFSET)) / (60 * 1000);
    }

    public void jsFunction_setDate(int value) {
        // Calendar is lenient unless made otherwise, so an out-of-range value rolls over; for
        // example, day 32 of a 31-day month lands on the 1st of the next month when the time is
        // next read.
        _cal.set(_cal.DAY_OF_MONTH, value);
        updateUTCCalendar();
    }

    public void jsFunction_setDay(int value) {
        _cal.set(_cal.DAY_OF_WEEK, value);
        updateUTCCalendar();
    }

    public void jsFunction_setFullYear(int value) {
        _cal.set(_cal.YEAR, value);
        updateUTCCalendar();
    }

    public void jsFunction_setHours(int value) {
        _cal.set(_cal.HOUR_OF_DAY, value);
        updateUTCCalendar();
    }

    public void jsFunction_setMilliseconds(int value) {
        _cal.set(_cal.MILLISECOND, value);
        updateUTCCalendar();
    }

    public void jsFunction_setMonth(int value) {
        _cal.set(_cal.MONTH, value);
        updateUTCCalendar();
    }

    public void jsFunction_setMinutes(int value) {
        _cal.set(_cal.MINUTE, value);
        updateUTCCalendar();
    }

    public void jsFunction_setSeconds(int value) {
        _cal.set(_cal.SECOND, value);
        updateUTCCalendar();
    }

    public void jsFunction_setTime(int value) {
        // Value is in seconds, matching getTime, and is widened to long before multiplying so the
        // millisecond product does not wrap.
        _cal.setTime(new Date((long)value * 1000));
        updateUTCCalendar();
    }

    public int jsFunction_getUTCDate() {
        return _UTCcal.get(_UTCcal.DAY_OF_MONTH);
    }

    public int jsFunction_getUTCDay() {
        return _UTCcal.get(_UTCcal.DAY_OF_WEEK);
    }

    public int jsFunction_getUTCFullYear() {
        return _UTCcal.get(_UTCcal.YEAR);
    }

    public int jsFunction_getUTCHours() {
        return _UTCcal.get(_UTCcal.HOUR_OF_DAY);
    }

    public int jsFunction_getUTCMilliseconds() {
        return _UTCcal.get(_UTCcal.MILLISECOND);
    }

    public int jsFunction_getUTCMonth() {
        return _UTCcal.get(_UTCcal.MONTH);
    }

    public int jsFunction_getUTCMinutes() {
        return _UTCcal.get(_UTCcal.MINUTE);
    }

    public int jsFunction_getUTCSeconds() {
        return _UTCcal.get(_UTCcal.SECOND);
    }

    public int jsFunction_getUTCTime() {
        return (int)(_UTCcal.getTime().getTime() / 1000);
    }

    public int jsFunction_getUTCTimezoneOffset() {
        // _UTCcal is always in GMT, which has no zone or daylight offset, so this gives 0.
        return (_UTCcal.get(_UTCcal.ZONE_OFFSET) + _UTCcal.get(_UTCcal.DST_OFFSET)) / (60 * 1000);
    }

    public void jsFunction_setUTCDate(int value) {
        _UTCcal.set(_UTCcal.DAY_OF_MONTH, value);
        // Each UTC setter changes the GMT calendar first and then pushes the new instant back into
        // _cal.
        updateTZCalendar();
    }

    public void jsFunction_setUTCDay(int value) {
        // Takes Calendar's 1-based DAY_OF_WEEK (SUNDAY = 1), as getUTCDay returns it and setDay
        // takes it.
        _UTCcal.set(_UTCcal.DAY_OF_WEEK, value);
        updateTZCalendar();
    }

    public void jsFunction_setUTCFullYear(int value) {
        _UTCcal.set(_UTCcal.YEAR, value);
        updateTZCalendar();
    }

    public void jsFunction_setUTCHours(int value) {
        _UTCcal.set(_UTCcal.HOUR_OF_DAY, value);
        updateTZCalendar();
    }

    public void jsFunction_setUTCMilliseconds(int value) {
        _UTCcal.set(_UTCcal.MILLISECOND, value);
        updateTZCalendar();
    }

    public void jsFunction_setUTCMonth(int value) {
        _UTCcal.set(_UTCcal.MONTH, value);
        updateTZCalendar();
    }

    public void jsFunction_setUTCMinutes(int value) {
        _UTCcal.set(_UTCcal.MINUTE, value);
        updateTZCalendar();
    }

    public void jsFunction_setUTCSeconds(int value) {
        _UTCcal.set(_UTCcal.SECOND, value);
        updateTZCalendar();
    }

    public void jsFunction_setUTCTime(int value) {
        // Seconds since the epoch, as in setTime; the instant is the same whichever calendar
        // receives it.
        _UTCcal.setTime(new Date((long)value * 1000));
        updateTZCalendar();
    }

    private void updateUTCCalendar()
    {
        // Calling getTime on _cal also resolves any fields set leniently, so _UTCcal gets the
        // normalized instant; the zone is then set to GMT again.
        _UTCcal.setTime(_cal.getTime());
        _UTCcal.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    private void updateTZCalendar()
    {
        // The zone is read before the instant is copied and applied again afterwards, so _cal
        // keeps its own zone and only its instant follows _UTCcal.
        TimeZone z = _cal.getTimeZone();
        _cal.setTime(_UTCcal.getTime());
        _cal.setTimeZone(z);
    }

    /**
     * Returns an equivalent Date object so that you can do Date specific stuff to it
     */
    public Scriptable jsFunction_toNativeDate() {
        // enter and exit must pair up, so exit sits in the finally block and also runs when
        // evaluation fails.
        JavaScriptContext cx = JavaScriptContext.enter();
        try {
            // Builds and runs the script "new Date(<millis>)" in this object's top scope, so the
            // native Date holds the same instant to the millisecond.
            return (Scriptable)cx.evaluateString(JSHelper.getTopScope(this), "new Date(" + _cal.getTime().getTime() + ")\n", "<toNativeDate>", 0, null);
        } catch (JavaScriptException jse) {
            logger.error("Turning TWDate into Date failed (reason: " + jse + "). Millis=" + _cal.getTime().getTime(), jse);
            throw JavaScriptContext.reportRuntimeError("Turning TWDate into Date failed (reason: " + jse + "). Millis=" + _cal.getTime().getTime());
        } finally {
            JavaScriptContext.exit();
        }
    }

    public String jsFunction_format(String format, String tz)
    {
        DateFormatRegistry registry = DateFormatRegistry.getInstance();
        // "undefined" is what a call from script passes for an omitted argument, and it is turned
        // into null before the registry lookup.
        if ("undefined".equals(format))
            format = null;
        DateFormat df = registry.getDateFormat(format);
        TimeZone oldtz = df.getTimeZone();
        // TimeZone.getTimeZone gives GMT for an unknown id; the zone is looked up even for
        // "undefined" but only applied when a real id was given.
        TimeZone newtz = TimeZone.getTimeZone(tz);
        try
        {
            if (!"undefined".equals(tz))
                df.setTimeZone(newtz);
            return df.format(_cal.getTime());
        }
        finally
        {
            // Puts back the formatter's previous zone so the change does not outlast this call on
            // the object the registry returned.
            if (!"undefined".equals(tz))
                df.setTimeZone(oldtz);
        }
    }

    public void jsFunction_parse(String dateString, String format, String tz)
    {
        // Unlike format, a format of "undefined" is not turned into null here and is passed to the
        // registry as it is.
        DateFormat df = DateFormatRegistry.getInstance().getDateFormat(format);
        TimeZone oldtz = df.getTimeZone();
        TimeZone newtz = TimeZone.getTimeZone(tz);
        try
        {
            if (!tz.equals("undefined"))
                df.setTimeZone(newtz);
            Date date = df.parse(dateString);
            // _cal takes the parsed instant in its own zone; the tz argument only changes how the
            // text is read.
            _cal.setTime(date);
            updateUTCCalendar();
        }
        catch (ParseException ex)
        {
            // A ParseException is turned into a script runtime error that names the input and the
            // pattern, and the calendars stay unchanged.
            throw Context.reportRuntimeError("Unable to parse '" + dateString + "' using format '" + format + "' message " + ex.getMessage());
        }
        finally
        {
            if (!tz.equals("undefined"))
                df.setTimeZone(oldtz);
        }
    }

    public Element toXML()
    {
        // Only _cal is exported, since _UTCcal can be rebuilt from its instant.
        return SymbolTableObjectHelperRegistry.toXML(_cal);
    }

    /**
     * Called when a TWDate is used in a context that expects a number
     * or string, for instance "var d = new TWDate(); print(d)"
     */
    public Object getDefaultValue(Class typeHint) {
        if (logger.isDebugEnabled()) logger.debug("BEGIN: getDefaultValue(), class = " + typeHint);
        if (typeHint == Calendar.class) {
            return _cal;
        } else if (typeHint == String.class) {
            return _cal.getTime().toString();
        } else if (typeHint == ScriptRuntime.NumberClass) {
            // The number conversion gives milliseconds since the epoch, while getTime gives
            // seconds.
            return _cal.getTime().getTime();
        } else if (typeHint == Boolean.class) {
            // A TWDate is always truthy in a boolean context.
            return Boolean.TRUE;
        } else if (typeHint == Object.class) {
            return this;
        } else {
            return this;
        }
    }
    
    public boolean equals(Object obj) {
        if(!(obj instanceof TWDateSCR)) {
            return false;
        }
        // Calendar.equals compares the instant and the calendar settings such as the time zone, so
        // equal instants in different zones do not count as equal.
        return _cal.equals(((TWDateSCR)obj)._cal);
    }
    
    public int hashCode() {
        // Delegates to the same Calendar that equals compares, so objects that are equal also have
        // equal hash codes.
        return _cal.hashCode();
    }
}
