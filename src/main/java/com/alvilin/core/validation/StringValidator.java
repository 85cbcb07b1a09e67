/*
 * Checks a string's length against either a fixed length or a minimum/maximum range, on top of the
 * parent pattern check. The same limits are mirrored in generated JavaScript, XML schema facets
 * and config data. The three length fields start at -1, meaning unset, and internalAddFacet fills
 * them from integer facet values. A fixed length, once set, overrides min and max in every method.
 * ValidatorFactory reads type 0 config back into these facets, so toConfigData and the factory's
 * case 0 must agree on the length type codes 0, 1 and 2.
 */
package com.alvilin.core.validation;

import com.alvilin.data.twclass.ValidatorConfigData;

import java.io.Serializable;
import java.util.List;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;
import org.jdom.Element;

public class StringValidator extends PatternValidator implements Serializable
{
    public static String fileVersion = "#%#Id#%#";
    private static Category logCat = Logger.getLogger(StringValidator.class.getName());
    
    /**
     * -1 means no limit, and any value above -1 is an active constraint.
     */
    private int length = -1;
    private int maxLength = -1;
    private int minLength = -1;
    
    public static String getStringBaseName()
    {
        return "String";
    }

    public StringValidator()
    {
        super();
    }

    protected boolean internalAddFacet(Validator.FacetId id, String value, String display)
        throws ValidatorException
    {
        if (id == Validator.FACET_LENGTH) {
            try {
                // A non-integer value becomes a ValidatorException, and the field keeps its
                // previous value.
                length = Integer.parseInt(value);
                return true;
            } catch (NumberFormatException nfe) {
                throw new ValidatorException("Value supplied for length not an integer");
            }
        } else if (id == Validator.FACET_MAX_LENGTH) {
            try {
                maxLength = Integer.parseInt(value);
                return true;
            } catch (NumberFormatException nfe) {
                throw new ValidatorException("Value supplied for maxLength not an integer");
            }
        } else if (id == Validator.FACET_MIN_LENGTH) {
            try {
                minLength = Integer.parseInt(value);
                return true;
            } catch (NumberFormatException nfe) {
                throw new ValidatorException("Value supplied for minLength not an integer");
            }
        } else {
            return super.internalAddFacet(id, value, display);
        }
    }

    public boolean validate(String value)
    {
        return super.validate(value) && internalValidate(value);
    }

    public Object convert(String value)
        throws ValidatorException
    {
        if (validate(value)) {
            return value;
        } else {
            throw new ValidatorException("Value did not match pattern");
        }
    }

    /**
     * With length -1, minLength 2 and maxLength 5, "abc" (length 3) passes both bounds and "a"
     * fails the minimum. With minLength -1 the minimum check can never fail, because a length is
     * never negative.
     */
    private boolean internalValidate(String value)
    {
        int valueLength = value.length();
        // A fixed length wins over the range: length 4 rejects "abc" even when maxLength is 10.
        if (length > -1) {
            return valueLength == length;
        }
        if (valueLength < minLength)
            return false;
        return maxLength <= -1 || valueLength <= maxLength;
    }

    public StringBuffer getValidateJavaScript()
    {
        StringBuffer code = super.getValidateJavaScript();
        // The type-check snippet goes after the parent's pattern code and before the length
        // checks.
        appendTypeCheckJavaScript(code);
        if (length > -1) {
            // " && " is added only between clauses, so the expression never starts with an
            // operator; with no checks at all the buffer stays empty.
            if (code.length() != 0)
                code.append(" && ");
            code.append("chkLength(field, ");
            code.append(length);
            code.append(")");
        } else {
            // A minLength of 0 is left out because every string satisfies it, so min 0 with max 8
            // yields only "chkMaxLength(field, 8)".
            if (minLength > 0) {
                if (code.length() != 0)
                    code.append(" && ");
                code.append("chkMinLength(field, ");
                code.append(minLength);
                code.append(")");
            }
            if (maxLength > -1) {
                if (code.length() != 0)
                    code.append(" && ");
                code.append("chkMaxLength(field, ");
                code.append(maxLength);
                code.append(")");
            }
        }
        return code;
    }

    public String getBaseName()
    {
        return getStringBaseName();
    }

    public List getFacetElements()
    {
        List es = super.getFacetElements();

        Element e = null;
        if (length > -1) {
            e = new Element(Validator.FACET_LENGTH.getId());
            e.setAttribute("value", Integer.toString(length));
            es.add(e);
        } else {
            // Here a minLength of 0 is written as a facet, while a maxLength must be above 0 to be
            // written.
            if (minLength >= 0) {
                e = new Element(Validator.FACET_MIN_LENGTH.getId());
                e.setAttribute("value", Integer.toString(minLength));
                es.add(e);
            }
            if (maxLength > 0) {
                e = new Element(Validator.FACET_MAX_LENGTH.getId());
                e.setAttribute("value", Integer.toString(maxLength));
                es.add(e);
            }
        }

        return es;
    }

    public ValidatorConfigData toConfigData()
    {
        // Type code 0 matches the factory case that builds a StringValidator.
        ValidatorConfigData config = new ValidatorConfigData(0);
        setConfigPattern(config);
        if (length > -1) {
            // Length type 1 means a fixed length, 0 means no limit and 2 means a range; the
            // factory's case 0 reads 1 as fixed and 2 as a range.
            config.setLengthType(1);
            config.setFixedLength(length);
        } else
        if (minLength <= 0 && maxLength <= 0) {
            config.setLengthType(0);
        } else {
                config.setLengthType(2);
                // Only a bound that passes its test is stored, so min -1 with max 10 gives type 2
                // with just the maximum set.
                if (minLength >= 0)
                    config.setMinLength(minLength);
                if (maxLength > 0)
                    config.setMaxLength(maxLength);
        }
        return config;
    }

}
