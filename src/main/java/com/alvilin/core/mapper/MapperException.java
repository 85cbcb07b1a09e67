package com.alvilin.core.mapper;

import com.alvilin.core.AlraNoException;

/**
 * Thrown when an object cannot be mapped to or from its XML element.
 */
public class MapperException extends AlraNoException {

    private static final long serialVersionUID = 1L;

    public MapperException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying cause so the original failure stays in the stack trace.
     */
    public MapperException(String message, Throwable cause) {
        super(message, cause);
    }
}
