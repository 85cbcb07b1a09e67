package com.alvilin.utility.predicates;

/**
 * A test on one argument.
 */
public interface UnaryPredicate<T>
{
    boolean execute(T t);
}
