/*
 * Writes an XML document by appending a copy of its root element under the target element.
 */
package com.alvilin.core.helpers;

import java.io.Serializable;

import org.jdom.Document;
import org.jdom.Element;

public class STXmlDocumentHelper implements SymbolTableObjectHelper {

    public void serializeToXML(Serializable obj, Element objectXmlElement,
                               XMLSerializationContext context) {
        // A JDOM element can have only one parent, so the root is cloned and the source document
        // stays intact.
        objectXmlElement.addContent((Element) ((Document) obj).getRootElement()
                .clone());
    }

    public String getTWClassName(Serializable obj) {
        return "XMLDocument";
    }

}
