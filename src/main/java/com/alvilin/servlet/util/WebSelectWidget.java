package com.alvilin.servlet.util;

import com.alvilin.client.persistence.TWClass;
import com.alvilin.client.persistence.common.ResolvedID;
import com.alvilin.core.Option;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.validation.SelectionValidator;
import com.alvilin.servlet.exceptions.CacheException;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import javax.servlet.jsp.JspWriter;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * Represents a web widget for validator types that have a defined set of selection values. This displays as a select
 * box of all the selection options defined in the validator. If the initial value is set and it matches one of the
 * selection options it will be pre-selected.
 */
public class WebSelectWidget extends WebWidget
{
    public static final String fileVersion = "#%#Id#%#";

    private static final Category logCat = Logger.getLogger(WebSelectWidget.class.getName());

	// these members are protected and not private so that subclasses like
	// WebRadioWidget have access to them
	protected SelectionValidator val;

    public WebSelectWidget(TWClass type) throws AlraNoException
	{
		super(type);
		val = null;
        // The validator is resolved through the shared ValidatorCache, keyed by versioning context
        // and class id.
        ResolvedID rID = new ResolvedID(type.getVersioningContext(),type.getId());
        try
        {
            ValidatorCache vCache = ValidatorCache.getInstance();
            // A validator that is not a SelectionValidator throws ClassCastException here rather
            // than AlraNoException.
            val = (SelectionValidator) (Object) vCache.getValidator(rID);
        }
        catch (CacheException ve)
        {
            throw new AlraNoException("servlet.util.validator_exception", ve);
        }
	}

	@Override
	public void write(JspWriter out, String widgetName, String initialValue, String style) throws IOException
	{
		List options = val.getSelectionOptions();
		// When there is no initial value, or it matches no option, a selected blank option is
		// added first, so the browser does not silently pick the first real one.
		boolean matchFound =false;
		// Do we need to add a blank option to this list?
		// This will be the case if there is no initial value OR
		// no initial value can be found in the list of options
		if (initialValue != null)
		{
			// We have an initial value.  check if it matches any of the options
			// defined in the validator.
			for (Iterator it = options.iterator(); it.hasNext();)
			{
				Option o = (Option) it.next();
				// The match uses String.equals against the option value, so it only matches values
				// that are Strings.
				if (initialValue.equals(o.getValue()))
				{
                    matchFound = true;
                    break;
				}
			}
		}
        out.print("<select name=\"");
        out.print(Utility.htmlEncode(widgetName));
        // println puts a newline inside the tag before the optional style, which is still valid
        // HTML.
        out.println("\" onBlur=\"vldFld(this)\" size=\"1\"");

        if (style != null)
        {
            out.print(" style=\"" + Utility.htmlEncode(style) + "\"");
        }
        out.print(">");
		if (matchFound == false)
		{
            out.println("<option value=\"\" SELECTED ></option>");
		}

		// now, go ahead and write out all of the options
		for (Iterator it = options.iterator(); it.hasNext();)
		{
            out.print("<option value=\"");
			Option o = (Option) it.next();
			out.print(Utility.htmlEncode(String.valueOf(o.getValue())));
			out.print("\"");
			// At most one option gets SELECTED, since the initial value is compared against each
			// option independently.
			if (initialValue != null && initialValue.equals(o.getValue()))
			{
                out.print(" SELECTED ");
			}
			out.print(">");
			// Option labels are written raw and are not HTML-encoded.
			out.print(o.getLabel());
            out.println("</option>");
		}
		out.print("</select>");
	}
}
