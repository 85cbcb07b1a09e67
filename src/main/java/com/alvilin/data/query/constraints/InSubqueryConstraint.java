package com.alvilin.data.query.constraints;

import com.alvilin.data.query.Constraint;
import com.alvilin.data.query.Expression;

/**
 * Holds when the expression is among the rows of a SQL sub-query. The sub-query is SQL text that
 * the caller builds from configured templates; it is written into the query as it stands.
 */
public class InSubqueryConstraint implements Constraint
{
    private static final long serialVersionUID = 1L;

    private final Expression expression;
    private final String subquery;

    public InSubqueryConstraint(Expression expression, String subquery)
    {
        if (expression == null) { throw new NullPointerException("expression"); }
        // Both parts are required so that equals and hashCode need no null checks.
        if (subquery == null) { throw new NullPointerException("subquery"); }
        this.expression = expression;
        this.subquery = subquery;
    }

    public Expression getExpression()
    {
        return expression;
    }

    public String getSubquery()
    {
        return subquery;
    }

    public boolean equals(Object obj)
    {
        if (this == obj) { return true; }
        if ((obj == null) || (getClass() != obj.getClass())) { return false; }
        InSubqueryConstraint that = (InSubqueryConstraint) obj;
        // The SQL text is compared character for character, so sub-queries that differ only in
        // spacing or case are not equal.
        return expression.equals(that.expression) && subquery.equals(that.subquery);
    }

    public int hashCode()
    {
        return 31 * expression.hashCode() + subquery.hashCode();
    }

    public String toString()
    {
        return "InSubqueryConstraint(" + expression + " in (" + subquery + "))";
    }
}
