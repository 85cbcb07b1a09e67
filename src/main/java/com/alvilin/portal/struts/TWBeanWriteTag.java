package com.alvilin.portal.struts;

import com.alvilin.core.DateFormatHelper;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;

import javax.servlet.jsp.JspException;

import org.apache.struts.taglib.bean.WriteTag;

/**
 * Write tag that falls back to plain number and default date formatting
 * when the requested format key has no pattern.
 */

public class TWBeanWriteTag extends WriteTag {
    /**
     * Formats the value, using plain formatting when no format pattern is found.
     * @param valueToFormat value to format
     * @return formated value
     */
    protected String formatValue(Object valueToFormat) throws JspException {
        boolean isPatternExists = true;
        if (formatKey != null) {
            String formatString = retrieveFormatString(formatKey);
            // A missing key may come back as the "message for key: [" placeholder text instead of
            // null, so both cases count as having no pattern.
            if (formatString == null || formatString.startsWith("message for key: [")) {
                isPatternExists = false;
            }
        }
        if (!isPatternExists) {
            if (valueToFormat instanceof Number) {
                String result = "";
                if ((valueToFormat instanceof Byte) ||
                        (valueToFormat instanceof Short) ||
                        (valueToFormat instanceof Integer) ||
                        (valueToFormat instanceof Long) ||
                        (valueToFormat instanceof BigInteger)) {
                    // Integral values are printed through long; a BigInteger outside the long
                    // range is truncated.
                    result = String.valueOf(((Number) valueToFormat).longValue());
                } else if ((valueToFormat instanceof Float) ||
                        (valueToFormat instanceof Double) ||
                        (valueToFormat instanceof BigDecimal)) {
                    // Decimal values go through double, so a BigDecimal can lose precision and
                    // large values print in exponent form, for example 1.0E10.
                    result = String.valueOf(((Number) valueToFormat).doubleValue());
                }
                // Any other Number type gives an empty string.
                return result;
            } else if (valueToFormat instanceof Date) {
                return DateFormatHelper.getDefaultDateFormatter().format(valueToFormat);
            }
        }
           
        return super.formatValue(valueToFormat);
    }
}
