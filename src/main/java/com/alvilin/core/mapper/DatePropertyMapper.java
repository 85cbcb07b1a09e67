/*
 * Writes a Date property as text in the pattern yyyy/MM/dd HH:mm:ss, formatted in the default time
 * zone, for DateElementMapper to parse back. Milliseconds are dropped, so a round trip loses
 * sub-second precision.
 */
package com.alvilin.core.mapper;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class DatePropertyMapper extends SimplePropertyMapper {
    public static final String fileVersion = "#%#Id#%#";
    private static final Category logCat = Logger.getLogger(DatePropertyMapper.class.getName());

    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

    public DatePropertyMapper(String name, Method m) {
        super(name, m);
    }

    protected String convertValue(Object value) {
        return dateFormat.format(value);
    }

}
