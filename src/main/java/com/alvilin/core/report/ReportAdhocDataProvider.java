/*
 * Supplies what ReportHelper.generateAdhocReport needs to build a report: name, versioning
 * context, chart layout, axis labels, security group, and the generator of the chart's SQL.
 */
package com.alvilin.core.report;

import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;

public interface ReportAdhocDataProvider {

    String getReportName();

    Reference<POType.Layout> getChartLayout();

    ReportAdhocSQLGenerator getGenerator() throws AlraNoException;

    VersioningContext getVersioningContext();

    String getAxisX();

    String getAxisY();

    String getSecurityGroup();
}
