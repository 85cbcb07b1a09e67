/*
 * Stand-in for the application server's XML processor API (XFactory); the host can't be had.
 * It hands on to the JDK's XSLT processor (javax.xml.transform).
 */
package com.ibm.xml.xapi;

import javax.xml.transform.Source;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;

/**
 * Entry point of the XML processor: prepares stylesheets.
 */
public class XFactory {

    private final TransformerFactory transformerFactory;

    private XFactory(TransformerFactory transformerFactory) {
        this.transformerFactory = transformerFactory;
    }

    public static XFactory newInstance() {
        return new XFactory(TransformerFactory.newInstance());
    }

    /**
     * Compiles the stylesheet; its system id, when set, resolves the stylesheets it imports.
     */
    public XSLTExecutable prepareXSLT(Source stylesheet) throws TransformerConfigurationException {
        return new XSLTExecutable(transformerFactory.newTemplates(stylesheet));
    }
}
