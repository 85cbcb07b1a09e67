/*
 * Holds two SQL strings, one for inserting and one for retrieving managed asset data. Both start
 * null and are returned exactly as stored.
 */
package com.alvilin.core.config.server;

import com.alvilin.core.config.TWConfiguration;

/**
 * Settings bean, filled from the program's settings file (see TWConfiguration).
 */
public class ManagedAssetConfig implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Null until set; nothing checks it against the retrieve string.
     */
    private String insertManagedAssetDataSql;
    /**
     * Independent of the insert string; changing one leaves the other as it was.
     */
    private String retrieveManagedAssetDataSql;

    public String getInsertManagedAssetDataSql()
    {
        return insertManagedAssetDataSql;
    }

    public void setInsertManagedAssetDataSql(String insertManagedAssetDataSql)
    {
        this.insertManagedAssetDataSql = insertManagedAssetDataSql;
    }

    public String getRetrieveManagedAssetDataSql()
    {
        return retrieveManagedAssetDataSql;
    }

    public void setRetrieveManagedAssetDataSql(String retrieveManagedAssetDataSql)
    {
        this.retrieveManagedAssetDataSql = retrieveManagedAssetDataSql;
    }
}
