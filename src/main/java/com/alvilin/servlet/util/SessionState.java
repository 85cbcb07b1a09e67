package com.alvilin.servlet.util;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.Cookie;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * The attribute values a user's session keeps between requests (held in the session under
 * SESSION_KEY). Each request is recorded: the attributes configured to keep state take the
 * request's value when it has one, so tags asking for a default later get the last value the user
 * sent.
 */
public class SessionState implements Serializable
{
    public static final String fileVersion = "#%#Id#%#";

    private static final long serialVersionUID = 1L;

    private static final Category logCat = Logger.getLogger(SessionState.class.getName());

    public static final String SESSION_KEY = "com.alvilin.SESSION_STATE";

    /**
     * Guarded by this, since requests of the same session may use this object at once.
     */
    private final Map<String, String> values = new HashMap<String, String>();

    /**
     * Not serialized. After the session is restored the field is null, and getConfig fetches the
     * configuration again without a context.
     */
    private transient SessionStateConfig config;

    public SessionState(ServletContext context)
    {
        this.config = SessionStateConfig.getConfig(context);
    }

    private SessionStateConfig getConfig()
    {
        if (config == null)
            config = SessionStateConfig.getConfig(null);
        return config;
    }

    /** The kept value of a plain or qualified attribute name, or null. */
    public synchronized String getValue(String name)
    {
        return values.get(name);
    }

    public synchronized void setValue(String name, String value)
    {
        // A null value removes the entry, so getValue answers null just as for a name never set.
        if (value == null)
            values.remove(name);
        else
            values.put(name, value);
    }

    /** Keeps the request's values of the attributes configured to keep state. */
    public synchronized void record(LswRequestWrapper wrapper)
    {
        for (AttributeConfigInfo info : getConfig().getAttributeConfigs())
        {
            // Qualified and plain names are kept as separate entries; one attribute may record
            // both.
            if (info.keepStateQualified)
            {
                String value = wrapper.getParameter(info.qualifiedAttributeName);
                // A request without the parameter leaves the earlier value in place.
                if (value != null)
                    values.put(info.qualifiedAttributeName, value);
            }
            if (info.keepState)
            {
                String name = SessionStateConfig.attributeName(info);
                String value = wrapper.getParameter(name);
                if (value != null)
                    values.put(name, value);
            }
        }
        if (logCat.isDebugEnabled())
            logCat.debug("record() state=" + values);
    }

    /**
     * Keeps the values of the request's cookies named like an attribute configured to check
     * preferences, unless the request sent that attribute as a parameter.
     */
    public synchronized void setCookies(LswRequestWrapper wrapper)
    {
        Cookie[] cookies = wrapper.getRequest().getCookies();
        // The servlet API returns null when the request carries no cookies.
        if (cookies == null)
            return;
        for (AttributeConfigInfo info : getConfig().getAttributeConfigs())
        {
            if (info.checkPreferencesQualified)
                keepCookie(wrapper, cookies, info.qualifiedAttributeName);
            if (info.checkPreferences)
                keepCookie(wrapper, cookies, SessionStateConfig.attributeName(info));
        }
    }

    private void keepCookie(LswRequestWrapper wrapper, Cookie[] cookies, String name)
    {
        // A value sent as a request parameter takes precedence, so the cookie is not kept.
        if (wrapper.getParameter(name) != null)
            return;
        for (Cookie cookie : cookies)
        {
            // The first cookie with the name wins; cookies without a value are passed over.
            if (name.equals(cookie.getName()) && cookie.getValue() != null)
            {
                values.put(name, cookie.getValue());
                return;
            }
        }
    }

    public synchronized String toString()
    {
        return "SessionState" + values;
    }
}
