package com.alvilin.expimp;

import java.io.Serializable;

/**
 * An ImportElementDescriptor points to one element of an import by its import type and GUID.
 */
public class ImportElementDescriptor implements Serializable
{
    /**
     * The import type and guid fields identify the element.
     */
    private final String importType;
    private final String guid;

    public ImportElementDescriptor(String importType, String guid)
    {
        this.importType = importType;
        this.guid = guid;

    }

    public String getGuid()
    {
        return guid;
    }

    public String getImportType()
    {
        return importType;
    }

    @Override
    public String toString()
    {
        // The guid appears without an "=" separator.
        return "ImportElementDescriptor(importType=" + importType +
                ", guid" + guid +
                ")";
    }
}
