package com.alvilin.client.delegate.common;

/**
 * Hands out delegates of one kind.
 */
public interface AbstractDelegateFactory<T>
{
    /**
     * Called per use; the Registry-backed factories look the delegate up on each call.
     */
    T newInstance();
}
