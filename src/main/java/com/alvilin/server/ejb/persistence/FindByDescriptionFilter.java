/*
 * Carries one description, fixed at construction, as a serializable search criterion that is read
 * back through getDescription.
 */
package com.alvilin.server.ejb.persistence;

/**
 * Selects objects by their exact description.
 */
public class FindByDescriptionFilter implements Filter
{
    private static final long serialVersionUID = 1L;

    /**
     * Final, so the criterion never changes once built; a null passed to the constructor is kept
     * as given.
     */
    private final String description;

    public FindByDescriptionFilter(String description)
    {
        this.description = description;
    }

    public String getDescription()
    {
        return description;
    }

    public String toString()
    {
        return "FindByDescriptionFilter(description=" + description + ')';
    }
}
