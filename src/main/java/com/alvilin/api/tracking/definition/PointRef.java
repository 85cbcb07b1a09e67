package com.alvilin.api.tracking.definition;

/**
 * A reference from an interval bound to a tracking point.
 */
public class PointRef extends ExternallyIdentifiedType
{
    /**
     * Declares no fields; whatever it holds comes from ExternallyIdentifiedType.
     */
    private static final long serialVersionUID = 1L;


}
