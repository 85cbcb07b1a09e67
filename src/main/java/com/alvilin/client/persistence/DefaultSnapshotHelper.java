/*
 * Maps snapshot ids to their branch ids and keeps each answer in a concurrent map, so repeated
 * calls skip the database. getLatestSnapshot reads a branch's tip snapshot and records that pair
 * too, so a later getBranchId for the tip is answered from the map.
 */
package com.alvilin.client.persistence;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.SnapshotHelper;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.AlraNoRuntimeException;

import java.util.Map;

public class DefaultSnapshotHelper implements SnapshotHelper {

    /**
     * Entries are only ever added here, never removed. A snapshot that is not found is not stored,
     * so each lookup of an unknown id queries again.
     */
    private Map<ID<POType.Snapshot>, ID<POType.Branch>> map = CollectionsFactory.newConcurrentHashMap();

    public ID<POType.Branch> getBranchId(ID<POType.Snapshot> snapshotId) { 
        ID<POType.Branch> cachedBranchId = map.get(snapshotId);
        if (cachedBranchId == null) {
            try {
                Snapshot snapshot = SnapshotFactory.getInstance().findQuietlyByPrimaryKey(snapshotId);
                if (snapshot == null) {
                    return null;
                } else {
                    ID<POType.Branch> branchId = snapshot.getBranchId(); 
                    map.put(snapshotId, branchId);
                    return branchId;
                }
            } catch (AlraNoException e) {
                throw AlraNoRuntimeException.asAlraNoRuntimeException(e);
            }
        } else {
            return cachedBranchId;
        }
    }

    public ID<POType.Snapshot> getLatestSnapshot(ID<POType.Branch> branchId) {
        try {
            Branch branch = BranchFactory.getInstance().findQuietlyByPrimaryKey(branchId, false);
            if (branch == null) {
                return null;
            } else {
                ID<POType.Snapshot> tipSnapshotId = branch.getTipSnapshotId();
                // Seeding the map here lets getBranchId(tipSnapshotId) return branchId without a
                // lookup.
                map.put(tipSnapshotId, branchId);
                return tipSnapshotId;
            }
        } catch (AlraNoException e) {
            throw AlraNoRuntimeException.asAlraNoRuntimeException(e);
        }
    }
}
