/*
 * Tests a non-null expression against a fixed list of literal values; the values are copied at
 * construction and wrapped read-only, so later changes to the caller's collection do not reach the
 * constraint.
 */
package com.alvilin.data.query.constraints;

import com.alvilin.data.query.Constraint;
import com.alvilin.data.query.Expression;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Holds when the expression equals one of the listed literal values.
 */
public class InListConstraint implements Constraint
{
    private static final long serialVersionUID = 1L;

    private final Expression expression;
    private final List<Object> inList;

    public InListConstraint(Expression expression, Collection<?> inList)
    {
        if (expression == null) { throw new NullPointerException("expression"); }
        this.expression = expression;
        // A null collection throws NullPointerException from the copy; duplicates and order are
        // kept as given, and an empty collection gives an empty list.
        this.inList = Collections.unmodifiableList(new ArrayList<Object>(inList));
    }

    public Expression getExpression()
    {
        return expression;
    }

    public List<Object> getInList()
    {
        return inList;
    }

    public boolean equals(Object obj)
    {
        if (this == obj) { return true; }
        if ((obj == null) || (getClass() != obj.getClass())) { return false; }
        InListConstraint that = (InListConstraint) obj;
        // List equality depends on order, so the same values listed in another order give unequal
        // constraints.
        return expression.equals(that.expression) && inList.equals(that.inList);
    }

    public int hashCode()
    {
        return 31 * expression.hashCode() + inList.hashCode();
    }

    public String toString()
    {
        return "InListConstraint(" + expression + " in " + inList + ")";
    }
}
