package com.alvilin.core.config.common;

import com.alvilin.core.config.TWConfiguration;

/**
 * Settings bean, filled from the program's settings file (see TWConfiguration).
 */
public class XmlCatalogManagerConfig implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Null, not empty, when no catalogs are configured; check for null before iterating.
     */
    private XmlCatalogConfig[] xmlCatalogs;

    public XmlCatalogConfig[] getXmlCatalogs()
    {
        return xmlCatalogs;
    }

    public void setXmlCatalogs(XmlCatalogConfig[] xmlCatalogs)
    {
        this.xmlCatalogs = xmlCatalogs;
    }
}
