/*
 * Narrows DecimalValidator to whole numbers in int range: parseNumber accepts only an optional
 * sign and digits and rejects anything outside Integer.MIN_VALUE to Integer.MAX_VALUE, after which
 * the inherited toNumber applies bounds and precision. convert returns an Integer, the client-side
 * type check becomes chkInteger, and the scale facet is refused.
 */
package com.alvilin.core.validation;

import com.alvilin.data.twclass.ValidatorConfigData;

import java.io.Serializable;
import java.math.BigDecimal;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * Accepts whole numbers that fit an Integer, within the bound and precision facets of
 * DecimalValidator; the scale facet is not allowed.
 */
public class IntegerValidator extends DecimalValidator implements Serializable
{
    public static String fileVersion = "#%#Id#%#";
    private static Category logCat = Logger.getLogger(IntegerValidator.class.getName());

    private static final BigDecimal INT_MAX = BigDecimal.valueOf(Integer.MAX_VALUE);
    private static final BigDecimal INT_MIN = BigDecimal.valueOf(Integer.MIN_VALUE);

    public static String getIntegerBaseName()
    {
        return "Integer";
    }

    public IntegerValidator()
    {
        super();
    }

    protected boolean internalAddFacet(Validator.FacetId id, String value, String display)
        throws ValidatorException
    {
        // Returning false here, without calling the superclass, reports scale as a facet this
        // validator does not handle.
        if (id == Validator.FACET_SCALE) {
            return false;
        }
        return super.internalAddFacet(id, value, display);
    }

    protected BigDecimal parseNumber(String value)
    {
        if (!value.matches("[+-]?\\d+"))
            return null;
        BigDecimal number = new BigDecimal(value);
        // Because the range is checked here, intValue in convert never wraps; "2147483648" is
        // rejected instead of becoming a negative int.
        if (number.compareTo(INT_MAX) > 0 || number.compareTo(INT_MIN) < 0)
            return null;
        return number;
    }

    public Object convert(String value)
        throws ValidatorException
    {
        BigDecimal number = super.validate(value) ? toNumber(value) : null;
        if (number == null)
            throw new ValidatorException("Value is not a valid integer");
        return Integer.valueOf(number.intValue());
    }

    protected void appendTypeCheckJavaScript(StringBuffer code)
    {
        if (code.length() != 0)
            code.append(" && ");
        code.append("chkInteger(field)");
    }

    public String getBaseName()
    {
        return getIntegerBaseName();
    }

    public ValidatorConfigData toConfigData()
    {
        // Type code 1 is the one ValidatorFactory maps back to IntegerValidator.
        ValidatorConfigData config = new ValidatorConfigData(ValidatorConfigData.TYPE_INTEGER);
        setConfigPattern(config);
        if (maximum != null) {
            // The integer setters take BigInteger, so bounds held as BigDecimal are converted with
            // toBigInteger; no scale is written since that facet is never accepted.
            config.setMaximumI(maximum.toBigInteger());
            config.setIsMaximumInclusive(maximumInclusive);
        }
        if (minimum != null) {
            config.setMinimumI(minimum.toBigInteger());
            config.setIsMinimumInclusive(minimumInclusive);
        }
        if (precision >= 0)
            config.setPrecision(precision);
        return config;
    }
}
