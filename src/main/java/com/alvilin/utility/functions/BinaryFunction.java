package com.alvilin.utility.functions;

/**
 * A function of two arguments.
 */
public interface BinaryFunction<A, B, R>
{
    /**
     * How null arguments and results are handled is up to each implementation.
     */
    R execute(A a, B b);
}
