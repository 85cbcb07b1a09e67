package com.alvilin.server.core;

/**
 * Implementations return an independent copy through cloneSymbol rather than Object.clone.
 */
public interface ClonableSymbol
{

    /**
     * makes a clone of this object
     */
    public ClonableSymbol cloneSymbol();
}
