/*
 * Extends the base checks with text rules. validate adds a type error for non-text values, while
 * do_isPartiallyValid, which the base validate calls for every String, checks the maximum length
 * and the forbidden characters. Both rules stay off until setLength or setInvalidChars is called.
 * Subclasses that call super.validate keep these rules.
 */
package com.alvilin.client.persistence.common.validator;

import com.alvilin.client.persistence.common.ValidationError;

import java.util.Collection;

/**
 * Validates a string property: its length (when a length is set) and characters it must not hold
 * (when invalid characters are set).
 */
public class StringPropertyValidator extends AbstractPropertyValidator
{
    private static final long serialVersionUID = 1L;

    public static final String MESSAGE_ID_TOO_MANY_CHARACTERS = StringPropertyValidator.class.getName() + ".MESSAGE_ID_TOO_MANY_CHARACTERS";
    public static final String MESSAGE_ID_INVALID_CHARACTERS = StringPropertyValidator.class.getName() + ".MESSAGE_ID_INVALID_CHARACTERS";
    public static final String MESSAGE_ID_NOT_A_STRING = StringPropertyValidator.class.getName() + ".MESSAGE_ID_NOT_A_STRING";

    /**
     * Maximum length, or 0 for no limit.
     */
    private int length;
    /**
     * Each character of this string is forbidden. Null disables the check, and an empty string
     * forbids nothing.
     */
    private String invalidChars;

    public void setLength(int length)
    {
        this.length = length;
    }

    public int getLength()
    {
        return length;
    }

    public void setInvalidChars(String invalidChars)
    {
        this.invalidChars = invalidChars;
    }

    public String getInvalidChars()
    {
        return invalidChars;
    }

    @Override
    public void validate(Object value, Collection<ValidationError> validationErrors)
    {
        super.validate(value, validationErrors);
        // Only non-null values that are not Strings get this error. Null is left to the required
        // check in the base class.
        if (value != null && !(value instanceof String))
            addStandardError(validationErrors, MESSAGE_ID_NOT_A_STRING, "The value of '" + getPropertyName() + "' must be text.");
    }

    /**
     * Checks the length (when a length is set) and the characters (when invalid characters are
     * set) of the text; null passes.
     */
    @Override
    protected boolean do_isPartiallyValid(String s, Collection<ValidationError> validationErrors)
    {
        if (s == null)
            return true;
        boolean valid = true;
        // Length counts UTF-16 chars, so with length 5 the text "abcdef" gives one error that
        // reports 6 characters. Zero or a negative length disables the check.
        if (length > 0 && s.length() > length)
        {
            addStandardError(validationErrors, MESSAGE_ID_TOO_MANY_CHARACTERS,
                "The value of '" + getPropertyName() + "' has " + s.length() + " characters; at most " + length + " are allowed.");
            valid = false;
        }
        if (invalidChars != null)
        {
            for (int i = 0; i < s.length(); i++)
            {
                // Stops at the first forbidden character, so one error is added however many
                // occur. For example, with invalid chars "<>" the text "<a>" gives a single error.
                if (invalidChars.indexOf(s.charAt(i)) >= 0)
                {
                    addStandardError(validationErrors, MESSAGE_ID_INVALID_CHARACTERS,
                        "The value of '" + getPropertyName() + "' must not contain any of " + invalidChars);
                    valid = false;
                    break;
                }
            }
        }
        // False when either rule failed. Both rules run, so one text can get a length error and a
        // character error together.
        return valid;
    }
}
