package com.alvilin.utility;

import org.apache.log4j.Logger;

/**
 * Records exceptions that the caller deliberately ignores, so they still show at debug level.
 */
public class ExceptionLogger
{
    private static final Logger logCat = Logger.getLogger(ExceptionLogger.class);

    public static void ignoreException(Throwable t)
    {
        // Without debug logging the exception is dropped without a trace; the check skips building
        // the event.
        if (logCat.isDebugEnabled())
            logCat.debug("Ignored exception", t);
    }
}
