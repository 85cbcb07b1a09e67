/*
 * Keeps one SQL string exactly as constructed; nothing here parses, checks or changes it before
 * getSql returns it.
 */
package com.alvilin.analysis.expressions;

/**
 * SQL text used as it is.
 */
public class RawSqlExpressionData implements ExpressionData {
    private static final long serialVersionUID = 1L;

    protected String sql;

    public RawSqlExpressionData(String sql) {
        this.sql = sql;
    }

    public String getSql() {
        return sql;
    }
}
