package com.alvilin.core;

import java.util.UUID;

/**
 * Generates globally unique identifiers.
 */
public final class GUID {

    private GUID() {
    }

    /**
     * Returns a new random globally unique identifier in its canonical text form.
     */
    public static String generateGUID() {
        // A random (version 4) UUID, 36 characters including hyphens.
        return UUID.randomUUID().toString();
    }
}
