/*
 * Maps business data types to the names of the table columns that hold their values. The mapping
 * is a fixed chain of equality checks, one per supported type, and DATE and TIME resolve to the
 * same column name.
 */
package com.alvilin.server.ejb.api;

import com.alvilin.psapi.data.BusinessDataType;

public class ServBusinessDataUtil
{
    private ServBusinessDataUtil()
    {
    }

    public static final String BD_STRING_VALUE_COLUMN = "STRING_VALUE";
    public static final String BD_BOOLEAN_VALUE_COLUMN = "BOOLEAN_VALUE";
    public static final String BD_INT_VALUE_COLUMN = "INT_VALUE";
    public static final String BD_DEC_VALUE_COLUMN = "DEC_VALUE";
    public static final String BD_DATE_VALUE_COLUMN = "DATE_VALUE";
    /**
     * Holds the same name as the date column, so the all-columns array below lists five distinct
     * names and has no separate time entry.
     */
    public static final String BD_TIME_VALUE_COLUMN = "DATE_VALUE";
    public static final String[] BD_ALL_VALUE_COLUMNS = new String[] {BD_STRING_VALUE_COLUMN, BD_BOOLEAN_VALUE_COLUMN, BD_INT_VALUE_COLUMN, BD_DEC_VALUE_COLUMN, BD_DATE_VALUE_COLUMN};

    /**
     * Retrieves the name of the column that holds values of the given business data type
     * @param type type of business data
     * @return column name
     */
    public static String getColumnNameForType(BusinessDataType type)
    {
        // A null type throws NullPointerException at this first equals call. A type matched by no
        // branch ends in IllegalArgumentException naming that type. Example: INTEGER fails the
        // string and boolean checks and returns INT_VALUE.
        if (type.equals(BusinessDataType.STRING))
        {
            return BD_STRING_VALUE_COLUMN;
        }
        else if (type.equals(BusinessDataType.BOOLEAN))
        {
            return BD_BOOLEAN_VALUE_COLUMN;
        }
        else if (type.equals(BusinessDataType.INTEGER))
        {
            return BD_INT_VALUE_COLUMN;
        }
        else if (type.equals(BusinessDataType.DECIMAL))
        {
            return BD_DEC_VALUE_COLUMN;
        }
        else if (type.equals(BusinessDataType.DATE))
        {
            return BD_DATE_VALUE_COLUMN;
        }
        else if (type.equals(BusinessDataType.TIME))
        {
            return BD_TIME_VALUE_COLUMN;
        }
        else
        {
            throw new IllegalArgumentException("Cannot find table column for business data type '" + type.toString() + "'.");
        }
    }

}
