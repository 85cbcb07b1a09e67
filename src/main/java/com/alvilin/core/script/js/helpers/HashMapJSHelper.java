package com.alvilin.core.script.js.helpers;

import com.alvilin.client.persistence.TWClass;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.script.js.JSHelper;
import com.alvilin.core.script.js.objects.MapScriptable;

import java.io.Serializable;
import java.util.HashMap;

import org.mozilla.javascript.Scriptable;

/**
 * Maps a java HashMap to the MapScriptable that wraps it, and back.
 */
public class HashMapJSHelper implements JSMapperHelper {

    public HashMapJSHelper() {
    }

    public Serializable fromJSScriptable(Object obj) {
        MapScriptable scriptable = (MapScriptable) obj;
        // The map the wrapper returns is cast to Serializable here, so a non-serializable map
        // would fail this cast.
        return (Serializable) scriptable.getHashMap();
    }

    public Object toJSScriptable(Serializable object, Scriptable scope) {
        MapScriptable result = JSHelper.newClass(MapScriptable.class, scope);
        // The object must be a HashMap. Any other Map type fails the cast with ClassCastException.
        result.setHashMap((HashMap) object);
        return result;
    }

    /**
     * Create a new, empty HashMap and wrap it in the javascript object
     * that represents it.
     *
     * @param twClass the TWClass representing the java object that needs to be created
     * @param scope
     * @param params  constructor arguments, ignored here
     * @return the newly create javascript object
     * @throws AlraNoException
     *
     */
    public Object createNewJSInstance(TWClass twClass, Scriptable scope, Object[] params) throws AlraNoException {
        HashMap javaObject = new HashMap();
        return toJSScriptable(javaObject, scope);
    }

}
