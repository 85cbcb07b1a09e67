package com.gartaro.langutil.templates;

/**
 * A function of one argument, used to transform or key the elements of a collection.
 *
 * @param <A> the argument type
 * @param <R> the result type
 * @param <E> the exception the function may throw; RuntimeException when it throws none
 */
public interface UnaryFunction<A, R, E extends Throwable>
{
    /**
     * Maps one argument to a result. It may throw E, which callers must handle or declare.
     */
    R execute(A argument) throws E;
}
