package com.alvilin.core;

/**
 * Identifies the build of the server: its version (written into exports and cookies and checked
 * against the database version) and a build id.
 */
public final class BuildIdentifier {

    private static final String PRODUCT = "AlraNo Process Server";
    private static final String VERSION = "7.0.0";
    private static final String BUILD_ID = "AlraNo Library Format V700";

    private BuildIdentifier() {
    }

    public static String getVersion() {
        return VERSION;
    }

    public static String getBuildId() {
        return BUILD_ID;
    }

    public static String getDescription() {
        // For example, "AlraNo Process Server 7.0.0 (AlraNo Library Format V700)".
        return PRODUCT + " " + VERSION + " (" + BUILD_ID + ")";
    }
}
