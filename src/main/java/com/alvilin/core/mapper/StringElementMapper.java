/*
 * Passes an element's text through unchanged as the String value. An empty element gives an empty
 * string, which mapElement still sets since it is not null.
 */
package com.alvilin.core.mapper;

import java.lang.reflect.Method;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class StringElementMapper extends SimpleElementMapper {
    public static final String fileVersion = "#%#Id#%#";

    private static final Category logCat = Logger.getLogger(StringElementMapper.class.getName());

    public StringElementMapper(String name, Method m) {
        super(name, m);
    }

    protected Object convertValue(String value) {
        return value;
    }
}
