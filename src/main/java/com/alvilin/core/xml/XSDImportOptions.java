package com.alvilin.core.xml;

import com.alvilin.core.xml.schema.imp.XSImportSpec;

/**
 * The options of an XSD import through XSDImporter: the schema import specification.
 */
public class XSDImportOptions extends XSImportSpec
{
    private static final long serialVersionUID = 1L;

    /**
     * Adds no options of its own; every setting is inherited from XSImportSpec.
     */
    public XSDImportOptions()
    {
    }
}
