/*
 * After the integer type checks, adds a check that a numeric value is greater than zero. Null and
 * non-numbers get no extra error here.
 */
package com.alvilin.client.persistence.common.validator;

import com.alvilin.client.persistence.common.ValidationError;

import java.util.Collection;

/**
 * Validates that a property holds a whole number greater than zero.
 */
public class PositiveIntegerPropertyValidator extends IntegerPropertyValidator
{
    private static final long serialVersionUID = 1L;

    public static final String MESSAGE_ID_NOT_POSITIVE = PositiveIntegerPropertyValidator.class.getName() + ".MESSAGE_ID_NOT_POSITIVE";

    @Override
    public void validate(Object value, Collection<ValidationError> validationErrors)
    {
        super.validate(value, validationErrors);
        // Compares the long value, so a Double 0.5 becomes 0 and is reported here, in addition to
        // the type error already added for it.
        if (value instanceof Number && ((Number) value).longValue() <= 0)
            addStandardError(validationErrors, MESSAGE_ID_NOT_POSITIVE, "The value of '" + getPropertyName() + "' must be greater than zero.");
    }
}
