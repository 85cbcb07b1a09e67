/*
 * Renders a column reference as SQL text: the table alias and a dot go before the column name only
 * when an alias is set.
 */
package com.alvilin.analysis.expressions;

import com.alvilin.analysis.constraints.IConstraintFactory;

public class ColumnValue extends ColumnValueData implements Expression {

    ColumnValue(ColumnValueData data) {
        this(data.tableAlias, data.columnName);
    }

    public ColumnValue(String tableAlias, String columnName) {
        super(tableAlias, columnName);
    }

    public void appendToQuery(StringBuilder buffer, IConstraintFactory constraintFactory, IExpressionFactory expressionFactory) {
        // With a null alias only the bare name is written; for example alias t and column id give
        // t.id, while alias null gives just id.
        if (this.tableAlias != null) {
            buffer.append(this.tableAlias).append('.');
        }
        buffer.append(this.columnName);
    }

}
