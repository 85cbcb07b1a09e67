package com.alvilin.core.script.js;

/**
 * A compiled server-side script. Errors raised while it runs are reported against the lines of
 * the source the author wrote, which for an embedded script differ from the generated script.
 */
public interface AlraNoJavaScript
{
    /**
     * The source as the author wrote it.
     */
    String getSource();

    /**
     * The line of the author's source at which the given error was raised, or -1 when unknown.
     */
    int getExceptionLine(Throwable error);
}
