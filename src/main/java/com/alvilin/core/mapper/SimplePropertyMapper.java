/*
 * Handles single-valued properties on output. mapObject builds an element named after the
 * property, whose only content is the text from the subclass's convertValue.
 */
package com.alvilin.core.mapper;

import java.lang.reflect.Method;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;
import org.jdom.Element;

public abstract class SimplePropertyMapper extends PropertyMapper {
    public static final String fileVersion = "#%#Id#%#";
    public static final Category logCat = Logger.getLogger( SimplePropertyMapper.class.getName() );

    public SimplePropertyMapper(String name, Method m) {
        super(name, m);
    }

    public Element mapObject(Object propertyValue) throws MapperException {
        Element el = new Element(name);
        el.addContent(convertValue(propertyValue));
        return el;
    }

    /**
     * Gets only non-null values, since mapProperty drops nulls first.
     */
    protected abstract String convertValue(Object value);

}
