package com.alvilin.expimp;

import com.alvilin.core.AlraNoException;
import com.alvilin.core.config.server.LegacyUpgradeTransformationConfig;

/**
 * One step of the chain that upgrades a legacy export file to the current format. The
 * ExportImportManager creates the steps named in the server's export/import configuration,
 * starting at the one whose start build id matches the file, and runs them in order on the same
 * context.
 */
public abstract class LegacyExportImportUpgradeTransformation
{
    /**
     * This is null until setConfiguration is called after construction.
     */
    private LegacyUpgradeTransformationConfig configuration;

    public LegacyUpgradeTransformationConfig getConfiguration()
    {
        return configuration;
    }

    public void setConfiguration(LegacyUpgradeTransformationConfig configuration)
    {
        this.configuration = configuration;
    }

    /**
     * Changes the file's process definitions (upgradeContext.getRootElement()) in place.
     */
    public abstract void upgrade(LegacyExportImportUpgradeContext upgradeContext, ExportImportManager manager)
        throws AlraNoException;

    public String toString()
    {
        // A step prints as the name of its concrete class.
        return getClass().getName();
    }
}
