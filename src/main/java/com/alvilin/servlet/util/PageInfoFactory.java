/*
 * Hands out PageInfo objects from one static source.
 */
package com.alvilin.servlet.util;

/**
 * Supplies PageInfo objects from the configured PageInfoSource.
 */

public class PageInfoFactory {

    private static PageInfoSource theSource = null;

    public static void init(PageInfoSource source) {
        theSource = source;
    }

    public static PageInfo getPageInfo(String pageName) {
        // init must run first, or theSource is null.
        return theSource.getPageInfo(pageName);
    }

}
