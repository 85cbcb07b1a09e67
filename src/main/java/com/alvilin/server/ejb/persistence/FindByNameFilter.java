/*
 * Holds one name, set once, as a serializable search criterion; it is a separate class from
 * FindByNameCaseInsensitiveFilter, which marks the case-insensitive search.
 */
package com.alvilin.server.ejb.persistence;

/**
 * Selects objects by their exact name.
 */
public class FindByNameFilter implements Filter
{
    private static final long serialVersionUID = 1L;

    private final String name;

    public FindByNameFilter(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    public String toString()
    {
        return "FindByNameFilter(name=" + name + ')';
    }
}
