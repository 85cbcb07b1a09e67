package com.alvilin.analysis.expressions;

/**
 * A fixed value, such as a string, a number or a date.
 */
public class ConstantExpressionData implements ExpressionData {
    private static final long serialVersionUID = 1L;

    /**
     * Any object; ConstantExpression decides how it is written as SQL.
     */
    protected Object constant;

    public ConstantExpressionData(Object constant) {
        this.constant = constant;
    }

    public Object getConstant() {
        return constant;
    }
}
