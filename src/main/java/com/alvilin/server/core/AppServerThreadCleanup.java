/*
 * Defines a single cleanup callback, which ThreadCleanupManager invokes on request.
 */
package com.alvilin.server.core;

public interface AppServerThreadCleanup
{
    public void cleanup();
}
