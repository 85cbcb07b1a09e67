package com.alvilin.portal.utils;

import com.alvilin.client.delegate.RuntimeServicesDelegateFactory;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;

/**
 * Contains utility methods for dealing with legacy versioning contexts.
 */
public class LegacyUtils {
    /**
     * Gets the legacy default branch versioning context.
     * 
     * @return the default branch versioning context.
     * @throws AlraNoException if a AlraNo exception occurs.
     */
    public static VersioningContext getLegacyDefaultVersioningContext() throws AlraNoException {
        // Each call asks a new runtime services delegate; nothing is cached between calls.
        return RuntimeServicesDelegateFactory.getInstance().newInstance().getLegacyDefaultVersioningContext();
    }

    /**
     * Gets the legacy portal versioning context.
     * 
     * @return the portal versioning context.
     * @throws AlraNoException if a AlraNo exception occurs.
     */
    public static VersioningContext getLegacyPortalVersioningContext() throws AlraNoException {
        return RuntimeServicesDelegateFactory.getInstance().newInstance().getLegacyPortalVersioningContext();
    }

    /**
     * Gets a versioning context for the latest snapshot of the legacy adhoc branch.
     * 
     * @return the adhoc branch versioning context.
     * @throws AlraNoException if a AlraNo exception occurs.
     */
    public static VersioningContext getAdhocVersioningContext() throws AlraNoException {
        // Only the branch id of the adhoc context is kept. It is rebuilt as "latest snapshot" on
        // that branch, with the flag passed as true.
        return VersioningContext.forLatestSnapshot(
                RuntimeServicesDelegateFactory.getInstance().newInstance().getLegacyAdhocVersioningContext().getBranchId(), true);
    }
}
