package com.alvilin.client.persistence.common.validator;

import com.alvilin.client.persistence.common.ValidationError;

import java.util.Collection;

/**
 * Checks an object (or a property value) and adds what it finds wrong to validationErrors.
 */
public interface TWValidator
{
    /**
     * Findings are appended to validationErrors; there is no return value.
     */
    void validate(Object value, Collection<ValidationError> validationErrors);
}
