package com.alvilin.core.routing;

/**
 * Something tasks can be sent to.
 */
public interface Addressable {

    /**
     * Returns where tasks for this object go, as a user or a group address.
     */
    Address getSendToAddress();
}
