/*
 * Turns an element's text into a BigDecimal for the property setter. Text that is not a decimal
 * literal, including empty text, makes the constructor throw NumberFormatException.
 */
package com.alvilin.core.mapper;

import java.lang.reflect.Method;
import java.math.BigDecimal;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class BigDecimalElementMapper extends SimpleElementMapper {
    public static final String fileVersion = "#%#Id#%#";

    private static final Category logCat = Logger.getLogger(BigDecimalElementMapper.class.getName());

    public BigDecimalElementMapper(String name, Method m) {
        super(name, m);
    }

    protected Object convertValue(String value) {
        return new BigDecimal(value);
    }
}
