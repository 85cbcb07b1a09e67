package com.alvilin.utility.functions;

/**
 * A function of one argument.
 */
public interface UnaryFunction<A, R>
{
    /**
     * How a null argument or result is handled is up to each implementation.
     */
    R execute(A a);
}
