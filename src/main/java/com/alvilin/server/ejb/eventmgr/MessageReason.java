package com.alvilin.server.ejb.eventmgr;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jdom.Element;

/**
 * A reason to run a UCA that carries event parameters: each parameter is a name and its value
 * serialized as XML text. The parameters are written as "parameter" child elements of the reason
 * element and read back by readFromXML.
 */
public abstract class MessageReason extends UCASchedulingReason
{
    private static final String TAG_PARAMETER = "parameter";
    private static final String ATTR_NAME = "name";

    /**
     * LinkedHashMap keeps insertion order, so toXML writes parameters in the order they were first
     * added.
     */
    private final Map<String, String> parameters = new LinkedHashMap<String, String>();

    MessageReason(Type type)
    {
        super(type);
    }

    /**
     * Adds (or replaces) a parameter.
     *
     * @param name the parameter name
     * @param serializedValue the value as XML text
     */
    public void addParameter(String name, String serializedValue)
    {
        // Replacing a value keeps the name's original position. Example: adding a, b, then a again
        // writes a, with its new value, before b.
        parameters.put(name, serializedValue);
    }

    /**
     * The parameters by name, values as XML text, in the order added.
     */
    public Map<String, String> getSerializedParameterMap()
    {
        // Callers get a read-only view, so every change must go through addParameter.
        return Collections.unmodifiableMap(parameters);
    }

    @Override
    protected void readFromXML(Element element)
    {
        super.readFromXML(element);
        for (Object child : element.getChildren(TAG_PARAMETER)) {
            Element parameter = (Element) child;
            // Parameters are read after the base fields. A name repeated in the XML keeps the
            // value of its last element.
            parameters.put(parameter.getAttributeValue(ATTR_NAME), parameter.getText());
        }
    }

    @Override
    protected void toXML(Element element)
    {
        super.toXML(element);
        for (Map.Entry<String, String> entry : parameters.entrySet()) {
            Element parameter = new Element(TAG_PARAMETER);
            parameter.setAttribute(ATTR_NAME, entry.getKey());
            // A null value writes an empty parameter element, which readFromXML reads back as an
            // empty string, not null.
            if (entry.getValue() != null) {
                parameter.setText(entry.getValue());
            }
            element.addContent(parameter);
        }
    }
}
