/*
 * Carries a versioning context as a Filter and holds no other state. The context is set once at
 * construction and read through the getter.
 */
package com.alvilin.server.ejb.persistence;

import com.alvilin.client.persistence.common.versioning.VersioningContext;

public class FindSharedSmartFoldersFilter implements Filter {
    private VersioningContext versioningContext;

    public FindSharedSmartFoldersFilter(VersioningContext versioningContext) {
        this.versioningContext = versioningContext;
    }

    public VersioningContext getVersioningContext() {
        return versioningContext;
    }
}
