/*
 * Base for tags that print one text value of the current epv: doStartTag finds the nearest
 * enclosing EpvContext, passes its current epv to the subclass's getInsertValue and writes the
 * returned string to the page. The body is never evaluated.
 */
package com.alvilin.servlet.jsptags.epv;

import com.alvilin.client.persistence.Epv;
import com.alvilin.servlet.exceptions.LswTagException;
import com.alvilin.servlet.jsptags.ContextTagSupport;
import com.alvilin.servlet.jsptags.context.EpvContext;

import java.io.IOException;

import javax.servlet.jsp.JspTagException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * 
 * Specific tag for getting information about an epv.
 * 
 * 
 */
public abstract class EpvInfoTag extends ContextTagSupport
{
	public final static String fileVersion = "#%#Id#%#";
	private final static Category logCat = Logger.getLogger(EpvInfoTag.class.getName());

	public int doStartTag() throws JspTagException
	{
		EpvContext ec = (EpvContext)this.findEnclosingContext(EpvContext.class);

		if(ec == null)
			throwException(logCat, "servlet.jsptags.epv", "1", new Object[] { getTagName() });

		String s = getInsertValue(ec.getEpv());

		// A null value writes nothing; a write failure becomes a tag error.
		if(s != null)
		{
			try
			{
				pageContext.getOut().print(s);
			}
			catch(IOException ioe)
			{
				throwException(logCat, "servlet.jsptags", "1", new Object[]	{ getTagName() });
			}
		}

		return SKIP_BODY;
	}

	/**
	 * Receives whatever the context holds, possibly null, and returns null to print nothing.
	 */
	protected abstract String getInsertValue(Epv epv) throws LswTagException;

}
