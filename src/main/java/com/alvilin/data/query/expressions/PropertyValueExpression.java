package com.alvilin.data.query.expressions;

import com.alvilin.data.query.Expression;

/**
 * The value of a named property (a column of the search schema) of the searched object.
 */
public class PropertyValueExpression implements Expression
{
    private static final long serialVersionUID = 1L;

    private final String propertyName;

    /**
     * @param propertyName must not be null
     */
    public PropertyValueExpression(String propertyName)
    {
        if (propertyName == null) { throw new NullPointerException("propertyName"); }
        this.propertyName = propertyName;
    }

    public String getPropertyName()
    {
        return propertyName;
    }

    public boolean equals(Object obj)
    {
        if (this == obj) { return true; }
        if ((obj == null) || (getClass() != obj.getClass())) { return false; }
        // The comparison is case-sensitive, so "Name" and "name" are different expressions.
        return propertyName.equals(((PropertyValueExpression) obj).propertyName);
    }

    public int hashCode()
    {
        return propertyName.hashCode();
    }

    public String toString()
    {
        return "PropertyValueExpression(" + propertyName + ")";
    }
}
