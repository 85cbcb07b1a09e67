/*
 * Shared start-tag logic for tags that print one value from the enclosing report. doStartTag finds
 * the ReportContext, asks the subclass's getInsertValue for text from that context's report,
 * prints it when it is non-null, and never evaluates the tag body.
 */
package com.alvilin.servlet.jsptags.report;

import com.alvilin.client.persistence.Report;
import com.alvilin.servlet.exceptions.LswTagException;
import com.alvilin.servlet.jsptags.ContextTagSupport;
import com.alvilin.servlet.jsptags.context.ReportContext;

import java.io.IOException;

import javax.servlet.jsp.JspTagException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/***
 * Base for tags that print a value taken from the enclosing report.
 *
 */
public abstract class ReportInfoTag extends ContextTagSupport
{
    public static final String fileVersion = "#%#Id#%#";

    private static final Category logCat = Logger.getLogger(ReportInfoTag.class.getName());

    /**
     * Receives the context's report, which may be null; returning null prints nothing.
     */
    protected abstract String getInsertValue(Report report) throws LswTagException;

    public int doStartTag() throws JspTagException
    {
        ReportContext rc = (ReportContext)findEnclosingContext(ReportContext.class);
        if (rc == null)
        {
            throwException(logCat, "servlet.jsptags.report", "1", new Object[]{getTagName()});
        }

        String s = getInsertValue(rc.getReport());
        if ( s != null )
        {
            try
            {
                pageContext.getOut().print(s);
            }
            catch (IOException ioe)
            {
                // An IOException while printing is reported as a tag error under the
                // servlet.jsptags message key.
                throwException(logCat, "servlet.jsptags", "1", new Object[]{getTagName()});
            }
        }
        return SKIP_BODY;
    }
}
