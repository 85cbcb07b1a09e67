/*
 * Wraps a SQL fragment and appends it to the query exactly as given, with no quoting or escaping,
 * so the text must already be valid SQL at that position.
 */
package com.alvilin.analysis.expressions;

import com.alvilin.analysis.constraints.IConstraintFactory;

public class RawSqlExpression extends RawSqlExpressionData implements Expression {

    RawSqlExpression(RawSqlExpressionData data) {
        this(data.sql);
    }

    public RawSqlExpression(String sql) {
        super(sql);
    }

    public void appendToQuery(StringBuilder buffer, IConstraintFactory constraintFactory, IExpressionFactory expressionFactory) {
        buffer.append(this.sql);
    }

}
