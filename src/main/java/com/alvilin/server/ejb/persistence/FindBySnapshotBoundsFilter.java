/*
 * Holds a branch ID, a lower and an upper snapshot bound, and a flag as a Filter that restricts
 * POs of that branch to a snapshot range. There are no setters, so the four values stay as the
 * constructor set them.
 */
package com.alvilin.server.ejb.persistence;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;

/**
 * Filter to restrict POs of a branch to a range of snapshots.
 */
public class FindBySnapshotBoundsFilter implements Filter {
    private ID<POType.Branch> branchId;
    private ID<POType.Snapshot> lowerBound;
    private ID<POType.Snapshot> upperBound;

    /**
     * Reports whether the lower bound snapshot itself is included. Nothing here says whether the
     * upper bound is included.
     */
    public boolean isIncludeInitialSnapshot() {
        return includeInitialSnapshot;
    }

    //whether the lower bound snapshot itself is included
    private boolean includeInitialSnapshot;

    /**
     * Stores all four arguments as given. It checks neither for null nor that the lower bound
     * comes before the upper.
     */
    public FindBySnapshotBoundsFilter(ID<POType.Branch> branchId, ID<POType.Snapshot> lowerBound, ID<POType.Snapshot> upperBound,
                                      boolean includeInitialSnapshot) {
        this.branchId = branchId;
        this.lowerBound = lowerBound;
        this.upperBound = upperBound;
        this.includeInitialSnapshot = includeInitialSnapshot;
    }

    public ID<POType.Branch> getBranchId() {
        return branchId;
    }

    @Override
    public String toString() {
        // Only the branch is printed, so the bounds and the flag never show up in log output.
        return "FindBySnapshotBoundsFilter(branchId=" + branchId + ")";
    }

    public ID<POType.Snapshot> getLowerBound() {
        return lowerBound;
    }

    public ID<POType.Snapshot> getUpperBound() {
        return upperBound;
    }
}
