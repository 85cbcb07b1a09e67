package com.alvilin.client;

/**
 * Marks model objects that have a visual representation (positions, sizes, diagram objects).
 */
public interface TWDisplayable
{
}
