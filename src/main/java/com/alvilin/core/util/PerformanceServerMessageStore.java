/*
 * Loads the message bundle once, when the single instance is built. If the bundle is missing,
 * every lookup falls back to the key as its text and has no number. Each lookup returns a Message
 * holding the key, an optional number and the text, and formats its arguments on demand.
 */
package com.alvilin.core.util;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The numbered messages of the performance server. Each message key of the bundle
 * {@link #BUNDLE_NAME} has a text (key) and a number (key + ".number").
 */
public class PerformanceServerMessageStore {

    public static final String BUNDLE_NAME = "com.alvilin.core.util.performanceServerMessages";

    private static final PerformanceServerMessageStore instance = new PerformanceServerMessageStore();

    private ResourceBundle bundle;

    protected PerformanceServerMessageStore() {
        try {
            // A missing bundle is not an error: the store works on with a null bundle.
            bundle = ResourceBundle.getBundle(BUNDLE_NAME);
        } catch (MissingResourceException e) {
            bundle = null;
        }
    }

    public static PerformanceServerMessageStore getInstance() {
        return instance;
    }

    public Message getMessage(String key) {
        String text = key;
        String number = null;
        if (bundle != null) {
            // The text and the number are looked up independently, so a key may have a text
            // without a number.
            try {
                text = bundle.getString(key);
            } catch (MissingResourceException e) {
                text = key;
            }
            try {
                number = bundle.getString(key + ".number");
            } catch (MissingResourceException e) {
                number = null;
            }
        }
        return new Message(key, number, text);
    }

    /**
     * One message of the store.
     */
    public static class Message {
        private final String key;
        private final String number;
        private final String text;

        Message(String key, String number, String text) {
            this.key = key;
            this.number = number;
            this.text = text;
        }

        public String getKey() {
            return key;
        }

        public String getNumber() {
            return number;
        }

        public String getMessage(Object[] args) {
            // With no arguments the text is returned raw, so quotes and braces in it are not
            // treated as MessageFormat syntax.
            if (args == null || args.length == 0) {
                return text;
            }
            // When the lookup fell back to the key, the arguments are appended so they are not
            // lost: key "x" with arguments a and b gives "x a, b".
            if (text.equals(key)) {
                StringBuilder sb = new StringBuilder(text);
                for (int i = 0; i < args.length; i++) {
                    sb.append(i == 0 ? " " : ", ").append(args[i]);
                }
                return sb.toString();
            }
            return MessageFormat.format(text, args);
        }

        /**
         * Returns the formatted message preceded by its number, when it has one.
         */
        public String getMessageWithNumber(Object[] args) {
            String message = getMessage(args);
            // With number "1001" and message "Disk full" the result is "1001: Disk full"; without
            // a number, only the message is returned.
            return number == null ? message : number + ": " + message;
        }
    }
}
