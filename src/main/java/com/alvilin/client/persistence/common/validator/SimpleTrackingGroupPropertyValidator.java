/*
 * Adds one check to the tracking identifier rules: a name that TrackingIdentifierHelper lists as a
 * tracking group reserved word gets an error.
 */
package com.alvilin.client.persistence.common.validator;

import com.alvilin.client.persistence.TrackingIdentifierHelper;
import com.alvilin.client.persistence.common.ValidationError;

import java.util.Collection;

/**
 * Validation for Tracking Groups
 *
 **/
public class SimpleTrackingGroupPropertyValidator extends SimpleTrackingIdentifierPropertyValidator
{
    public static final String MESSAGE_ID_IDENTIFIER_IS_PERF_SERVER_RESERVED_WORD = SimpleTrackingGroupPropertyValidator.class.getName()
            + ".MESSAGE_ID_IDENTIFIER_IS_PERF_SERVER_RESERVED_WORD";

    public void validate(Object value, Collection<ValidationError> validationErrors)
    {
        super.validate(value, validationErrors);
        // Runs after the inherited checks whatever their outcome, so an empty or null value is
        // also passed here, cast to String.
        if (TrackingIdentifierHelper.isIdentifierTrackingGroupReservedWord((String)value))
            addStandardError(
                    validationErrors,
                    MESSAGE_ID_IDENTIFIER_IS_PERF_SERVER_RESERVED_WORD,
                    "The value '" + value + "' is a Performance Data Warehouse reserved word."
            );
    }
}
