package com.gartaro.langutil.collections;

import com.gartaro.langutil.templates.UnaryFunction;

import java.util.Iterator;

/**
 * An iterator giving the result of a function applied to each element of another iterator, as
 * the elements are reached.
 */
public class TransformIterator<A, R> implements Iterator<R>
{
    private final Iterator<? extends A> source;
    private final UnaryFunction<? super A, ? extends R, ? extends RuntimeException> function;

    public TransformIterator(Iterator<? extends A> source, UnaryFunction<? super A, ? extends R, ? extends RuntimeException> function)
    {
        this.source = source;
        this.function = function;
    }

    public boolean hasNext()
    {
        return source.hasNext();
    }

    public R next()
    {
        // Each call runs the function again; results are not cached.
        return function.execute(source.next());
    }

    public void remove()
    {
        // Removes the source element behind the last result, if the source supports it.
        source.remove();
    }
}
