/*
 * Turns plain expression data into renderable expressions. It also carries the source system name,
 * which tracked-value expressions read while building their SQL. Each known data subtype is
 * wrapped in its matching expression class, and any other type raises IllegalArgumentException.
 */
package com.alvilin.analysis.expressions;

public class ExpressionFactory implements IExpressionFactory {

    private String fromSystemName;

    public ExpressionFactory(String fromSystemName) {
        this.fromSystemName = fromSystemName;
    }

    public String getFromSystemName() {
        return fromSystemName;
    }

    public Expression resolveExpressionData(ExpressionData data) {
        // The Expression check must come first, because classes such as ColumnValue are also
        // ColumnValueData and would otherwise be rewrapped. A null argument matches no instanceof
        // test and so lands in the exception branch.
        if (data instanceof Expression) {
            return (Expression)data;
        } else if (data instanceof ColumnValueData) {
            return new ColumnValue((ColumnValueData)data);
        } else if (data instanceof ConstantExpressionData) {
            return new ConstantExpression((ConstantExpressionData)data);
        } else if (data instanceof RawSqlExpressionData) {
            return new RawSqlExpression((RawSqlExpressionData)data);
        } else if (data instanceof TrackedValueExpressionData) {
            return new TrackedValueExpression((TrackedValueExpressionData)data);
        } else {
            throw new IllegalArgumentException("Unrecognized ExpressionData type: " + data);
        }
    }

}
