package com.alvilin.utility.predicates;

/**
 * A test on two arguments.
 */
public interface BinaryPredicate<A, B>
{
    /**
     * The two arguments may have different types.
     */
    boolean execute(A a, B b);
}
