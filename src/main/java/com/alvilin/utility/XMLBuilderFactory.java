package com.alvilin.utility;

import org.jdom.input.SAXBuilder;

/**
 * Makes JDOM SAX builders. The program's builder does not load external DTDs.
 */
public class XMLBuilderFactory
{
    public static SAXBuilder getSAXBuilder()
    {
        SAXBuilder builder = new SAXBuilder();
        // With this Xerces feature off, a DOCTYPE's external DTD is not fetched during
        // non-validating parsing.
        builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        return builder;
    }

    public static SAXBuilder getDefaultSAXBuilder()
    {
        // A plain builder with the parser's default handling of external DTDs.
        return new SAXBuilder();
    }
}
