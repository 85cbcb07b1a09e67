/*
 * Wraps one non-null constraint and negates it; equality and hashing go through to the wrapped
 * constraint, and only another NotConstraint can be equal.
 */
package com.alvilin.data.query.constraints;

import com.alvilin.data.query.Constraint;

/**
 * Holds when the wrapped constraint does not.
 */
public class NotConstraint implements Constraint
{
    private static final long serialVersionUID = 1L;

    private final Constraint constraint;

    public NotConstraint(Constraint constraint)
    {
        if (constraint == null) { throw new NullPointerException("constraint"); }
        this.constraint = constraint;
    }

    public Constraint getConstraint()
    {
        return constraint;
    }

    public boolean equals(Object obj)
    {
        if (this == obj) { return true; }
        if ((obj == null) || (getClass() != obj.getClass())) { return false; }
        return constraint.equals(((NotConstraint) obj).constraint);
    }

    public int hashCode()
    {
        // The bitwise complement never equals its input, so this hash differs from the wrapped
        // constraint's own; for example a hash of 5 becomes -6.
        return ~constraint.hashCode();
    }

    public String toString()
    {
        return "NotConstraint(" + constraint + ")";
    }
}
