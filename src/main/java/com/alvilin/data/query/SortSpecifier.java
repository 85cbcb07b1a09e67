/*
 * Pairs a non-null expression with a sort direction; two specifiers are equal only when both the
 * expression and the direction match, so one expression sorted ascending and descending counts as
 * two different keys.
 */
package com.alvilin.data.query;

import java.io.Serializable;

/**
 * One key of a search's row order: the expression sorted on and its direction.
 */
public class SortSpecifier implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final Expression expression;
    private final boolean ascending;

    public SortSpecifier(Expression expression, boolean ascending)
    {
        // Rejecting null here lets equals, hashCode and toString call the expression without
        // checks.
        if (expression == null) { throw new NullPointerException("expression"); }
        this.expression = expression;
        this.ascending = ascending;
    }

    public Expression getExpression()
    {
        return expression;
    }

    public boolean isAscending()
    {
        return ascending;
    }

    public boolean equals(Object obj)
    {
        if (this == obj) { return true; }
        if (!(obj instanceof SortSpecifier)) { return false; }
        SortSpecifier that = (SortSpecifier) obj;
        return ascending == that.ascending && expression.equals(that.expression);
    }

    public int hashCode()
    {
        // Adds 1 for ascending, so the two directions of one expression hash exactly one apart.
        return 31 * expression.hashCode() + (ascending ? 1 : 0);
    }

    public String toString()
    {
        return "SortSpecifier(" + expression + (ascending ? " asc" : " desc") + ")";
    }
}
