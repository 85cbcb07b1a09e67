/*
 * Carries one boolean, fixed at construction, as a serializable search criterion.
 */
package com.alvilin.server.ejb.persistence;

/**
 * Selects objects by their active flag.
 */
public class FindByIsActiveFilter implements Filter
{
    private static final long serialVersionUID = 1L;

    /**
     * A primitive, so the criterion is never null: either true or false must be chosen.
     */
    private final boolean active;

    public FindByIsActiveFilter(boolean active)
    {
        this.active = active;
    }

    public boolean isActive()
    {
        return active;
    }

    public String toString()
    {
        return "FindByIsActiveFilter(active=" + active + ')';
    }
}
