/*
 * Writes a list into XML by giving each element its own item child and handing that item to the
 * registry, which picks the helper for the element's class. The caller's context is passed along,
 * so an object met again becomes a reference. A null list writes nothing, and an empty list leaves
 * the element with no children.
 */
package com.alvilin.core.helpers;

import java.io.Serializable;
import java.util.Iterator;

import org.jdom.Element;

public class STArrayListHelper implements SymbolTableObjectHelper {

    public void serializeToXML(Serializable obj, Element objectXmlElement,
                               XMLSerializationContext context) {
        if (obj != null) {
            java.util.ArrayList list = (java.util.ArrayList) obj;

            Iterator iterator = list.iterator();

            while (iterator.hasNext()) {
                Serializable itemObject = (Serializable) iterator.next();

                Element item = new Element("item");

                SymbolTableObjectHelperRegistry.serializeToXML(itemObject,
                        item, context);

                // Items the registry left without a type attribute, such as null items, get the
                // element name as their type.
                if (item.getAttribute(SymbolTableObjectHelperRegistry.XML_ATTR_TYPE) == null) {
                    item.setAttribute(SymbolTableObjectHelperRegistry.XML_ATTR_TYPE,
                            item.getName());
                }

                objectXmlElement.addContent(item);
            }
        }
    }

    public String getTWClassName(Serializable obj) {
        // The argument is ignored, so every list, empty or not, reports the same type name.
        return "TWList";
    }

}
