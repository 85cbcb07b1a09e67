package com.alvilin.client.delegate.common;

/**
 * Marker of business delegate interfaces: the client-side face of a service that is either called
 * in-process (inside the core) or through its EJB.
 */
public interface AbstractDelegate
{
}
