/*
 * Loads a report and one of its pages from tag attributes and exposes them as a ReportContext to
 * nested tags. The report, page and datasource ids come from setters or, when unset, from
 * getStringValue. doStartTag resolves the report through the versioning context and, unless
 * zSkipExposeCheck is stored as "true", checks the current user may see it; it then picks the
 * requested or default page. The loaded report and page stay in fields for nested tags, and
 * doEndTag clears the ids so they are read afresh next time.
 */
package com.alvilin.servlet.jsptags.report;

import com.alvilin.client.delegate.ReportAPIDelegateFactory;
import com.alvilin.client.persistence.Report;
import com.alvilin.client.persistence.ReportDatasource;
import com.alvilin.client.persistence.ReportFactory;
import com.alvilin.client.persistence.ReportPage;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.ReferenceHelper;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;
import com.alvilin.servlet.exceptions.LswTagException;
import com.alvilin.servlet.jsptags.ContextTagSupport;
import com.alvilin.servlet.jsptags.context.BooleanContext;
import com.alvilin.servlet.jsptags.context.ReportContext;

import java.util.Iterator;

import javax.servlet.jsp.JspException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class ReportTag extends ContextTagSupport implements ReportContext, BooleanContext
{
    public static final String fileVersion = "#%#Id#%#";

    private static final Category log = Logger.getLogger(ReportTag.class.getName());

    public static final String TAG_NAME = "Report";
    public static final String ATTR_REPORT_ID = "zReportId";
    public static final String ATTR_PAGE_ID = "zPageId";
    public static final String ATTR_DATASOURCE_ID = "zDataSourceId";

    /**
     * Used by ReportTagBeanInfo to build the tag's property descriptors.
     */
    public static final String[] ATTRIBUTE_NAMES = {ATTR_PAGE_ID, ATTR_REPORT_ID, ATTR_DATASOURCE_ID};


    /**
     * Set by doStartTag and read by nested tags through getReport and isTrue; release clears it.
     */
    private Report report = null;
    private ReportPage reportPage = null;

    /**
     * Filled lazily by the getters below and reset in doEndTag.
     */
    private String zReportId = null;
    private String zReportPageId = null;
    private String zDataSourceId = null;

    public void setZReportId(String id)
    {
        zReportId = id;
    }
    public String getZReportId()
    {
        // A value given through the setter wins; otherwise getStringValue supplies it, and a
        // non-null result is kept until doEndTag.
        if (zReportId == null) zReportId = getStringValue(ATTR_REPORT_ID);
        return zReportId;
    }
    public void setZPageId(String id)
    {
        zReportPageId = id;
    }
    public String getZPageId()
    {
        if (zReportPageId == null) zReportPageId = getStringValue(ATTR_PAGE_ID);
        return zReportPageId;
    }
    public void setZDataSourceId(String id)
    {
        zDataSourceId = id;
    }
    public String getZDataSourceId()
    {
        if (zDataSourceId == null) zDataSourceId = getStringValue(ATTR_DATASOURCE_ID);
        return zDataSourceId;
    }

    public int doStartTag() throws JspException
    {
        try
        {
            if ( log.isDebugEnabled() )
            {
                log.debug("getZReportId()==" + getZReportId());
            }

            VersioningContext context = getVersioningContext();

            // Without a report id the body is skipped, so nested tags never run.
            if ( getZReportId() == null )
            {
                return SKIP_BODY;
            }

            // The external string is parsed and cast to a report id; any exception here goes to
            // the catch below.
            ID<POType.Report> reportId = POType.Report.cast( ( ID.fromExternalString( getZReportId() ) ) );
            Reference<POType.Report> reportRef = ReferenceHelper.breadthFirstIdSearch(context, reportId);
            // Boolean.valueOf gives true only for "true" in any case, so null or any other stored
            // value keeps the exposure check on.
            boolean skipExposeCheck = Boolean.valueOf((String)getStoredObject("zSkipExposeCheck"));
            if (!skipExposeCheck && !ReportAPIDelegateFactory.getInstance().newInstance().
                    isReportExposedToCurrentUser(context, reportRef)) {
                throw new AlraNoException(
                        "Security violation. The report can't be accessed.");
            }
            report = ReportFactory.getInstance().findByPrimaryKey(context, reportRef);

            if ( log.isDebugEnabled() )
            {
                log.debug("getZPageId() ==" + getZPageId() );
            }

            if ( getZPageId() != null )
            {
                // Try to fetch the specific page
                reportPage = null;
                // Every page is compared, so the last match wins; if none matches, reportPage
                // stays null and ReportBodyTag prints its no-page message. Without a page id the
                // report's default page is used.
                ID<POType.ReportPage> reportPageId = POType.ReportPage.cast( ( ID.fromExternalString( getZPageId() ) ) );
                for(Iterator i = report.getReportPages().iterator(); i.hasNext(); )
                {
                    ReportPage page = (ReportPage) i.next();
                    if ( page.getReportPageId().equals(reportPageId))
                    {
                        reportPage = page;
                    }
                }
            } else {
                // Fetch the default page
                reportPage = report.getDefaultReportPage();
            }

            if ( log.isDebugEnabled() )
            {
                log.debug("Report page set to " + reportPage);
            }
        }
        catch (Exception ce)
        {
            // Any failure, including the security violation above, is printed to stderr and passed
            // to throwException with message key servlet.jsptags.report and code 2.
            ce.printStackTrace();
            throwException(log, "servlet.jsptags.report", "2");
        }
        // The body is included directly, so nested tags write straight to the page output.
        return EVAL_BODY_INCLUDE;
    }

    public void release()
    {
        // After this isTrue returns false until doStartTag loads a report again.
        report = null;
    }

    /**
     * As a BooleanContext, the tag counts as true exactly when a report was loaded.
     */
    public boolean isTrue()
        throws LswTagException
    {
        return (report != null);
    }

    public Report getReport()
        throws LswTagException
    {
        if ( log.isDebugEnabled() )
        {
            log.debug("getReport(...) report " + report );
        }
        return report;
    }

    public ReportPage getReportPage()
        throws LswTagException
    {
        if ( log.isDebugEnabled() )
        {
            log.debug("getReportPage(...) reportPage " + reportPage );
        }
        return reportPage;
    }

    /**
     * Parses the zDataSourceId value and returns the first of the report's datasources with that
     * id, or null if none matches; it reads the report loaded by doStartTag.
     */
    public ReportDatasource getDatasource()
        throws LswTagException
    {
        // First lets find the datasource
        ID<POType.ReportDatasource> reportDSId = POType.ReportDatasource.cast( ( ID.fromExternalString( getZDataSourceId() ) ) );
        for(Iterator i = report.getReportDatasources().iterator(); i.hasNext(); )
        {
            ReportDatasource ds = (ReportDatasource) i.next();
            if ( ds.getReportDatasourceId().equals(reportDSId))
            {
                return ds;
            }
        }
        return null;

    }

    public String getTagName()
    {
        return TAG_NAME;
    }

    public int doEndTag() throws JspException
    {
        // Clearing the cached ids makes the getters ask getStringValue again if this tag instance
        // is reused.
        zReportId = null;
        zReportPageId = null;
        zDataSourceId = null;
        return super.doEndTag();
    }

}
