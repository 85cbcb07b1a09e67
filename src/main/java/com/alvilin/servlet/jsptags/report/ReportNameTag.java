package com.alvilin.servlet.jsptags.report;

import com.alvilin.client.persistence.Report;
import com.alvilin.servlet.exceptions.LswTagException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/***
 * Inserts the Report name.  Looks for a ReportTag in the context.  If one does not
 * exist, an exception is thrown.
 *
 */
public class ReportNameTag extends ReportInfoTag
{
    public static final String fileVersion = "#%#Id#%#";

    private static final Category logCat = Logger.getLogger(ReportNameTag.class.getName());

    public static final String TAG_NAME = "ReportName";

    /**
     * The name passes through replaceQuotes before being written into the page; a null report
     * yields null, so nothing is printed.
     */
    protected String getInsertValue(Report report) throws LswTagException
    {
        if (report != null)
        {
            return replaceQuotes(report.getName());
        }

        return null;
    }

    public String getTagName()
    {
        return TAG_NAME;
    }

}
