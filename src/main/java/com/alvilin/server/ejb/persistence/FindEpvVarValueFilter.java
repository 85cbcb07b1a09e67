/*
 * Collects the criteria for finding values of an EPV variable: a snapshot ID, a variable
 * reference, a timestamp cutoff, a tip flag and a branch ID. All five are set once in the
 * constructor and exposed through getters, with no setters, so the filter does not change after it
 * is built. Any of the object references may be null.
 */
package com.alvilin.server.ejb.persistence;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;

import java.util.Date;

/**
 * Filter to find the values of an EPV variable.
 */
public class FindEpvVarValueFilter implements Filter {
    /**
     * Fixes the version of the serialized form whenever instances are serialized.
     */
    private static final long serialVersionUID = 3036725072679503683L;

    private ID<POType.Snapshot> snapshotId = null;

    private Reference<POType.EpvVar> epvVarRef = null;

    private Date cutoff = null;

    private boolean tip;

    private ID<POType.Branch> branchId = null;

    /**
     * @param cutoff filter for timestamp
     */
    public FindEpvVarValueFilter(ID<POType.Snapshot> snapshotId, Reference<POType.EpvVar> epvVarRef, Date cutoff, boolean tip, ID<POType.Branch> branchId) {
        // The null field initializers have already run by this point, so each assignment below
        // replaces a null.
        super();
        this.snapshotId = snapshotId;
        this.epvVarRef = epvVarRef;
        this.cutoff = cutoff;
        this.tip = tip;
        this.branchId = branchId;
    }

    public ID<POType.Snapshot> getSnapshotId() {
        return snapshotId;
    }

    public Reference<POType.EpvVar> getEpvVarRef() {
        return epvVarRef;
    }

    public Date getCutoff() {
        return cutoff;
    }

    @Override
    public String toString() {
        // Only the snapshot and the variable reference are printed; the cutoff, the tip flag and
        // the branch are left out.
        return "FindEpvVarValueFilter(snapshotId=" + snapshotId + " epvVarRef=" + epvVarRef + ")";
    }

    /**
     * true if the search is limited to the tip
     */
    public boolean isTip() {
        return tip;
    }

    public ID<POType.Branch> getBranchId() {
        return branchId;
    }    

}
