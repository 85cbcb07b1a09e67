/*
 * Writes a HashMap as one element child per entry, each holding a key child and a value child. The
 * registry fills both using the shared context, so keys and values can be of any supported type
 * and repeated objects become references. Entries follow the map's iteration order.
 */
package com.alvilin.core.helpers;

import java.io.Serializable;
import java.util.Iterator;

import org.jdom.Element;

public class STHashMapHelper implements SymbolTableObjectHelper {

    public void serializeToXML(Serializable obj, Element objectXmlElement,
                               XMLSerializationContext context) {
        if (obj != null) {
            java.util.HashMap map = (java.util.HashMap) obj;

            Iterator iterator = map.keySet().iterator();

            while (iterator.hasNext()) {
                Object key = iterator.next();

                Object value = map.get(key);

                Element element = new Element("element");
                // The entry is attached before its parts are filled; a null value returns early in
                // the registry and leaves an empty value element with no type.
                objectXmlElement.addContent(element);

                Element keyElement = new Element("key");
                element.addContent(keyElement);
                SymbolTableObjectHelperRegistry.serializeToXML(
                        (Serializable) key, keyElement, context);

                Element valueElement = new Element("value");
                element.addContent(valueElement);
                SymbolTableObjectHelperRegistry.serializeToXML(
                        (Serializable) value, valueElement, context);
            }
        }
    }

    public String getTWClassName(Serializable obj) {
        return "Map";
    }

}
