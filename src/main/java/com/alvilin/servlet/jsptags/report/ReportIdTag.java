/*
 * Prints the enclosing report's id in external string form, using the ReportInfoTag flow that
 * finds the ReportContext and writes whatever getInsertValue returns.
 */
package com.alvilin.servlet.jsptags.report;

import com.alvilin.client.persistence.Report;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.servlet.exceptions.LswTagException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/***
 * Inserts the report id.  Looks for a ReportTag to exist.
 *
 */
public class ReportIdTag extends ReportInfoTag
{
    public static final String fileVersion = "#%#Id#%#";

    private static final Category logCat = Logger.getLogger(ReportIdTag.class.getName());

    public static final String TAG_NAME = "ReportId";

    /**
     * A null report yields null, which ReportInfoTag treats as nothing to print.
     */
    protected String getInsertValue(Report report) throws LswTagException
    {
        if (report != null)
        {
            return ID.toExternalString(report.getId());
        }

        return null;
    }

    public String getTagName()
    {
        return TAG_NAME;
    }
}
