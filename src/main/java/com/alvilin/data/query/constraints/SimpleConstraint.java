/*
 * Describes one comparison of two non-null expressions under an operator, built either from two
 * expressions or from a property name and a literal. Equality needs the same operator and equal
 * left and right sides, so swapping the sides gives a different constraint.
 */
package com.alvilin.data.query.constraints;

import com.alvilin.data.query.Constraint;
import com.alvilin.data.query.Expression;
import com.alvilin.data.query.expressions.ConstantExpression;
import com.alvilin.data.query.expressions.PropertyValueExpression;

/**
 * A binary comparison "left operator right".
 */
public class SimpleConstraint implements Constraint
{
    private static final long serialVersionUID = 1L;

    /**
     * The comparison operators. getValue() is the SQL operator; CONTAINS, STARTS_WITH and
     * ENDS_WITH are written as "like" with a pattern by the query builder.
     */
    public static enum Operator
    {
        EQUALS("="),
        NOT_EQUALS("<>"),
        LESS_THAN("<"),
        GREATER_THAN(">"),
        /**
         * CONTAINS, STARTS_WITH and ENDS_WITH share the SQL text "like", so getValue alone cannot
         * tell them apart; code must switch on the constant itself.
         */
        CONTAINS("like"),
        STARTS_WITH("like"),
        ENDS_WITH("like");

        private final String value;

        private Operator(String value)
        {
            this.value = value;
        }

        public String getValue()
        {
            return value;
        }
    }

    private final Expression leftExpression;
    private final Operator operator;
    private final Expression rightExpression;

    public SimpleConstraint(Expression leftExpression, Operator operator, Expression rightExpression)
    {
        // One check covers all three arguments, and the exception carries no message naming which
        // one was null.
        if ((leftExpression == null) || (operator == null) || (rightExpression == null)) { throw new NullPointerException(); }
        this.leftExpression = leftExpression;
        this.operator = operator;
        this.rightExpression = rightExpression;
    }

    /**
     * Compares the named property with a literal value.
     */
    public SimpleConstraint(String propertyName, Operator operator, Object value)
    {
        // PropertyValueExpression rejects a null property name, while the value may be null
        // because ConstantExpression accepts it.
        this(new PropertyValueExpression(propertyName), operator, new ConstantExpression(value));
    }

    public Expression getLeftExpression()
    {
        return leftExpression;
    }

    public Operator getOperator()
    {
        return operator;
    }

    public Expression getRightExpression()
    {
        return rightExpression;
    }

    public boolean equals(Object obj)
    {
        if (this == obj) { return true; }
        if ((obj == null) || (getClass() != obj.getClass())) { return false; }
        SimpleConstraint that = (SimpleConstraint) obj;
        return operator == that.operator && leftExpression.equals(that.leftExpression)
            && rightExpression.equals(that.rightExpression);
    }

    public int hashCode()
    {
        // Folds left, operator and right in that order with multiplier 31, so exchanging the two
        // sides changes the hash.
        return (31 * leftExpression.hashCode() + operator.hashCode()) * 31 + rightExpression.hashCode();
    }

    public String toString()
    {
        return "SimpleConstraint(" + leftExpression + " " + operator + " " + rightExpression + ")";
    }
}
