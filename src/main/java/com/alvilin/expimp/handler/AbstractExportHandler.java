/*
 * Base for export/import handlers that keeps the ExportImportManager given through setManager and
 * reaches both contexts through it, so setManager must be called before a subclass uses either
 * context accessor.
 */
package com.alvilin.expimp.handler;

import com.alvilin.client.persistence.common.AbstractRootPO;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.mixin.ExportablePO;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.expimp.ExportImportContext;
import com.alvilin.expimp.ExportImportHandler;
import com.alvilin.expimp.ExportImportManager;

public abstract class AbstractExportHandler<T extends POType<T>, P extends AbstractRootPO<T> & ExportablePO> implements ExportImportHandler<T, P>
{
    protected ExportImportManager manager;

    public ExportImportManager getManager()
    {
        return this.manager;
    }

    @Override
    public void setManager(ExportImportManager manager)
    {
        this.manager = manager;
    }

    /**
     * Each call asks the manager afresh, so a null manager makes both accessors throw a
     * NullPointerException.
     */
    protected ExportImportContext getExportImportContext()
    {
        return getManager().getExportImportContext();
    }

    protected VersioningContext getVersioningContext()
    {
        return getManager().getVersioningContext();
    }
}
