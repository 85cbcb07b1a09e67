/*
 * Contract each per-type serializer meets: write an object into an element, and name its script
 * type.
 */
package com.alvilin.core.helpers;

import java.io.Serializable;

import org.jdom.Element;

public interface SymbolTableObjectHelper {

    public void serializeToXML(Serializable obj, Element objectXmlElement,
                               XMLSerializationContext context);

    public String getTWClassName(Serializable obj);
}
