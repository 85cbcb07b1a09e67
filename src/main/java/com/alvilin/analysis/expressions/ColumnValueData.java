/*
 * Holds a column name and table alias exactly as given; neither is checked or joined into SQL
 * here, so a null alias passes unchanged to callers of getTableAlias.
 */
package com.alvilin.analysis.expressions;

/**
 * Names one column, optionally qualified by a table alias.
 */
public class ColumnValueData implements ExpressionData {
    private static final long serialVersionUID = 1L;

    protected String tableAlias;
    protected String columnName;

    public ColumnValueData(String tableAlias, String columnName) {
        this.tableAlias = tableAlias;
        this.columnName = columnName;
    }

    public String getTableAlias() {
        return tableAlias;
    }

    public String getColumnName() {
        return columnName;
    }
}
