package com.alvilin.core.transform;

import java.io.OutputStream;

import org.jdom.Document;

/**
 * Output target for a transformation, accepting either a JDOM or a W3C DOM document.
 */
public interface DocumentTransformer {
    
    /** version string */
    public final static String fileVersion = "#%#Id#%#";

    /**
     * Transforms the input Document into the output OutputStream
     * @param doc  the input Document
     * @param out  the output OutputStream
     * @throws TransformException  if an exception occurs
     */
    void transform(Document doc, OutputStream out) throws TransformException;

    /**
     * Transforms the input Document into the output OutputStream
     * @param doc  the input Document
     * @param out  the output OutputStream
     * @throws TransformException  if an exception occurs
     */
    void transform(org.w3c.dom.Document doc, OutputStream out) throws TransformException;

}
