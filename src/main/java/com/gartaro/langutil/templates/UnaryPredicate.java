package com.gartaro.langutil.templates;

/**
 * A test on one argument, used to filter the elements of a collection.
 *
 * @param <T> the argument type
 */
public interface UnaryPredicate<T>
{
    /**
     * True when the argument passes the test.
     */
    boolean execute(T argument);
}
