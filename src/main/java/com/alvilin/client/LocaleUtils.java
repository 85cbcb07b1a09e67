package com.alvilin.client;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.server.core.UserCore;
import com.alvilin.server.ejb.EjbServerUtils;

import java.util.Locale;

import org.apache.log4j.Logger;

/**
 * Locale of the user the current thread works for: the user's "Locale" attribute, English when
 * the user has none, the JVM default when no user is known.
 */
public class LocaleUtils
{
    private static final Logger log = Logger.getLogger(LocaleUtils.class);

    /**
     * Holds only static methods and is never instantiated.
     */
    private LocaleUtils()
    {
    }

    public static Locale getCurrentUserLocale()
    {
        try
        {
            ID<POType.User> userId = EjbServerUtils.getCurrentUserId();
            // A null user id falls through to the JVM default locale.
            if (userId != null)
                return UserCore.getUserLocale(ID.getBigDecimal(userId));
        }
        catch (RuntimeException e)
        {
            // A RuntimeException while resolving the user is logged at debug and also yields the
            // JVM default.
            log.debug("No current user locale", e);
        }
        return Locale.getDefault();
    }
}
