package com.alvilin.servlet.jsptags.dom;

import com.alvilin.servlet.exceptions.LswTagException;
import com.alvilin.servlet.jsptags.ContextBodyTagSupport;
import com.alvilin.servlet.jsptags.context.DomContext;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;
import org.jdom.Element;

/**
 * This tag iterates over a set of elements, and sets each element as the
 * context in the child body.  Essentially this is an iterator that gives
 * the body direct access to each element using relative paths.
 *
 * NOW SUPPORTS BODY-TAG FUNCTIONALITY!
 */
public class SetContextTag extends ContextBodyTagSupport implements DomContext
{
	public static final String fileVersion = "#%#Id#%#";

	public static final Category logCat = Logger.getLogger(SetContextTag.class);

	public static final String TAG_NAME = "SetContext";
	public static final String ATTR_PATH = "zPath";

	public static final String[] ATTRIBUTE_NAMES =
		{
			ATTR_PATH
		};

	// attributes
	private String path = null;

	// internal variables
	private int index = 0;
	private List elements = null;
	private Element element = null;

	//**********************************************************************
	// Set/Get accessors
	//**********************************************************************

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
	public int doStartTag()
		throws JspTagException
	{
		// read the attribute values
		String value = null;

		String path = getZPath();

		elements = getVariableValues(path);
		// Starts at -1 because locateNextElement increments before reading, so the first pass uses
		// index 0.
		index = -1;

		if (logCat.isDebugEnabled())
		{
			logCat.debug("doStartTag() path = " + path
				+ " elements count = " + elements.size());
		}

		// With no elements the body is skipped entirely.
		return (locateNextElement());
	}

	/**
	 * Called at the end of the tag; the rest of the page is evaluated.
	 */
	public int doEndTag() throws JspException
	{
		return (EVAL_PAGE);
	}

	public int doAfterBody() throws JspException
	{
		// The buffered output of the last pass is written before moving on, so each element's
		// output appears in order.
		writeLastBodyContent(logCat);
		return(locateNextElement());
	}

	/**
	 * Figure out which element is next and point the element to it, or
	 * return SKIP_BODY when there are no more elements.
	 */
	private int locateNextElement() throws LswTagException
	{
		index++;
		// A missing list is a tag error; an empty list only skips the body.
		if (elements == null) {
		    throwException(logCat, "servlet.jsptags.dom", "2", new Object [] { getTagName() });
		}
		if (index < elements.size())
		{
			// the iterator has found a value, proceed with body
			element = (Element) elements.get(index);
			return (EVAL_BODY_TAG);
		}
		else
		{
			// no more elements, skip the body
			return (SKIP_BODY);
		}
	}

	/**
	 * Called to release the tag.
	 */
	public void release()
	{
		path = null;
		// index is not reset here; doStartTag resets it to -1.
		elements = null;
		element = null;
		super.release();
	}

    public String getTagName()
    {
        return (TAG_NAME);
    }


    /**
     * Child tags read the current element here to resolve relative paths.
     */
    public Element getElement()
    {
        return (element);
    }
}
