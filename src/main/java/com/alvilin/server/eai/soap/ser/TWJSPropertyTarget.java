/*
 * Receives each value finished by an Axis deserializer and stores it on a TWObject. set first
 * converts the value. A JDOM Element with no TW type becomes nested objects, a value with an XML
 * type goes through convertOutput, and anything else goes through convertToSTValue. set then
 * appends the value to the object itself when it is an array root, or to an array property created
 * on demand, or stores it as a plain property. A second value for the same plain property turns
 * that property into an array.
 */
package com.alvilin.server.eai.soap.ser;

import com.alvilin.client.persistence.TWClass;
import com.alvilin.core.TWObject;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.eai.soap.OutboundWSHelper;

import java.util.Iterator;
import java.util.List;

import javax.xml.namespace.QName;

import org.apache.axis.encoding.Target;
import org.apache.log4j.Category;
import org.apache.log4j.Logger;
import org.jdom.Attribute;
import org.jdom.Element;
import org.xml.sax.SAXException;

public class TWJSPropertyTarget implements Target
{
    private static Category logCat = Logger.getLogger(TWJSPropertyTarget.class);

    private TWInvocationContext invocationContext;
    private TWObject jsObject;
    private String propertyName;
    private QName xmlType;

    private TWClass twType;
    private boolean isArrayProperty;
    /**
     * True only through the four-argument constructor. In that case propertyName stays null and
     * every value is appended to jsObject itself.
     */
    private boolean isRootArray;

    public TWJSPropertyTarget(TWInvocationContext invocationContext, TWObject jsObject, String propertyName,
            QName xmlType, TWClass twType, boolean isArray)
    {
        this.invocationContext = invocationContext;
        this.jsObject = jsObject;
        this.propertyName = propertyName;
        this.xmlType = xmlType;
        this.twType = twType;
        this.isArrayProperty = isArray;
        this.isRootArray = false;
    }

    /**
     * Used for items of an array type. isArrayProperty keeps its default of false, and the
     * root-array branch in set wins anyway.
     */
    public TWJSPropertyTarget(TWInvocationContext invocationContext, TWObject jsObject, QName xmlType, TWClass twType)
    {
        this.invocationContext = invocationContext;
        this.jsObject = jsObject;
        this.xmlType = xmlType;
        this.twType = twType;
        this.isRootArray = true;
    }

    public void set(Object value) throws SAXException
    {
        if (logCat.isDebugEnabled())
            logCat.debug("BEGIN: set(), propertyName = " + propertyName + ", value = " + value + ", isArrayProperty = " + isArrayProperty
                    + ", isRootArray = " + isRootArray);
        Object valueToBeSet = value;
        // A value built from an element is kept as is; other values go through convertOutput or
        // convertToSTValue below.
        if (value instanceof Element && this.twType == null)
        {
            // Taken only when twType is null. An Element whose target has a twType goes to the
            // xmlType branch instead.
            valueToBeSet = this.createObjectFromElement((Element) value);
        }

        else if (this.xmlType != null)
        {
            try
            {
                // The result of convertOutput is the value to be set.
                valueToBeSet = this.invocationContext.convertOutput(value, this.xmlType, this.twType);
            }
            catch (AlraNoException ex)
            {
                throw new SAXException(ex);
            }
        }
        else
        {
            // Reached when the target was built without an XML type, as for unknown properties or
            // types without metadata.
            valueToBeSet = OutboundWSHelper.convertToSTValue(value, this.invocationContext.getVersioningContext());
        }
        if (logCat.isDebugEnabled())
        {
            logCat.debug("set(), valueToBeSet = " + valueToBeSet);
        }
        if (this.isRootArray)
        {
            this.jsObject.addArrayData(valueToBeSet);
        }
        else if (this.isArrayProperty)
        {
            // If the property is missing or holds something other than a TWObject, a new untyped
            // array replaces it. Later calls then find that array and append to it.
            Object temp = jsObject.getPropertyValue(this.propertyName);
            TWObject array;
            if (temp != null && temp instanceof TWObject)
            {
                array = (TWObject) jsObject.getPropertyValue(this.propertyName);
            }
            else
            {
                array = TWObject.newUntypedArray(this.invocationContext.getVersioningContext());
                jsObject.setPropertyValue(this.propertyName, array);
            }
            array.addArrayData(valueToBeSet);
        }
        else
        {
            if (logCat.isDebugEnabled()) logCat.debug("set(), before jsObject.setPropertyValue(...)");
            // For example, a first <item>a</item> stores "a". A second <item>b</item> finds "a",
            // builds the array ["a","b"] and stores it. A third item finds that array and appends
            // to it. If the first value was itself an array TWObject, later values are appended
            // into it.
            Object existingValue = jsObject.getPropertyValue(this.propertyName);
            if (existingValue != null)
            {
                if (existingValue instanceof TWObject && ((TWObject) existingValue).isArray())
                {
                    ((TWObject)existingValue).addArrayData(valueToBeSet);
                }
                else
                {
                    // This property already existing. Convert into array
                    TWObject array = TWObject.newUntypedArray(this.invocationContext.getVersioningContext());
                    array.addArrayData(existingValue);
                    array.addArrayData(valueToBeSet);
                    jsObject.setPropertyValue(this.propertyName, array);
                }
            }
            else
            {
                jsObject.setPropertyValue(this.propertyName, valueToBeSet);
            }

        }
        if (logCat.isDebugEnabled())
            logCat.debug("END: set(), jsObject = " + jsObject.toXMLString());
    }

    private Object createObjectFromElement(Element element)
    {
        if (element == null)
        {
            return null;
        }
        // A leaf element with no children and no attributes becomes its text as a plain string,
        // which may be empty.
        if (element.getChildren().isEmpty() && element.getAttributes().isEmpty())
        {
            return element.getText();
        }
        TWObject result = TWObject.newArbitraryObject(this.invocationContext.getVersioningContext());
        Iterator iter = element.getAttributes().iterator();
        Attribute current = null;
        while (iter.hasNext())
        {
            current = (Attribute) iter.next();
            result.setPropertyValue(current.getName(), current.getValue());
        }

        iter = element.getChildren().iterator();
        Element current2 = null;
        while (iter.hasNext())
        {
            current2 = (Element) iter.next();
            // The first child with a given name handles every sibling of that name, so later
            // children with the same name are skipped. A child whose name matches an attribute
            // already set is skipped as well.
            if (!result.getPropertyNames().contains(current2.getName()))
            {
                List childrenWithSameName = element.getChildren(current2.getName());
                // For example, <a><b>1</b><b>2</b><c>3</c></a> gives {b:["1","2"], c:"3"}. A
                // single child is never wrapped in an array.
                boolean isArray = (childrenWithSameName.size() > 1);
                if (isArray)
                {
                    TWObject array = TWObject.newUntypedArray(this.invocationContext.getVersioningContext());
                    result.setPropertyValue(current2.getName(), array);
                    Iterator arrIter = childrenWithSameName.iterator();
                    Element arrElement;
                    while (arrIter.hasNext())
                    {
                        arrElement = (Element) arrIter.next();

                        array.addArrayData(createObjectFromElement(arrElement));
                    }
                }
                else
                {
                    result.setPropertyValue(current2.getName(), createObjectFromElement(current2));
                }
            }
        }

        // Non-blank text on an element that also has children or attributes is kept under "text".
        // If that name is taken, for example by an attribute called text, the value goes under
        // "text_1", then "text_2", and so on.
        if (element.getText() != null && element.getText().trim().length() != 0)
        {
            String propName = "text";
            int i = 1;
            while (result.getPropertyNames().contains(propName))
            {
                propName = "text_" + (i++);
            }
            result.setPropertyValue(propName, element.getText());
        }
        return result;
    }
}
