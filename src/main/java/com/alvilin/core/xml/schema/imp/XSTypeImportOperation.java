package com.alvilin.core.xml.schema.imp;

import java.io.Serializable;

/**
 * Type of operation to perform for the specified XS type during schema import.
 */
public enum XSTypeImportOperation
    implements Serializable
{
    /**
     * Create new or update existing data classes, as is most suitable.
     */
    AUTO,
    /**
     * Create new data class in TW installation, takes precedence over AUTO.
     */
    CREATE,
    /**
     * Update existing data class in TW installation, takes precedence over AUTO.
     */
    UPDATE,
    /**
     * Exclude type from operation.
     */
    EXCLUDE;
}
