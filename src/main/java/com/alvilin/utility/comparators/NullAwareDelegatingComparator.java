package com.alvilin.utility.comparators;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Orders nulls before every other value and hands non-null values to another comparator.
 */
public class NullAwareDelegatingComparator<T> implements Comparator<T>, Serializable
{
    private static final long serialVersionUID = 1L;

    private final Comparator<? super T> delegate;

    public NullAwareDelegatingComparator(Comparator<? super T> delegate)
    {
        this.delegate = delegate;
    }

    public int compare(T a, T b)
    {
        // Two nulls compare equal, and null comes before every value in ascending order.
        if (a == null)
            return b == null ? 0 : -1;
        if (b == null)
            return 1;
        // The delegate never receives a null.
        return delegate.compare(a, b);
    }
}
