/*
 * A cleanup hook that does nothing, creatable only within this package or by subclasses.
 */
package com.alvilin.server.core;

public class DefaultThreadCleanup implements AppServerThreadCleanup
{
    protected DefaultThreadCleanup()
    {
    }

    public void cleanup()
    {
    }
}
