package com.alvilin.api.tracking.definition;

/**
 * A reference from a point to a tracked field.
 */
public class FieldRef extends ExternallyIdentifiedType
{
    /**
     * Adds no fields; the inherited euid and snapshotId name the field referred to.
     */
    private static final long serialVersionUID = 1L;


}
