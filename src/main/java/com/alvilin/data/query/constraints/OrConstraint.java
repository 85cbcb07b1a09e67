/*
 * Joins its members with " or "; CompoundConstraint compares classes in equals, so this never
 * equals an AndConstraint over the same members.
 */
package com.alvilin.data.query.constraints;

import com.alvilin.data.query.Constraint;

import java.util.Collection;

/**
 * Holds when any of its constraints holds.
 */
public class OrConstraint extends CompoundConstraint
{
    private static final long serialVersionUID = 1L;

    public OrConstraint(Collection<? extends Constraint> constraints)
    {
        super(constraints);
    }

    public String getClauseDelimiter()
    {
        return " or ";
    }
}
