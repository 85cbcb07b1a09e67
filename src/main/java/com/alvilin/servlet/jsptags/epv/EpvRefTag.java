/*
 * Prints the external string of the current epv's reference from the nearest enclosing EpvContext,
 * the same form EpvTag parses back from its zEpvRef attribute. The body is never evaluated.
 */
package com.alvilin.servlet.jsptags.epv;

import com.alvilin.client.persistence.common.Reference;
import com.alvilin.servlet.jsptags.ContextTagSupport;
import com.alvilin.servlet.jsptags.context.EpvContext;

import java.io.IOException;

import javax.servlet.jsp.JspTagException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * 
 * Context tag for getting the reference of the epv.
 * 
 * 
 */
public class EpvRefTag extends ContextTagSupport
{
	public final static String fileVersion = "#%#Id#%#";
	private final static Category logCat = Logger.getLogger(EpvRefTag.class.getName());

	public static final String TAG_NAME = "EpvRef";

	public int doStartTag() throws JspTagException
	{
		// Outside any EpvContext a tag error is raised naming this tag.
		EpvContext ec = (EpvContext)this.findEnclosingContext(EpvContext.class);

		if(ec == null)
			throwException(logCat, "servlet.jsptags.epv", "1", new Object[] { getTagName() });

		String s = Reference.toExternalString(ec.getEpvReference());
		
		// A null string prints nothing; a write failure becomes a tag error.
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

	public String getTagName()
	{
		return TAG_NAME;
	}
}
