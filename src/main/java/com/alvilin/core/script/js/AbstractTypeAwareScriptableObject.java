package com.alvilin.core.script.js;

import org.mozilla.javascript.ScriptableObject;

/**
 * This simply adds a getTypeName function to the TypeAwareScriptable
 * object. The getTypeName function is called to query an object
 * for type information.
 *
 */
public abstract class AbstractTypeAwareScriptableObject extends ScriptableObject {

    private static final long serialVersionUID = 1386933340373519387L;

    /**
     * Exposed to scripts as getTypeName; it returns the class name this scriptable reports to the
     * engine.
     */
    public String jsFunction_getTypeName() {
        return getClassName();
    }
}
