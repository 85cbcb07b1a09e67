package com.alvilin.server.core;

import java.util.Locale;

import com.alvilin.core.util.MessageCache;

/**
 * Formats the server's localized messages (message key and arguments) through the MessageCache.
 */
public final class Messages
{
    private Messages()
    {
    }

    public static String getMessage(Locale locale, String key, Object... args)
    {
        return MessageCache.getInstance().getMessage(locale, key, args);
    }

    /**
     * Same as the varargs form, with key and locale swapped, for callers that already hold an
     * argument array.
     */
    public static String getMessage(String key, Locale locale, Object[] args)
    {
        return MessageCache.getInstance().getMessage(locale, key, args);
    }
}
