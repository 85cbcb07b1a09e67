/*
 * Validates and parses time-of-day strings with a SimpleDateFormat whose pattern defaults to
 * HH:mm:ss and can be replaced by a format facet. validate applies the parent check first, then
 * parses with the current format and range-checks the tokens. convert and formatAsString build on
 * validate, so a value it rejects gives null from convert and an exception from formatAsString.
 * The same format string is passed to the chkTime JavaScript call, written as a format facet, and
 * stored in type 4 config data, which the factory turns back into a TimeValidator with that
 * format.
 */
package com.alvilin.core.validation;

import com.alvilin.data.twclass.ValidatorConfigData;
import com.alvilin.utility.ExceptionLogger;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;
import org.jdom.Element;

public class TimeValidator extends PatternValidator implements Serializable
{
    public static String fileVersion = "#%#Id#%#";
    private static Category logCat = Logger.getLogger(TimeValidator.class);
    protected String formatString = null;
    /**
     * Rebuilt whenever formatString changes, so the two always describe the same pattern.
     */
    protected SimpleDateFormat dateFormat = null;
    public static String getTimeBaseName()
    {
        return "Time";
    }

    public TimeValidator()
    {
        super();
        formatString = "HH:mm:ss";
        dateFormat = new SimpleDateFormat(formatString);
    }

    protected boolean internalAddFacet(Validator.FacetId id, String value, String display)
        throws ValidatorException
    {
        if (id == Validator.FACET_FORMAT) {
            formatString = value;
            // An invalid pattern makes the SimpleDateFormat constructor throw
            // IllegalArgumentException, which passes out of this method after formatString has
            // already been replaced.
            dateFormat = new SimpleDateFormat(formatString);
            return true;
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
        if (validate(value))
            try {
                // This parses again, because validate parsed once but did not keep the Date.
                return dateFormat.parse(value);
            } catch (ParseException pe) {
                return null;
            }
        else
            return null;
    }

    public String formatAsString(String value)
        throws ValidatorException
    {
        // If validation fails, convert returns null, which is reported as a ValidatorException.
        Date d = (Date) convert(value);
        if (d == null)
            throw new ValidatorException("ParseException", new ParseException(value, 0));
        // Formatting the parsed Date normalises the text to the current pattern; with HH:mm:ss,
        // "9:5:7" comes back as "09:05:07".
        return dateFormat.format(d);
    }

    private boolean internalValidate(String value)
    {
        Date d = null;
        try {
            // The default lenient parse accepts out-of-range fields, for example "25:00:00" rolls
            // over into the next day, so the token checks below are what reject an hour of 25.
            d = dateFormat.parse(value);
            // at least the format is correct, now check ranges
            String upcaseValue  = value.toUpperCase();
            // Splitting on colons and spaces turns "10:30 pm" into the tokens 10, 30 and PM;
            // upper-casing lets a lower-case marker match.
            StringTokenizer st = new StringTokenizer(upcaseValue, ": ");
            if (st.hasMoreTokens()) {
                int  hour = Integer.parseInt(st.nextToken());
                if (hour < 0 || hour > 23) {
                    return false;
                }
            }
            if (st.hasMoreTokens()) {
                String s = st.nextToken();
                // An AM/PM marker in the second position skips the minute check.
                if (!s.equals("AM") && !s.equals("PM")) {
                    int min = Integer.parseInt(s);
                    if (min < 0 || min > 59) {
                        return false;
                    }
                }
            }
            if (st.hasMoreTokens()) {
                String s = st.nextToken();
                // A marker in the third position is accepted without any seconds check.
                if (s.equals("AM") || s.equals("PM")) {
                    return true;
                }
                int sec = Integer.parseInt(s);
                if (sec < 0 || sec > 59) {
                    return false;
                }
            }
            return true;
        } catch (ParseException pe) {
            // A parse failure counts as invalid. Any other exception, such as
            // NumberFormatException from a non-numeric token, also yields false after its stack
            // trace is printed.
            ExceptionLogger.ignoreException(pe);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    public StringBuffer getValidateJavaScript()
    {
        StringBuffer code = super.getValidateJavaScript();
        if (code.length() != 0)
            code.append(" && ");
        // The format string is placed inside single quotes as a JavaScript string literal.
        code.append("chkTime(field, '");
        code.append(formatString);
        code.append("')");
        return code;
    }

    public StringBuffer getReformatJavaScript()
    {
        // Emits the same chkTime call that getValidateJavaScript uses.
        StringBuffer code = super.getReformatJavaScript();
        if (code.length() != 0)
            code.append(" && ");
        code.append("chkTime(field, '");
        code.append(formatString);
        code.append("')");
        return code;
    }

    public Date getDate(String value)
        throws ValidatorException
    {
        try {
            // Unlike convert, this does not call validate, so the parent and range checks are
            // skipped and only the parse applies.
            return dateFormat.parse(value);
        } catch (ParseException pe) {
            throw new ValidatorException("ParseException", pe);
        }
    }

    public String getBaseName()
    {
        return getTimeBaseName();
    }

    public List getFacetElements()
    {
        List es = super.getFacetElements();

        if (formatString != null) {
            Element frm = new Element(Validator.FACET_FORMAT.getId());
            frm.setAttribute("value", formatString);
            es.add(frm);
        }

        return es;
    }

    public ValidatorConfigData toConfigData() {
        // Type code 4 is the code the factory maps to TimeValidator.
        ValidatorConfigData config = new ValidatorConfigData(4);
        setConfigPattern(config);
        if (formatString != null) {
            config.setFormat(formatString);
        }
        return config;
    }

}
