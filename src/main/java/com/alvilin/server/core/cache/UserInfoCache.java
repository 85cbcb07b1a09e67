package com.alvilin.server.core.cache;

import com.alvilin.client.persistence.User;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.AlraNoRuntimeException;
import com.alvilin.core.UserInfo;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.instrumentation.CommonServerInstrumentations;
import com.alvilin.server.PsRegistryConstants;
import com.alvilin.server.core.UserCore;
import com.alvilin.server.ejb.persistence.Filter;
import com.alvilin.server.ejb.persistence.FindByNameCaseInsensitiveFilter;
import com.alvilin.server.ejb.persistence.FindByNameFilter;
import com.alvilin.server.ejb.persistence.dao.UserDAO;

import java.util.List;

/**
 * Keys are either a String user name or an ID of a user; both map to the same UserInfo object.
 */
public class UserInfoCache extends ServerCoreCache<Object, UserInfo> {
    
    private static UserInfoCache userInfoCache = null;

    /**
     * Singleton method to return instance of UserInfoCache
     * @return instance of UserInfoCache
     */    
    public static synchronized UserInfoCache getInstance() {

        if (userInfoCache == null) {            
            userInfoCache = new UserInfoCache();            
        }

        return userInfoCache;
    }
     
    /**
     * Constructor of UserInfoCache  
     */ 
    public UserInfoCache() {       
        // The public constructor lets callers build instances apart from the getInstance
        // singleton; each instance has its own map.
        super("UserInfoCache", "Stores UserInfo objects by UserName and UserId");        
    }
 
    /**
     *
     * @see com.alvilin.server.core.cache.ServerCoreCache#resetCache(java.lang.Object)
     */
    public void resetCache(Object key) {
        synchronized(this) {
            // The given key is removed along with the entry under the user's other key (name or ID).
            Object removed = cache.remove(key);
            if (removed instanceof UserInfo) {
                cache.remove(((UserInfo) removed).getUserId());
                cache.remove(((UserInfo) removed).getUsername());
            }
        }
        // Recorded outside the lock so instrumentation does not extend the time the cache is held.
        CommonServerInstrumentations.genericCacheRemove.record(getName());
    }
    
    /**
     * Empty on purpose: entries are loaded lazily per key, never preloaded.
     */
    public void doInitCache() {    
    }

    /**
     * Method to extract the UserInfo using userId or userName
     *
     * @param   key         Object
     * @return              UserInfo object, or null for an unsupported key type
     */
    public UserInfo loadCacheData(String cacheName, Object key) {

        try {
        
            if (key instanceof String) {
                return getUserInfo((String) key);
            } else if (key instanceof ID) {
                // Any ID is cast to a user ID; an ID of another type is not rejected here.
                return getUserInfo(POType.User.cast((ID) key));
            } else {
                // Unsupported key types produce null rather than an exception.
                return null;
            }            
            
        } catch (AlraNoException ex) {
            throw AlraNoRuntimeException.asAlraNoRuntimeException(ex);
        }
    }

    /**
     * Method to store UserInfo object. It will allow search by either userName 
     * or userId
     *
     * @param   key       Object
     * @param   userInfo  Object of type UserInfo
     */  
    protected void putCacheData(Object key, UserInfo userInfo) {      
        synchronized(this){
            // Stored under both ID and name, ignoring the passed key, so a lookup by either one
            // hits after a single load.
            cache.put(userInfo.getUserId(), userInfo);
            cache.put(userInfo.getUsername(), userInfo);
        }        
    }
    
    /**
     * Loads the UserInfo for the given user ID.
     */
    private UserInfo getUserInfo(ID<POType.User> userId) throws AlraNoException {
        
        UserDAO dao = Registry.getInstance().getObject(PsRegistryConstants.DAO_USER);
        // findQuietlyByPrimaryKey is used so a missing user is handed to toUserInfo instead of
        // failing here.
        return UserCore.toUserInfo(dao.findQuietlyByPrimaryKey(userId));
    }
    
    /**
     * Loads the UserInfo for the first user matching the given user name.
     */
    private UserInfo getUserInfo(String userName) throws AlraNoException {    
        
        UserDAO dao = Registry.getInstance().getObject(PsRegistryConstants.DAO_USER);
        // Case-insensitive matching is chosen per call from configuration, so changing the setting
        // affects later loads only.
        List<User> users = dao.findByFilter(TWConfiguration.getInstance().getCommon().isCaseInsensitiveSecurityCache()
            ? (Filter) new FindByNameCaseInsensitiveFilter(userName) : new FindByNameFilter(userName));
        
        // With several matches, only the first is used; with none, null is passed to toUserInfo.
        return UserCore.toUserInfo(users.isEmpty() ? null : users.get(0));
    }
    
}
