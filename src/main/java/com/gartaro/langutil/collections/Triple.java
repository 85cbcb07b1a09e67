/*
 * Holds three values as one object whose equality and hash code are built from all three members,
 * with a constructor and an equivalent static factory for making one.
 */
package com.gartaro.langutil.collections;

import com.gartaro.langutil.EqualityUtils;

import java.io.Serializable;

/**
 * An immutable triple of values. Two triples are equal when all three members are equal, so a
 * triple can serve as a compound map key.
 */
public class Triple<A, B, C> implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * The fields are final, so a triple never changes which objects it holds, though those objects
     * may themselves change.
     */
    private final A first;
    private final B second;
    private final C third;

    public Triple(A first, B second, C third)
    {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public static <A, B, C> Triple<A, B, C> create(A first, B second, C third)
    {
        return new Triple<A, B, C>(first, second, third);
    }

    public A getFirst()
    {
        return first;
    }

    public B getSecond()
    {
        return second;
    }

    public C getThird()
    {
        return third;
    }

    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        if (!(o instanceof Triple))
            return false;
        Triple<?, ?, ?> other = (Triple<?, ?, ?>) o;
        return EqualityUtils.objectsEqual(first, other.first)
            && EqualityUtils.objectsEqual(second, other.second)
            && EqualityUtils.objectsEqual(third, other.third);
    }

    public int hashCode()
    {
        // Each member's hash is folded in with a factor of 31, a null member counting as 0; for
        // Integer members 1, 2 and 3 this gives 1, then 31*1+2 = 33, then 31*33+3 = 1026.
        int h = first == null ? 0 : first.hashCode();
        h = 31 * h + (second == null ? 0 : second.hashCode());
        return 31 * h + (third == null ? 0 : third.hashCode());
    }

    public String toString()
    {
        return "(" + first + ", " + second + ", " + third + ")";
    }
}
