package com.alvilin.expimp;

import java.io.Serializable;
import java.util.Collection;

/**
 * An ExportResult is a serializable result of an export.
 * It provides access to zip file bytes for the exported objects and a collection of warnings.
 */
public class ExportResult implements Serializable
{
    private byte[] zipFile;
    Collection warnings;

    public ExportResult(byte[] zipFile, Collection warnings)
    {
        this.zipFile = zipFile;
        this.warnings = warnings;
    }

    public Collection getWarnings()
    {
        return warnings;
    }

    public byte[] getZipFile()
    {
        return zipFile;
    }


    @Override
    public String toString()
    {
        return "ExportResult(warnings = " + warnings + ")";
    }
}
