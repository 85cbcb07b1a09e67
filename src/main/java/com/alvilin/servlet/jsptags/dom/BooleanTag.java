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
 * Tests whether an XML value is "true".
 */
public class BooleanTag extends ContextTagSupport implements BooleanContext
{
	public static final String fileVersion = "#%#Id#%#";

	private static final Category logCat = Logger.getLogger(BooleanTag.class.getName());

	public static final String TAG_NAME = "Boolean";
	public static final String ATTR_PATH = "zPath";

	public static final String[] ATTRIBUTE_NAMES =
		{
			ATTR_PATH,
		};

	// attributes
	private String path = null;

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
		itsTrue = false;

		// Get the elements
		List l = getVariableValues(path);

		// If we got data then proceed
		if (l.isEmpty())
		{
			// the value was not set -- assume this is false and return
			return EVAL_BODY_INCLUDE;
		}
		else
		{
			// find out if this should be true or false
			Object results = l.get(0);
			// A null first entry leaves itsTrue false.
			if (results != null)
			{
			    String value = null;
				// Element text and attribute value are compared the same way, so either node type
				// can carry the flag.
				if (results instanceof Element)
				{
					value = ((Element) results).getText();
				}
				else if (results instanceof Attribute)
				{
				    value = ((Attribute) results).getValue();
				}
				else
				{
					// fall back to calling toString()
					value = results.toString();
				}

				// important to note that the values are new Instances,
				// and for Boolean constants the == operator wont work.
				itsTrue = value.equalsIgnoreCase("true");
			}
		}
		// The body is always evaluated; enclosing tags read the outcome through isTrue().
		return EVAL_BODY_INCLUDE;
	}

	/**
	 * Called to release the tag.
	 */
	public void release()
	{
		// Resetting itsTrue keeps a released instance from reporting a stale result.
		path = null;
		itsTrue = false;
		super.release();
	}

	/** read-access for users of this class. */
	public String getTagName()
	{
	    return TAG_NAME;
	}

	/**
	 * Valid only after doStartTag has run for this tag instance.
	 */
	public boolean isTrue()
	{
	    return itsTrue;
	}

}
