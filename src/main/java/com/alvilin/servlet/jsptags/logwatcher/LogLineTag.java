/*
 * Prints the text of the current line from the nearest enclosing LogContext, passes it through
 * StringUtilities.xmlEncodeString first, and never evaluates its own body.
 */
package com.alvilin.servlet.jsptags.logwatcher;

import com.alvilin.core.StringUtilities;
import com.alvilin.servlet.jsptags.ContextTagSupport;
import com.alvilin.servlet.jsptags.context.LogContext;

import java.io.IOException;

import javax.servlet.jsp.JspTagException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * LogLineTag prints the value of the current log line
 */
public class LogLineTag extends ContextTagSupport
{
	static public final String fileVersion = "#%#Id#%#";

	private static final Category logCat = Logger.getLogger(LogNameTag.class.getName() );

    public final static String TAG_NAME = "LogLine";

	public int doStartTag() throws JspTagException
	{
		// The context is looked up on each call, so the tag must sit inside a LogContext tag such
		// as LogLinesListTag.
		LogContext lc = (LogContext)findEnclosingContext(LogContext.class);
		if (lc == null) {
			throwException(logCat, "servlet.jsptags", "5", new Object[]{getTagName()});		
		}
        String value = lc.getLogLine();
        // A null line prints nothing rather than the text "null".
        if (value != null) {
            try {
                // Unlike LogNameTag, which prints its value raw, log text is encoded before it
                // reaches the page output.
                pageContext.getOut().print(StringUtilities.xmlEncodeString(value));
            }
            catch(IOException ioe) {
                throwException(logCat, "servlet.jsptags", "1", new Object[]{ioe.getMessage(), getTagName()});
            }
		}
		return SKIP_BODY;
	}

    public String getTagName()
    {
        return TAG_NAME;
    }
}
