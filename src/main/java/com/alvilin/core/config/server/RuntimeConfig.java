/*
 * Holds nine string settings, two of them ending in Enabled, each behind a plain getter and
 * setter. The class stores and returns values only, so nothing here checks that the Enabled
 * settings read as true or false, and a setting never set reads back as null.
 */
package com.alvilin.core.config.server;

import com.alvilin.core.config.TWConfiguration;

/**
 * Settings bean, filled from the program's settings file (see TWConfiguration).
 */
public class RuntimeConfig implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Because the field itself begins with get, its accessors become getGetGroupParticipants and
     * setGetGroupParticipants, and bean introspection reports the property as
     * getGroupParticipants.
     */
    private String getGroupParticipants;
    private String findFavorites;
    private String findInstalledSnapshotsQuery;
    private String findSpecificInstalledSnapshotQuery;
    private String findBranchTipQuery;
    private String selectTipExposedItems;
    private String selectExposedItems;
    /**
     * The two Enabled settings are Strings, not booleans, so an unset one is null rather than
     * false, and text such as "yes" is stored unchanged.
     */
    private String ucaFavoriteEnabled;
    private String webServiceFavoriteEnabled;

    /**
     * Renaming this to getGroupParticipants would make bean tools see a property
     * groupParticipants, no longer paired with setGetGroupParticipants.
     */
    public String getGetGroupParticipants()
    {
        return getGroupParticipants;
    }

    public void setGetGroupParticipants(String getGroupParticipants)
    {
        this.getGroupParticipants = getGroupParticipants;
    }

    public String getFindFavorites()
    {
        return findFavorites;
    }

    public void setFindFavorites(String findFavorites)
    {
        this.findFavorites = findFavorites;
    }

    public String getFindInstalledSnapshotsQuery()
    {
        return findInstalledSnapshotsQuery;
    }

    public void setFindInstalledSnapshotsQuery(String findInstalledSnapshotsQuery)
    {
        this.findInstalledSnapshotsQuery = findInstalledSnapshotsQuery;
    }

    public String getFindSpecificInstalledSnapshotQuery()
    {
        return findSpecificInstalledSnapshotQuery;
    }

    public void setFindSpecificInstalledSnapshotQuery(String findSpecificInstalledSnapshotQuery)
    {
        this.findSpecificInstalledSnapshotQuery = findSpecificInstalledSnapshotQuery;
    }

    public String getFindBranchTipQuery()
    {
        return findBranchTipQuery;
    }

    public void setFindBranchTipQuery(String findBranchTipQuery)
    {
        this.findBranchTipQuery = findBranchTipQuery;
    }

    /**
     * Tip and non-tip exposed-item settings are separate; neither falls back to the other when
     * null.
     */
    public String getSelectTipExposedItems()
    {
        return selectTipExposedItems;
    }

    public void setSelectTipExposedItems(String selectTipExposedItems)
    {
        this.selectTipExposedItems = selectTipExposedItems;
    }

    public String getSelectExposedItems()
    {
        return selectExposedItems;
    }

    public void setSelectExposedItems(String selectExposedItems)
    {
        this.selectExposedItems = selectExposedItems;
    }

    public String getUcaFavoriteEnabled()
    {
        return ucaFavoriteEnabled;
    }

    public void setUcaFavoriteEnabled(String ucaFavoriteEnabled)
    {
        this.ucaFavoriteEnabled = ucaFavoriteEnabled;
    }

    public String getWebServiceFavoriteEnabled()
    {
        return webServiceFavoriteEnabled;
    }

    public void setWebServiceFavoriteEnabled(String webServiceFavoriteEnabled)
    {
        this.webServiceFavoriteEnabled = webServiceFavoriteEnabled;
    }
}
