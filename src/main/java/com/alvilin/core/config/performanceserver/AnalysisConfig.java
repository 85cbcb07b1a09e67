/*
 * Holds two strings named as queries, one for tracked field info and one for tracked value
 * expressions. The text is stored and returned exactly as set, is never parsed or checked here,
 * and reads as null when unset.
 */
package com.alvilin.core.config.performanceserver;

import com.alvilin.core.config.TWConfiguration;

/**
 * Settings bean, filled from the program's settings file (see TWConfiguration).
 */
public class AnalysisConfig implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;

    private String trackedFieldInfoQuery;
    private String trackedValueExpressionQuery;

    public String getTrackedFieldInfoQuery()
    {
        return trackedFieldInfoQuery;
    }

    public void setTrackedFieldInfoQuery(String trackedFieldInfoQuery)
    {
        this.trackedFieldInfoQuery = trackedFieldInfoQuery;
    }

    public String getTrackedValueExpressionQuery()
    {
        return trackedValueExpressionQuery;
    }

    public void setTrackedValueExpressionQuery(String trackedValueExpressionQuery)
    {
        this.trackedValueExpressionQuery = trackedValueExpressionQuery;
    }
}
