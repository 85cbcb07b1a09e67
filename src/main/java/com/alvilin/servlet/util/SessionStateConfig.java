package com.alvilin.servlet.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletContext;

/**
 * The attribute configuration a SessionState needs: which attributes of a request are kept in
 * the session (keepState: under the plain attribute name, keepStateQualified: under the
 * "Tag.attribute" name) and which may come from a cookie (checkPreferences). It is filled by the
 * AttributeConfigSource of the servlet context and stored in that context.
 */
public class SessionStateConfig implements AttributeConfigUser, Serializable
{
    public static final String fileVersion = "#%#Id#%#";

    private static final long serialVersionUID = 1L;

    private static final String CONTEXT_KEY = SessionStateConfig.class.getName();

    /** The configuration last set up, for sessions restored without their context. */
    private static volatile SessionStateConfig current;

    private final List<AttributeConfigInfo> infos = new ArrayList<AttributeConfigInfo>();

    /** Registers a new configuration with the source and stores it in the context. */
    public static void setConfigSource(ServletContext context, AttributeConfigSource acs)
    {
        SessionStateConfig config = new SessionStateConfig();
        acs.register(config);
        context.setAttribute(CONTEXT_KEY, config);
        // This is set after storing in the context. When several contexts call this, the last call
        // decides what sessions restored without a context see.
        current = config;
    }

    /** The configuration of the context; an empty one when none was set up. */
    public static SessionStateConfig getConfig(ServletContext context)
    {
        // The context attribute is tried first, then the configuration last set up, and only then
        // a fresh empty one. That empty one is not stored anywhere, so attributes added to it are
        // lost.
        SessionStateConfig config = context == null ? null : (SessionStateConfig) context.getAttribute(CONTEXT_KEY);
        if (config == null)
            config = current;
        return config == null ? new SessionStateConfig() : config;
    }

    public synchronized void clearAttributeConfigs()
    {
        infos.clear();
    }

    public synchronized void addAttributeConfig(AttributeConfigInfo info)
    {
        infos.add(info);
    }

    /** A copy of the configured attributes. */
    public synchronized List<AttributeConfigInfo> getAttributeConfigs()
    {
        // Callers can iterate this list without holding the lock, and changes to it do not reach
        // the configuration.
        return new ArrayList<AttributeConfigInfo>(infos);
    }

    /** The part of a "Tag.attribute" name after the first dot. */
    static String attributeName(AttributeConfigInfo info)
    {
        // With no dot, indexOf gives -1 and the whole name is returned. "Tag.a.b" gives "a.b".
        int pos = info.qualifiedAttributeName.indexOf('.');
        return info.qualifiedAttributeName.substring(pos + 1);
    }
}
