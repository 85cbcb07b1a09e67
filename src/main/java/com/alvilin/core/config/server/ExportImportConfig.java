/*
 * Holds export and import settings: a context class name, arrays of handler and legacy upgrade
 * entries, an int interval, and two location strings. Arrays and strings start null and the int
 * starts at zero, with no checks on any of them.
 */
package com.alvilin.core.config.server;

import com.alvilin.core.config.TWConfiguration;

/**
 * Settings bean, filled from the program's settings file (see TWConfiguration).
 */
public class ExportImportConfig implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * A class name kept as text; nothing here loads or checks the class.
     */
    private String contextJavaClass;
    /**
     * Null until set; the getter returns the stored array itself, so a caller changing its
     * elements changes this object's entries.
     */
    private ExportImportHandlerConfig[] handler;
    /**
     * Same sharing as the handler array: the getter and setter pass the array reference through
     * without copying.
     */
    private LegacyUpgradeTransformationConfig[] legacyUpgradeTransformation;
    /**
     * Defaults to 0 until set; the setter accepts any int, including negatives.
     */
    private int importLogInteval;
    private String webApplicationDirectory;
    /**
     * Kept as a plain string alongside webApplicationDirectory; neither is resolved here.
     */
    private String earLocation;

    public String getContextJavaClass()
    {
        return contextJavaClass;
    }

    public void setContextJavaClass(String contextJavaClass)
    {
        this.contextJavaClass = contextJavaClass;
    }

    public ExportImportHandlerConfig[] getHandler()
    {
        return handler;
    }

    public void setHandler(ExportImportHandlerConfig[] handler)
    {
        this.handler = handler;
    }

    public LegacyUpgradeTransformationConfig[] getLegacyUpgradeTransformation()
    {
        return legacyUpgradeTransformation;
    }

    public void setLegacyUpgradeTransformation(LegacyUpgradeTransformationConfig[] legacyUpgradeTransformation)
    {
        this.legacyUpgradeTransformation = legacyUpgradeTransformation;
    }

    public int getImportLogInteval()
    {
        return importLogInteval;
    }

    public void setImportLogInteval(int importLogInteval)
    {
        this.importLogInteval = importLogInteval;
    }

    public String getWebApplicationDirectory()
    {
        return webApplicationDirectory;
    }

    public void setWebApplicationDirectory(String webApplicationDirectory)
    {
        this.webApplicationDirectory = webApplicationDirectory;
    }

    public String getEarLocation()
    {
        return earLocation;
    }

    public void setEarLocation(String earLocation)
    {
        this.earLocation = earLocation;
    }
}
