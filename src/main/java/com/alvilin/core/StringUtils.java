package com.alvilin.core;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * String helpers used by the server and the client side validators.
 */
public final class StringUtils {

    /**
     * The literals true, false and null are listed with the keywords, because none of them may be
     * used as an identifier.
     */
    private static final Set<String> JAVA_RESERVED_WORDS = new HashSet<String>(Arrays.asList(new String[] {
        "abstract", "assert", "boolean", "break", "byte", "case", "catch", "char", "class", "const",
        "continue", "default", "do", "double", "else", "enum", "extends", "final", "finally", "float",
        "for", "goto", "if", "implements", "import", "instanceof", "int", "interface", "long", "native",
        "new", "package", "private", "protected", "public", "return", "short", "static", "strictfp",
        "super", "switch", "synchronized", "this", "throw", "throws", "transient", "try", "void",
        "volatile", "while", "true", "false", "null" }));

    /**
     * Besides the keywords, this set holds the strict-mode reserved words and the globals
     * undefined, NaN and Infinity.
     */
    private static final Set<String> JAVASCRIPT_RESERVED_WORDS = new HashSet<String>(Arrays.asList(new String[] {
        "break", "case", "catch", "class", "const", "continue", "debugger", "default", "delete", "do",
        "else", "enum", "export", "extends", "false", "finally", "for", "function", "if", "import", "in",
        "instanceof", "new", "null", "return", "super", "switch", "this", "throw", "true", "try",
        "typeof", "var", "void", "while", "with", "implements", "interface", "let", "package",
        "private", "protected", "public", "static", "yield", "undefined", "NaN", "Infinity" }));

    /** the names the server's scripts reserve at the top level */
    private static final Set<String> ALRANO_RESERVED_WORDS = new HashSet<String>(Arrays.asList(new String[] {
        "tw", "tw_system" }));

    /**
     * The private constructor keeps this final class from being instantiated.
     */
    private StringUtils() {
    }

    /**
     * Replaces every occurrence of pattern in text by replacement; a null text gives null, a null
     * replacement counts as the empty string.
     */
    public static String replace(String text, String pattern, String replacement) {
        // An empty pattern returns text unchanged. String.replace with an empty target would
        // insert the replacement between every character.
        if (text == null || pattern == null || pattern.length() == 0) {
            return text;
        }
        return text.replace(pattern, replacement == null ? "" : replacement);
    }

    /**
     * Uses the standard Base64 alphabet with '=' padding and no line breaks. A null array gives
     * null.
     */
    public static String encodeBase64(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        return java.util.Base64.getEncoder().encodeToString(bytes);
    }

    /**
     * True when the value is not empty, starts with a letter or '_' and contains only letters,
     * digits and '_'.
     */
    public static boolean containsOnlyValidJavaIdentifierCharacters(String value) {
        if (value == null || value.length() == 0) {
            return false;
        }
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // Character.isLetter also accepts non-ASCII letters such as 'é', while '$' is
            // rejected.
            boolean ok = Character.isLetter(c) || c == '_' || (i > 0 && Character.isDigit(c));
            if (!ok) {
                return false;
            }
        }
        return true;
    }

    public static boolean isJavaReservedWord(String value) {
        // The lookup is case-sensitive, so "class" is reserved but "Class" is not.
        return value != null && JAVA_RESERVED_WORDS.contains(value);
    }

    public static boolean isJavaScriptReservedWord(String value) {
        return value != null && JAVASCRIPT_RESERVED_WORDS.contains(value);
    }

    public static boolean isAlranoReservedWord(String value) {
        return value != null && ALRANO_RESERVED_WORDS.contains(value);
    }

    /**
     * True when the value is a Java identifier that is not a reserved word.
     */
    public static boolean isValidJavaIdentifier(String value) {
        return containsOnlyValidJavaIdentifierCharacters(value) && !isJavaReservedWord(value);
    }
}
