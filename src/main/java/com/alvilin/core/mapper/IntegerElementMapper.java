/*
 * Turns an element's text into an Integer. Surrounding whitespace or non-digit text makes the
 * Integer constructor throw NumberFormatException, which reaches the caller unwrapped.
 */
package com.alvilin.core.mapper;

import java.lang.reflect.Method;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class IntegerElementMapper extends SimpleElementMapper {
    public static final String fileVersion = "#%#Id#%#";

    private static final Category logCat = Logger.getLogger(IntegerElementMapper.class.getName());

    public IntegerElementMapper(String name, Method m) {
        super(name, m);
    }

    protected Object convertValue(String value) {
        return new Integer(value);
    }
}
