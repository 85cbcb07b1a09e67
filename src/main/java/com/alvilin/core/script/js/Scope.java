/*
 * Defines a script scope whose named properties can be put, read and deleted. createRuntimeScope
 * builds a Rhino Scriptable for a given execution context.
 */
package com.alvilin.core.script.js;

import org.mozilla.javascript.Scriptable;

public interface Scope
{
    public static enum Type
    {
        COMMON,
        BPD,
        PROCESS,
        SCOREBOARD
    }
    public static enum Modifier
    {
        ADD_BPD_NAMESPACE,
        ADD_PROCESS_NAMESPACE
    }

    Scriptable createRuntimeScope(JSExecutionContext executionContext);

    void putProperty(String name, Object value);
    Object getProperty(String name);
    void deleteProperty(String name);

}
