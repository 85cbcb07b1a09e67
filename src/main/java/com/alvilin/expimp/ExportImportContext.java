package com.alvilin.expimp;

import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.VersioningContext;

/**
 * What persistent objects see of a running export or import while they write themselves to, or
 * read themselves from, XML. The ExportImportManager creates one from the class named in the
 * server's export/import configuration and hands itself to it through setManager.
 */
public interface ExportImportContext
{
    /**
     * Binds this context to the manager running the export or import.
     */
    void setManager(ExportImportManager manager);

    /**
     * @return the versioning context exported from or imported into
     */
    VersioningContext getVersioningContext();

    /**
     * Adds the referenced object, and what it depends on, to the running export.
     */
    void includeForExport(Reference<?> reference) throws ExportImportException;

    /**
     * @return whether the package being imported is of the legacy format
     */
    boolean isImportLegacy();

    /**
     * @return whether coaches of the package being imported must be transformed to the current
     * format
     */
    boolean isCoachTransformRequired();
}
