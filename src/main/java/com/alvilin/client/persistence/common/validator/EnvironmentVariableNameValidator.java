/*
 * Validates an environment variable's name and adds one error per broken rule to the collection,
 * without stopping at the first. A null or empty name gets only the empty-name error. Any other
 * name is checked against an optional length limit and against the names of the other variables in
 * its parent set. Then each dot-separated piece is checked for identifier characters and reserved
 * words. validate does not call the superclass check, so these are the only rules applied.
 */
package com.alvilin.client.persistence.common.validator;

import com.alvilin.client.persistence.EnvironmentVariable;
import com.alvilin.client.persistence.EnvironmentVariableSet;
import com.alvilin.client.persistence.common.ValidationError;
import com.alvilin.core.StringUtils;

import java.util.Collection;
import java.util.List;

/**
 * This is a special validator for name property of {@link com.alvilin.client.persistence.EnvironmentVariable}s.
 * It checks if there are any other environment variables with the same name and if this variable conforms to our rules
 * regarding environment variable names.
 */
public class EnvironmentVariableNameValidator extends JSIdentifierPropertyValidator
{
    private static final String MESSAGE_ENV_VAR_IDENTIFIER_IS_EMPTY = EnvironmentVariableNameValidator.class.getName() + ".MESSAGE_ENV_VAR_IDENTIFIER_IS_EMPTY";
    private static final String MESSAGE_ENV_VAR_JS_RESERVED_WORD = EnvironmentVariableNameValidator.class.getName() + ".MESSAGE_ENV_VAR_JS_RESERVED_WORD";
    private static final String MESSAGE_ENV_VAR_DUPLICATE_NAME = EnvironmentVariableNameValidator.class.getName() + ".MESSAGE_ENV_VAR_DUPLICATE_NAME";
    private static final String MESSAGE_ENV_VAR_JS_IDENTIFIER = EnvironmentVariableNameValidator.class.getName() + ".MESSAGE_ENV_VAR_JS_IDENTIFIER";

    /**
     * Default constructor with no specified length.
     */
    public EnvironmentVariableNameValidator()
    {
    }

    /**
     * @param length The maximum length of the String.
     */
    public EnvironmentVariableNameValidator(int length)
    {
        super(length);
    }

    /**
     * Adds a ValidationError for each rule the identifier breaks.
     * @see #addStandardError
     */
    public void validate(Object o, Collection<ValidationError> validationErrors)
    {
        // Null is tested before the cast. An empty name stops here, with no duplicate or
        // identifier errors.
        if (o == null || ((String)o).length() == 0)
        {
            addStandardError(
                    validationErrors,
                    MESSAGE_ENV_VAR_IDENTIFIER_IS_EMPTY,
                    "All environment variable names must be valid JavaScript identifiers. The value cannot be null or empty text"
            );
        }
        else
        {
            String value = (String) o;
            //if length is greater then supported maximum error will be thrown
            if (getLength() != -1 && value.length() > getLength())
            {
                if (validationErrors != null)
                {
                    String message = "Environment Variable name can't be longer than " + getLength() + " characters: " + value;
                    // Reuses the too-many-characters id from StringPropertyValidator, so code
                    // keyed on that id sees this error too.
                    ValidationError error = new ValidationError(
                            4,
                            getModelObject(),
                            getPropertyName(),
                            StringPropertyValidator.MESSAGE_ID_TOO_MANY_CHARACTERS,
                            message
                    );
                    validationErrors.add(error);
                }
            }

            EnvironmentVariable envVar = (EnvironmentVariable) getModelObject();
            EnvironmentVariableSet variableSet = envVar.getParent();
            List<EnvironmentVariable> allVars = variableSet.getEnvironmentVariables();
            for (EnvironmentVariable var : allVars)
            {
                // Names match case-sensitively, and the variable itself is skipped by id rather
                // than by reference. One error is added per other variable with the same name, so
                // three variables named 'rate' get two errors each.
                if (value.equals(var.getName()) && !var.getId().equals(envVar.getId()))
                {
                    addStandardError(validationErrors, MESSAGE_ENV_VAR_DUPLICATE_NAME, "Environment variable '" +
                            value + "': Duplicate environment variable name.");
                }
            }

            // split takes a regex, hence the escaped dot. It drops trailing empty pieces, so
            // 'a.b.' gives two pieces.
            String[] identifiers = value.split("\\."); //split in case value contains separator characters
            for (String identifier : identifiers)
            {
                // When the name has more than one piece, the message also names the failing piece,
                // for example ('b') in 'a.b'.
                jsValidate(validationErrors, identifier, value, identifiers.length > 1);
            }
        }
    }

    /**
     * The two checks are independent, so one piece can get both an identifier error and a
     * reserved-word error.
     */
    private void jsValidate(Collection<ValidationError> validationErrors, String substring, String wholeValue, boolean isSubstring)
    {
        if (!StringUtils.containsOnlyValidJavaIdentifierCharacters(substring))
        {
            addStandardError(
                    validationErrors,
                    MESSAGE_ENV_VAR_JS_IDENTIFIER,
                    "Environment variable '" + wholeValue + "'" + (isSubstring ? " ('" + substring + "')" : "") +
                            ": Must be valid JavaScript identifier. It has to start with letter or '_' and to contain only letters, digits or '_'"
            );
        }
        // Being reserved in any one of the three word lists is enough.
        if (StringUtils.isJavaScriptReservedWord(substring)
                || StringUtils.isJavaReservedWord(substring)
                || StringUtils.isAlranoReservedWord(substring))

        {
            addStandardError(
                    validationErrors,
                    MESSAGE_ENV_VAR_JS_RESERVED_WORD,
                    "Environment variable '" + wholeValue + "'" + (isSubstring ? " ('" + substring + "')" : "") +
                            ": An environment variable name cannot be Java, JavaScript, or Lombardi reserved word"
            );
        }
    }
}
