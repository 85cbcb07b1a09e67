package com.alvilin.server.core.pse.impl;

/**
 * Tells which search properties are business data read from the pivot table, and the pivot table
 * column that holds each. Business data properties are named "businessData.&lt;variable&gt;"; the
 * pivot column is the variable's name.
 */
public final class PivotTableUtils
{
    public static final String BUSINESS_DATA_PREFIX = "businessData.";

    private PivotTableUtils()
    {
    }

    /**
     * The pivot column of a business data property, or null when the property is not business
     * data.
     */
    public static String pivotColumnNameFromPropertyName(String propertyName)
    {
        // Matching is case sensitive and needs the exact prefix, dot included.
        if (propertyName == null || !propertyName.startsWith(BUSINESS_DATA_PREFIX))
        {
            return null;
        }
        String columnName = propertyName.substring(BUSINESS_DATA_PREFIX.length());
        // "businessData.amount" gives "amount". "businessData." on its own leaves an empty name,
        // and that is also treated as not business data.
        return columnName.length() == 0 ? null : columnName;
    }
}
