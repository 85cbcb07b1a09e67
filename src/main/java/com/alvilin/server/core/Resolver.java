package com.alvilin.server.core;

import com.alvilin.core.script.js.ScriptCache;

import java.io.Serializable;

/**
 * Binds values to and looks up values of javascript locations
 */
public interface Resolver extends Serializable
{
    /**
     * Bind to an execution context
     * @param location javascript expression
     * @param value value to assign to javascript expression
     */
    public void bind(String location, Object value, ScriptCache scriptCache);

    /**
     * Lookup a location in an execution context and return it's javascript value
     * @param location
     * @return javascript value of a location
     */
    public Object lookup(String location);
}
