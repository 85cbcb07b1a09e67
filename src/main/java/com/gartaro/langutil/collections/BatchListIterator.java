package com.gartaro.langutil.collections;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Groups the elements of an iterator into lists of at most a given size, e.g. to keep each SQL
 * IN list bounded: 250 ids in batches of 100 give lists of 100, 100 and 50.
 */
public class BatchListIterator<T> implements Iterator<List<T>>
{
    private final Iterator<? extends T> source;
    private final int batchSize;

    public BatchListIterator(Iterator<? extends T> source, int batchSize)
    {
        // Zero would make next() return empty lists forever.
        if (batchSize < 1)
            throw new IllegalArgumentException("batchSize must be at least 1: " + batchSize);
        this.source = source;
        this.batchSize = batchSize;
    }

    public static <T> Iterator<List<T>> wrapIterator(Iterator<? extends T> source, int batchSize)
    {
        return new BatchListIterator<T>(source, batchSize);
    }

    public boolean hasNext()
    {
        return source.hasNext();
    }

    public List<T> next()
    {
        // Never returns an empty batch. Only the last batch can be shorter than batchSize.
        if (!source.hasNext())
            throw new NoSuchElementException();
        List<T> batch = new ArrayList<T>(batchSize);
        while (batch.size() < batchSize && source.hasNext())
            batch.add(source.next());
        return batch;
    }

    public void remove()
    {
        // A batch spans several source elements, so there is no single element to remove.
        throw new UnsupportedOperationException();
    }
}
