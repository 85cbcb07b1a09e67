package com.alvilin.server.core;

/**
 * Holds the AppServerThreadCleanup handler
 *
 * and invokes it on cleanup
 */
public class ThreadCleanupManager
{
    /**
     * The only handler. This class never replaces it.
     */
    private static AppServerThreadCleanup appServerThreadCleanup = new DefaultThreadCleanup();

    public static void cleanup()
    {
        appServerThreadCleanup.cleanup();
    }
}
