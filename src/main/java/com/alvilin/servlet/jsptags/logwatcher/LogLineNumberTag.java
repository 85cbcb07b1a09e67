/*
 * Prints the current line number of the nearest enclosing LogContext, such as LogLinesListTag, as
 * plain decimal text, and never evaluates its own body.
 */
package com.alvilin.servlet.jsptags.logwatcher;

import com.alvilin.servlet.jsptags.ContextTagSupport;
import com.alvilin.servlet.jsptags.context.LogContext;

import java.io.IOException;

import javax.servlet.jsp.JspTagException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * LogLineNumberTag prints the line number of the current log line
 */
public class LogLineNumberTag extends ContextTagSupport
{
	static public final String fileVersion = "#%#Id#%#";

	private static final Category logCat = Logger.getLogger(LogNameTag.class.getName() );

    public final static String TAG_NAME = "LogLine";

	public int doStartTag() throws JspTagException
	{
		LogContext lc = (LogContext)findEnclosingContext(LogContext.class);
		if (lc == null) {
			throwException(logCat, "servlet.jsptags", "5", new Object[]{getTagName()});		
		}
        // LogLinesListTag reports its array index plus one, so the first entry shows as 1
        // whichever direction it iterates.
        int value = lc.getLogNumber();
		try {
			// Concatenating with an empty string gives the decimal text, e.g. 12 becomes "12",
			// which needs no escaping.
			pageContext.getOut().print(""+value);
		}
		catch(IOException ioe) {
			throwException(logCat, "servlet.jsptags", "1", new Object[]{ioe.getMessage(), getTagName()});
		}
		return SKIP_BODY;
	}

    public String getTagName()
    {
        return TAG_NAME;
    }
}
