package com.alvilin.core.script.js.helpers;

import com.alvilin.client.persistence.TWClass;
import com.alvilin.core.TWObjectIndexedMap;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.script.js.JSHelper;
import com.alvilin.core.script.js.objects.IndexedMapScriptable;

import java.io.Serializable;

import org.mozilla.javascript.Scriptable;

/**
 * Maps a TWObjectIndexedMap to the IndexedMapScriptable that wraps it, and back.
 */
public class IndexedMapJSHelper implements JSMapperHelper {

    public IndexedMapJSHelper() {
    }

    public Object toJSScriptable(Serializable object, Scriptable scope) {
        IndexedMapScriptable result = JSHelper.newClass(IndexedMapScriptable.class, scope);
        result.setTWObject((TWObjectIndexedMap) object);
        return result;
    }

    public Serializable fromJSScriptable(Object obj) {
        IndexedMapScriptable scriptable = (IndexedMapScriptable) obj;
        return scriptable.getTWObject();
    }

    /**
     * Create a new indexed map for the twClass given and wrap it in the
     * javascript object that represents it.
     *
     * @param twClass   the TWClass representing the java object that needs to be created
     * @param scope
     * @param params    constructor arguments, ignored here
     * @return          the newly create javascript object
     * @throws AlraNoException
     *
     */
    public Object createNewJSInstance(TWClass twClass, Scriptable scope, Object[] params) throws AlraNoException {
        // The new map is tied to this twClass's versioning context and id, so twClass must not be
        // null. Any params are ignored.
        TWObjectIndexedMap twObject = TWObjectIndexedMap.newObject(twClass.getVersioningContext(), twClass.getId());
        return toJSScriptable(twObject, scope);
    }

}
