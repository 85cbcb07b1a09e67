package com.alvilin.utility;

import org.apache.log4j.Logger;

/**
 * Marks code paths with known open work items; reaching one is traced at debug level.
 */
public class ThunderdomeMarker
{
    private static final Logger logCat = Logger.getLogger(ThunderdomeMarker.class);

    /**
     * With no argument, the message shows "[]".
     */
    public static void todo(String... issue)
    {
        // The guard skips building the message string when debug logging is off.
        if (logCat.isDebugEnabled())
            logCat.debug("Reached code marked with open item " + java.util.Arrays.toString(issue));
    }

    public static void todoNeedsIssue(String description)
    {
        if (logCat.isDebugEnabled())
            logCat.debug("Reached code marked as open: " + description);
    }
}
