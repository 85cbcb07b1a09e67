package com.alvilin.server.core.init;

import com.alvilin.core.BuildIdentifier;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * This class contains methods to initialize AlraNo and log messages
 * about each initialization step.
 */
public class InitAlraNo {
    private static final Category logCat =
        Logger.getLogger(InitAlraNo.class.getName());

    /**
     * Logs the build description and reports a successful startup.
     */
    public static void startup(Object j2eeInfo) {

        // Log the build description
        logCat.warn(BuildIdentifier.getDescription());
        // The build description is logged at warn so it appears even when info logging is off.
        if (logCat.isInfoEnabled()) {
            logCat.info("Startup successful");
        }
    }

    /**
     * Does nothing.
     */
    public static void shutdown(Object j2eeInfo) {
    }
}
