/*
 * Writes an array-valued property as one element named after the property, with one child per
 * entry, built by the component mapper in index order.
 */
package com.alvilin.core.mapper;

import java.lang.reflect.Array;
import java.lang.reflect.Method;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;
import org.jdom.Element;

public class ArrayPropertyMapper extends PropertyMapper {
    public static final String fileVersion = "#%#Id#%#";
    public static final Category logCat = Logger.getLogger(ArrayPropertyMapper.class.getName());

    private PropertyMapper componentMapper = null;

    public ArrayPropertyMapper(String name, Method m, PropertyMapper componentMapper) {
        super(name, m);
        this.componentMapper = componentMapper;
    }

    public Element mapObject(Object propertyValue) throws MapperException {
        Element el = new Element(name);
        // Entries are read reflectively, so primitive arrays such as int[] are handled
        // as well as Object arrays.
        int length = Array.getLength(propertyValue);
        // An empty array still yields an element with no children, since
        // PropertyMapper.mapProperty skips only null values.
        for (int i=0; i<length; i++) {
            Element child = componentMapper.mapObject(Array.get(propertyValue, i));
            el.addContent(child);
        }
        return el;
    }
}
