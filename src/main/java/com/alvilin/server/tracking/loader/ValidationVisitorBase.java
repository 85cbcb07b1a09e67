/*
 * Shared checks for validation visitors. Each check throws ValidationException with a message key,
 * plus arguments where the key needs them, when a value is missing, too long or of an unknown
 * type.
 */
package com.alvilin.server.tracking.loader;

import com.alvilin.client.persistence.tracking.TrackedField;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ValidationVisitorBase {
	
    public static final String DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    
    /**
     * SimpleDateFormat keeps mutable parsing state, so each visitor instance has its own rather
     * than sharing a static one.
     */
    protected SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_PATTERN);
	
	protected void validateNotNull(Date date, String message) throws LoaderException {
        if (date == null) {
            throw new ValidationException(message);
        }
    }

    protected void validateExternalUniqueId(String externalUniqueId, String messageMissing, String messageTooLong) throws
            LoaderException {
        validateRequiredString(externalUniqueId, messageMissing);
        // validateRequiredString runs first, so the value is known to be non-null and non-blank
        // here. The limit uses the trimmed length: "  abc  " counts as 3, while 65 characters
        // after trimming fails with the arguments (the id, "65").
        if (externalUniqueId.trim().length() > 64) {
            throw new ValidationException(messageTooLong, new String[]{externalUniqueId, Integer.toString(externalUniqueId.trim().length())});
        }
    }

    protected void validateRequiredString(String stringToTest, String error) throws LoaderException {
        if (stringToTest == null || stringToTest.trim().length() == 0)
            throw new ValidationException(error);
    }

	
	protected Integer validateVariableType(String variableType, String externalUniqueId) throws ValidationException {
        if (variableType == null || variableType.trim().length() == 0) {
            throw new ValidationException("VARIABLE_HAS_NO_TYPE");
        }
        // getVariableType gives the stored integer code for the type name, or null when the name
        // matches no known type.
        Integer storedVariableType = TrackedField.getVariableType(variableType);
        // didn't match any known variable type
        if (storedVariableType == null) {
            throw new ValidationException(
                    "VARIABLE_HAS_UNKNOWN_TYPE", new String[]{variableType, externalUniqueId}) ;
        }

        // The result is never null, because an unmatched type has already thrown.
        return storedVariableType;
    }
}
