package com.alvilin.servlet.jsptags.dom;

import java.text.DateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.servlet.jsp.JspTagException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;
import org.jdom.Attribute;
import org.jdom.Element;

/**
 * Inserts an XML data value into the output stream.
 */
public class DateTag extends DomValueSupport
{
	public static final String fileVersion = "#%#Id#%#";

	private static final Category logCat = Logger.getLogger(StringTag.class.getName());

	public static final String TAG_NAME = "Date";
	public static final String ATTR_FORMAT = "zDateFormat";
	public static final String ATTR_LOCAL = "zLocal";

	public static final String[] ATTRIBUTE_NAMES =
		{
			ATTR_PATH,
            ATTR_FORMAT,
            ATTR_LOCAL
		};

	private String format = null;

    /**
     * Kept as a string and parsed with Boolean.parseBoolean, so anything but "true" in any case
     * means GMT handling.
     */
    private String isLocal = "false";

	/**
	 * Sets the format to display the value.
	 */
	public void setZDateFormat(String format)
	{
		this.format = format;
	}

	/**
	 * Gets the format to display the value.
	 */
	public String getZDateFormat()
	{
		// The format is looked up once and then cached until release; an explicit attribute always
		// wins.
		if (format == null)
		{
		    format = getStringValue(ATTR_FORMAT);
		}

		return (format);
	}

	/**
	 * Set whether the date is in the local time format or GMT.
	 */
	public void setZLocal(String local)
	{
		isLocal = local;
	}

	/**
	 * Get whether the date is in the local time format or GMT.
	 */
	public String getZLocal()
	{
		return (isLocal);
	}

	//*************************************************************************
	// DomValueSupport Abstract Methods
	//*************************************************************************

	/** returns an Element|Attribute output value. */
	public String getInsertValue(Object results) throws JspTagException
	{
	   	String value = null;

		// find out the value of the element
		if (results instanceof Element)
		{
			value = ((Element) results).getText();
		}
		else if (results instanceof Attribute)
		{
			value = ((Attribute)results).getValue();
		}
		else
		{
			// fall back to calling toString()
			value = results.toString();
		}
        // Blank or missing values print nothing rather than failing to parse.
        if (value == null || value.trim().length() == 0)
        {
            return (null);
        }

        TimeZone tz = getUserPreference().getTimeZone();
        // Falls back to the server's zone when the user has none.
        if (tz == null)
        {
            tz = TimeZone.getDefault();
        }

        try
        {
            // create the date object
            Date date = null;
            // A local value is taken as the epoch millisecond count unchanged.
            if (java.lang.Boolean.parseBoolean(getZLocal()))
            {
                date = new Date(Long.parseLong(value));
            }
            else
            {
                // shift the timestamp by the time zone's offset at that instant
                long d = Long.parseLong(value);
                // The offset is added, so a value of 0 in a zone at GMT+2 becomes 7200000 ms, and
                // formatting then shows the wall clock of that zone.
                long corrected_d = d + tz.getOffset(d);
                date = new Date(corrected_d);
            }

            DateFormat df = asDateFormat(resolvePossiblePath(getZDateFormat()));
            return (df.format(date));
        }
        catch (NumberFormatException nfe)
        {
            // A non-numeric value such as "abc" is reported as a tag error.
            throwException(logCat, "servlet.jsptags.dom", "1", new Object [] { nfe, getTagName() });
            return (null);
        }
	}

	/**
	 * Called to release the tag.
	 */
	public void release()
	{
		format = null;
        // Restores the default so a pooled tag does not keep the previous local setting.
        isLocal = "false";
		super.release();
	}

    public String getTagName()
    {
        return (TAG_NAME);
    }

}
