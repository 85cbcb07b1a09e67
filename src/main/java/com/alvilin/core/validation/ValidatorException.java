/*
 * Exception for validation failures, carrying a message key plus either a cause or message
 * arguments, all passed unchanged to AlraNoException.
 */
package com.alvilin.core.validation;

import com.alvilin.core.AlraNoException;

public class ValidatorException extends AlraNoException {

    public static final String fileVersion = "#%#Id#%#";

    public ValidatorException(String messageKey) {
        super(messageKey);
    }

    public ValidatorException(String messageKey, Throwable t) {
        super(messageKey, t);
    }

    /**
     * ValidatorFactory uses this form to pass an unrecognised type code as a message argument.
     */
    public ValidatorException(String messageKey, Object[] args) {
        super(messageKey, args);
    }

}
