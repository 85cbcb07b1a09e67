/*
 * Renders any expression data to a SQL string in one call. The factory first resolves the data,
 * then the resulting expression appends its text to a new buffer whose 128-character starting size
 * grows as needed.
 */
package com.alvilin.analysis.expressions;

import com.alvilin.analysis.constraints.IConstraintFactory;

public class ExpressionHelper {

    private ExpressionHelper() {
    }

    public static String expressionToString(ExpressionData data, IConstraintFactory constraintFactory, ExpressionFactory expressionFactory) {
        Expression expr = expressionFactory.resolveExpressionData(data);
        StringBuilder buf = new StringBuilder(128);
        expr.appendToQuery(buf, constraintFactory, expressionFactory);
        return buf.toString();
    }

}
