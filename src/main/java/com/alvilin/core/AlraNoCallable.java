package com.alvilin.core;

/**
 * A unit of work returning a result of type A and throwing X (besides AlraNoException).
 */
public interface AlraNoCallable<A, X extends Throwable> {

    /**
     * Callers must handle both X and AlraNoException.
     */
    A call() throws X, AlraNoException;
}
