/*
 * Converts a UCA's output parameter values to and from a values element holding one value child
 * per named value. valuesToXML serializes each value with its parameter's class, looked up in the
 * process context, while valuesFromXML deserializes without class information and keys the results
 * by the name attribute.
 */
package com.alvilin.bpd.runtime.engine.message;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.persistence.TWClass;
import com.alvilin.client.persistence.TWClassFactory;
import com.alvilin.client.persistence.TWProcessParameter;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.VariableObjectSerializer;
import com.alvilin.core.XMLUtilities;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Element;
import org.jdom.JDOMException;

public class OutputSerializer {

    private static final String ELEMENT_VALUES = "values";
    private static final String ELEMENT_VALUE = "value";
    private static final String ATTR_NAME = "name";

    /**
     * Only parameters flagged as output that have a non-null entry in ucaOutputValues produce a
     * value element, in the order of processParameters; outputs a=5 and b=null give a single
     * <value name="a">. The class lookup still runs for an output parameter whose value is null.
     */
    public static Element valuesToXML(VersioningContext processContext, List processParameters, Map ucaOutputValues)
        throws AlraNoException
    {
        try {
            Element values = new Element(ELEMENT_VALUES);
    
            for(int i = 0; i < processParameters.size(); i++)
            {
                TWProcessParameter processParameter = (TWProcessParameter) processParameters.get(i);
                if(processParameter.isOutputParameter())
                {
                    TWClass clazz = TWClassFactory.getInstance().findByPrimaryKey(processContext, processParameter.getClassId());
    
                    Object v = ucaOutputValues.get(processParameter.getName());
                    if (v != null) {
                        Element value = new Element(ELEMENT_VALUE);
                        values.addContent(value);
                        value.setAttribute(ATTR_NAME, processParameter.getName());
                        VariableObjectSerializer.serialize(v, clazz, processParameter.getIsArrayOf(), value, processContext);
                    }
                }
            }
    
            return values;
        }
        catch (AlraNoException e) {
            throw AlraNoException.asAlraNoException(e);
        }
    }

    /**
     * Reads every value child of element and ignores children with other names; a name that
     * appears twice keeps the later value, since Map.put replaces the earlier one.
     */
    public static Map<String, Object> valuesFromXML(
            VersioningContext rootContext, VersioningContext context, Element element) throws AlraNoException {
        Map<String, Object> rc = CollectionsFactory.newHashMap();
        for (Iterator it = element.getChildren(ELEMENT_VALUE).iterator(); it.hasNext();)
        {
            Element value = (Element) it.next();
            String name = value.getAttributeValue(ATTR_NAME);
            rc.put(name, VariableObjectSerializer.deserialize(value, null,
                    false, rootContext, context));
        }
        return rc;
    }

    public static Map<String, Object> valuesFromXML(
            VersioningContext rootContext, VersioningContext context, String xml) throws AlraNoException {
        // Parse errors from the XML string are rethrown as AlraNoException.
        try {
            return valuesFromXML(rootContext, context, XMLUtilities.stringToElement(xml));
        } catch (JDOMException e) {
            throw AlraNoException.asAlraNoException(e);
        }
    }
}
