package com.alvilin.core.script.js.helpers;

import com.alvilin.client.persistence.TWClass;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.script.js.JSHelper;
import com.alvilin.core.script.js.TWDElement;
import com.alvilin.core.util.MessageCache;

import java.io.Serializable;

import org.jdom.Element;
import org.mozilla.javascript.Scriptable;

/**
 * Maps a JDOM Element to the TWDElement that wraps it, and back.
 */
public class XmlElementJSHelper implements JSMapperHelper {

    public XmlElementJSHelper() {
    }

    public Serializable fromJSScriptable(Object obj) {
        TWDElement scriptable = (TWDElement) obj;
        return scriptable.getElement();
    }

    public Object toJSScriptable(Serializable object, Scriptable scope) {
        TWDElement result = JSHelper.newClass(TWDElement.class, scope);
        result.setElement((Element) object);
        return result;
    }

    /**
     * Create a new XML element and wrap it in the javascript object that
     * represents it.
     *
     * @param twClass   the TWClass representing the java object that needs to be created
     * @param scope
     * @param params    the element name, optionally followed by its namespace URI
     * @return          the newly create javascript object
     * @throws AlraNoException
     *
     */
    public Object createNewJSInstance(TWClass twClass, Scriptable scope, Object[] params) throws AlraNoException {
        // The name is required. One more argument is allowed, at most two in all.
        if (params == null || params.length == 0) {
            throw new AlraNoException(MessageCache.getInstance().
                getMessage("core.script.js.helpers.XmlElementJSHelper.expected_one_agrument")); //$NON-NLS-1$
        }
        if (params.length > 2) {
            throw new AlraNoException(MessageCache.getInstance().
                getMessage("core.script.js.helpers.XmlElementJSHelper.wrong_number_of_arguments")); //$NON-NLS-1$
        }

        Element element;
        if (params.length == 1) {
            // Arguments are taken as strings through toString, so a null argument throws
            // NullPointerException. JDOM itself checks that the name is legal.
            element = new Element(params[0].toString());
        } else {
            // The second argument becomes the element's namespace URI.
            element = new Element(params[0].toString(), params[1].toString());
        }

        return toJSScriptable(element, scope);
    }

}
