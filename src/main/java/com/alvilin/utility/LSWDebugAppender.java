package com.alvilin.utility;

import org.apache.log4j.MDC;

/**
 * Keeps a per-thread marker (user and request path) that log patterns print with %X{lswData}.
 */
public class LSWDebugAppender
{
    public static final String MDC_KEY = "lswData";

    public static void setLoggerDataObject(Object data)
    {
        // Null clears the key, so a reused thread does not keep printing the previous marker.
        if (data == null)
            MDC.remove(MDC_KEY);
        else
            MDC.put(MDC_KEY, data);
    }
}
