package com.alvilin.server.ejb.persistence;

/**
 * Selects objects by name, ignoring case: the DAO compares the upper-cased name with the upper-cased column.
 */
public class FindByNameCaseInsensitiveFilter implements Filter
{
    private static final long serialVersionUID = 1L;

    private final String name;

    public FindByNameCaseInsensitiveFilter(String name)
    {
        // The name is kept with its case as given; this class never changes its case.
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    public String toString()
    {
        return "FindByNameCaseInsensitiveFilter(name=" + name + ')';
    }
}
