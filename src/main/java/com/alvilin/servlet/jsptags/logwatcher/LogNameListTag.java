package com.alvilin.servlet.jsptags.logwatcher;

import com.alvilin.client.delegate.LogWatcherDelegateFactory;
import com.alvilin.servlet.exceptions.LswTagException;
import com.alvilin.servlet.jsptags.ContextBodyTagSupport;
import com.alvilin.servlet.jsptags.context.LogNameContext;

import javax.servlet.jsp.JspException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * LogNameListTag is used to iterate over all logs.
 */
public class LogNameListTag extends ContextBodyTagSupport implements LogNameContext
{
	static public final String fileVersion = "#%#Id#%#";

    private static final Category logCat = Logger.getLogger(LogNameListTag.class.getName() );

    public final static String TAG_NAME = "LogNameList";

    // index of the current log
    private int index = -1;
    // name of the current log
    private String name = null;
    // all log names
    private String[] names = null;

    // this tag has no attributes
    public static final String[] ATTRIBUTE_NAMES = new String[0];

    /**
     * Fetches all log names and positions the iteration on the first one.
     *
     * @see #locateNext
     */
    public int doStartTag() throws JspException
	{
        try {
            names = LogWatcherDelegateFactory.getInstance().newInstance().getAllLogs();
        }
        catch (Exception ce) {
            // Unlike the other list tags, a failure here is rethrown as an unchecked
            // RuntimeException that carries only the message, not as a tag exception.
            logCat.error("Exeption in getting all lognames : " + ce, ce);
            ce.printStackTrace();
            throw new RuntimeException(ce.getMessage());
        }
        
		// Starts at -1 because locateNext increments before reading, so the first name shown is
		// index 0.
		index = -1;
		return locateNext();
    }

    /**
	 * Continues evaluating the rest of the page.
	 *
     * @return (int) A number that indicates the flow's action.
	 */
	public int doEndTag() throws JspException
    {
		return EVAL_PAGE;
	}

    /**
	 * Clears tag state
     */
    public void release()
    {
        names = null;
        name = null;
	}

    /**
	 * Advances to the next step in the iteration
     */
	public int doAfterBody() throws JspException
    {
        writeLastBodyContent(logCat);
        return locateNext();
    }

    public String getTagName() {
        return TAG_NAME;
    }

    /**
     * Moves to the next name. Returns EVAL_BODY_BUFFERED while a name remains and SKIP_BODY after
     * the last one.
     */
    private int locateNext() throws LswTagException
    {
        index++;

        if (names == null) {
            throwException(logCat, "servlet.jsptags.logwatch", "4");
        }

        if (index < names.length) {
            name = names[index];
            return EVAL_BODY_BUFFERED;
        }
        else
            return SKIP_BODY;
    }

 	public String getLogName() throws LswTagException
    {
        return name;
    }
}
