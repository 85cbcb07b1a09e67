/*
 * Every expression kind implements this to append its own SQL text to a shared buffer.
 */
package com.alvilin.analysis.expressions;

import com.alvilin.analysis.constraints.IConstraintFactory;

public interface Expression extends ExpressionData {
    void appendToQuery(StringBuilder buffer, IConstraintFactory constraintFactory, IExpressionFactory expressionFactory);
}
