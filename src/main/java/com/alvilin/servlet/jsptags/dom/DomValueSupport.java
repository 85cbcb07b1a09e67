package com.alvilin.servlet.jsptags.dom;

import com.alvilin.servlet.jsptags.ContextTagSupport;

import java.io.IOException;
import java.util.List;

import javax.servlet.jsp.JspTagException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * Tag that looks up dom data using a dot notated path and either writes the
 * value into the output stream, or sets it as an attribute for retrival
 * somewhere else.
 */
public abstract class DomValueSupport extends ContextTagSupport
{
	public static final String fileVersion = "#%#Id#%#";

	private static final Category logCat = Logger.getLogger(DomValueSupport.class.getName());

	/**
	 * Subclasses list this name first in their ATTRIBUTE_NAMES so the path is settable.
	 */
	public static final String ATTR_PATH = "zPath";

	// attributes
	private String path = null;

	//*************************************************************************
	// Public Set/Get methods
	//*************************************************************************

	/**
	 * Sets the xml path for this tag
	 */
	public void setZPath(String path)
	{
		this.path = path;
	}

	/**
	 * Gets the xml path for this tag
	 */
	public String getZPath()
	{
		return (path);
	}

	//*************************************************************************
	// JspTag Methods
	//*************************************************************************

	/** Called at the start of the tag. */
	public int doStartTag() throws JspTagException
	{
		// read the attribute values
		String path = getZPath();

		// Get the elements
		List l = getVariableValues(path);

		// If we got data then proceed
		if (!l.isEmpty())
		{
			// get the insert value
			Object results = l.get(0);
			// Only the first matching node is used; any others are ignored.
			String value = getInsertValue(results);
			// A null from the subclass means nothing is written, not the text "null".
			if (value != null)
			{
				try
				{
					pageContext.getOut().print(value);
				}
				catch (IOException ioe)
				{
					// Write failures surface as a tag exception naming this tag.
					throwException(logCat, "servlet.jsptags", "1", new Object [] { getTagName() });
				}
			}
		}

		// tag execution was successful, return to finish execution
		// of the jsp
		return (SKIP_BODY);
	}

	/** Called to release the tag. */
	public void release()
	{
		// Subclasses must call this after clearing their own fields.
		path = null;
		super.release();
	}

	//***********************************************************************
	// Abstract Methods
	//***********************************************************************
	/**
	 * Derived classes create the insert value.
	 */
	public abstract String getInsertValue(Object results) throws JspTagException;
}
