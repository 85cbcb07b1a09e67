package com.alvilin.server.tracking.loader;

/**
 * Thrown when an error occurs during the {@link Loader#store} call.
 */
public class StoreException extends LoaderException {

    /**
     * Standard constructor.
     *
     * @param messageKey the key for the message that will describe the error that occurred.
     */
    public StoreException(String messageKey) {
        // Passes an empty argument array so the message key is formatted with no arguments.
        this(messageKey, new String[0]);
    }


    /**
     * Standard constructor.
     *
     * @param messageKey the key for the message that will describe the error that occurred.
     */
    public StoreException(String messageKey, String... messageArgs) {
        super(messageKey, messageArgs);
    }
}
