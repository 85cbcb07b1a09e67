/*
 * Gives nested tags a Report along with a ReportPage and a ReportDatasource from the same
 * enclosing tag; each accessor may throw LswTagException.
 */
package com.alvilin.servlet.jsptags.context;

import com.alvilin.client.persistence.Report;
import com.alvilin.client.persistence.ReportDatasource;
import com.alvilin.client.persistence.ReportPage;
import com.alvilin.servlet.exceptions.LswTagException;

public interface ReportContext extends Context
{
   Report getReport() throws LswTagException;

   ReportPage getReportPage() throws LswTagException;

   ReportDatasource getDatasource() throws LswTagException;
}
