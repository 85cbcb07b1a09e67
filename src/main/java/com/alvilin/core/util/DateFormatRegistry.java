package com.alvilin.core.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * Hands out date formats by pattern. SimpleDateFormat is not thread safe, so every thread gets its
 * own format for a pattern; callers may keep the returned format only on the thread that got it.
 */
public class DateFormatRegistry {

    private static final DateFormatRegistry instance = new DateFormatRegistry();

    /**
     * Each thread gets its own map, so the HashMap needs no locking.
     */
    private final ThreadLocal<java.util.Map<String, DateFormat>> formats = new ThreadLocal<java.util.Map<String, DateFormat>>() {
        protected java.util.Map<String, DateFormat> initialValue() {
            return new java.util.HashMap<String, DateFormat>();
        }
    };

    protected DateFormatRegistry() {
    }

    public static DateFormatRegistry getInstance() {
        return instance;
    }

    public DateFormat getDateFormat(String pattern) {
        java.util.Map<String, DateFormat> map = formats.get();
        DateFormat format = map.get(pattern);
        if (format == null) {
            // Built with the default locale and time zone on first use; changes made to a returned
            // format stay in that thread's cached copy.
            format = new SimpleDateFormat(pattern);
            map.put(pattern, format);
        }
        return format;
    }
}
