/*
 * Builds a reference-based Filter for favorites only through two static factories, since both
 * constructors are private. Each factory fills one of branch or snapshot and passes null for the
 * other. A filter made by these factories therefore never carries both.
 */
package com.alvilin.server.ejb.persistence;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;

public class FindFavoriteByAttachedItemRefFilter extends AbstractFindByReferenceFilter {

    private FindFavoriteByAttachedItemRefFilter(Reference ref) {
        super(ref);
    }

    private FindFavoriteByAttachedItemRefFilter(Reference ref, ID<POType.Branch> branchId, ID<POType.Snapshot> snapshotId, boolean tip) {
        super(ref, branchId, snapshotId, tip);
    }

    /**
     * Scopes by branch and passes null as the snapshot to the superclass.
     */
    public static FindFavoriteByAttachedItemRefFilter createFindByBranch(Reference ref, ID<POType.Branch> branchId, boolean tip) {
        return new FindFavoriteByAttachedItemRefFilter(ref, branchId, null, tip);
    }


    /**
     * Mirrors createFindByBranch with the roles swapped: the snapshot is set and the branch is
     * null.
     */
    public static FindFavoriteByAttachedItemRefFilter createFindBySnapshot(Reference ref, ID<POType.Snapshot> snapshotId, boolean tip) {
        return new FindFavoriteByAttachedItemRefFilter(ref, null, snapshotId, tip);
    }
}
