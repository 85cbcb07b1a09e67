package com.alvilin.core.script.js.helpers;

import com.alvilin.client.persistence.TWClass;
import com.alvilin.core.AlraNoException;

import java.io.Serializable;

import org.mozilla.javascript.Scriptable;

/**
 * One helper exists per mapped type. It converts values in both directions and builds new
 * instances on request from script.
 */
public interface JSMapperHelper {

    /**
     * scope is the script scope that the new wrapper is created in.
     */
    public Object toJSScriptable(Serializable object, Scriptable scope);

    public Serializable fromJSScriptable(Object obj);

    /**
     * Create a new instance of the java object corresponding to the twClass given
     * and wrap it in the javascript object that represents it.
     *
     * @param twClass   the TWClass representing the java object that needs to be created
     * @param scope
     * @param params    constructor arguments
     * @return          the newly create javascript object
     * @throws AlraNoException
     *
     */
    public Object createNewJSInstance(TWClass twClass, Scriptable scope, Object[] params) throws AlraNoException;
}
