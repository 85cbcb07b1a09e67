package com.alvilin.servlet.util;

import java.io.Serializable;
import java.util.HashMap;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * Caches information about a page, including validators, definitions and bound beans.
 * Used in conjunction with PageInfo.
 * 
 */
public class PageInfoCache implements Serializable {

	/** 
	 * A marker giving the version of the file.
	 **/
	public  static final String fileVersion = "#%#Id#%#";

    private static final Category logCat  = Logger.getLogger(PageInfoCache.class.getName());

	/**
	 * Shared by all static lookups. init must run first, or they throw NullPointerException.
	 */
	private static PageInfoCache cache = null;

	protected HashMap cacheEntries = null;

	/**
	 * Initializes the cache of PageInfo objects.
     * 
	 * @param context the current ServletContext object
	 */
	public static void init(ServletContext context) {
		// Calling init again drops every cached page.
		cache = new PageInfoCache();
	}

    /**
     * Get the PageInfo object for the page of the request.
     * 
     * @param request HttpServletRequest object providing the URL to the page.
     * @return the PageInfo object of the page
     */
    public static PageInfo getPageInfo(HttpServletRequest request) {
		return cache.getPageInfo(Utility.getPageRoot(request).toString());
	}

    /**
     * Get the PageInfo object for the page of the request.
     * 
     * @param context the current ServletContext object
     * @param request HttpServletRequest object providing the URL to the page.
     * @return the PageInfo object of the page
     */
	public static PageInfo getPageInfo(ServletContext context, HttpServletRequest request) {
		return getPageInfo(context, Utility.getPageRoot(request).toString());
	}

    /**
     * Get the PageInfo object for the named page.
     * 
     * @param context the current ServletContext object
     * @param pageName name of the page
     * @return the PageInfo object of the page
     */
    public static PageInfo getPageInfo(ServletContext context, String pageName) {
		return cache.getPageInfo(pageName);
	}

	public PageInfoCache() {
        cacheEntries = new HashMap();
	}

    /**
     * Get the PageInfo object for the named page, loading and caching it on first use.
     * 
     * @param pageName name of the requested page.
     * @return PageInfo object
     */
	public synchronized PageInfo getPageInfo(String pageName) {
		// Synchronized so concurrent first requests for a page load it from the factory only once.
		PageInfo info = (PageInfo) cacheEntries.get(pageName);
		if (info == null) {
			info = initializeCacheEntry(pageName);
			}
		return info;
	}

	private PageInfo initializeCacheEntry(String pageName) {
		PageInfo info = PageInfoFactory.getPageInfo(pageName);
		// A null result is stored too, but the lookup then sees null again, so that page is
		// reloaded on every request.
		cacheEntries.put(pageName, info);
		return info;
	}
}
