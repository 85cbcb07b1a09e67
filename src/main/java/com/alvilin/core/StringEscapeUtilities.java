package com.alvilin.core;

/**
 * Escaping of text written into HTML pages.
 */
public final class StringEscapeUtilities {

    private StringEscapeUtilities() {
    }

    /**
     * Escapes the HTML reserved characters &amp; &lt; &gt; and &quot;. With escapeUserInput the
     * characters a script could be smuggled in with (' and /) are escaped too; with escapeXml the
     * apostrophe is written as the XML entity &amp;apos;.
     */
    public static String escapeHtml(String str, boolean escapeUserInput, boolean escapeXml) {
        if (str == null) {
            return null;
        }
        // The extra 16 chars leave room for a few entities before the buffer grows.
        StringBuilder sb = new StringBuilder(str.length() + 16);
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            switch (c) {
            case '&': sb.append("&amp;"); break;
            case '<': sb.append("&lt;"); break;
            case '>': sb.append("&gt;"); break;
            case '"': sb.append("&quot;"); break;
            case '\'':
                // escapeXml takes precedence, so when both flags are set the apostrophe is written
                // as &apos;.
                if (escapeXml) {
                    sb.append("&apos;");
                } else if (escapeUserInput) {
                    sb.append("&#39;");
                } else {
                    sb.append(c);
                }
                break;
            case '/':
                sb.append(escapeUserInput ? "&#47;" : "/");
                break;
            default:
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Escapes user input (names, file names) so that it cannot carry markup or script.
     */
    public static String xssEscapeString(String str) {
        // Example: "a/'b" becomes "a&#47;&#39;b". A null input returns null.
        return escapeHtml(str, true, false);
    }
}
