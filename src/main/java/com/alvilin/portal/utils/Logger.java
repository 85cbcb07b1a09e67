/*
 * Runs LoggingInitializer.initLogging when the container initializes this servlet; it overrides no
 * request handlers.
 */
package com.alvilin.portal.utils;

import com.alvilin.utility.log4j.LoggingInitializer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

public class Logger extends HttpServlet {
    @Override
    public void init() throws ServletException {
        LoggingInitializer.initLogging();
    }
}
