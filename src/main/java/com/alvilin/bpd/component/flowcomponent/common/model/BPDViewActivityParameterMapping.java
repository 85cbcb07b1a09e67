package com.alvilin.bpd.component.flowcomponent.common.model;

/**
 * All supported properties of a configuration parameter mapping in a BPD view component.
 *
 */
public interface BPDViewActivityParameterMapping extends BPDActivityParameterMapping
{
    /**
     * Returns the ID of the parameter mapping in runtime that corresponds to this activity parameter mapping.
     */
    public static final String PROPERTY_PARAMETER_MAPPING_ID = "parameterMappingId";

    /**
     * Returns the ID of the parameter in runtime that owns this parameter.
     */
    public static final String PROPERTY_PROCESS_PARAMETER_ID = "processParameterId";

    /**
     * Returns the ID of the parameter in runtime that owns this parameter.
     */
    public static final String PROPERTY_PARENT_ID = "parentId";

    /**
     * Returns true if a default value was specified.
     */
    public static final String PROPERTY_USE_DEFAULT = "useDefault";

    /**
     * Returns the namespace URI the associated parameter belongs to.
     */
    public static final String PROPERTY_NAMESPACE = "namespace";

    /**
     * Returns the value of the default.
     */
    public static final String PROPERTY_VALUE = "value";

    /**
     * Gets the variable to which the parameter is bound.
     */
    public static final String PROPERTY_NAME = "name";

    /**
     * Returns true if input, false if output.
     */
    public static final String PROPERTY_INPUT = "input";
}
