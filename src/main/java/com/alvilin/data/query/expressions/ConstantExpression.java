/*
 * Wraps one literal value, which may be null; arrays of objects are compared, hashed and printed
 * by content through the Arrays deep methods, so two separately built arrays with equal elements
 * give equal expressions.
 */
package com.alvilin.data.query.expressions;

import com.alvilin.data.query.Expression;

import java.util.Arrays;

/**
 * A literal value: a String, Number, Boolean, Date, or an array of one of these.
 */
public class ConstantExpression implements Expression
{
    private static final long serialVersionUID = 1L;

    private final Object value;

    public ConstantExpression(Object value)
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
        if ((obj == null) || (getClass() != obj.getClass())) { return false; }
        Object other = ((ConstantExpression) obj).value;
        // Deep comparison runs only when both values are Object arrays; anything else, including
        // null, goes on to the null-aware equals below.
        if (value instanceof Object[] && other instanceof Object[])
            return Arrays.deepEquals((Object[]) value, (Object[]) other);
        return (value == null) ? (other == null) : value.equals(other);
    }

    public int hashCode()
    {
        if (value instanceof Object[])
            return Arrays.deepHashCode((Object[]) value);
        return (value == null) ? 0 : value.hashCode();
    }

    public String toString()
    {
        return "ConstantExpression(" + (value instanceof Object[] ? Arrays.deepToString((Object[]) value) : String.valueOf(value)) + ")";
    }
}
