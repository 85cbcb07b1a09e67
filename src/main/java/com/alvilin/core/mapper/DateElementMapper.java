/*
 * Parses an element's text as a Date in the pattern yyyy/MM/dd HH:mm:ss, the same pattern
 * DatePropertyMapper writes.
 */
package com.alvilin.core.mapper;

import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class DateElementMapper extends SimpleElementMapper {
    public static final String fileVersion = "#%#Id#%#";
    private static final Category logCat = Logger.getLogger(DateElementMapper.class.getName());

    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

    public DateElementMapper(String name, Method m) {
        super(name, m);
    }

    protected Object convertValue(String value) throws MapperException {
        try {
            // Blank text yields null, so mapElement leaves the property unset instead of failing
            // to parse.
            if (value == null || value.trim().length() == 0) return null;
            return dateFormat.parse(value);
        } catch (ParseException pe) {
            // Text in any other layout becomes a MapperException that keeps the ParseException as
            // its cause.
            throw new MapperException("ParseException", pe);
        }
    }

}
