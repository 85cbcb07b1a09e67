/*
 * Caches VersionDetails per VersioningContext in a FIFO cache of fixed capacity, fetching misses
 * from the server, and prunes entries when persistent-object events arrive. handlePOEvent routes
 * snapshot, branch and project events to handlers that each build a predicate and pass it to the
 * inherited filter, with the predicate answering false for entries tied to the changed object.
 * Events of any other type leave the cache untouched.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.event.POEvent;
import com.alvilin.client.persistence.cache.FIFOCachedServerResultWithLookaside;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.versioning.VersionDetails;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.AlraNoRuntimeException;
import com.alvilin.utility.predicates.BinaryPredicate;

public class VersionDetailsLookup
        extends FIFOCachedServerResultWithLookaside<VersioningContext, VersionDetails> {

    /**
     * Defaults to a capacity of 1024 entries.
     */
    public VersionDetailsLookup() {
        this(1024);
    }

    public VersionDetailsLookup(int capacity) {
        super("Version Details", capacity);
    }

    /**
     * Fetches the details straight from VersionDetails, with no caching of its own.
     */
    @Override
    public VersionDetails serverLookup(VersioningContext key) {
        return VersionDetails.get(key);
    }

    public void handlePOEvent(POEvent event) {
        POType type = event.getPOType();
        if(type.equals(POType.Snapshot)) {
            handleSnapshotChange(POType.Snapshot.cast(event.getId()));
        }
        else if(type.equals(POType.Branch)) {
            handleBranchChange(POType.Branch.cast(event.getId()));
        }
        else if(type.equals(POType.Project)) {
            handleProjectChange(POType.Project.cast(event.getId()));
        }
    }

    /**
     * Only the entry whose key equals the snapshot's own context answers false.
     */
    private void handleSnapshotChange(ID<POType.Snapshot> snapshotId) {
        final VersioningContext context = VersioningContext.forSnapshot(snapshotId);
        filter(new BinaryPredicate<VersioningContext, VersionDetails>() {
            public boolean execute(VersioningContext key, VersionDetails value) {
                return !context.equals(key);
            }
        });
    }

    private void handleBranchChange(ID<POType.Branch> branchId) {
        final Branch branch;
        try {
            branch = BranchFactory.getInstance().findQuietlyByPrimaryKey(branchId);
        }
        catch(AlraNoException e) {
            // Rethrown unchecked because handlePOEvent and the predicate declare no checked
            // exceptions.
            throw AlraNoRuntimeException.asAlraNoRuntimeException(e);
        }

        filter(new BinaryPredicate<VersioningContext, VersionDetails>() {
            // Starts true when the branch lookup yields null, so every entry on that branch
            // answers false; once set, it stays set for the rest of the pass.
            boolean branchChanged = branch == null;

            public boolean execute(VersioningContext key, VersionDetails value) {
                // Entries on other branches are always kept.
                if(!key.getBranchId().equals(branchId)) {
                    return true;
                }
                if(!branchChanged) {
                    branchChanged = compareBranch(branch, value);
                }
                return !branchChanged;
            }
        });
    }

    /**
     * Matches on the project id of the cached value, not of the key.
     */
    private void handleProjectChange(ID<POType.Project> projectId) {
        final ID<POType.Project> projectIdFinal = projectId;
        filter(new BinaryPredicate<VersioningContext, VersionDetails>() {
            public boolean execute(VersioningContext key, VersionDetails value) {
                return !value.getProjectId().equals(projectIdFinal);
            }
        });
    }

    /**
     * True when the cached id or name no longer matches the current branch, e.g. a branch renamed
     * from A to B gives true.
     */
    private boolean compareBranch(Branch branch, VersionDetails details) {
        return !(branch.getId().equals(details.getBranchId()) &&
                branch.getName().equals(details.getBranchName()));
    }
}
