/*
 * Prints the display name of the current epv of the nearest enclosing EpvContext after
 * replaceQuotes. Inside EpvListTag this may be a disambiguated name carrying project, snapshot or
 * guid; inside EpvTag it is the plain epv name, or empty when no epv is held.
 */
package com.alvilin.servlet.jsptags.epv;

import com.alvilin.servlet.jsptags.ContextTagSupport;
import com.alvilin.servlet.jsptags.context.EpvContext;

import java.io.IOException;

import javax.servlet.jsp.JspTagException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * 
 * Context tag for getting the name of the epv.
 * 
 * 
 */
public class EpvNameTag extends ContextTagSupport
{
	public final static String fileVersion = "#%#Id#%#";
	private final static Category logCat = Logger.getLogger(EpvNameTag.class.getName());	
	public static final String TAG_NAME = "EpvName";

	public int doStartTag() throws JspTagException
	{
		EpvContext ec = (EpvContext)this.findEnclosingContext(EpvContext.class);

		if(ec == null)
			throwException(logCat, "servlet.jsptags.epv", "1", new Object[] { getTagName() });

		// The display name, not the raw name, so entries that share a name stay distinguishable.
		String s = replaceQuotes(ec.getEpvDisplayName());
		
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
