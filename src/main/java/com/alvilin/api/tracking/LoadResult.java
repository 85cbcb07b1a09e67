package com.alvilin.api.tracking;

import java.io.Serializable;

/**
 * The outcome of loading tracking data or tracking definitions on the performance server. A
 * result made without a message key is OK; a failed load carries the message key of the failure
 * and the arguments of that message.
 */
public class LoadResult implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final String messageKey;
    private final String[] messageArgs;

    /**
     * A successful load.
     */
    public LoadResult()
    {
        this(null, null);
    }

    /**
     * A failed load, described by a message key and its arguments.
     */
    public LoadResult(String messageKey, String[] messageArgs)
    {
        this.messageKey = messageKey;
        // Copied so later changes by the caller don't reach this result; null becomes an empty
        // array.
        this.messageArgs = messageArgs == null ? new String[0] : messageArgs.clone();
    }

    public boolean isOK()
    {
        // Success depends on the key alone; the arguments are not consulted.
        return messageKey == null;
    }

    public String getMessageKey()
    {
        return messageKey;
    }

    public String[] getMessageArgs()
    {
        // A fresh copy each call, so callers can't change the stored arguments.
        return messageArgs.clone();
    }

    @Override
    public String toString()
    {
        if (isOK()) {
            return "LoadResult[OK]";
        }
        return "LoadResult[" + messageKey + " " + java.util.Arrays.asList(messageArgs) + "]";
    }
}
