/*
 * Parses an XML string into a JDOM Document or its root Element, using the builder from
 * XMLBuilderFactory with validation switched on or off per call.
 */
package com.alvilin.core;

import com.alvilin.utility.XMLBuilderFactory;

import java.io.StringReader;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public class Elements
{
    private static final Category logCat = Logger.getLogger(Elements.class.getName());

    public static Element toElement(String xml) throws JDOMException
    {
        return Elements.toDocument(xml, false).getRootElement();
    }

    public static Document toDocument(String xml, boolean validate) throws JDOMException
    {
        StringReader reader = new StringReader(xml);
        SAXBuilder builder = XMLBuilderFactory.getSAXBuilder();
        builder.setValidation(validate);
        try {
            return builder.build(reader);
        } catch (java.io.IOException e) {
            throw new JDOMException(e.getMessage(), e);
        }
    }
}
