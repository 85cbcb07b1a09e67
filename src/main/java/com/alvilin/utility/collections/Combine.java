package com.alvilin.utility.collections;

import com.gartaro.langutil.collections.Pair;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Pairs up the elements of two iterables in order.
 */
public class Combine
{
    /**
     * The pairs (first of a, first of b), (second of a, second of b), ... The iterables must have
     * the same length; a length mismatch ends in an IllegalStateException.
     */
    public static <A, B> Iterable<Pair<A, B>> combineIterables(final Iterable<? extends A> a, final Iterable<? extends B> b)
    {
        return new Iterable<Pair<A, B>>()
        {
            public Iterator<Pair<A, B>> iterator()
            {
                // Each iterator() call starts both iterables afresh, so the result can be iterated
                // more than once.
                final Iterator<? extends A> ia = a.iterator();
                final Iterator<? extends B> ib = b.iterator();
                return new Iterator<Pair<A, B>>()
                {
                    public boolean hasNext()
                    {
                        boolean na = ia.hasNext();
                        // A length mismatch shows only when one side runs out, after all pairs up
                        // to the shorter length have been returned.
                        if (na != ib.hasNext())
                            throw new IllegalStateException("Combined iterables differ in length");
                        return na;
                    }

                    public Pair<A, B> next()
                    {
                        // Checking through hasNext makes next without a preceding hasNext also
                        // detect a mismatch rather than returning half a pair.
                        if (!hasNext())
                            throw new NoSuchElementException();
                        // a is advanced before b in every pair.
                        return new Pair<A, B>(ia.next(), ib.next());
                    }

                    public void remove()
                    {
                        throw new UnsupportedOperationException();
                    }
                };
            }
        };
    }
}
