package com.alvilin.servlet.jsptags.dom;

import com.alvilin.servlet.jsptags.ContextTagSupport;
import com.alvilin.servlet.jsptags.context.BooleanContext;

import java.util.List;

import javax.servlet.jsp.JspTagException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;
import org.jdom.Attribute;
import org.jdom.Element;

/**
 * Tests whether an XML value equals the given value.
 */
public class EqualTag extends ContextTagSupport implements BooleanContext
{
	public static final String fileVersion = "#%#Id#%#";
	

	private static final Category logCat = Logger.getLogger(EqualTag.class.getName());

	public static final String TAG_NAME = "Equal";
	public static final String ATTR_PATH = "zPath";
	public static final String ATTR_VALUE = "zValue";

	public static final String[] ATTRIBUTE_NAMES =
		{
			ATTR_PATH,
			ATTR_VALUE
		};

	// attributes
	private String path = null;
	/**
	 * Compared against the first node found at zPath.
	 */
	private String value = null;

	// local variables
	private boolean itsTrue = false;

	/**
	 * Set the XML Path to the element.
	 */
	public void setZPath(String path)
	{
		this.path = path;
	}

	/**
	 * Get the XML Path to the element.
	 */
	public String getZPath()
	{
		return (path);
	}

	/**
	 * Sets the value to test for equal.
	 */
	public void setZValue(String value)
	{
		this.value = value;
	}

	/**
	 * Gets the value to test for equal.
	 */
	public String getZValue()
	{
		return (value);
	}

	//**********************************************************************
	// JspTag Methods
	//**********************************************************************

	/**
	 * Called at the start of the tag.
	 */
	public int doStartTag() throws JspTagException
	{
		// read the attribute values
		String path = getZPath();

		// Get the elements
		List l = getVariableValues(path);

		// If we got data then proceed
		if (l.isEmpty())
		{
			// the value was not set -- assume this is false and return
			itsTrue = false;
			return EVAL_BODY_INCLUDE;
		}
		else
		{
			// find out if this should be true or false
			Object results = l.get(0);

			// The node text is read the same way as in BooleanTag so both tags agree on what a
			// value is.
			String theValue = null;
		   	if (results instanceof Element)
			{
				theValue = ((Element) results).getText();
			}
			else if (results instanceof Attribute)
			{
				theValue = ((Attribute)results).getValue();
			}
			else
			{
				// fall back to calling toString()
				theValue = results.toString();
			}
			// Exact, case-sensitive match; zValue must be set, since it is the receiver of equals.
			itsTrue = value.equals(theValue);
		}
		// The body always runs; the outcome is read through isTrue().
		return EVAL_BODY_INCLUDE;
	}

	/**
	 * Called to release the tag.
	 */
	public void release()
	{
		// zValue is left as it was, so a reused tag keeps its last value until set again.
		path = null;
		itsTrue = false;
		super.release();
	}

	 /** read-access for users of this class. */
   	public String getTagName()
	{
	    return TAG_NAME;
	}

	/** read-access for users of this class. */
   	public boolean isTrue()
	{
	    return itsTrue;
	}
}
