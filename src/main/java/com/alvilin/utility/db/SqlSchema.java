package com.alvilin.utility.db;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The columns, constraints and tables that queries over a set of joined tables can use.
 */
public class SqlSchema
{
    private final DatabaseType databaseType;
    /**
     * Keyed by column name in insertion order; adding a column with an existing name replaces it.
     */
    private final Map<String, SqlColumn> columns = new LinkedHashMap<String, SqlColumn>();
    private final Map<String, SqlConstraint> constraints = new LinkedHashMap<String, SqlConstraint>();
    /**
     * One table may sit under several keys. Each key returns the same object, and the table's own
     * alias names it in the query.
     */
    private final Map<String, SqlTable> tables = new LinkedHashMap<String, SqlTable>();
    private String hint;

    public SqlSchema(DatabaseType databaseType)
    {
        this.databaseType = databaseType;
    }

    public DatabaseType getDatabaseType()
    {
        return databaseType;
    }

    protected void addColumn(SqlColumn column)
    {
        columns.put(column.getName(), column);
    }

    protected void addConstraint(String propertyName, SqlConstraint constraint)
    {
        constraints.put(propertyName, constraint);
    }

    /** Registers the table under its alias. */
    protected void addTable(SqlTable table)
    {
        addTable(table.getAlias(), table);
    }

    /** Registers the table under another key than its alias (a second way to reach that alias). */
    protected void addTable(String key, SqlTable table)
    {
        tables.put(key, table);
    }

    protected void setHint(String hint)
    {
        this.hint = hint;
    }

    /** A hint appended to every query, or null. */
    public String getHint()
    {
        return hint;
    }

    /**
     * The live map itself, so a caller's changes show in the schema.
     */
    public Map<String, SqlColumn> getColumns()
    {
        return columns;
    }

    public SqlColumn getColumn(String name)
    {
        // Null for an unknown name.
        return columns.get(name);
    }

    public Map<String, SqlConstraint> getConstraints()
    {
        return constraints;
    }

    public SqlTable getTable(String key)
    {
        return tables.get(key);
    }
}
