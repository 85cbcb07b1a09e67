package com.alvilin.core.script.js.helpers;

import com.alvilin.client.persistence.TWClass;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.script.js.ArrayScriptable;
import com.alvilin.core.script.js.JSHelper;

import java.io.Serializable;
import java.util.ArrayList;

import org.mozilla.javascript.Scriptable;

/**
 * Maps a java ArrayList to the ArrayScriptable that wraps it, and back.
 */
public class ArrayListJSHelper implements JSMapperHelper {

    public ArrayListJSHelper() {
    }

    public Serializable fromJSScriptable(Object obj) {
        ArrayScriptable scriptable = (ArrayScriptable) obj;
        // Hands back the wrapped list itself, so edits made from script show up in the java list.
        return scriptable.getArrayList();
    }

    public Object toJSScriptable(Serializable object, Scriptable scope) {
        ArrayScriptable result = JSHelper.newClass(ArrayScriptable.class, scope);
        // The object must be an ArrayList. Any other type fails the cast with ClassCastException.
        result.setArrayList((ArrayList) object);
        return result;
    }

    /**
     * Create a new, empty ArrayList and wrap it in the javascript object
     * that represents it.
     *
     * @param twClass   the TWClass representing the java object that needs to be created
     * @param scope
     * @param params    constructor arguments, ignored here
     * @return          the newly create javascript object
     * @throws AlraNoException
     *
     */
    public Object createNewJSInstance(TWClass twClass, Scriptable scope, Object[] params) throws AlraNoException {
        // twClass and params are ignored here, so every new instance starts out as an empty list.
        ArrayList javaObject = new ArrayList();
        return toJSScriptable(javaObject, scope);
    }

}
