package com.alvilin.core;

import java.io.Serializable;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The preferences of the user a request is made for: locale, time zone, the user whose tasks are
 * viewed (assume name) and whether tasks assigned to the user are run at once.
 */
public class UserPreference implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Both defaults are taken from the JVM when the object is created, not when they are read.
     */
    private Locale locale = Locale.getDefault();
    private TimeZone timeZone = TimeZone.getDefault();
    /**
     * Stays null until set.
     */
    private String assumeName;
    /**
     * Off unless set.
     */
    private boolean alertOnAssignAndRun;

    public UserPreference() {
    }

    public Locale getLocale() {
        return locale;
    }

    public void setLocale(Locale locale) {
        // Null is stored as given, with no fallback to the default locale.
        this.locale = locale;
    }

    public TimeZone getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(TimeZone timeZone) {
        this.timeZone = timeZone;
    }

    public String getAssumeName() {
        return assumeName;
    }

    public void setAssumeName(String assumeName) {
        this.assumeName = assumeName;
    }

    public boolean isAlertOnAssignAndRun() {
        return alertOnAssignAndRun;
    }

    public void setAlertOnAssignAndRun(boolean alertOnAssignAndRun) {
        this.alertOnAssignAndRun = alertOnAssignAndRun;
    }
}
