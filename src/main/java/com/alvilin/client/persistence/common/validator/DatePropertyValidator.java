/*
 * Reports a type error when a non-null value is neither a java.util.Date nor a Long. Null is left
 * to the base required check.
 */
package com.alvilin.client.persistence.common.validator;

import com.alvilin.client.persistence.common.ValidationError;

import java.util.Collection;

/**
 * Validates that a property holds a date.
 */
public class DatePropertyValidator extends AbstractPropertyValidator
{
    private static final long serialVersionUID = 1L;

    public static final String MESSAGE_ID_WRONG_TYPE = DatePropertyValidator.class.getName() + ".MESSAGE_ID_WRONG_TYPE";

    @Override
    public void validate(Object value, Collection<ValidationError> validationErrors)
    {
        super.validate(value, validationErrors);
        if (value != null && !isOfType(value))
            addStandardError(validationErrors, MESSAGE_ID_WRONG_TYPE, "The value of '" + getPropertyName() + "' must be a date.");
    }

    protected boolean isOfType(Object value)
    {
        // Any Date subclass, such as java.sql.Timestamp, passes, and so does a Long. An Integer or
        // a date string fails.
        return value instanceof java.util.Date || value instanceof Long;
    }
}
