package com.alvilin.core;

/**
 * A container that can tell whether a name is free among its elements.
 */
public interface UniqueNameContext {

    /**
     * True when no element of this context other than source has the name in the property.
     */
    boolean isUnique(String name, Object source, String propertyName);
}
