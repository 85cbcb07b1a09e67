/*
 * Writes a BigDecimal property as its toString text, which can use exponent notation, e.g.
 * unscaled 1 with scale -3 gives "1E+3". BigDecimalElementMapper parses that form back.
 */
package com.alvilin.core.mapper;

import java.lang.reflect.Method;
import java.math.BigDecimal;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class BigDecimalPropertyMapper extends SimplePropertyMapper {
    public static final String fileVersion = "#%#Id#%#";
    public static final Category logCat = Logger.getLogger(BigDecimalPropertyMapper.class.getName());

    public BigDecimalPropertyMapper(String name, Method m) {
        super(name, m);
    }

    protected String convertValue(Object value) {
        return ((BigDecimal)value).toString();
    }
}
