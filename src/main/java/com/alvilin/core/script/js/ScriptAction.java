/*
 * Wraps a unit of script work that returns a T or throws an E. Both contexts are fixed at
 * construction and only read afterwards, while the scope to run in is supplied per call.
 */
package com.alvilin.core.script.js;

import com.alvilin.core.script.JavaScriptContext;

import org.mozilla.javascript.Scriptable;

public abstract class ScriptAction<T, E extends Exception>
{

    private JavaScriptContext context;

    private JSExecutionContext executionContext;

    public ScriptAction(JavaScriptContext context, JSExecutionContext executionContext)
    {
        this.context=context;
        this.executionContext=executionContext;
    }

    public JavaScriptContext getContext()
    {
        return context;
    }

    public JSExecutionContext getExecutionContext()
    {
        return executionContext;
    }

    /**
     * Subclasses supply the work; one action can be executed against different scopes while
     * keeping the same contexts.
     */
    public abstract T execute(Scriptable scope) throws E;

}
