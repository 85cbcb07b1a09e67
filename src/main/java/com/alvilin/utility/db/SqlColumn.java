package com.alvilin.utility.db;

import java.sql.Types;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A searchable column of a {@link SqlSchema}: its property name (also its alias in the select
 * list and its key in the result set), its SQL expression, its SQL type and the table aliases the
 * expression needs.
 */
public class SqlColumn
{
    /**
     * Serves as property name, select-list alias and result-set key alike; getName, getAlias and
     * getSearchResultKey all return it.
     */
    private final String name;
    private final String expression;
    private final int sqlType;
    private final boolean collationCaseInsensitivityEnabled;
    /**
     * Never null, because a null varargs array becomes an empty list. The list cannot be modified,
     * but a non-null array passed in still backs it.
     */
    private final List<String> extraTableNames;

    public SqlColumn(String name, String expression, int sqlType, boolean collationCaseInsensitivityEnabled, String... tableNames)
    {
        this.name = name;
        this.expression = expression;
        this.sqlType = sqlType;
        this.collationCaseInsensitivityEnabled = collationCaseInsensitivityEnabled;
        this.extraTableNames = tableNames == null ? Collections.<String>emptyList()
                : Collections.unmodifiableList(Arrays.asList(tableNames));
    }

    /**
     * Case-insensitive matching can be set only through this factory; numeric and date always pass
     * false.
     */
    public static SqlColumn varchar(String name, String expression, boolean caseInsensitive, String... tableNames)
    {
        return new SqlColumn(name, expression, Types.VARCHAR, caseInsensitive, tableNames);
    }

    public static SqlColumn numeric(String name, String expression, String... tableNames)
    {
        return new SqlColumn(name, expression, Types.NUMERIC, false, tableNames);
    }

    public static SqlColumn date(String name, String expression, String... tableNames)
    {
        return new SqlColumn(name, expression, Types.DATE, false, tableNames);
    }

    public String getName()
    {
        return name;
    }

    public String getExpression()
    {
        return expression;
    }

    /** The alias of the column in the select list. */
    public String getAlias()
    {
        return name;
    }

    /** The name under which the column's value is read from the result set. */
    public String getSearchResultKey()
    {
        return name;
    }

    /** A java.sql.Types constant. */
    public int getSqlType()
    {
        return sqlType;
    }

    public boolean isCollationCaseInsensitivityEnabled()
    {
        return collationCaseInsensitivityEnabled;
    }

    /** The aliases of the tables the expression reads, which a query must join. */
    public List<String> getExtraTableNames()
    {
        return extraTableNames;
    }

    /**
     * The same text that SqlQuery.select(SqlColumn) adds to a select list.
     */
    public String toString()
    {
        return expression + " as " + name;
    }
}
