/*
 * Caches validators keyed by a resolved TWClass id, on top of the inherited ServletCache.
 * getInstance returns the instance registered with CacheManager under CACHE_NAME, or builds a new
 * one. getValidator hands the id to the inherited getCacheData, and loadCacheData is the override
 * that produces a validator for such a key by loading the TWClass and asking it for its validator.
 * Nothing is loaded up front.
 */
package com.alvilin.servlet.util;

import com.alvilin.client.persistence.TWClass;
import com.alvilin.client.persistence.TWClassFactory;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.ResolvedID;
import com.alvilin.core.AlraNoRuntimeException;
import com.alvilin.core.validation.Validator;
import com.alvilin.servlet.exceptions.CacheException;

import java.util.HashMap;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/** 
 * A ServletContext cache to hold the known validators. 
 * 
 */
public class ValidatorCache extends ServletCache
{
    public static final String fileVersion = "#%#Id#%#";

    private static final Category logCat = Logger.getLogger(ValidatorCache.class.getName());

    private static ValidatorCache cache = null;
    public static String CACHE_NAME = "Validator";

    public static synchronized void refresh()
    {
        cache = null;
    }
    
    public static synchronized ValidatorCache getInstance() throws CacheException
    {
        ValidatorCache cache = (ValidatorCache) CacheManager.getCache(CACHE_NAME);
        if (cache == null)
        {
            cache = new ValidatorCache();
        }
        return cache;
    }
    
    protected ValidatorCache()
    {
        super(CACHE_NAME, "Caches validator objects");
    }
    
    private HashMap validators = null;

    @Override
    public void doInitCache() {
        //We don't initialize anything here, because we're loading the cache data on the fly.
    }

    public Validator getValidator(ResolvedID<POType.TWClass> id)
    {
        if (logCat.isDebugEnabled())
        {
            logCat.debug("getValidator(" + id + ")");
        }
        return (Validator)getCacheData(id);
    }
    
    @Override
    public Object loadCacheData(String cacheName, Object key){
        if ( logCat.isDebugEnabled() )
        {
            logCat.debug("ValidatorCache()");
        }
        
        // The key must be a ResolvedID; any other object fails here with ClassCastException.
        ResolvedID<POType.TWClass> rID = (ResolvedID<POType.TWClass>)key ;
        TWClass         twClass = null;
        
        try
        {
             twClass  = TWClassFactory.getInstance().findByPrimaryKey(rID);
        }
        catch( Exception e )
        {
            // Any lookup failure goes through asAlraNoRuntimeException and is thrown, because this
            // override declares no checked exceptions.
            throw AlraNoRuntimeException.asAlraNoRuntimeException(e);
        }
        
        return (getValidator(twClass));
    }
    
    /** 
     * Returns the Validator of the given TWClass.
     * 
     * */
    public Validator getValidator(TWClass type)
    {
        // The validator comes from the TWClass itself; a null type throws NullPointerException.
        return type.getValidator();
    }
}
