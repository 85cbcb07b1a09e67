package com.alvilin.server.processmonitor.util;

/**
 * This interface is used to declare a component which can destroy itself.
 */
public interface Destroyable {
    /**
     * The destroy method is intended to notify the object that it is no longer
     * going to be used and it can perform any clean up that it would like to do.
     */
    public void destroy();
}
