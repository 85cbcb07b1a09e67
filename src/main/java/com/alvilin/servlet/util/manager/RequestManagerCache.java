/*
 * Maps a request's zObject and zActivity pair to a shared RequestManager instance. The cache is
 * its own source: doInitCache builds one manager of each kind and registers it under that class's
 * cache key. getManager fills the cache on the first request that names both parameters, then
 * looks up zObject.zActivity. Because one instance serves every request for its key, a manager's
 * fields are shared across concurrent requests.
 */
package com.alvilin.servlet.util.manager;

import com.alvilin.core.AlraNoRuntimeException;
import com.alvilin.core.cache.GenericCache;
import com.alvilin.core.cache.GenericCacheSource;
import com.alvilin.servlet.exceptions.LswServletException;
import com.alvilin.servlet.util.LswRequestWrapper;

import javax.servlet.ServletContext;

import org.apache.log4j.Logger;

public class RequestManagerCache extends GenericCache<String, RequestManager> implements GenericCacheSource<String, RequestManager> {
  private static final Logger logCat = Logger.getLogger(RequestManagerCache.class.getName());

  public static final String fileVersion = "#%#Id#%#";

  private static final String CACHE_NAME = "RequestManager";
  private ServletContext context;


  public RequestManagerCache(final ServletContext context) {
    super(CACHE_NAME, "Caches request manager objects");
    setSource(this);
    // Kept for the manager constructors called in doInitCache.
    this.context = context;
  }
  
  public synchronized void doInitCache() {
    try {
    	
      addCacheEntry(UserAddRM.getCacheKey(), new UserAddRM(context));
      addCacheEntry(UserDeleteRM.getCacheKey(), new UserDeleteRM(context));
      addCacheEntry(UserUpdateRM.getCacheKey(), new UserUpdateRM(context));

      addCacheEntry(NewTaskRM.getCacheKey(), new NewTaskRM(context));
      addCacheEntry(CoachButtonRM.getCacheKey(), new CoachButtonRM(context));
      addCacheEntry(TaskCloseRM.getCacheKey(), new TaskCloseRM(context));
      addCacheEntry(TaskDeleteRM.getCacheKey(), new TaskDeleteRM(context));
      addCacheEntry(FileAttachRM.getCacheKey(), new FileAttachRM(context));
      addCacheEntry(FileMaintainAttachRM.getCacheKey(), new FileMaintainAttachRM(context));
      addCacheEntry(TaskDoAttachmentRM.getCacheKey(), new TaskDoAttachmentRM(context));
      addCacheEntry(UserAssumeRM.getCacheKey(), new UserAssumeRM(context));
      addCacheEntry(SessionLogoutRM.getCacheKey(), new SessionLogoutRM(context));
      addCacheEntry(UserGroupRM.getCacheKey(), new UserGroupRM(context));
      addCacheEntry(InternalUserChangeRM.getCacheKey(), new InternalUserChangeRM(context));
      addCacheEntry(UserSettingChangeRM.getCacheKey(), new UserSettingChangeRM(context));
      addCacheEntry(FavoriteExecuteRM.getCacheKey(), new FavoriteExecuteRM(context));
      addCacheEntry(EventMonitorRM.getCacheKey(), new EventMonitorRM(context));
      addCacheEntry(TaskCleanupRM.getCacheKey(), new TaskCleanupRM(context));
      addCacheEntry(EpvManageRM.getCacheKey(), new EpvManageRM(context));
      addCacheEntry(CacheRM.getCacheKey(), new CacheRM(context));
      addCacheEntry(EventMgrQueueRM.getCacheKey(), new EventMgrQueueRM(context));
    	addCacheEntry(UserSettingMaintainRM.getCacheKey(), new UserSettingMaintainRM(context));
  		addCacheEntry(SyncQueueChangeRM.getCacheKey(), new SyncQueueChangeRM(context));
  		addCacheEntry(BlackoutChangeRM.getCacheKey(), new BlackoutChangeRM(context));
      addCacheEntry(SyncUserOrgRM.getCacheKey(), new SyncUserOrgRM(context));
      addCacheEntry(OrgMgmtActivateOrgRM.getCacheKey(), new OrgMgmtActivateOrgRM(context));
    } catch(Exception e){
      // A constructor failure is rethrown as an unchecked exception; the entries registered before
      // it stay in the cache.
      throw AlraNoRuntimeException.asAlraNoRuntimeException(e);
    }
  }
  
  
  /**
   * The first registration wins: a second manager with an existing key is logged and discarded, so
   * a duplicate key never replaces an entry.
   */
  private synchronized void addCacheEntry(String key, RequestManager entry) {
    if (!cache.containsKey(key))  {
      cache.put(key, entry);
    } else {
      logCat.error("Duplicate cache key (" + key + ")");
    }
  }
  
  public RequestManager getManager(LswRequestWrapper request) throws LswServletException {
    String zObject = null;
    String zActivity = null;

    // Both parameters must be present; if either is missing, no initialization or lookup happens
    // and null is returned.
    if ((zObject = request.getParameter("zObject")) != null && (zActivity = request.getParameter("zActivity")) != null) {
      // Initialization is deferred until the first request that names a manager.
      if (!isInitialized()) initCache();

      // For zObject Task and zActivity New, the key is Task.New, which selects the NewTaskRM
      // registered in doInitCache.
      RequestManager r = getCacheData(zObject + "." + zActivity);
      // An unknown pair is only logged as a warning, and the caller receives null.
      if(r == null){
        logCat.warn("No RequestManager defined for " + zObject + "." + zActivity);
      }
      return r;
    }

    return null;
  }


/**
 * Supplies no manager for any key, so entries exist only through doInitCache.
 */
@Override
public RequestManager loadCacheData(String cacheName, String key) {
	return null;
}
}
