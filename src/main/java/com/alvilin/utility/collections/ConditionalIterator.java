/*
 * Keeps one matching element read ahead. advance pulls from the source until the predicate passes,
 * so hasNext is a plain field read, and next returns the buffered element before fetching the one
 * after it.
 */
package com.alvilin.utility.collections;

import com.alvilin.utility.predicates.UnaryPredicate;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterates over the elements of another iterator that pass the predicate.
 */
public class ConditionalIterator<T> implements Iterator<T>
{
    private final Iterator<? extends T> source;
    private final UnaryPredicate<? super T> predicate;
    private T next;
    private boolean hasNext;

    public ConditionalIterator(Iterator<? extends T> source, UnaryPredicate<? super T> predicate)
    {
        this.source = source;
        this.predicate = predicate;
        // Looking ahead here means the predicate already runs on source elements before the first
        // hasNext or next call.
        advance();
    }

    private void advance()
    {
        hasNext = false;
        while (source.hasNext())
        {
            T t = source.next();
            if (predicate.execute(t))
            {
                next = t;
                hasNext = true;
                return;
            }
        }
        // Drops the reference to the last element once the source is exhausted.
        next = null;
    }

    public boolean hasNext()
    {
        return hasNext;
    }

    public T next()
    {
        if (!hasNext)
            throw new NoSuchElementException();
        T result = next;
        advance();
        return result;
    }

    public void remove()
    {
        throw new UnsupportedOperationException();
    }
}
