package com.alvilin.client.persistence.common.mixin;

import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.TWUUID;

/**
 * A PO stored in the versioned repository. Each saved change gets a new version id; the version
 * summary id names the summary row the version belongs to.
 */
public interface VersionedPO {
    /**
     * Changes with each saved change; the version summary ID ties the versions to one summary row.
     */
    public TWUUID getVersionId();

    public void setVersionId(TWUUID versionId);

    public TWUUID getVersionSummaryId();

    public void setVersionSummaryId(TWUUID versionSummaryId);

    /**
     * A list save sets this on each object, so it carries the context it was saved in.
     */
    public void setVersioningContext(VersioningContext context);
}
