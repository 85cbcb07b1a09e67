package com.alvilin.client.persistence.common.validator;

import com.alvilin.client.persistence.common.ValidationError;

import java.util.Collection;

/**
 * Validates the user name of an internal (provider) user: required, bounded in length, free of
 * the characters set as invalid, and without leading or trailing blanks.
 */
public class ProviderUserUserNamePropertyValidator extends StringPropertyValidator
{
    private static final long serialVersionUID = 1L;

    public static final String MESSAGE_ID_SURROUNDING_BLANKS = ProviderUserUserNamePropertyValidator.class.getName() + ".MESSAGE_ID_SURROUNDING_BLANKS";

    @Override
    public void validate(Object value, Collection<ValidationError> validationErrors)
    {
        super.validate(value, validationErrors);
        if (value instanceof String)
        {
            String s = (String) value;
            // Empty text is left to the superclass checks. Comparing with trim() flags any leading
            // or trailing char at or below a space, e.g. " bob" or "bob\t".
            if (s.length() > 0 && !s.equals(s.trim()))
                addStandardError(validationErrors, MESSAGE_ID_SURROUNDING_BLANKS, "The user name must not start or end with blanks.");
        }
    }
}
