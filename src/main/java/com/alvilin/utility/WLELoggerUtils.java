/*
 * Resolves a message key to text, formats it with its parameters and logs the result at SEVERE.
 * logError builds the message through getMessage only when the logger would record SEVERE.
 */
package com.alvilin.utility;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Logs messages by key through java.util.logging; the text of a key comes from the logger's
 * resource bundle, the key itself when it has none.
 */
public class WLELoggerUtils
{
    public static String getMessage(Logger logger, String key, Object[] params)
    {
        String pattern = key;
        ResourceBundle bundle = logger == null ? null : logger.getResourceBundle();
        if (bundle != null)
        {
            try
            {
                pattern = bundle.getString(key);
            }
            catch (MissingResourceException e)
            {
                pattern = key;
            }
        }
        if (params == null || params.length == 0)
            return pattern;
        // This branch runs when no bundle text was found, or the text equals the key, so there are
        // no placeholders to fill. The parameters are appended with spaces instead; for example
        // key db.fail with [42, x] gives "db.fail 42 x".
        if (pattern.equals(key))
        {
            StringBuilder sb = new StringBuilder(key);
            for (Object p : params)
                sb.append(' ').append(p);
            return sb.toString();
        }
        return MessageFormat.format(pattern, params);
    }

    public static void logError(Logger logger, String key, Object[] params, Throwable t)
    {
        if (logger != null && logger.isLoggable(Level.SEVERE))
            logger.log(Level.SEVERE, getMessage(logger, key, params), t);
    }
}
