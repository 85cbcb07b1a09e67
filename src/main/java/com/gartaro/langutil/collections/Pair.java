package com.gartaro.langutil.collections;

import com.gartaro.langutil.EqualityUtils;

import java.io.Serializable;

/**
 * A pair of values. Two pairs are equal when both their members are equal, so a pair can serve
 * as a compound map key (as long as it is not changed while it is one).
 */
public class Pair<A, B> implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final A first;
    private B second;

    public Pair(A first, B second)
    {
        this.first = first;
        this.second = second;
    }

    public static <A, B> Pair<A, B> create(A first, B second)
    {
        return new Pair<A, B>(first, second);
    }

    public A getFirst()
    {
        return first;
    }

    public B getSecond()
    {
        return second;
    }

    /**
     * The only mutator. It alters equals and hashCode, so it is unsafe while the pair is used as a
     * key.
     */
    public void setSecond(B second)
    {
        this.second = second;
    }

    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        if (!(o instanceof Pair))
            return false;
        Pair<?, ?> other = (Pair<?, ?>) o;
        // Null members count as equal to each other, matching hashCode's use of 0 for null.
        return EqualityUtils.objectsEqual(first, other.first) && EqualityUtils.objectsEqual(second, other.second);
    }

    public int hashCode()
    {
        // Depends on second, which can be changed. Changing it while the pair is a map or set key
        // leaves the pair in the wrong bucket.
        return 31 * (first == null ? 0 : first.hashCode()) + (second == null ? 0 : second.hashCode());
    }

    public String toString()
    {
        return "(" + first + ", " + second + ")";
    }
}
