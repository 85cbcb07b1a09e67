/*
 * Singleton cache of UserGroup objects. putCacheData writes each group twice, once under its ID
 * and once under its group name, so a lookup by either key finds the same object. Missing entries
 * are loaded through UserGroupFactory by name or by ID, and checked failures during loading become
 * AlraNoRuntimeException.
 */
package com.alvilin.server.core.cache;

import com.alvilin.client.persistence.UserGroup;
import com.alvilin.client.persistence.UserGroupFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.AlraNoRuntimeException;
import com.alvilin.instrumentation.CommonServerInstrumentations;

public class GroupInfoCache
extends ServerCoreCache<Object, UserGroup>
{
    private static GroupInfoCache groupInfoCache = null;

    public synchronized static GroupInfoCache getInstance()
    {
        if (groupInfoCache == null)
        {
            groupInfoCache = new GroupInfoCache();
        }
        return groupInfoCache;
    }

    public GroupInfoCache()
    {
        super("GroupInfoCache", "Stores UserGroup objects by GroupName and GroupId");
    }

    /**
     * Removes only the given key, so a group reset by name stays reachable by its ID, and the
     * reverse.
     */
    public void resetCache(Object key)
    {
        synchronized(this)
        {
            this.cache.remove(key);
        }
        CommonServerInstrumentations.genericCacheRemove.record(getName());
    }

    public void doInitCache()
    {
    }

    public UserGroup loadCacheData(String groupName, Object nameOrId)
    {
        try
        {
            // A String key is treated as a group name and an ID key as a primary key; any other
            // key type yields null.
            if (nameOrId instanceof String)   // groupname
            {
                return UserGroupFactory.getInstance().findByName((String)nameOrId);
            }
            if (!(nameOrId instanceof ID))
            {
                return null;
            }
            return UserGroupFactory.getInstance(). findQuietlyByPrimaryKey(POType.UserGroup.cast((ID)nameOrId));
        }
        catch (AlraNoException ex)
        {
            throw AlraNoRuntimeException.asAlraNoRuntimeException(ex);
        }
    }

    public void addCacheData(UserGroup userGroup)
    {
        putCacheData(null, userGroup);
    }

    /**
     * The nameOrId argument is ignored because both keys come from the group itself, which is why
     * addCacheData can pass null.
     */
    protected void putCacheData(Object nameOrId, UserGroup userGroup)
    {
        synchronized(this)
        {
            cache.put(userGroup.getId(), userGroup);
            cache.put(userGroup.getGroupName(), userGroup);
        }
    }
}
