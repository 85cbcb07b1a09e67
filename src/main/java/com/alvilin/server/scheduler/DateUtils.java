package com.alvilin.server.scheduler;

import java.util.Date;

/**
 * Translates a date from a remote clock into the local clock, using a pair
 * of reference times taken from both clocks.  The clock skew is truncated
 * to whole seconds.
 */
public class DateUtils {
    
    private DateUtils() {}
    
    public static Date translateDate(Date remote, long localReference, long remoteReference) {
        long clockSkew = localReference - remoteReference;
        // Integer division truncates toward zero. A skew of -2500 ms becomes -2 s, so -2000 ms is
        // applied.
        long secondsSkew = clockSkew / 1000;
        return new Date(remote.getTime() + secondsSkew * 1000);
    }
    
}
