package com.alvilin.servlet.util;

/**
 * Results are cached per page name by PageInfoCache, so each page reaches its source once unless
 * it yields null.
 */
public interface PageInfoSource {

	/**
	 * Returns the PageInfo for the named page.
	 */
	PageInfo getPageInfo(String pageName);

}
