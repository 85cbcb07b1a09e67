package com.alvilin.core.script.js.helpers;

import com.alvilin.client.persistence.TWClass;
import com.alvilin.core.AlraNoException;

import java.io.Serializable;

import org.mozilla.javascript.Scriptable;

/**
 * Passes values through unchanged in both directions, for types the script engine handles
 * natively.
 */
public class PrimitivesJSHelper implements JSMapperHelper {

    public PrimitivesJSHelper() {
    }

    public Serializable fromJSScriptable(Object obj) {
        return (Serializable) obj;
    }

    public Object toJSScriptable(Serializable object, Scriptable scope) {
        return object;
    }

    /**
     * Create an new instance of the java object corresponding to the twClass given.
     * Thie will always throw a AlraNoException, not supported for Primitives
     *
     * @param twClass   the TWClass representing the java object that needs to be created
     * @param scope
     * @param params    the list of parameters to use in the constructor
     * @return          nothing.  will throw an exception
     * @throws AlraNoException
     */
    public Object createNewJSInstance(TWClass twClass, Scriptable scope, Object[] params) throws AlraNoException {
        // Primitive values cannot be built through this path, so every call fails.
        throw new AlraNoException(getClass().getName() + ".createNewJSInstance() is not supported"); //$NON-NLS-1$
    }
}
