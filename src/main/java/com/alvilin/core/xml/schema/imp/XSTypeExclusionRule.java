package com.alvilin.core.xml.schema.imp;

import java.io.Serializable;

/**
 * XS type exclusion method.
 * @see XSTypeImportSpec#getExclusionRule()
 */
public enum XSTypeExclusionRule
    implements Serializable
{
    /**
     * Exclude elements globally, regardless of the declaring type.
     */
    COMPLETE, 
    /**
     * Exclude elements only within their declaring type.
     */
    DECLARING_TYPE;
}
