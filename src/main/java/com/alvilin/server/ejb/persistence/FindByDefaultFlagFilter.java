/*
 * Stateless filter: it carries no values, so only its class distinguishes it.
 */
package com.alvilin.server.ejb.persistence;

public class FindByDefaultFlagFilter implements Filter
{
    public FindByDefaultFlagFilter()
    {
    }
    
    public String toString()
    {
        return "FindByDefaultFlagFilter()";
    }
}
