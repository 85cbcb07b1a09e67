package com.alvilin.server.tracking.loader;

/**
 * Thrown when a {@link Loader} cannot validate or store its data. It carries a message key of the
 * performance server message store and the arguments of that message.
 */
public class LoaderException extends Exception {

    private static final long serialVersionUID = 1L;

    private final String messageKey;
    private final String[] messageArgs;

    /**
     * The key is also passed as the exception's own message, so logs and stack traces show the key
     * rather than the text it looks up.
     */
    public LoaderException(String messageKey, String[] messageArgs) {
        super(messageKey);
        this.messageKey = messageKey;
        // A null argument array is replaced by an empty one, so getMessageArgs never returns null.
        this.messageArgs = messageArgs == null ? new String[0] : messageArgs;
    }

    public String getMessageKey() {
        return messageKey;
    }

    public String[] getMessageArgs() {
        return messageArgs;
    }
}
