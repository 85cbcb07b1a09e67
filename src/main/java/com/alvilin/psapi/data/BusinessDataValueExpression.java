package com.alvilin.psapi.data;

import com.alvilin.data.query.Expression;

/**
 * The value side of a business data constraint. The query builder writes it against the column
 * of the variable's type.
 */
public class BusinessDataValueExpression implements Expression
{
    private static final long serialVersionUID = 1L;

    /**
     * May be null. equals and hashCode treat null as a value.
     */
    private final Object value;

    public BusinessDataValueExpression(Object value)
    {
        this.value = value;
    }

    public Object getValue()
    {
        return value;
    }

    public boolean equals(Object obj)
    {
        if (this == obj) { return true; }
        // getClass rather than instanceof, so a subclass object never equals one of this class,
        // which keeps equals symmetric.
        if ((obj == null) || (getClass() != obj.getClass())) { return false; }
        Object other = ((BusinessDataValueExpression) obj).value;
        return (value == null) ? (other == null) : value.equals(other);
    }

    public int hashCode()
    {
        return (value == null) ? 0 : value.hashCode();
    }

    public String toString()
    {
        return "BusinessDataValueExpression(" + value + ")";
    }
}
