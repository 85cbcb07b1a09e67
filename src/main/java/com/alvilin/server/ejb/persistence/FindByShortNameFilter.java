/*
 * Filter holding one short name, set at construction; it defines no toString.
 */
package com.alvilin.server.ejb.persistence;

public class FindByShortNameFilter implements Filter
{
    private String shortName;
    
    public FindByShortNameFilter(String shortName) {
        this.shortName = shortName;
    }

    public String getShortName() {
        return shortName;
    }
}
