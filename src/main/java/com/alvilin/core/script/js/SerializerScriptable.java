package com.alvilin.core.script.js;

import com.alvilin.core.AlraNoException;
import com.alvilin.core.VariableObjectSerializer;
import com.alvilin.core.XMLUtilities;
import com.alvilin.core.script.js.helpers.JSMapperHelperRegistry;

import java.io.Serializable;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * Javascript serializer scriptable (global object)
 */
public class SerializerScriptable extends ScriptableObject
{

    private static final Category logCat = Logger.getLogger(SerializerScriptable.class);

    public String getClassName()
    {
        return "serializer";
    }

    /**
     * Converts a javascript object to its xml representation. The object is first
     * converted to its java representation using the javascript mapper. It is then
     * converted to its xml representation via serialization. The return value is
     * an xml element in an jdom element wrapper.
     *
     * @param theObject The javascript object to convert, uses the javascript mapper to
     *                  convert objects into java objects.
     * @return An element in wrapped in a jdom element wrapper.
     */
    public Scriptable jsFunction_toXml(Object theObject)
    {
        TWDElement returnScriptable = null;
        if (logCat.isDebugEnabled()) logCat.debug("Serializing JS object: " + theObject);

        // The script value is first mapped to its Java form, since the serializer works on Java
        // objects.
        Object object = JSMapperHelperRegistry.fromJSScriptable(theObject);

        try
        {
            Element root = VariableObjectSerializer.serialize(object, null, false, JavaScriptRunner.getCurrentVersioningContext() );
            // A null result is turned into the same script error path as other serializer
            // failures.
            if (root == null)
            {
                throw new AlraNoException("Cannot serialize object");
            }
            // The wrapper is created in this object's scope so the script receives a usable XML
            // element.
            returnScriptable = JSHelper.newClass(TWDElement.class, this);
            returnScriptable.setElement(root);
            if (logCat.isDebugEnabled()) logCat.debug("Object serialized to: " + returnScriptable.toXMLString());
            return returnScriptable;
        }
        catch (AlraNoException e)
        {
            throw Context.reportRuntimeError("toXML() Error serializing: " + e.getMessage());
        }
    }

    /**
     * Converts an xml representation of a java object to a javascript representation
     * of the same object. The deserialized java object is converted to javascript via
     * the javascript mapper.
     *
     * @param theObject An xml string or an XMLElement that represents the java object. The
     *                  element for this parameter would come from the toXml method.
     * @return The javascript representation of the java object.
     */
    public Object jsFunction_fromXml(Object theObject)
    {
        Object returnObject = null;
        Element root = null;
        if (logCat.isDebugEnabled()) logCat.debug("Deserializing JS object: " + theObject);

        // Only a string or an XML element wrapper is accepted; anything else is rejected before
        // deserialization.
        if (theObject instanceof String)
        {
            try
            {
                root = XMLUtilities.stringToElement(Context.toString(theObject));
            }
            catch (JDOMException e)
            {
                throw Context.reportRuntimeError("fromXML() Error parsing XML String: " + e.getMessage());
            }
        }
        else if (theObject instanceof TWDElement)
        {
            root = ((TWDElement) theObject).getElement();
        }
        else
        {
            throw Context.reportRuntimeError("fromXML() requires String or XMLElement argument");
        }

        try
        {
            // Deserializes against both the root and the current versioning contexts of the
            // running script.
            Object object = VariableObjectSerializer.deserialize(root, null, false, JavaScriptRunner.getRootVersioningContext(),
                                                                 JavaScriptRunner.getCurrentVersioningContext() );
            // The deserialized object is mapped back into a script value in this object's scope.
            returnObject = JSMapperHelperRegistry.toJSScriptable((Serializable) object, this);
            if (logCat.isDebugEnabled()) logCat.debug("Deserialized object to: " + returnObject);
            return returnObject;
        }
        catch (AlraNoException e)
        {
            throw Context.reportRuntimeError("fromXML() Error deserializing: " + e.getMessage());
        }
    }
}
