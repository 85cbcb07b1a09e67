/*
 * Tests whether a non-null expression has a null value; two NullConstraints are equal when their
 * expressions are, and the hash is the expression's own.
 */
package com.alvilin.data.query.constraints;

import com.alvilin.data.query.Constraint;
import com.alvilin.data.query.Expression;

/**
 * Holds when the expression is null.
 */
public class NullConstraint implements Constraint
{
    private static final long serialVersionUID = 1L;

    private final Expression expression;

    public NullConstraint(Expression expression)
    {
        // A missing expression is rejected at once, because equals and hashCode call it without a
        // null check.
        if (expression == null) { throw new NullPointerException("expression"); }
        this.expression = expression;
    }

    public Expression getExpression()
    {
        return expression;
    }

    public boolean equals(Object obj)
    {
        if (this == obj) { return true; }
        if ((obj == null) || (getClass() != obj.getClass())) { return false; }
        return expression.equals(((NullConstraint) obj).expression);
    }

    public int hashCode()
    {
        return expression.hashCode();
    }

    public String toString()
    {
        return "NullConstraint(" + expression + ")";
    }
}
