package com.alvilin.server.ejb.persistence;

/**
 * Base of the filters that select records by one id value.
 */
public abstract class AbstractFindByIdFilter<T> implements Filter
{
    private static final long serialVersionUID = 1L;

    private final T id;

    protected AbstractFindByIdFilter(T id)
    {
        this.id = id;
    }

    public T getId()
    {
        return id;
    }

    public String toString()
    {
        // Uses the runtime class name, so every subclass prints as itself along with its id.
        return getClass().getName() + "(id=" + id + ')';
    }
}
