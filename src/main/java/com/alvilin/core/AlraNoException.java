package com.alvilin.core;

import com.alvilin.core.util.MessageCache;

/**
 * The checked exception of the server. A message may be given as text or as a message key with
 * arguments, which is resolved through the MessageCache.
 */
public class AlraNoException extends Exception {

    private static final long serialVersionUID = 1L;

    /** the message key when the exception was built from a key, otherwise null */
    protected String messageKey;

    /** the arguments of the message key; subclasses may fill it before the message is read */
    protected Object[] args;

    /** the major part of a major/minor message key, otherwise null */
    protected String major;

    public AlraNoException() {
        super();
    }

    public AlraNoException(String message) {
        super(message);
    }

    public AlraNoException(String message, Throwable cause) {
        super(message, cause);
    }

    public AlraNoException(Throwable cause) {
        // The cause's message becomes this message; a null cause gives a null message.
        super(cause == null ? null : cause.getMessage(), cause);
    }

    /**
     * Builds the exception from a message key and its arguments; the message is looked up in
     * the MessageCache.
     */
    public AlraNoException(String messageKey, Object[] args) {
        // The message is resolved here, and getMessage looks the key up again only when this gives
        // null. Later changes to args matter only in that case.
        super(MessageCache.getInstance().getMessage(messageKey, args));
        this.messageKey = messageKey;
        this.args = args;
    }

    public AlraNoException(String messageKey, Object[] args, Throwable cause) {
        super(MessageCache.getInstance().getMessage(messageKey, args), cause);
        this.messageKey = messageKey;
        this.args = args;
    }

    /**
     * Returns the message key, or the message itself when the exception was built from text.
     */
    public String getMessageKey() {
        // Callers always get a non-null key when a message exists.
        return messageKey != null ? messageKey : getMessage();
    }

    public Object[] getMessageArgs() {
        return args;
    }

    protected void setMessageKey(String messageKey) {
        this.messageKey = messageKey;
    }

    /**
     * Builds the exception from a major and a minor message key (looked up as "major.minor") and
     * the message's arguments.
     */
    public AlraNoException(String major, String minor, Object[] args) {
        // The delegating call must come first, so major is assigned afterwards.
        this(major + "." + minor, args);
        this.major = major;
    }

    public AlraNoException(String major, String minor, Object[] args, Throwable cause) {
        this(major + "." + minor, args, cause);
        this.major = major;
    }

    public String getMajor() {
        return major;
    }

    /**
     * A key given after construction (setMessageKey) is looked up when the message is read.
     */
    public String getMessage() {
        String message = super.getMessage();
        if (message == null && messageKey != null) {
            return MessageCache.getInstance().getMessage(messageKey, args);
        }
        return message;
    }

    /**
     * Returns the throwable itself when it already is an AlraNoException, the wrapped one when it
     * is an AlraNoRuntimeException wrapping one, else a new AlraNoException wrapping it.
     */
    public static AlraNoException asAlraNoException(Throwable t) {
        if (t instanceof AlraNoException) {
            return (AlraNoException) t;
        }
        // This undoes AlraNoRuntimeException.asAlraNoRuntimeException, so a checked exception that
        // was tunnelled as unchecked comes back as the original object. Only one level is
        // unwrapped.
        if (t instanceof AlraNoRuntimeException && t.getCause() instanceof AlraNoException) {
            return (AlraNoException) t.getCause();
        }
        // A null throwable gives an exception with no message and no cause.
        return new AlraNoException(t);
    }
}
