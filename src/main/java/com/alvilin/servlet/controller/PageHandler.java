package com.alvilin.servlet.controller;

import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.script.js.JavaScriptRunner;
import com.alvilin.servlet.util.LswRequestWrapper;

/**
 * This class is designed for different types of pages
 */
public interface PageHandler {
    /**
     * Return the formatter HTML+Javascript content that will be displayed
     * in a web page.
     *
     * @param wrapper  the incoming request
     * @param jsRunner the script runner used to render the page
     * @param context  data versioning context with caller's details
     * @return the page content
     */
    public String getDisplayData(LswRequestWrapper wrapper, JavaScriptRunner jsRunner, VersioningContext context);
}
