/*
 * Prints the name of the current log from the nearest enclosing LogNameContext, such as
 * LogNameListTag, which exposes one name per pass of its body, and never evaluates its own body.
 */
package com.alvilin.servlet.jsptags.logwatcher;

import com.alvilin.servlet.jsptags.ContextTagSupport;
import com.alvilin.servlet.jsptags.context.LogNameContext;

import java.io.IOException;

import javax.servlet.jsp.JspTagException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * LogNameTag prints the value of the current logName
 */
public class LogNameTag extends ContextTagSupport
{
	static public final String fileVersion = "#%#Id#%#";

	private static final Category logCat = Logger.getLogger(LogNameTag.class.getName() );

    public final static String TAG_NAME = "LogName";

	public int doStartTag() throws JspTagException
	{
		LogNameContext lc = (LogNameContext)findEnclosingContext(LogNameContext.class);
		if (lc == null) {
			throwException(logCat, "servlet.jsptags", "5", new Object[]{getTagName()});		
		}
        String value = lc.getLogName();
        // A null name prints nothing rather than the text "null".
        if (value != null) {
            try {
                // The name is written as it is, without the XML encoding that LogLineTag applies
                // to line text.
                pageContext.getOut().print(value);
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
