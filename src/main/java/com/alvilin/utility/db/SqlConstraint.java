package com.alvilin.utility.db;

/**
 * A constraint on a property that is not a plain column: the condition on the property goes
 * between the prefix and the suffix (e.g. an open "exists (...)" sub-query).
 */
public class SqlConstraint
{
    private final String constraintPrefix;
    private final String constraintSuffix;

    /**
     * Both parts are kept as given; together they must form valid SQL around the property's
     * condition.
     */
    public SqlConstraint(String constraintPrefix, String constraintSuffix)
    {
        this.constraintPrefix = constraintPrefix;
        this.constraintSuffix = constraintSuffix;
    }

    public String getConstraintPrefix()
    {
        return constraintPrefix;
    }

    public String getConstraintSuffix()
    {
        return constraintSuffix;
    }
}
