package com.alvilin.servlet.jsptags.dom;

import com.alvilin.servlet.jsptags.ContextTagSupport;
import com.alvilin.servlet.jsptags.context.BooleanContext;

import java.util.List;

import javax.servlet.jsp.JspTagException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * Tests whether an XML path has no value.
 */
public class NullTag extends ContextTagSupport implements BooleanContext
{
	public static final String fileVersion = "#%#Id#%#";

	private static final Category logCat = Logger.getLogger(NullTag.class.getName());

	public static final String TAG_NAME = "Null";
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

		// Get the elements
		List l = getVariableValues(path);

		itsTrue = false;
		// If we did not get data then set the value to be true
		if (l.isEmpty())
		{
			// True only when the path finds no node; an empty element still counts as present.
			itsTrue = true;
		}
		// The body always runs; enclosing tags read the outcome through isTrue().
		return EVAL_BODY_INCLUDE;
	}

	/**
	 * Called to release the tag.
	 */
	public void release()
	{
		path = null;
		// Reset itsTrue to its initial state.
		itsTrue = false;
		super.release();
	}

	/** read-access for users of this class. */
   	public String getTagName()
	{
	    return TAG_NAME;
	}

	public boolean isTrue()
	{
	    return itsTrue;
	}
}
