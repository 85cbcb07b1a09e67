package com.alvilin.core.config.server;

import com.alvilin.core.config.TWConfiguration;

/**
 * Settings bean, filled from the program's settings file (see TWConfiguration).
 */
public class SystemLaneUsersConfig implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Null when no users are configured, and findUser treats that as an empty list.
     */
    private BPDEngineSystemLaneUser[] user;

    public BPDEngineSystemLaneUser[] getUser()
    {
        return user;
    }

    public void setUser(BPDEngineSystemLaneUser[] user)
    {
        this.user = user;
    }
    /** The configured system lane user with that login, or null. */
    public BPDEngineSystemLaneUser findUser(String login)
    {
        // The first matching login wins. Entries with a null login are skipped, so findUser(null)
        // never matches.
        if (user != null)
            for (BPDEngineSystemLaneUser u : user)
                if (u.getLogin() != null && u.getLogin().equals(login))
                    return u;
        return null;
    }
}
