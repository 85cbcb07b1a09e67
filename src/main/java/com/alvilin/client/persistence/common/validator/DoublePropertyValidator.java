/*
 * Reports a type error when a non-null value is not a java Number. The base class checks required
 * values first.
 */
package com.alvilin.client.persistence.common.validator;

import com.alvilin.client.persistence.common.ValidationError;

import java.util.Collection;

/**
 * Validates that a property holds a number.
 */
public class DoublePropertyValidator extends AbstractPropertyValidator
{
    private static final long serialVersionUID = 1L;

    public static final String MESSAGE_ID_WRONG_TYPE = DoublePropertyValidator.class.getName() + ".MESSAGE_ID_WRONG_TYPE";

    @Override
    public void validate(Object value, Collection<ValidationError> validationErrors)
    {
        super.validate(value, validationErrors);
        if (value != null && !isOfType(value))
            addStandardError(validationErrors, MESSAGE_ID_WRONG_TYPE, "The value of '" + getPropertyName() + "' must be a number.");
    }

    protected boolean isOfType(Object value)
    {
        // Any Number passes, including Integer, Long and BigDecimal, not only Double. A numeric
        // string such as "1.5" fails.
        return value instanceof java.lang.Number;
    }
}
