/*
 * Joins its members with " and ", so it holds only when every member holds; storage, equality and
 * hashing come from CompoundConstraint.
 */
package com.alvilin.data.query.constraints;

import com.alvilin.data.query.Constraint;

import java.util.Collection;

/**
 * Holds when all of its constraints hold.
 */
public class AndConstraint extends CompoundConstraint
{
    private static final long serialVersionUID = 1L;

    public AndConstraint(Collection<? extends Constraint> constraints)
    {
        super(constraints);
    }

    public String getClauseDelimiter()
    {
        return " and ";
    }
}
