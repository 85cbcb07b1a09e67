/*
 * Singleton factory for reports. create and createReport both build a Report with a freshly
 * generated GUID, while createReport(false) leaves the GUID unset for callers that assign one.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.GUID;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class ReportFactory extends AbstractLibraryPOFactory<POType.Report, Report>
{


    private static final Category logCat = Logger.getLogger(ReportFactory.class);

    /**
     * Single shared instance, created at class load; the private constructor keeps others from
     * being made.
     */
    private static ReportFactory factory = new ReportFactory();

    private ReportFactory()
    {
    }

    public static ReportFactory getInstance()
    {
        return factory;
    }

    protected POType.Report getPOType()
    {
        return POType.Report;
    }

    public Report createReport()
    {
        return create();
    }

    public Report create()
    {
        return createReport(true);
    }

    public Report createReport(boolean generateGuid)
    {
        Report report = new Report();
        if (generateGuid) {
            report.setGuid(GUID.generateGUID());
        }
        return report;
    }

}
