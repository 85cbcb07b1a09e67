package com.alvilin.tools.international;

/**
 * One piece of a template read by LanguageTranslation: its text and whether it was read inside
 * loc:Mark tags (the translate state) or outside them.
 */
public class Token {
    /** The reader state the text was read in. */
    public final int state;
    /** The text as read, line endings included. */
    public final String text;

    /**
     * Tokens from LanguageTranslation carry STATE_DONT_TRANSLATE or STATE_TRANSLATE, with text
     * that may be empty but is not null.
     */
    public Token(int state, String text) {
        this.state = state;
        this.text = text;
    }

    public String toString() {
        return "Token[" + state + ", " + text + "]";
    }
}
