/*
 * Checks that a value is a date in one format pattern, "MM/dd/yyyy" unless a format facet sets
 * another. Each parse uses a new non-lenient SimpleDateFormat, and the whole trimmed value must be
 * consumed. Validate and convert both apply the inherited pattern check first. The same pattern is
 * also passed to the browser check chkDate, written as a facet element, and stored in the config
 * data.
 */
package com.alvilin.core.validation;

import com.alvilin.data.twclass.ValidatorConfigData;

import java.io.Serializable;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;
import org.jdom.Element;

/**
 * Parses values with a strict SimpleDateFormat built from the format facet, "MM/dd/yyyy" by
 * default; the whole value must be used by the format.
 */
public class DateValidator extends PatternValidator implements Serializable
{
    public static String fileVersion = "#%#Id#%#";
    private static Category logCat = Logger.getLogger(DateValidator.class);
    public static final String DEFAULT_FORMAT = "MM/dd/yyyy";
    /**
     * Set to the default by the constructor, and replaced only by a format facet whose pattern
     * SimpleDateFormat accepts.
     */
    protected String formatString = null;

    public static String getDateBaseName()
    {
        return "Date";
    }

    public DateValidator()
    {
        super();
        formatString = DEFAULT_FORMAT;
    }

    protected boolean internalAddFacet(Validator.FacetId id, String value, String display)
        throws ValidatorException
    {
        // A pattern is tried before it is stored: an invalid pattern causes
        // IllegalArgumentException and a null pattern causes NullPointerException, and each is
        // turned into a ValidatorException, so formatString keeps its old value. Other facets go
        // to the inherited handler.
        if (id == Validator.FACET_FORMAT) {
            try {
                new SimpleDateFormat(value);
            } catch (IllegalArgumentException iae) {
                throw new ValidatorException("Value supplied for format is not a date format", iae);
            } catch (NullPointerException npe) {
                throw new ValidatorException("No value supplied for format");
            }
            formatString = value;
            return true;
        } else {
            return super.internalAddFacet(id, value, display);
        }
    }

    /**
     * A new formatter each time: SimpleDateFormat is not safe for use by several threads.
     */
    protected SimpleDateFormat getDateFormat()
    {
        SimpleDateFormat dateFormat = new SimpleDateFormat(formatString);
        // Non-lenient parsing rejects dates such as "02/30/2020" instead of rolling them over into
        // March.
        dateFormat.setLenient(false);
        return dateFormat;
    }

    public String getFormat()
    {
        return formatString;
    }

    public boolean validate(String value)
    {
        return super.validate(value) && parse(value) != null;
    }

    private Date parse(String value)
    {
        if (value == null)
            return null;
        ParsePosition position = new ParsePosition(0);
        // The position is checked after parsing because parsing stops at the first character it
        // cannot use: in "01/05/2020 extra" it stops at 10, the trimmed length is 16, so the value
        // is rejected.
        Date d = getDateFormat().parse(value.trim(), position);
        if (d == null || position.getIndex() != value.trim().length())
            return null;
        return d;
    }

    public Object convert(String value)
        throws ValidatorException
    {
        // Calls super.validate rather than validate so that the value is parsed only once.
        if (super.validate(value)) {
            Date d = parse(value);
            if (d != null)
                return d;
        }
        throw new ValidatorException("Value is not a date in the format " + formatString);
    }

    public String formatAsString(String value)
        throws ValidatorException
    {
        // This reformats a value in the canonical form of the pattern: with "MM/dd/yyyy",
        // "1/5/2020" is parsed and returned as "01/05/2020".
        return getDateFormat().format((Date) convert(value));
    }

    public Date getDate(String value)
        throws ValidatorException
    {
        return (Date) convert(value);
    }

    public StringBuffer getValidateJavaScript()
    {
        StringBuffer code = super.getValidateJavaScript();
        if (code.length() != 0)
            code.append(" && ");
        // The format is escaped before it goes inside the single-quoted argument; if the inherited
        // code is X, the result is "X && chkDate(field, 'MM/dd/yyyy')".
        code.append("chkDate(field, '");
        code.append(escapeJavaScript(formatString));
        code.append("')");
        return code;
    }

    public StringBuffer getReformatJavaScript()
    {
        StringBuffer code = super.getReformatJavaScript();
        if (code.length() != 0)
            code.append(" && ");
        code.append("chkDate(field, '");
        code.append(escapeJavaScript(formatString));
        code.append("')");
        return code;
    }

    public String getBaseName()
    {
        return getDateBaseName();
    }

    public List getFacetElements()
    {
        List es = super.getFacetElements();
        if (formatString != null) {
            // The format is written as an element named after the format facet, with the pattern
            // in its "value" attribute, next to the inherited facets.
            Element frm = new Element(Validator.FACET_FORMAT.getId());
            frm.setAttribute("value", formatString);
            es.add(frm);
        }
        return es;
    }

    public ValidatorConfigData toConfigData()
    {
        // Type code 3 is the one ValidatorFactory maps back to DateValidator.
        ValidatorConfigData config = new ValidatorConfigData(ValidatorConfigData.TYPE_DATE);
        setConfigPattern(config);
        if (formatString != null) {
            // The format is stored with the type and the pattern, so the config data carries the
            // same pattern this validator parses with.
            config.setFormat(formatString);
        }
        return config;
    }
}
