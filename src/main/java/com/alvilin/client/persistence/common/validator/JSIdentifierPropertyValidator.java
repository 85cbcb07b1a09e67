/*
 * Runs the inherited string checks, then rejects a null or empty value and any string that
 * isJSIdentifier refuses. Values of other types stop after the inherited checks, which have
 * already reported the wrong type.
 */
package com.alvilin.client.persistence.common.validator;

import com.alvilin.client.persistence.common.ValidationError;

import java.util.Collection;

/**
 * Validates that a string property is usable as a JavaScript identifier: not empty, starting with
 * a letter, '_' or '$', followed by letters, digits, '_' or '$'.
 */
public class JSIdentifierPropertyValidator extends StringPropertyValidator
{
    private static final long serialVersionUID = 1L;

    public static final String MESSAGE_ID_IDENTIFIER_IS_EMPTY = JSIdentifierPropertyValidator.class.getName() + ".MESSAGE_ID_IDENTIFIER_IS_EMPTY";
    public static final String MESSAGE_ID_NOT_AN_IDENTIFIER = JSIdentifierPropertyValidator.class.getName() + ".MESSAGE_ID_NOT_AN_IDENTIFIER";

    public JSIdentifierPropertyValidator()
    {
    }

    /**
     * @param length the maximum length of the identifier (0 or less for no limit)
     */
    public JSIdentifierPropertyValidator(int length)
    {
        // The inherited length check enforces this limit. Zero or less leaves it off, because that
        // check acts only on a positive length.
        setLength(length);
    }

    @Override
    public void validate(Object value, Collection<ValidationError> validationErrors)
    {
        super.validate(value, validationErrors);
        if (value != null && !(value instanceof String))
            return;
        // Null reaches this point and is reported as empty, even when the property is not
        // required.
        String s = (String) value;
        if (s == null || s.length() == 0)
        {
            addStandardError(validationErrors, MESSAGE_ID_IDENTIFIER_IS_EMPTY, "The value of '" + getPropertyName() + "' must not be empty.");
            return;
        }
        if (!isJSIdentifier(s))
            addStandardError(validationErrors, MESSAGE_ID_NOT_AN_IDENTIFIER, "The value '" + s + "' is not a valid identifier.");
    }

    public static boolean isJSIdentifier(String s)
    {
        // Uses Java's identifier rules, which also allow other Unicode letters and currency signs.
        // For example, "a1" passes, "1a" fails at the first character and "a-b" fails at '-'.
        if (s == null || s.length() == 0 || !Character.isJavaIdentifierStart(s.charAt(0)))
            return false;
        for (int i = 1; i < s.length(); i++)
        {
            if (!Character.isJavaIdentifierPart(s.charAt(i)))
                return false;
        }
        return true;
    }
}
