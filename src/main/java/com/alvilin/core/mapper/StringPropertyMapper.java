/*
 * Writes a String property as an element whose text is the value unchanged. StringElementMapper
 * reads that text straight back.
 */
package com.alvilin.core.mapper;

import java.lang.reflect.Method;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class StringPropertyMapper extends SimplePropertyMapper {
    public static final String fileVersion = "#%#Id#%#";
    public static final Category logCat = Logger.getLogger(StringPropertyMapper.class.getName());

    public StringPropertyMapper(String name, Method m) {
        super(name, m);
    }

    protected String convertValue(Object value) {
        return (String) value;
    }
}
