/*
 * Appends a copy of an XML element under the target, leaving the original attached to its own
 * parent.
 */
package com.alvilin.core.helpers;

import java.io.Serializable;

import org.jdom.Element;

public class STXmlElementHelper implements SymbolTableObjectHelper {

    public void serializeToXML(Serializable obj, Element objectXmlElement,
            XMLSerializationContext context) {
        objectXmlElement.addContent((Element) ((Element) obj).clone());
    }

    public String getTWClassName(Serializable obj) {
        return "XMLElement";
    }

}
