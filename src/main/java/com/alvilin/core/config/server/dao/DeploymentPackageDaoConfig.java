/*
 * Holds six named text values as independent bean properties. Each setter stores its string
 * unchanged and each getter hands it back, with no checks, defaults or links between them.
 */
package com.alvilin.core.config.server.dao;

import com.alvilin.core.config.TWConfiguration;

/**
 * Settings bean, filled from the program's settings file (see TWConfiguration).
 */
public class DeploymentPackageDaoConfig implements java.io.Serializable
{
    /**
     * Kept at 1, so serialized instances still read back after fields are added or removed; added
     * fields then come back null.
     */
    private static final long serialVersionUID = 1L;

    /**
     * These are plain, non-final, non-volatile fields. A value set on one thread is only certain
     * to be seen on another after a happens-before link, such as a lock or safe publication.
     */
    private String removeDeploymentPackageFromServer;
    private String removeDeploymentRecordFromServer;
    private String insertDeploymentPackage;
    private String updateDeploymentPackage;
    private String selectPackageCount;
    private String retrieveDeploymentPackage;

    /**
     * Returns null until the setter has run and returns an empty string as is. A caller that needs
     * to tell an unset property from a blank one has to check for both.
     */
    public String getRemoveDeploymentPackageFromServer()
    {
        return removeDeploymentPackageFromServer;
    }

    public void setRemoveDeploymentPackageFromServer(String removeDeploymentPackageFromServer)
    {
        this.removeDeploymentPackageFromServer = removeDeploymentPackageFromServer;
    }

    public String getRemoveDeploymentRecordFromServer()
    {
        return removeDeploymentRecordFromServer;
    }

    public void setRemoveDeploymentRecordFromServer(String removeDeploymentRecordFromServer)
    {
        this.removeDeploymentRecordFromServer = removeDeploymentRecordFromServer;
    }

    public String getInsertDeploymentPackage()
    {
        return insertDeploymentPackage;
    }

    public void setInsertDeploymentPackage(String insertDeploymentPackage)
    {
        this.insertDeploymentPackage = insertDeploymentPackage;
    }

    public String getUpdateDeploymentPackage()
    {
        return updateDeploymentPackage;
    }

    public void setUpdateDeploymentPackage(String updateDeploymentPackage)
    {
        this.updateDeploymentPackage = updateDeploymentPackage;
    }

    public String getSelectPackageCount()
    {
        return selectPackageCount;
    }

    public void setSelectPackageCount(String selectPackageCount)
    {
        this.selectPackageCount = selectPackageCount;
    }

    public String getRetrieveDeploymentPackage()
    {
        return retrieveDeploymentPackage;
    }

    public void setRetrieveDeploymentPackage(String retrieveDeploymentPackage)
    {
        this.retrieveDeploymentPackage = retrieveDeploymentPackage;
    }
}
