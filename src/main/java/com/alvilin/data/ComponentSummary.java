/*
 * Holds a component name and its BigDecimal identifier; both are set once in the constructor, and
 * there are no setters.
 */
package com.alvilin.data;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Simple data object for storing information about available components
 *
 */
public class ComponentSummary implements Serializable
{

    // Members
    private String componentName;
    /**
     * BigDecimal equals also compares scale, so compareTo is the way to match identifiers whose
     * scale may differ.
     */
    private BigDecimal componentId;

    public ComponentSummary(String componentName_, BigDecimal componentId_)
    {
        componentName = componentName_;
        componentId = componentId_;
    }

    public String getComponentName()
    {
        return componentName;
    }

    public BigDecimal getComponentId()
    {
        return componentId;
    }

}
