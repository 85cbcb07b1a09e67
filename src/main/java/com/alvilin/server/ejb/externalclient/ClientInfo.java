package com.alvilin.server.ejb.externalclient;

import java.io.Serializable;
import java.util.Locale;
import java.util.TimeZone;

/**
 * What the server knows of an external client (web service caller, Office add-in, script): its
 * time zone, its locale, and whether it accepts values carrying a time zone.
 */
public class ClientInfo implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * A client that never sets these is treated as being in the server JVM's default time zone and
     * locale, read when the object is created.
     */
    private TimeZone timeZone = TimeZone.getDefault();
    private Locale locale = Locale.getDefault();
    private boolean acceptsTimeZone;

    public TimeZone getTimeZone()
    {
        return timeZone;
    }

    public void setTimeZone(TimeZone timeZone)
    {
        this.timeZone = timeZone;
    }

    public Locale getLocale()
    {
        return locale;
    }

    public void setLocale(Locale locale)
    {
        this.locale = locale;
    }

    public boolean isAcceptsTimeZone()
    {
        return acceptsTimeZone;
    }

    public void setAcceptsTimeZone(boolean acceptsTimeZone)
    {
        this.acceptsTimeZone = acceptsTimeZone;
    }

    public String toString()
    {
        // The setters accept null, so the time zone is checked before its ID is read.
        return "ClientInfo(timeZone=" + (timeZone == null ? null : timeZone.getID()) + ", locale=" + locale
            + ", acceptsTimeZone=" + acceptsTimeZone + ")";
    }
}
