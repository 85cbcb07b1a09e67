/*
 * Compiles script text with Rhino once, when the object is built, and keeps the author's source
 * apart from the text that was compiled. Each exec call runs that one compiled script in whatever
 * scope it is given. Errors are reported by the line Rhino gives, or by a subclass's mapping of
 * it.
 */
package com.alvilin.core.script.js;

import com.alvilin.core.script.JavaScriptContext;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.Scriptable;

/**
 * A server-side script compiled once with Rhino and run any number of times in a scope.
 */
public class JSScript implements Script, AlraNoJavaScript
{
    private final String source;
    private final Script compiled;

    public JSScript(String source)
    {
        this(source, JavaScriptContext.getDefaultOptimizationLevel());
    }

    public JSScript(String source, int optimizationLevel)
    {
        // Here the source and the compiled text are the same; subclasses pass generated text as
        // the second argument.
        this(source, source, optimizationLevel);
    }

    /**
     * Compiles the script text, keeping the author's source for error reports.
     */
    protected JSScript(String source, String scriptText, int optimizationLevel)
    {
        this.source = source;
        Context cx = Context.enter();
        // Context.enter joins a context the thread may already have entered, so the caller's
        // optimization level is saved here and put back in the finally block.
        int oldLevel = cx.getOptimizationLevel();
        try {
            cx.setOptimizationLevel(optimizationLevel);
            // Line numbering starts at 1, so Rhino error lines count from the first line of the
            // compiled text.
            this.compiled = cx.compileString(scriptText, "script", 1, null);
        } finally {
            cx.setOptimizationLevel(oldLevel);
            Context.exit();
        }
    }

    public Object exec(Context cx, Scriptable scope)
    {
        return compiled.exec(cx, scope);
    }

    public String getSource()
    {
        return source;
    }

    public int getExceptionLine(Throwable error)
    {
        // Gives -1 for any error that does not come from Rhino, because only Rhino exceptions
        // carry a line number.
        return (error instanceof RhinoException) ? ((RhinoException) error).lineNumber() : -1;
    }

    @Override
    public String toString()
    {
        return source;
    }
}
