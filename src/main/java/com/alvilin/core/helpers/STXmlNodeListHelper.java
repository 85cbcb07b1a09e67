/*
 * Writes a node list as an XMLNodeList child that holds copies of each listed element, in list
 * order.
 */
package com.alvilin.core.helpers;

import com.alvilin.core.XMLNodeList;

import java.io.Serializable;
import java.util.Iterator;

import org.jdom.Element;

public class STXmlNodeListHelper implements SymbolTableObjectHelper {

    public void serializeToXML(Serializable obj, Element objectXmlElement,
                               XMLSerializationContext context) {
        Element xmlNodeListElement = new Element("XMLNodeList");

        objectXmlElement.addContent(xmlNodeListElement);

        XMLNodeList xmlNodeList = (XMLNodeList) obj;
        Iterator iterator = xmlNodeList.getNodeList().iterator();

        while (iterator.hasNext()) {
            // Each entry is cast to Element, so the list must hold only elements; cloning leaves
            // the originals in their own documents.
            Element element = (Element) iterator.next();

            xmlNodeListElement.addContent((Element) element.clone());
        }
    }

    public String getTWClassName(Serializable obj) {
        return "XMLNodeList";
    }

}
