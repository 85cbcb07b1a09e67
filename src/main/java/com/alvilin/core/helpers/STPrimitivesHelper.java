/*
 * Writes boxed primitives and strings as element text through toString, and maps their classes to
 * four script type names.
 */
package com.alvilin.core.helpers;

import java.io.Serializable;

import org.jdom.Element;

public class STPrimitivesHelper implements SymbolTableObjectHelper {

    public void serializeToXML(Serializable obj, Element xmlElement,
                               XMLSerializationContext context) {
        if( obj != null ) {
            xmlElement.setText(obj.toString());
        }
    }

    public String getTWClassName(Serializable obj) {
        // Character reports as String, and Byte, Short and Long all report as Integer, so the
        // width of the original type is not kept.
        if (obj instanceof String || obj instanceof Character) {
            return "String";
        }

        if (obj instanceof Byte || obj instanceof Short
                || obj instanceof Integer || obj instanceof Long) {
            return "Integer";
        }

        if (obj instanceof Float || obj instanceof Double) {
            return "Decimal";
        }

        if (obj instanceof Boolean) {
            return "Boolean";
        }

        // Fall back to the simple class name
        String className = obj.getClass().getName();

        // For a class in no package, lastIndexOf returns -1 and the whole name is kept.
        return className.substring(className.lastIndexOf('.') + 1, className
                .length());
    }

}
