package com.alvilin.servlet.jsptags.dom;

import java.net.URLEncoder;

import javax.servlet.jsp.JspTagException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;
import org.jdom.Attribute;
import org.jdom.Element;

/**
 * Inserts an XML data value into the output stream.
 */
public class StringTag extends DomValueSupport
{
	public static final String fileVersion = "#%#Id#%#";

	private static final Category logCat = Logger.getLogger(StringTag.class.getName());

	public static final String TAG_NAME = "String";
	public static final String ATTR_LENGTH = "zLength";
	public static final String ATTR_VARIABLE = "zVariable";
	public static final String ATTR_ENCODER = "zEncoder";

	public static final String[] ATTRIBUTE_NAMES =
		{
			ATTR_PATH,
			ATTR_LENGTH,
			ATTR_VARIABLE,
			ATTR_ENCODER
		};

	private String length = null;

	private String variableName = null;

	private String encoderName = null;

	/**
	 * Sets the length
	 */
	public void setZLength(String length)
	{
		this.length = length;
	}

	/**
	 * Gets the length
	 */
	public String getZLength()
	{
		if (length == null)
		{
			// The length is looked up once and then cached until release.
			length = getStringValue(ATTR_LENGTH);
		}

		return (length);
	}

	/**
	 * The variable name to set the value for the output string.  If this
	 * is included in the tag, it also adds a page context attribute with
	 * that name.
	 */
	public void setZVariable(String variableName)
	{
		this.variableName = variableName;
	}

	/**
	 * The variable name to set the value for the output string.  If this
	 * is included in the tag, it also adds a page context attribute with
	 * that name.
	 */
	public String getZVariable()
	{
		return (variableName);
	}

	 /** Sets the encoder property.  This accepts java.net.URLEncoder as "URLEncoder". */
	public void setZEncoder(String enc)
	{
		encoderName = enc;
	}

	/** Gets the encoder property. */
	public String getZEncoder()
	{
		return (encoderName);
	}

	
	//************************************************************************
	// DomValueSupport Abstract Methods
	//************************************************************************

	/** returns an Element|Attribute output value. */
	public String getInsertValue(Object results) throws JspTagException
	{
	    // A null node gives no output and is logged only at debug level.
	    if (results==null) {
	        if(logCat.isDebugEnabled()) {
	            logCat.debug("getInsertValue(...) passed a null. zPath " + this.getZPath() );
	        }
	        return null;
	    }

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

		// zLength must resolve to an integer, or parseInt throws NumberFormatException.
		int length = Integer.parseInt(getZLength());
        value = asLimitedLengthString(value, length);

		// set the page variable if need be
		String variableName = getZVariable();

		if (variableName != null)
		{
			// The page variable gets the shortened but unencoded text.
			pageContext.setAttribute(variableName, value);
		}

		// encodes into url format if necessary
		String encoder = getZEncoder();
		// Only the exact name "URLEncoder" selects URL encoding; any other value gets markup
		// escaping.
		if (encoder != null && encoder.equals("URLEncoder"))
		{
			// URL-encoded text is not markup-escaped as well.
			value = URLEncoder.encode(value);
		}
		else
		{
			value = escapeMarkup(value);
		}

		return (value);
	}

	/**
	 * Replaces the characters that have a meaning in HTML/XML markup with
	 * their character entities so the value is shown as text.
	 */
	private static String escapeMarkup(String s)
	{
		if (s == null)
		{
			return (null);
		}
		// Sized for a few entity expansions; the buffer grows as needed.
		StringBuffer sb = new StringBuffer(s.length() + 16);
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			switch (c)
			{
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				// A numeric entity is used for the apostrophe, which is read correctly in both
				// HTML and XML.
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return (sb.toString());
	}

	/**
	 * Called to release the tag.
	 */
	public void release()
	{
		length = null;
		variableName = null;
		// Reset so a pooled tag does not keep the encoder of a previous use.
		encoderName = null;
		super.release();
	}

	public String getTagName()
	{
		return (TAG_NAME);
	}
}
