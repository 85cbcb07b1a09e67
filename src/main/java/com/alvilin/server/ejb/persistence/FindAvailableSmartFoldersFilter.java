/*
 * Filter carrying a VersioningContext and a user ID, both fixed at construction and read back
 * through getters; it defines no toString, so it prints with the Object default.
 */
package com.alvilin.server.ejb.persistence;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.versioning.VersioningContext;

public class FindAvailableSmartFoldersFilter implements Filter
{
    private VersioningContext versioningContext;
    private ID<POType.User> userId;

    public FindAvailableSmartFoldersFilter(VersioningContext versioningContext, ID<POType.User> userId)
    {
        this.versioningContext = versioningContext;
        this.userId = userId;
    }

    public VersioningContext getVersioningContext()
    {
        return versioningContext;
    }

    public ID<POType.User> getUserId()
    {
        return userId;
    }

}
