package com.alvilin.data.query.constraints;

import com.alvilin.data.query.Constraint;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * A list of constraints joined by one logical operator; the query builder writes them in
 * parentheses, separated by getClauseDelimiter().
 */
public abstract class CompoundConstraint implements Constraint
{
    private static final long serialVersionUID = 1L;

    private final List<Constraint> constraints;

    protected CompoundConstraint(Collection<? extends Constraint> constraints)
    {
        // The members are copied, so later changes to the caller's collection do not reach this
        // constraint, and the view stops changes through getConstraints. A null collection throws
        // NullPointerException; an empty one is accepted.
        this.constraints = Collections.unmodifiableList(new ArrayList<Constraint>(constraints));
    }

    public List<Constraint> getConstraints()
    {
        return constraints;
    }

    /**
     * @return the SQL text written between two member constraints, e.g. " and "
     */
    public abstract String getClauseDelimiter();

    public boolean equals(Object obj)
    {
        if (this == obj) { return true; }
        // Exact classes are compared, so an AndConstraint and an OrConstraint with the same
        // members are never equal.
        if ((obj == null) || (getClass() != obj.getClass())) { return false; }
        return constraints.equals(((CompoundConstraint) obj).constraints);
    }

    public int hashCode()
    {
        return constraints.hashCode();
    }

    public String toString()
    {
        return getClass().getSimpleName() + constraints;
    }
}
