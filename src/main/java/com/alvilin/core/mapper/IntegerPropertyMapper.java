/*
 * Writes an Integer property, or an int one boxed by reflection, as its decimal text, e.g. -42
 * becomes "-42", which IntegerElementMapper parses back.
 */
package com.alvilin.core.mapper;

import java.lang.reflect.Method;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class IntegerPropertyMapper extends SimplePropertyMapper {
    public static final String fileVersion = "#%#Id#%#";
    public static final Category logCat = Logger.getLogger(IntegerPropertyMapper.class.getName());

    public IntegerPropertyMapper(String name, Method m) {
        super(name, m);
    }

    protected String convertValue(Object value) {
        return ((Integer)value).toString();
    }
}
