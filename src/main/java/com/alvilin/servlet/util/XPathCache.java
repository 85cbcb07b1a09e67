/*
 * Pools compiled JDOMXPath objects per expression string so they can be reused. init must store
 * the cache in the ServletContext first; until then the static getXPath and returnXPath fail with
 * CacheException. getXPath removes and returns the most recently returned instance for that
 * string, compiling a new one when none is pooled. returnXPath adds an instance back, so a caller
 * borrows an instance and returns it under the same string when done.
 */
package com.alvilin.servlet.util;

import com.alvilin.core.AlraNoRuntimeException;
import com.alvilin.servlet.exceptions.CacheException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.ServletContext;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;
import org.jaxen.JaxenException;
import org.jaxen.jdom.JDOMXPath;

/**
 * A rudimentary cache to hold recent XPath instances.
 *
 */
public class XPathCache
{
    public static final String fileVersion = "#%#Id#%#";

    private static final Category logCat = Logger.getLogger(XPathCache.class.getName());

    private static final String CONTEXT_KEY = XPathCache.class.getName();

    public static void init(ServletContext context)
    {
        if (logCat.isInfoEnabled())
        {
            logCat.info("XPathCache - Starting initialization.");
        }
        XPathCache cache = new XPathCache();
        context.setAttribute(CONTEXT_KEY, cache);

        if (logCat.isInfoEnabled())
        {
            logCat.info("XPathCache - Initialization completed.");
        }
    }

    public static JDOMXPath getXPath(ServletContext context, String stringPath) throws CacheException
    {
        XPathCache cache = (XPathCache)context.getAttribute(CONTEXT_KEY);
        if (cache == null)
            throw new CacheException("No XPathCache in context");
        return cache.getXPath(stringPath);
    }

    public static void returnXPath(ServletContext context, JDOMXPath xPath, String stringPath) throws CacheException
    {
        XPathCache cache = (XPathCache)context.getAttribute(CONTEXT_KEY);
        if (cache == null)
            throw new CacheException("No XPathCache in context");
        cache.returnXPath(xPath, stringPath);
    }

    /**
     * Maps each expression string to its pool; the pools have no size limit and are never removed.
     */
    private HashMap<String,List<JDOMXPath>> cache = new HashMap<String,List<JDOMXPath>>();

    private JDOMXPath getXPath(String stringPath)
    {
        List<JDOMXPath> paths = getCacheEntry(stringPath);
        JDOMXPath path = null;
        // The map lock is released before this list lock is taken, so callers working on different
        // strings contend only briefly, on the map.
        synchronized (paths)
        {
            if (!paths.isEmpty())
            {
                path = paths.remove(paths.size() - 1);
            }
        }
        if (path != null)
        {
            return path;
        }
        try
        {
            // An instance that is never returned is simply not reused; a compile error is thrown
            // as the exception built by asAlraNoRuntimeException.
            return new JDOMXPath(stringPath);
        }
        catch (JaxenException je)
        {
            throw AlraNoRuntimeException.asAlraNoRuntimeException(je);
        }
    }

    private void returnXPath(JDOMXPath path, String stringPath)
    {
        // The string must be the one the instance was compiled from, because the pool is chosen by
        // this key alone.
        List<JDOMXPath> paths = getCacheEntry(stringPath);
        synchronized (paths)
        {
            paths.add(path);
        }
    }

    private List<JDOMXPath> getCacheEntry(String stringPath)
    {
        List<JDOMXPath> paths = null;
        synchronized (cache)
        {
            paths = cache.get(stringPath);
            if (paths == null)
            {
                paths = new ArrayList<JDOMXPath>();
            }
            cache.put(stringPath, paths);
        }
        return paths;
    }
}
