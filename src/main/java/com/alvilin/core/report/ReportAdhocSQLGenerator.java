/*
 * Produces the SQL text that the generated integration service runs for chart data.
 */
package com.alvilin.core.report;

import com.alvilin.core.AlraNoException;

public interface ReportAdhocSQLGenerator {

    String getChartDataSQL() throws AlraNoException;

}
