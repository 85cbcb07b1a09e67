/*
 * Handles single-valued properties on input. unmapObject passes the element's text to the
 * subclass's convertValue and returns its typed result.
 */
package com.alvilin.core.mapper;

import java.lang.reflect.Method;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;
import org.jdom.Element;

public abstract class SimpleElementMapper extends ElementMapper {
    public static final String fileVersion = "#%#Id#%#";
    public static final Category logCat = Logger.getLogger( SimpleElementMapper.class.getName() );

    public SimpleElementMapper(String name, Method m) {
        super(name, m);
    }

    public Object unmapObject(Element e) throws MapperException {
        String value = e.getText();
        // For an empty element JDOM gives empty text, not null, so convertValue still runs.
        if (value != null) {
            return convertValue(value);
        }
        return null;
    }

    protected abstract Object convertValue(String value) throws MapperException;

}
