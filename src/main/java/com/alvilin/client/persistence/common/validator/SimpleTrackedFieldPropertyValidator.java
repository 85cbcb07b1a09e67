/*
 * Extends the tracking identifier checks for tracked fields with two more checks, each adding an
 * error. One is a tracked-field reserved-word check; the other is a case-insensitive uniqueness
 * check against the other tracked variables of the same parent.
 */
package com.alvilin.client.persistence.common.validator;

import com.alvilin.client.persistence.TrackedVariable;
import com.alvilin.client.persistence.TrackingIdentifierHelper;
import com.alvilin.client.persistence.common.ValidationError;

import java.util.Collection;
import java.util.Iterator;

/**
 * Validation for Tracked Fields
 *
 **/
public class SimpleTrackedFieldPropertyValidator extends SimpleTrackingIdentifierPropertyValidator
{
    public static final String MESSAGE_ID_IDENTIFIER_IS_PERF_SERVER_RESERVED_WORD = SimpleTrackedFieldPropertyValidator.class.getName()
            + ".MESSAGE_ID_IDENTIFIER_IS_PERF_SERVER_RESERVED_WORD";
    public static final String MESSAGE_ID_IDENTIFIER_IS_NOT_UNIQUE = SimpleTrackedFieldPropertyValidator.class.getName()
            + ".MESSAGE_ID_IDENTIFIER_IS_NOT_UNIQUE";

    public void validate(Object value, Collection<ValidationError> validationErrors)
    {
        super.validate(value, validationErrors);

        String name = (String)value;
        // Runs even after the superclass has reported an empty value; the name is passed as is,
        // including null.
        if (TrackingIdentifierHelper.isIdentifierTrackedFieldReservedWord(name))
        {
            addStandardError(
                    validationErrors,
                    MESSAGE_ID_IDENTIFIER_IS_PERF_SERVER_RESERVED_WORD,
                    "The value '" + name + "' is a Performance Data Warehouse reserved word."
            );
        }

        // Blank names skip the uniqueness check, which also keeps a null name from being the
        // receiver of equalsIgnoreCase.
        if (name != null && name.trim().length() > 0)
        {
            TrackedVariable thisVariable = (TrackedVariable)getModelObject();
            // names are compared case-insensitively against the sibling tracked fields
            for (Iterator it = thisVariable.getParent().getTrackedVariables().iterator(); it.hasNext();)
            {
                TrackedVariable variable = (TrackedVariable)it.next();
                // The validated variable is skipped by reference. For example, 'Amount' here and
                // 'amount' on a sibling give one error.
                if (thisVariable != variable && name.equalsIgnoreCase(variable.getName()))
                {
                    addStandardError(
                            validationErrors,
                            MESSAGE_ID_IDENTIFIER_IS_NOT_UNIQUE,
                            "The name '" + name + "' is already in use by another tracked field."
                    );
                    // Stops at the first clash, so several duplicates still yield a single error.
                    break;
                }
            }
        }
    }
}
