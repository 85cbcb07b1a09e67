package com.alvilin.client.persistence.common.validator;

import com.alvilin.client.persistence.TrackingIdentifierHelper;
import com.alvilin.client.persistence.common.ValidationError;

import java.util.Collection;

/**
 * Validates simple value tracking identifiers (tracking group and tracked field names)
 *
 **/
public class SimpleTrackingIdentifierPropertyValidator extends JSIdentifierPropertyValidator
{
    /**
     * The message id when the identifier is an SQL92 keyword.
     */
    public static final String MESSAGE_ID_IDENTIFIER_IS_SQL92_KEYWORD = SimpleTrackingIdentifierPropertyValidator.class.getName()
            + ".MESSAGE_ID_IDENTIFIER_IS_SQL92_KEYWORD";

    /**
     * The message id when the identifier is a reserved word.
     */
    public static final String MESSAGE_ID_IDENTIFIER_IS_DB_RESERVED_WORD = SimpleTrackingIdentifierPropertyValidator.class
            .getName()
            + ".MESSAGE_ID_IDENTIFIER_IS_DB_RESERVED_WORD";

    /**
     * @param value The string value to validate.
     * @param validationErrors The collection to which to add validation errors, if any.
     */
    public void validate(Object value, Collection<ValidationError> validationErrors)
    {
        // blank values count as empty
        if (value == null || ((String) value).trim().length() == 0) {
            // Unlike the environment variable check, whitespace-only text also counts as empty.
            addStandardError(validationErrors, MESSAGE_ID_IDENTIFIER_IS_EMPTY, "The value cannot be empty.");
        } else {
            super.validate(value, validationErrors);
        }

        // No early return, so a null or blank value still reaches the keyword check; the
        // identifier checks of the superclass run only for non-blank values.
        if (TrackingIdentifierHelper.isIdentifierSql92Keyword((String)value))
            addStandardError(validationErrors, MESSAGE_ID_IDENTIFIER_IS_SQL92_KEYWORD, "The value '" + value + "' is a SQL reserved word.");
    }
}
