package com.alvilin.core.script.js.helpers;

import com.alvilin.client.persistence.TWClass;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.XMLNodeList;
import com.alvilin.core.script.js.JSHelper;
import com.alvilin.core.script.js.TWDNodeList;

import java.io.Serializable;

import org.mozilla.javascript.Scriptable;

/**
 * Maps an XMLNodeList to the TWDNodeList that wraps it, and back.
 */
public class XmlNodeListJSHelper implements JSMapperHelper {

    public XmlNodeListJSHelper() {
    }

    public Serializable fromJSScriptable(Object obj) {
        TWDNodeList scriptable = (TWDNodeList) obj;
        return scriptable.getNodeList();
    }

    public Object toJSScriptable(Serializable object, Scriptable scope) {
        TWDNodeList result = JSHelper.newClass(TWDNodeList.class, scope);
        result.setNodeList((XMLNodeList) object);
        return result;
    }

    /**
     * Create a new, empty XML node list and wrap it in the javascript object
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
        // Any params are ignored, so every new list starts out empty.
        XMLNodeList list = new XMLNodeList();
        return toJSScriptable(list, scope);
    }

}
