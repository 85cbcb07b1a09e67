/*
 * Writes a single constant value into SQL as a literal formatted by QueryUtil.literal. The
 * constant comes either from a wrapped data object or straight from the constructor.
 */
package com.alvilin.analysis.expressions;

import com.alvilin.analysis.constraints.IConstraintFactory;
import com.alvilin.utility.db.QueryUtil;

class ConstantExpression extends ConstantExpressionData implements Expression {

    public ConstantExpression(ConstantExpressionData data) {
        this(data.constant);
    }

    public ConstantExpression(Object constant) {
        super(constant);
    }

    public void appendToQuery(StringBuilder buffer, IConstraintFactory constraintFactory, IExpressionFactory expressionFactory) {
        buffer.append(QueryUtil.literal(this.constant, null));
    }

}
