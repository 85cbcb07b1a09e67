package com.alvilin.logger;

/**
 * Names of the java.util.logging loggers of the server, used with the "WLEPIIMessages" resource
 * bundle.
 */
public interface WLELoggerConstants
{
    /** The server's main logger. */
    String WLE_LOGGER = "com.alvilin.wle";

    /** The logger of the servlets. */
    String SERVLET_LOGGER = WLE_LOGGER + ".servlet";

    /** The logger of the web API. */
    String WEBAPI_LOGGER = WLE_LOGGER + ".webapi";
}
