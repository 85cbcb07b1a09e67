/*
 * Writes a Boolean property as the text "true" or "false", which BooleanElementMapper reads back.
 * Primitive boolean getters arrive here boxed by reflection.
 */
package com.alvilin.core.mapper;

import java.lang.reflect.Method;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class BooleanPropertyMapper extends SimplePropertyMapper {
    public static final String fileVersion = "#%#Id#%#";
    public static final Category logCat = Logger.getLogger(BooleanPropertyMapper.class.getName());

    public BooleanPropertyMapper(String name, Method m) {
        super(name, m);
    }

    protected String convertValue(Object value) {
        return ((Boolean)value).booleanValue() ? "true" : "false";
    }
}
