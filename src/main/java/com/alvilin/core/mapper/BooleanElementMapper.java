/*
 * Turns an element's text into a Boolean. Boolean.valueOf gives true only for "true" in any letter
 * case, so "yes", "1" or empty text all become false.
 */
package com.alvilin.core.mapper;

import java.lang.reflect.Method;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class BooleanElementMapper extends SimpleElementMapper {
    public static final String fileVersion = "#%#Id#%#";

    private static final Category logCat = Logger.getLogger(BooleanElementMapper.class.getName());

    public BooleanElementMapper(String name, Method m) {
        super(name, m);
    }

    protected Object convertValue(String value) {
        return Boolean.valueOf(value);
    }

}
