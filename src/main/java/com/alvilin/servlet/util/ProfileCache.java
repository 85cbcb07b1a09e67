/*
 * Builds and caches a Profile for each user id. getInstance returns the cache that CacheManager
 * holds under CACHE_NAME; a new instance registers itself there through the ServletCache
 * constructor, so later calls get that same one. On a miss, loadCacheData asks a security delegate
 * for the user's attribute map and copies three of its entries into a new Profile.
 */
package com.alvilin.servlet.util;

import com.alvilin.client.delegate.SecurityDelegateFactory;
import com.alvilin.client.persistence.UserAttribute;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.AlraNoRuntimeException;
import com.alvilin.data.Profile;

import java.math.BigDecimal;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Caches each user's task-mail profile by user id. The profile is read from the user's
 * attributes: "Task Email Address", "Task Notification" ("true" switches it on) and
 * "Primary Group" (a group id). Reset (by name "ProfileCache") when a user's settings change.
 */
public class ProfileCache extends ServletCache<BigDecimal, Profile>
{
    public static final String fileVersion = "#%#Id#%#";

    private static final long serialVersionUID = 1L;

    private static final Logger logCat = Logger.getLogger(ProfileCache.class);

    public static final String CACHE_NAME = "ProfileCache";

    /**
     * Synchronized so two threads finding no registered cache cannot both build and register one.
     */
    public static synchronized ProfileCache getInstance()
    {
        ProfileCache cache = (ProfileCache) CacheManager.getCache(CACHE_NAME);
        if (cache == null)
        {
            cache = new ProfileCache();
        }
        return cache;
    }

    private ProfileCache()
    {
        super(CACHE_NAME, "Caches the task notification profile of each user");
    }

    @Override
    public Profile loadCacheData(String cacheName, BigDecimal userId)
    {
        Map<String, String> attributes;
        try
        {
            attributes = SecurityDelegateFactory.getInstance().newInstance()
                .getUserAttributes(ID.get((POType.WithNumericID) POType.User, userId));
        }
        catch (AlraNoException e)
        {
            // loadCacheData declares no checked exception, so the delegate's failure is passed on
            // as a runtime exception.
            throw AlraNoRuntimeException.asAlraNoRuntimeException(e);
        }

        Profile profile = new Profile();
        profile.setUserId(userId);
        profile.setTaskEmail(attributes.get(UserAttribute.ATTR_TASK_EMAIL));
        // A missing attribute or any value other than "true" turns notification off.
        profile.setTaskNotification("true".equalsIgnoreCase(attributes.get(UserAttribute.ATTR_TASK_NOTIFICATION)));
        String primaryRole = attributes.get(UserAttribute.ATTR_PRIMARY_ROLE);
        // A missing or blank value leaves the primary role unset.
        if (primaryRole != null && primaryRole.trim().length() > 0)
        {
            try
            {
                profile.setPrimaryRoleId(new BigDecimal(primaryRole.trim()));
            }
            catch (NumberFormatException e)
            {
                // A value such as "abc" only logs this warning; the profile is still returned and
                // cached, without a primary role.
                logCat.warn("User " + userId + " has a primary group that is not a group id: " + primaryRole);
            }
        }
        if (logCat.isDebugEnabled())
            logCat.debug("loadCacheData() " + profile);
        return profile;
    }
}
