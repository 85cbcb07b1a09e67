package com.gartaro.langutil;

/**
 * Null-safe string tests.
 */
public final class StringUtilities
{
    private StringUtilities()
    {
    }

    /**
     * True when s is null or has no characters.
     */
    public static boolean isEmpty(String s)
    {
        return s == null || s.length() == 0;
    }

    /**
     * True when s is null, empty or only whitespace.
     */
    public static boolean isBlank(String s)
    {
        if (s == null)
            return true;
        for (int i = 0; i < s.length(); i++)
        {
            if (!Character.isWhitespace(s.charAt(i)))
                return false;
        }
        return true;
    }
}
