/*
 * Names one catalog file and its base URI as plain strings; XmlCatalogManagerConfig keeps these in
 * an array, and neither value is parsed, resolved or checked here.
 */
package com.alvilin.core.config.common;

import com.alvilin.core.config.TWConfiguration;

/**
 * Settings bean, filled from the program's settings file (see TWConfiguration).
 */
public class XmlCatalogConfig implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;

    private String catalogFile;
    private String baseUri;

    public String getCatalogFile()
    {
        return catalogFile;
    }

    public void setCatalogFile(String catalogFile)
    {
        this.catalogFile = catalogFile;
    }

    public String getBaseUri()
    {
        return baseUri;
    }

    public void setBaseUri(String baseUri)
    {
        this.baseUri = baseUri;
    }
}
