package com.alvilin.core;

import java.util.UUID;

/**
 * Generates the external unique ids of tracking definitions (tracking groups, tracked variables,
 * timing intervals). The id is a 32 digit upper-case hexadecimal string so that it can be used
 * inside performance data table and column names.
 */
public final class TrackingUUID {

    private TrackingUUID() {
    }

    public static String getNextTrackingUUID() {
        // Dropping the four dashes leaves 32 hex digits, and upper case gives each id one
        // spelling.
        return UUID.randomUUID().toString().replace("-", "").toUpperCase();
    }
}
