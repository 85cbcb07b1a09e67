/*
 * Orders by compareTo, so a null first argument throws NullPointerException; nulls need
 * NullAwareDelegatingComparator.
 */
package com.alvilin.utility.comparators;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Compares Comparable objects by their natural order.
 */
public class NaturalComparator<T extends Comparable<? super T>> implements Comparator<T>, Serializable
{
    private static final long serialVersionUID = 1L;

    public int compare(T a, T b)
    {
        return a.compareTo(b);
    }
}
