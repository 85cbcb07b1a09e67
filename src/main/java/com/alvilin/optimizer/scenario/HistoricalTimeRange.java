/*
 * Time windows a historical scenario can draw its data from, including a custom range.
 */
package com.alvilin.optimizer.scenario;

public enum HistoricalTimeRange
{
    ALL_AVAILABLE,
    LAST_YEAR,
    CURRENT_YEAR,
    LAST_QUARTER,
    CURRENT_QUARTER,
    LAST_MONTH,
    CURRENT_MONTH,
    LAST_WEEK,
    CURRENT_WEEK,
    CUSTOM,
}
