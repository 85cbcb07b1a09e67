package com.alvilin.core.util;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

/**
 * Looks up the server's messages by key in the resource bundle {@link #BUNDLE_NAME} and formats
 * them with their arguments ({@link MessageFormat} style, {0}, {1}, ...). Bundles are cached per
 * locale. A key that no bundle holds is returned as it is, followed by its arguments, so that no
 * information is lost.
 */
public class MessageCache {

    private static final Logger logger = Logger.getLogger(MessageCache.class);

    /** the base name of the message bundle on the class path */
    public static final String BUNDLE_NAME = "com.alvilin.core.util.messages";

    private static final MessageCache instance = new MessageCache();

    private final Map<Locale, ResourceBundle> bundles = new ConcurrentHashMap<Locale, ResourceBundle>();
    /**
     * Locales without a bundle are remembered, so a failed load is not retried and logged on every
     * lookup.
     */
    private final Map<Locale, Boolean> missing = new ConcurrentHashMap<Locale, Boolean>();

    protected MessageCache() {
    }

    public static MessageCache getInstance() {
        return instance;
    }

    public String getMessage(String key) {
        // The cast makes the varargs parameter null rather than an array holding one null.
        return getMessage(Locale.getDefault(), key, (Object[]) null);
    }

    public String getMessage(String key, Object... args) {
        return getMessage(Locale.getDefault(), key, args);
    }

    /**
     * Looks up the message of a major and a minor key, "major.minor". Where the bundle has no such
     * key but has the major one, the minor is the first argument of the major key's message: some
     * callers hand a key, its first argument and its other arguments this way.
     */
    public String getMessage(String major, String minor, Object[] args) {
        Locale locale = Locale.getDefault();
        String key = major + "." + minor;
        // For example, major "err", minor "disk" and args {x}: if "err.disk" is absent but "err"
        // exists, "err" is formatted with {"disk", x}.
        if (lookup(locale, key) == null && lookup(locale, major) != null) {
            Object[] all = new Object[(args == null ? 0 : args.length) + 1];
            all[0] = minor;
            if (args != null) {
                System.arraycopy(args, 0, all, 1, args.length);
            }
            return getMessage(locale, major, all);
        }
        return getMessage(locale, key, args);
    }

    public String getMessage(Locale locale, String key, Object... args) {
        // A null key gives null rather than throwing.
        if (key == null) {
            return null;
        }
        String pattern = lookup(locale == null ? Locale.getDefault() : locale, key);
        if (pattern == null) {
            // For example, an unknown key "a.b" with args {1, 2} gives "a.b 1, 2".
            if (args == null || args.length == 0) {
                return key;
            }
            StringBuilder sb = new StringBuilder(key);
            for (int i = 0; i < args.length; i++) {
                sb.append(i == 0 ? " " : ", ").append(args[i]);
            }
            return sb.toString();
        }
        // Without arguments the pattern is returned unformatted, so quotes and braces stay as
        // written.
        if (args == null || args.length == 0) {
            return pattern;
        }
        return new MessageFormat(pattern, locale == null ? Locale.getDefault() : locale).format(args);
    }

    private String lookup(Locale locale, String key) {
        ResourceBundle bundle = getBundle(locale);
        if (bundle == null) {
            return null;
        }
        try {
            return bundle.getString(key);
        } catch (MissingResourceException e) {
            return null;
        }
    }

    private ResourceBundle getBundle(Locale locale) {
        ResourceBundle bundle = bundles.get(locale);
        // Two threads may load the same locale at once; the later put wins.
        if (bundle == null && !missing.containsKey(locale)) {
            try {
                bundle = ResourceBundle.getBundle(BUNDLE_NAME, locale);
                bundles.put(locale, bundle);
            } catch (MissingResourceException e) {
                logger.debug("No message bundle " + BUNDLE_NAME + " for " + locale);
                missing.put(locale, Boolean.TRUE);
            }
        }
        return bundle;
    }
}
