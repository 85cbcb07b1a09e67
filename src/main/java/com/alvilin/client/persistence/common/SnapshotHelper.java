package com.alvilin.client.persistence.common;

/**
 * Answers the branch questions a versioning context needs: which branch a snapshot belongs to and
 * which snapshot is the newest of a branch.
 */
public interface SnapshotHelper
{
    /**
     * @return the branch of the snapshot, or null if there is no such snapshot
     */
    ID<POType.Branch> getBranchId(ID<POType.Snapshot> snapshotId);

    /**
     * @return the newest snapshot of the branch, or null if there is no such branch
     */
    ID<POType.Snapshot> getLatestSnapshot(ID<POType.Branch> branchId);

    /**
     * @return the branch of the legacy default process app, the one the compatibility setting names
     */
    default ID<POType.Branch> getLegacyDefaultBranchId()
    {
        try
        {
            // Every call goes through the delegate factory again; an implementation that calls
            // this often can override it.
            return com.alvilin.client.delegate.RuntimeServicesDelegateFactory.getInstance().newInstance()
                .getLegacyDefaultVersioningContext().getBranchId();
        }
        catch (com.alvilin.core.AlraNoException e)
        {
            // The checked exception is rethrown unchecked because this method declares none.
            throw com.alvilin.core.AlraNoRuntimeException.asAlraNoRuntimeException(e);
        }
    }
}
