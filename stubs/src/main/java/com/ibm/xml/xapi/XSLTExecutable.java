/*
 * Stand-in for the application server's XML processor API (XSLTExecutable); the host can't be
 * had. It hands on to the JDK's XSLT processor (javax.xml.transform).
 */
package com.ibm.xml.xapi;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Templates;
import javax.xml.transform.TransformerException;

/**
 * A prepared (compiled) stylesheet that can be run many times.
 */
public class XSLTExecutable {

    private final Templates templates;

    XSLTExecutable(Templates templates) {
        this.templates = templates;
    }

    /**
     * Transforms the source document with this stylesheet and writes the output to the result.
     */
    public void execute(Source input, Result result) throws TransformerException {
        templates.newTransformer().transform(input, result);
    }
}
