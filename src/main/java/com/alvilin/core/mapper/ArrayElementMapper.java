/*
 * Rebuilds an array property from an XML element. Each child element becomes one entry via the
 * component mapper, in document order, and the array goes to the setter through
 * ElementMapper.mapElement.
 */
package com.alvilin.core.mapper;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;
import org.jdom.Element;

@SuppressWarnings("unchecked")
public class ArrayElementMapper extends ElementMapper {
    public static final String fileVersion = "#%#Id#%#";
    private static final Category logCat = Logger.getLogger(ArrayElementMapper.class.getName());

    private ElementMapper componentMapper = null;
    private Class componentKlass = null;

    public ArrayElementMapper(String name, Method m, ElementMapper componentMapper, Class componentKlass) {
        super(name, m);
        this.componentMapper = componentMapper;
        this.componentKlass = componentKlass;
    }

    public Object unmapObject(Element e) throws MapperException {
        List children = e.getChildren();
        // The length is the child count, so an element with no children yields an empty array, not
        // null.
        Object newArray = Array.newInstance(componentKlass, children.size());
        int i = 0;
        for (Iterator it = children.iterator(); it.hasNext();) {
            Element child = (Element) it.next();
            // Children are unmapped directly, so their names are never checked.
            Array.set(newArray, i++, componentMapper.unmapObject(child));
        }
        return newArray;
    }
}
