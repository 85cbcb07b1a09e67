package com.alvilin.bpd.component.flowcomponent.common.model;

/**
 * All supported properties of a configuration parameter mapping in a BPD view component.
 *
 */
public interface BPDViewProcessParameterMapping
{
    /**
     * Returns the ID of the BPD parameter that this mapping maps to.
     */
    public static final String PROPERTY_PARAMETER_ID = "parameterId";

    /**
     * Returns true if a default value was specified.
     */
    public static final String PROPERTY_USE_DEFAULT = "useDefault";

    /**
     * Returns true if input, false if output.
     */
    public static final String PROPERTY_IS_INPUT = "isInput";

    /**
     * Returns the value of the default.
     */
    public static final String PROPERTY_VALUE = "value";
}
