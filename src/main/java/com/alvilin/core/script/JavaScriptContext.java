package com.alvilin.core.script;

import java.io.IOException;
import java.io.Reader;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ErrorReporter;
import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * The server's handle on the Rhino context of the current thread. enter() and exit() are paired
 * around every use; the Rhino context itself is available through getRhinoContext().
 */
public class JavaScriptContext
{
    /** Rhino's interpreted mode; scripts are compiled to bytecode at levels 0 to 9. */
    private static final int DEFAULT_OPTIMIZATION_LEVEL = -1;

    private final Context rhinoContext;

    private JavaScriptContext(Context rhinoContext)
    {
        this.rhinoContext = rhinoContext;
    }

    /**
     * Enters a context on the current thread at the default optimization level.
     */
    public static JavaScriptContext enter()
    {
        return enter(getDefaultOptimizationLevel());
    }

    /**
     * Enters a context on the current thread. A nested enter keeps the optimization level of the
     * outer one.
     */
    public static JavaScriptContext enter(int optimizationLevel)
    {
        // Checked before Context.enter, because after entering there is always a current context.
        boolean nested = Context.getCurrentContext() != null;
        Context cx = Context.enter();
        if (!nested) {
            // A nested Context.enter returns the thread's existing context, so setting the level
            // there would change it for the outer caller too.
            cx.setOptimizationLevel(optimizationLevel);
        }
        // Every call returns a new wrapper, but nested wrappers share one Rhino context.
        return new JavaScriptContext(cx);
    }

    /**
     * Each enter must be matched by one exit on the same thread. The Rhino context is released
     * only when the outermost one exits.
     */
    public static void exit()
    {
        Context.exit();
    }

    public static int getDefaultOptimizationLevel()
    {
        return DEFAULT_OPTIMIZATION_LEVEL;
    }

    public Context getRhinoContext()
    {
        return rhinoContext;
    }

    public ErrorReporter getErrorReporter()
    {
        return rhinoContext.getErrorReporter();
    }

    public ErrorReporter setErrorReporter(ErrorReporter reporter)
    {
        return rhinoContext.setErrorReporter(reporter);
    }

    public Scriptable initStandardObjects(ScriptableObject scope)
    {
        return rhinoContext.initStandardObjects(scope);
    }

    public Scriptable newObject(Scriptable scope, String constructorName)
    {
        return rhinoContext.newObject(scope, constructorName);
    }

    public Object evaluateString(Scriptable scope, String source, String sourceName, int lineno, Object securityDomain)
    {
        return rhinoContext.evaluateString(scope, source, sourceName, lineno, securityDomain);
    }

    public Script compileReader(Reader in, String sourceName, int lineno, Object securityDomain) throws IOException
    {
        return rhinoContext.compileReader(in, sourceName, lineno, securityDomain);
    }

    /**
     * The scope is not needed to compile; the form is kept for callers that pass it.
     */
    public Script compileReader(Scriptable scope, Reader in, String sourceName, int lineno, Object securityDomain) throws IOException
    {
        return rhinoContext.compileReader(in, sourceName, lineno, securityDomain);
    }

    public Script compileString(String source, String sourceName, int lineno, Object securityDomain)
    {
        return rhinoContext.compileString(source, sourceName, lineno, securityDomain);
    }

    public Function compileFunction(Scriptable scope, String source, String sourceName, int lineno, Object securityDomain)
    {
        return rhinoContext.compileFunction(scope, source, sourceName, lineno, securityDomain);
    }

    public String decompileFunction(Function fun, int indent)
    {
        return rhinoContext.decompileFunction(fun, indent);
    }

    public boolean stringIsCompilableUnit(String source)
    {
        return rhinoContext.stringIsCompilableUnit(source);
    }

    public static Object getUndefinedValue()
    {
        return Context.getUndefinedValue();
    }

    /**
     * Callers throw the returned exception, as in throw reportRuntimeError(message).
     */
    public static EvaluatorException reportRuntimeError(String message)
    {
        return Context.reportRuntimeError(message);
    }

    /**
     * Uses ECMAScript truthiness, so 0, NaN, null and undefined give false.
     */
    public static boolean toBoolean(Object value)
    {
        return Context.toBoolean(value);
    }

    /**
     * Uses ECMAScript conversion, so "12" gives 12.0 and "abc" gives NaN.
     */
    public static double toNumber(Object value)
    {
        return Context.toNumber(value);
    }

    public static String toString(Object value)
    {
        return Context.toString(value);
    }
}
