/*
 * Caches one WebWidget per resolved TWClass id on top of the inherited ServletCache, found through
 * CacheManager under CACHE_NAME. getWidget passes the id to the inherited getCacheData.
 * loadCacheData is the override that builds the widget for a key: it loads the TWClass, reads the
 * widget class name configured on its definition's validator, and instantiates that class by
 * reflection. When no name is set, or reflection fails, it falls back to the plain text WebWidget.
 */
package com.alvilin.servlet.util;

import com.alvilin.client.persistence.TWClass;
import com.alvilin.client.persistence.TWClassFactory;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.ResolvedID;
import com.alvilin.core.AlraNoRuntimeException;
import com.alvilin.servlet.exceptions.CacheException;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/** 
 * A ServletContext cache to hold the known WebWidgets. 
 * 
 */
public class WebWidgetCache extends ServletCache
{
    public static final String fileVersion = "#%#Id#%#";

    private static final Category logCat = Logger.getLogger(WebWidgetCache.class.getName());

    private static WebWidgetCache cache = null;
    public static String CACHE_NAME = "WebWidget";

    public static synchronized void refresh()
    {
        cache = null;
    }
    
    public static synchronized WebWidgetCache getInstance() throws CacheException
    {
        WebWidgetCache cache = (WebWidgetCache) CacheManager.getCache(CACHE_NAME);
        if (cache == null)
        {
            cache = new WebWidgetCache();
        }
        return cache;
    }
    
    protected WebWidgetCache()
    {
        super(CACHE_NAME, "Caches webwidget objects");
    }
    
    private HashMap webWidgets = null;

    @Override
    public void doInitCache() {
        //We don't initialize anything here, because we're loading the cache data on the fly.
    }

    public WebWidget getWidget(ResolvedID<POType.TWClass> id)
    {
        if (logCat.isDebugEnabled())
        {
            logCat.debug("getWidget(" + id + ")");
        }
        WebWidget result = (WebWidget)getCacheData(id);

        if (logCat.isDebugEnabled())
        {
            logCat.debug("END: getWidget(" + id + "), result = " + result);
        }

        return result;
    }
    
    @Override
    public Object loadCacheData(String cacheName, Object key){
        if ( logCat.isDebugEnabled() )
        {
            logCat.debug("WebWidgetCache()");
        }
        
        // The key must be a ResolvedID, or this cast throws ClassCastException; a failed TWClass
        // lookup is rethrown through asAlraNoRuntimeException rather than falling back to a
        // default widget.
        ResolvedID<POType.TWClass> rID = (ResolvedID<POType.TWClass>)key ;
        TWClass         twClass = null;
        
        try
        {
             twClass  = TWClassFactory.getInstance().findByPrimaryKey(rID);
        }
        catch( Exception e )
        {
            throw AlraNoRuntimeException.asAlraNoRuntimeException(e);
        }

        String widgetClassName = twClass.getDefinition().getValidator().getWebWidgetJavaClass();
        // without a configured widget class, fall back to the plain text widget
        if (widgetClassName == null)
        {
            return new WebWidget( twClass );
        }
        else if (logCat.isDebugEnabled())
        {
            logCat.debug("Building widget for " + twClass.getId() + " using class " + widgetClassName);
        }
        try
        {
            Class klass = Class.forName(widgetClassName);

            // getConstructor finds only a public constructor taking exactly a TWClass, so the
            // configured class must declare one, and the cast in getWidget expects the result to
            // be a WebWidget.
            Constructor cons = klass.getConstructor(TWClass.class);

            return cons.newInstance(twClass);
        }
        catch (ClassNotFoundException cnfe)
        {
            logCat.warn("No class found for " + widgetClassName);
        }
        catch (NoSuchMethodException nsme)
        {
            logCat.warn("No constructor that takes a TWClass for " + widgetClassName);
        }
        catch (InstantiationException ie)
        {
            logCat.warn("InstantiationException creating instance of " + widgetClassName);
        }
        catch (IllegalAccessException iae)
        {
            logCat.warn("IllegalAccessException creating instance of " + widgetClassName);
        }
        catch (InvocationTargetException ite)
        {
            // An exception thrown by the widget's own constructor lands here. For example,
            // WebSelectWidget throws AlraNoException when the validator cache fails, and
            // ClassCastException when the validator is not a SelectionValidator, so that type is
            // then rendered as a text field with only a warning logged.
            logCat.warn("InvocationTargetException creating instance of " + widgetClassName);
        }

        // Reached only after one of the warnings above has been logged.
        return new WebWidget(twClass);
    }
}
