package com.alvilin.core.script.js;

/**
 * A script error, reported with the script it came from, the source name, the line and column
 * within the author's source, and where in the product the script ran (setLocation). An error
 * raised while an inner script ran (for example a chart's) can be attached to the thread with
 * setNestedException, so that the error the outer script then raises carries it.
 */
public class AlraNoJavaScriptException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    /**
     * One slot per thread, so an error attached on one thread is never seen by another. Reading it
     * clears it, so it is handed over at most once.
     */
    private static final ThreadLocal<AlraNoJavaScriptException> nestedException = new ThreadLocal<AlraNoJavaScriptException>();

    /**
     * Not serialized, so after deserialization getScript returns null.
     */
    private final transient AlraNoJavaScript script;
    private final String sourceName;
    private String scriptMessage;
    private final int line;
    private final int lineOffset;
    private String location;
    private AlraNoJavaScriptException nested;

    public AlraNoJavaScriptException(AlraNoJavaScript script, String sourceName, String message, int line, int lineOffset)
    {
        // Starts with no nested error.
        this(null, script, sourceName, message, line, lineOffset);
    }

    public AlraNoJavaScriptException(AlraNoJavaScriptException nested, AlraNoJavaScript script, String sourceName, String message, int line,
            int lineOffset)
    {
        // The superclass keeps the original text. setMessage changes only scriptMessage, which is
        // what getMessage shows.
        super(message);
        this.nested = nested;
        this.script = script;
        this.sourceName = sourceName;
        this.scriptMessage = message;
        this.line = line;
        this.lineOffset = lineOffset;
    }

    /**
     * Returns the error attached to this thread by setNestedException and clears it.
     */
    public static AlraNoJavaScriptException getNestedException()
    {
        AlraNoJavaScriptException e = nestedException.get();
        nestedException.remove();
        return e;
    }

    public static void setNestedException(AlraNoJavaScriptException e)
    {
        if (e == null) {
            // Null empties the slot, so the next getNestedException returns null.
            nestedException.remove();
        } else {
            nestedException.set(e);
        }
    }

    public AlraNoJavaScriptException getNested()
    {
        return nested;
    }

    public void setNested(AlraNoJavaScriptException nested)
    {
        // An error is never its own nested error.
        if (nested != this) {
            this.nested = nested;
        }
    }

    public AlraNoJavaScript getScript()
    {
        return script;
    }

    public String getSourceName()
    {
        return sourceName;
    }

    public String getScriptMessage()
    {
        return scriptMessage;
    }

    public int getLine()
    {
        return line;
    }

    public int getLineOffset()
    {
        return lineOffset;
    }

    public String getLocation()
    {
        return location;
    }

    /**
     * Replaces the error text (for example with the engine's internal error message); location,
     * source, line and nested error stay.
     */
    public void setMessage(String message)
    {
        this.scriptMessage = message;
    }

    public void setLocation(String location)
    {
        this.location = location;
    }

    @Override
    public String getMessage()
    {
        StringBuilder sb = new StringBuilder();
        if (location != null) {
            sb.append(location).append(": ");
        }
        if (sourceName != null && sourceName.length() > 0) {
            sb.append(sourceName).append(": ");
        }
        sb.append(scriptMessage);
        if (line >= 0) {
            sb.append(" (line ").append(line);
            if (lineOffset >= 0) {
                sb.append(", column ").append(lineOffset);
            }
            sb.append(')');
        }
        if (nested != null) {
            // The nested message is built the same way, with its own location and line.
            sb.append("\n caused by: ").append(nested.getMessage());
        }
        return sb.toString();
    }
}
