/*
 * Checks text values as plain decimal numbers against the inherited pattern, upper and lower
 * bounds, a total-digit limit and a fraction-digit limit, and exports the same facets as
 * JavaScript, schema elements and configuration data. Facets arrive one at a time through
 * internalAddFacet, which parses them into the fields that every other method reads. validate and
 * convert run the pattern check first and then toNumber, which parses the value and applies each
 * numeric facet. Subclasses narrow the number syntax and client check by overriding parseNumber
 * and appendTypeCheckJavaScript.
 */
package com.alvilin.core.validation;

import com.alvilin.data.twclass.ValidatorConfigData;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;
import org.jdom.Element;

/**
 * Accepts decimal numbers within the bound facets (maxInclusive, maxExclusive, minInclusive,
 * minExclusive), with at most precision digits in all and at most scale digits after the point.
 * A negative precision or scale means it is not set.
 */
public class DecimalValidator extends PatternValidator implements Serializable
{
    public static String fileVersion = "#%#Id#%#";
    private static Category logCat = Logger.getLogger(DecimalValidator.class.getName());

    protected BigDecimal maximum = null;
    protected boolean maximumInclusive = true;
    protected BigDecimal minimum = null;
    protected boolean minimumInclusive = true;
    protected int precision = -1;
    protected int scale = -1;

    /**
     * SchemaReader compares a restriction base against this name ignoring case after dropping any
     * prefix, so "decimal", "xs:decimal" and "Decimal" all give a DecimalValidator.
     */
    public static String getDecimalBaseName()
    {
        return "Decimal";
    }

    public DecimalValidator()
    {
        super();
    }

    protected boolean internalAddFacet(Validator.FacetId id, String value, String display)
        throws ValidatorException
    {
        // A later bound of either kind replaces the earlier one, value and inclusiveness together,
        // so only one maximum and one minimum are kept; maxExclusive followed by maxInclusive
        // leaves an inclusive maximum.
        if (id == Validator.FACET_MAX_INCLUSIVE || id == Validator.FACET_MAX_EXCLUSIVE) {
            maximum = parseBound(id, value);
            maximumInclusive = id == Validator.FACET_MAX_INCLUSIVE;
            return true;
        } else if (id == Validator.FACET_MIN_INCLUSIVE || id == Validator.FACET_MIN_EXCLUSIVE) {
            minimum = parseBound(id, value);
            minimumInclusive = id == Validator.FACET_MIN_INCLUSIVE;
            return true;
        } else if (id == Validator.FACET_PRECISION) {
            precision = parseInt(id, value);
            return true;
        } else if (id == Validator.FACET_SCALE) {
            scale = parseInt(id, value);
            return true;
        } else {
            return super.internalAddFacet(id, value, display);
        }
    }

    /**
     * Bounds go through the BigDecimal constructor, so exponent forms such as "1E3" are accepted
     * here although parseNumber rejects them in values; a null value throws NullPointerException,
     * which the catch turns into the same "not a number" error.
     */
    protected BigDecimal parseBound(Validator.FacetId id, String value)
        throws ValidatorException
    {
        try {
            return new BigDecimal(value.trim());
        } catch (RuntimeException e) {
            throw new ValidatorException("Value supplied for " + id.getId() + " not a number");
        }
    }

    private int parseInt(Validator.FacetId id, String value)
        throws ValidatorException
    {
        try {
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            throw new ValidatorException("Value supplied for " + id.getId() + " not an integer");
        }
    }

    public boolean validate(String value)
    {
        // The pattern sees the untrimmed value while toNumber trims it, so " 5 " fails only if the
        // pattern rejects the spaces; with no pattern a null value still fails because toNumber
        // returns null.
        return super.validate(value) && toNumber(value) != null;
    }

    /**
     * The value as a number when it is one and lies within every facet, else null.
     */
    protected BigDecimal toNumber(String value)
    {
        if (value == null)
            return null;
        BigDecimal number;
        try {
            number = parseNumber(value.trim());
        } catch (NumberFormatException nfe) {
            return null;
        }
        if (number == null)
            return null;
        if (maximum != null) {
            // compareTo ignores scale, so with maxExclusive 5 the value "5.00" compares equal and
            // is rejected, while with maxInclusive 5 it passes.
            int c = number.compareTo(maximum);
            if (c > 0 || (c == 0 && !maximumInclusive))
                return null;
        }
        if (minimum != null) {
            int c = number.compareTo(minimum);
            if (c < 0 || (c == 0 && !minimumInclusive))
                return null;
        }
        // Digits are counted without trailing zeros: "-0012.500" strips to -12.5 (precision 3,
        // scale 1), giving 1 fraction digit and 3 in all; "1200" strips to precision 2, scale -2,
        // giving 2 + 2 + 0 = 4 digits.
        BigDecimal plain = number.stripTrailingZeros();
        int fractionDigits = Math.max(plain.scale(), 0);
        int totalDigits = plain.precision() - plain.scale() + fractionDigits;
        if (scale >= 0 && fractionDigits > scale)
            return null;
        // With precision 5 and scale 2, "123.45" passes, "123.456" fails on scale and "1234.5"
        // passes.
        if (precision >= 0 && Math.max(totalDigits, 1) > precision)
            return null;
        return number;
    }

    /**
     * Plain decimal notation only (an optional sign, digits, an optional point and digits).
     */
    protected BigDecimal parseNumber(String value)
    {
        // Accepts "+3", "5." and ".5", but not exponents, inner spaces, or a bare sign or point; a
        // non-match returns null instead of throwing.
        if (!value.matches("[+-]?(\\d+(\\.\\d*)?|\\.\\d+)"))
            return null;
        return new BigDecimal(value);
    }

    public Object convert(String value)
        throws ValidatorException
    {
        BigDecimal number = super.validate(value) ? toNumber(value) : null;
        if (number == null)
            throw new ValidatorException("Value is not a valid decimal");
        return Double.valueOf(number.doubleValue());
    }

    /**
     * Builds one JavaScript boolean expression over a variable named field: the inherited checks,
     * the type check, then one call per set facet, each joined with " && " only when something
     * precedes it. toPlainString writes a bound read as "1E3" as 1000.
     */
    public StringBuffer getValidateJavaScript()
    {
        StringBuffer code = super.getValidateJavaScript();
        appendTypeCheckJavaScript(code);
        if (maximum != null) {
            if (code.length() != 0)
                code.append(" && ");
            code.append(maximumInclusive ? "chkMaxInclusive(field, " : "chkMaxExclusive(field, ");
            code.append(maximum.toPlainString());
            code.append(")");
        }
        if (minimum != null) {
            if (code.length() != 0)
                code.append(" && ");
            code.append(minimumInclusive ? "chkMinInclusive(field, " : "chkMinExclusive(field, ");
            code.append(minimum.toPlainString());
            code.append(")");
        }
        if (precision >= 0) {
            if (code.length() != 0)
                code.append(" && ");
            code.append("chkPrecision(field, ");
            code.append(precision);
            code.append(")");
        }
        if (scale >= 0) {
            if (code.length() != 0)
                code.append(" && ");
            code.append("chkScale(field, ");
            code.append(scale);
            code.append(")");
        }
        return code;
    }

    protected void appendTypeCheckJavaScript(StringBuffer code)
    {
        if (code.length() != 0)
            code.append(" && ");
        code.append("chkDecimal(field)");
    }

    public String getBaseName()
    {
        return getDecimalBaseName();
    }

    /**
     * Adds one element per set facet to the inherited list, naming each bound by its
     * inclusiveness, so SchemaReader reads back the same facet kinds and values.
     */
    public List getFacetElements()
    {
        List es = super.getFacetElements();
        Element e;
        if (maximum != null) {
            e = new Element(maximumInclusive ? Validator.FACET_MAX_INCLUSIVE.getId() : Validator.FACET_MAX_EXCLUSIVE.getId());
            e.setAttribute("value", maximum.toPlainString());
            es.add(e);
        }
        if (minimum != null) {
            e = new Element(minimumInclusive ? Validator.FACET_MIN_INCLUSIVE.getId() : Validator.FACET_MIN_EXCLUSIVE.getId());
            e.setAttribute("value", minimum.toPlainString());
            es.add(e);
        }
        if (precision >= 0) {
            e = new Element(Validator.FACET_PRECISION.getId());
            e.setAttribute("value", Integer.toString(precision));
            es.add(e);
        }
        if (scale >= 0) {
            e = new Element(Validator.FACET_SCALE.getId());
            e.setAttribute("value", Integer.toString(scale));
            es.add(e);
        }
        return es;
    }

    public ValidatorConfigData toConfigData()
    {
        // Type code 2 is the one ValidatorFactory maps back to DecimalValidator.
        ValidatorConfigData config = new ValidatorConfigData(ValidatorConfigData.TYPE_DECIMAL);
        setConfigPattern(config);
        if (maximum != null) {
            config.setMaximumD(maximum);
            config.setIsMaximumInclusive(maximumInclusive);
        }
        if (minimum != null) {
            config.setMinimumD(minimum);
            config.setIsMinimumInclusive(minimumInclusive);
        }
        if (precision >= 0)
            config.setPrecision(precision);
        if (scale >= 0)
            config.setScale(scale);
        return config;
    }
}
