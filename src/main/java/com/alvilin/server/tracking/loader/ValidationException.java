package com.alvilin.server.tracking.loader;

/**
 * Thrown whenever a {@link Loader} receives invalid data.
 */
public class ValidationException extends LoaderException {

    /**
     * Standard constructor.
     *
     * @param messageKey The message key describing the validation issue.
     */
    public ValidationException(String messageKey) {
        // Delegates with an empty argument array, giving the superclass a non-null array.
        this(messageKey, new String[0]);
    }


    /**
     * Standard constructor.
     *
     * @param messageKey The message key describing the validation issue.
     */
    public ValidationException(String messageKey, String[] messageArgs) {
        super(messageKey, messageArgs);
    }
}
