package com.alvilin.expimp;

import com.alvilin.expimp.pack.ExportImportPackage;

/**
 * The package (.twx) being upgraded by TWX upgrade transformations.
 */
public class TWXUpgradeContext
{
    private ExportImportPackage archive;

    public TWXUpgradeContext(ExportImportPackage archive)
    {
        this.archive = archive;
    }

    /** @return the package, with the changes of the transformations run so far */
    public ExportImportPackage getArchive()
    {
        return archive;
    }

    public void setArchive(ExportImportPackage archive)
    {
        // A step may swap in a whole new package. Later steps and the caller then see it through
        // getArchive.
        this.archive = archive;
    }
}
