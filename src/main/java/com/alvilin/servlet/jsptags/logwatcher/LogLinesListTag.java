package com.alvilin.servlet.jsptags.logwatcher;

import com.alvilin.client.delegate.LogWatcherDelegateFactory;
import com.alvilin.servlet.exceptions.LswTagException;
import com.alvilin.servlet.jsptags.ContextBodyTagSupport;
import com.alvilin.servlet.jsptags.context.LogContext;

import javax.servlet.jsp.JspException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * LogLinesListTag is used to iterate over the last N lines of a log.
 * Attributes:
 *<ul>
 *<li>zName - (string) required: log name</li>
 *<li>zFilter - (string) optional: filter or empty string </li>
 *<li>zLines - (integer) required: how many lines to return, at least 5 </li>
 *<li>zAsc - (string) optional: T for ascending or empty string for descending</li>
 *</ul>
 */
public class LogLinesListTag extends ContextBodyTagSupport implements LogContext
{
    static public final String fileVersion = "#%#Id#%#";

    private static final Category logCat = Logger.getLogger(LogNameListTag.class.getName() );

    public final static String TAG_NAME = "LogNameList";

    // index of the current line
    private int index = -1;
    // the current line
    private String line = null;
    // all retrieved lines
    private String[] lines = null;
    // line number
    private int lineNumber;
    // indicates whether index should increase or decrease
    private boolean direction;

    // tag attribute names
    public static final String ATTR_LOG_NAME = "zName";
    public static final String ATTR_LOG_FILTER = "zFilter";
    public static final String ATTR_LOG_LINES = "zLines";
    public static final String ATTR_LOG_ASC = "zAsc";
    public static final String[] ATTRIBUTE_NAMES = {
        ATTR_LOG_NAME, ATTR_LOG_FILTER, ATTR_LOG_LINES, ATTR_LOG_ASC
    };


	// log properties retrieved from tag attributes
    private String logName = null;
    public void setZName(String name) { logName = name; }
    public String getZName() {
        if (logName == null)
            logName = getStringValue(ATTR_LOG_NAME);
        return logName;
    }

    private String logAsc = null;
    public void setZAsc(String asc) { logAsc = asc; }
    public String getZAsc() {
        if (logAsc == null)
            logAsc = getStringValue(ATTR_LOG_ASC);
        return logAsc;
    }

    private String logFilter = null;
    public void setZFilter(String filter) { logFilter = filter; }
    public String getZFilter() {
        if (logFilter == null)
            logFilter = getStringValue(ATTR_LOG_FILTER);
        return logFilter;
    }

    private int logLines = 0;
    public void setZLines(String lines) {
        try {
            if (lines != null)
                logLines = Integer.parseInt(lines);
        }
        catch(Exception e) { logCat.error("lines set failed ("+lines+")"+e); }
    }
    public String getZLines() { return ""+logLines; }

    /**
         * Fetches the tail of the named log and positions the iteration on the first line.
         * Skips the body if no log name is set, it is "NoList", or fewer than 5 lines are requested.
         *
         * @see #locateNext
         */
        public int doStartTag() throws JspException {
            // The log name "NoList" and any request below 5 lines skip the body without fetching,
            // so a zLines of 0 or a value that failed to parse shows nothing.
            if (logName != null && !logName.equals("") && !logName.equals("NoList") && logLines >= 5) {
                try {
                   // An empty filter is passed on as null.
                   if (logFilter != null && logFilter.equals(""))
                       logFilter = null;
                    // Only lines is kept from here on; the attribute fields are cleared in the
                    // finally block whether or not the fetch succeeds.
                    lines = LogWatcherDelegateFactory.getInstance().newInstance().getLogTail(logName, logFilter, logLines);
                    // Only the exact value "T" selects ascending order; anything else, including
                    // null, walks the array in the other direction.
                    direction = (logAsc != null && logAsc.equals("T")) ? true : false;
                } catch (Exception ce) {
                    if (logCat.isDebugEnabled()) {
                        logCat.debug("Exeption in getting all users : " + ce);
                        ce.printStackTrace();
                    }
                    throwException(logCat, "servlet.jsptags.user", "6");
                }
                finally {
                    // Clearing these makes the getters fall back to getStringValue on the next use
                    // of a reused tag instance.
                    logName = null;
                    logFilter = null;
                    logAsc = null;
                }
                // The index starts one step outside the array, because locateNext moves before it
                // reads. For 10 lines ascending it starts at 10, and the first line shown is index
                // 9, numbered 10.
                if (direction)
                    index = lines.length;
                else
                    index = -1;
                return locateNext();
            }
            else
                return SKIP_BODY;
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
        lines = null;
        line = null;
        logAsc = null;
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
     * Steps the index one place in the current direction and selects the next non-null line.
     * Returns EVAL_BODY_BUFFERED while a line is found and SKIP_BODY once the index leaves the
     * array.
     */
    private int locateNext() throws LswTagException
    {
		if(direction)
			index--;
		else
	        index++;

        // lines stays null if the fetch failed, so this reports an error instead of throwing a
        // NullPointerException.
        if (lines == null) {
            throwException(logCat, "servlet.jsptags.logwatch", "4");
        }

        if (index < lines.length && index >= 0) {
            line = lines[index];
            if (line == null) {
            	// Null entries are skipped by recursing, so each one of them adds a stack frame.
            	return locateNext(); // skip null lines
			}
			else {
				// The line number is the array position plus one, whichever direction the loop
				// runs.
				lineNumber = index+1;
                if (line == null)
                    return SKIP_BODY;
				else
                	return EVAL_BODY_BUFFERED;
			}
        }
        else
            return SKIP_BODY;		
    }

    public String getLogLine() throws LswTagException
    {
        return line;
    }


    public int getLogNumber() throws LswTagException
    {
        return lineNumber;
    }


}
