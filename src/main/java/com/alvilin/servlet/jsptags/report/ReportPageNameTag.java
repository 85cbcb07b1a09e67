package com.alvilin.servlet.jsptags.report;

import com.alvilin.client.persistence.Report;
import com.alvilin.servlet.exceptions.LswTagException;
import com.alvilin.servlet.jsptags.context.ReportContext;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/***
 * Inserts the Report Page name.  Looks for a ReportTag in the context.  If one does not
 * exist, an exception is thrown.
 *
 */
public class ReportPageNameTag extends ReportInfoTag
{
    public static final String fileVersion = "#%#Id#%#";

    private static final Category logCat = Logger.getLogger(ReportPageNameTag.class.getName());

    public static final String TAG_NAME = "ReportName";

    /**
     * Ignores the report argument and looks up the enclosing ReportContext again to reach its
     * current page. Without a context or page it returns an empty string, which prints nothing.
     */
    protected String getInsertValue(Report report) throws LswTagException
    {
        ReportContext context;

        context = (ReportContext)findEnclosingContext(ReportContext.class);
        if (context != null && context.getReportPage() != null)
        {
            return replaceQuotes(context.getReportPage().getName());
        }
        return "";
    }

    public String getTagName()
    {
        return TAG_NAME;
    }
}
