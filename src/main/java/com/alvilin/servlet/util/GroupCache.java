/*
 * Caches UserGroup records keyed by BigDecimal group id, loading single groups through
 * loadCacheData and the whole list through initAll from the security delegate. Static helpers look
 * the instance up in CacheManager under CACHE_NAME and build a new one when none is registered.
 * The initAll flag records that the full list is loaded; doResetCache clears it so the next
 * getGroups loads everything again.
 */
package com.alvilin.servlet.util;

import com.alvilin.client.delegate.SecurityDelegateFactory;
import com.alvilin.client.persistence.UserGroup;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.AlraNoRuntimeException;
import com.alvilin.core.cache.GenericCacheSource;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class GroupCache extends ServletCache<BigDecimal, UserGroup> implements GenericCacheSource<BigDecimal, UserGroup> {

    public static final String fileVersion = "#%#Id#%#";
    
    private static GroupComparator groupComparator = new GroupComparator();
    public static String CACHE_NAME = "GroupCache";

    private boolean initAll = false;

    public static UserGroup getGroup(BigDecimal groupId) {
        // When nothing is registered under CACHE_NAME, a new instance serves the call.
        GroupCache cache = (GroupCache) CacheManager.getCache(CACHE_NAME);
        if (cache == null) {
            cache = new GroupCache();
        }
        return cache.getCacheData(groupId);
    }

    @Override
    public synchronized void doResetCache() {
        super.doResetCache();
        // The flag is cleared in the same synchronized method as the data, so a reset always
        // forces a full reload.
        this.initAll = false;
    }

    public static UserGroup[] getGroups() {
        GroupCache cache = (GroupCache) CacheManager.getCache(CACHE_NAME);
        if (cache == null) {
            cache = new GroupCache();
        }
        return cache.getAllGroups();
    }

    public static void clearCache() {
        GroupCache cache = (GroupCache) CacheManager.getCache(CACHE_NAME);
        if (cache == null) {
            cache = new GroupCache();
        }
        cache.resetCache();
    }

    UserGroup[] getAllGroups() {
        access();
        if (!isCacheOn()) {
            resetCache();
            uaccess();
        }

        synchronized (this) {
            // Checked under the instance lock, so one thread at a time runs the full load and
            // later callers see the flag set.
            if (!initAll) initAll();
        }
        
        List<UserGroup> cacheEntries = getAllCacheData();
        final UserGroup groups[] = new UserGroup[cacheEntries.size()];
        cacheEntries.toArray(groups);
        // Case-insensitive name order, for example "alpha", "Beta", "gamma".
        Arrays.sort(groups, groupComparator);
        
        return groups;
    }

    private GroupCache() {
        super(CACHE_NAME, "Caches group information and list of groups with information. ");
    }

    public void initAll() {
        List<UserGroup> all;
        try {
            // Fetched before locking; a checked AlraNoException is rethrown unchecked, leaving the
            // flag false.
            all = SecurityDelegateFactory.getInstance().newInstance().listAllGroups();
        } catch (AlraNoException e) {
            throw AlraNoRuntimeException.asAlraNoRuntimeException(e);
        }
        synchronized (this) {
            for (UserGroup ug : all) {
                // The inherited cache is keyed by the group id converted to BigDecimal, matching
                // getGroup keys.
                cache.put(ID.getBigDecimal(ug.getGroupId()), ug);
            }
            initAll = true;
        }
    }

    @Override
    public UserGroup loadCacheData(String cacheName, BigDecimal key) {
        try {
            ID<POType.UserGroup> groupId = ID.get(POType.UserGroup, key);
            return SecurityDelegateFactory.getInstance().newInstance().getGroup(groupId);
        } catch (AlraNoException e) {
            throw AlraNoRuntimeException.asAlraNoRuntimeException(e);
        }
    }

    private static class GroupComparator implements Comparator<UserGroup> {

        @Override
        public int compare(UserGroup o1, UserGroup o2) {
            return o1.getName().compareToIgnoreCase(o2.getName());
        }

    }

}
