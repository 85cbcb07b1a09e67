/*
 * Accepts "true" or "false", ignoring case and surrounding spaces, but only after the inherited
 * pattern check has passed. Convert turns an accepted value into a Boolean. The browser check it
 * emits chains chkBoolean onto the inherited check. Its config data carries the boolean type and
 * the pattern.
 */
package com.alvilin.core.validation;

import com.alvilin.data.twclass.ValidatorConfigData;

import java.io.Serializable;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * Accepts "true" and "false" in any case, after the inherited pattern check.
 */
public class BooleanValidator extends PatternValidator implements Serializable
{
    public static String fileVersion = "#%#Id#%#";
    private static Category logCat = Logger.getLogger(BooleanValidator.class.getName());

    public static String getBooleanBaseName()
    {
        return "Boolean";
    }

    public BooleanValidator()
    {
        super();
    }

    public boolean validate(String value)
    {
        // The pattern check runs first, and the boolean test runs only if that check passes.
        return super.validate(value) && internalValidate(value);
    }

    private boolean internalValidate(String value)
    {
        // Trimming means " TRUE " is accepted.
        return value != null && ("true".equalsIgnoreCase(value.trim()) || "false".equalsIgnoreCase(value.trim()));
    }

    public Object convert(String value)
        throws ValidatorException
    {
        if (validate(value)) {
            // Boolean.valueOf ignores case, so " TRUE " becomes Boolean.TRUE once it is trimmed.
            return Boolean.valueOf(value.trim());
        } else {
            throw new ValidatorException("Value is not a boolean");
        }
    }

    public StringBuffer getValidateJavaScript()
    {
        StringBuffer code = super.getValidateJavaScript();
        // The separator is added only when there is inherited code, so the result never starts
        // with " && ".
        if (code.length() != 0)
            code.append(" && ");
        code.append("chkBoolean(field)");
        return code;
    }

    public String getBaseName()
    {
        return getBooleanBaseName();
    }

    public ValidatorConfigData toConfigData()
    {
        // Type code 6 is the one ValidatorFactory maps back to BooleanValidator.
        ValidatorConfigData config = new ValidatorConfigData(ValidatorConfigData.TYPE_BOOLEAN);
        setConfigPattern(config);
        return config;
    }
}
