/*
 * Holds the optional regular-expression facet for its subclasses and applies it in validate, the
 * generated JavaScript, the facet elements and the configuration data. The source text and its
 * compiled Pattern are kept side by side: the compiled form serves validate, the text serves every
 * export. DecimalValidator and its subclass call up to these methods first and then add their own
 * checks.
 */
package com.alvilin.core.validation;

import com.alvilin.data.twclass.ValidatorConfigData;

import java.io.Serializable;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;
import org.jdom.Element;

/**
 * Base of the validators that take a pattern facet. As in an XML schema, the pattern must match the
 * whole value; without a pattern every value passes this check.
 */
public abstract class PatternValidator extends Validator implements Serializable
{
    public static String fileVersion = "#%#Id#%#";
    private static Category logCat = Logger.getLogger(PatternValidator.class.getName());

    private String pattern = null;
    private Pattern compiledPattern = null;

    public PatternValidator()
    {
        super();
    }

    protected boolean internalAddFacet(Validator.FacetId id, String value, String display)
        throws ValidatorException
    {
        if (id == Validator.FACET_PATTERN) {
            try {
                // Compiling before either field is set means an invalid expression leaves any
                // earlier pattern in place; a null value makes Pattern.compile throw
                // NullPointerException, reported as a missing value.
                compiledPattern = Pattern.compile(value);
                pattern = value;
                return true;
            } catch (PatternSyntaxException pse) {
                throw new ValidatorException("Value supplied for pattern is not a valid regular expression", pse);
            } catch (NullPointerException npe) {
                throw new ValidatorException("No value supplied for pattern");
            }
        } else {
            return super.internalAddFacet(id, value, display);
        }
    }

    public String getPattern()
    {
        return pattern;
    }

    public boolean validate(String value)
    {
        // Checked before the null test, so with no pattern even a null value passes here.
        if (compiledPattern == null)
            return true;
        if (value == null)
            return false;
        // matches() requires the whole value to match, so "\d+" rejects "12a".
        return compiledPattern.matcher(value).matches();
    }

    public StringBuffer getValidateJavaScript()
    {
        StringBuffer code = super.getValidateJavaScript();
        if (pattern != null) {
            if (code.length() != 0)
                code.append(" && ");
            code.append("chkPattern(field, '");
            code.append(escapeJavaScript(pattern));
            code.append("')");
        }
        return code;
    }

    /**
     * Escapes a value for a single-quoted JavaScript string.
     */
    protected static String escapeJavaScript(String s)
    {
        // Backslashes are doubled so regex escapes reach the script intact, e.g. \d{3}'x becomes
        // \\d{3}\'x; '<' becomes \x3C so the emitted text cannot close an HTML script element with
        // "</script>".
        StringBuffer sb = new StringBuffer(s.length() + 8);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '<': sb.append("\\x3C"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    public List getFacetElements()
    {
        List es = super.getFacetElements();
        if (pattern != null) {
            Element e = new Element(Validator.FACET_PATTERN.getId());
            e.setAttribute("value", pattern);
            es.add(e);
        }
        return es;
    }

    /**
     * Copies the pattern, when one is set, into the configuration.
     */
    protected void setConfigPattern(ValidatorConfigData config)
    {
        if (pattern != null) {
            config.setIsPattern(true);
            config.setPattern(pattern);
        }
    }
}
