/*
 * Collects mutable search criteria for process instances, filled through setters and add methods
 * and then read back through getters by whatever runs the search. Scalar criteria are replaced by
 * each setter call. Sort rules and snapshot ids only accumulate, and no method removes an entry.
 */
package com.alvilin.bpd.runtime.monitor;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.bpd.runtime.BPDInstanceId;
import com.alvilin.client.persistence.Snapshot;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Contains search criteria for searching for process instances.
 *
 */
public class BPDInstanceSearchFilter implements Serializable
{
  private Reference<POType.BPD> bpdRef;
  /**
   * Starts at -1 until setExecutionStatus is called. Unlike the other fields it is
   * package-private, so code in the same package can read or write it directly.
   */
  int executionStatus = -1;
  private String instanceName;
  /**
   * Both intervals are final and created in the constructor, so each getter always returns the
   * same instance and never null.
   */
  private final TimeInterval creationTimeInterval;
  private final TimeInterval lastModifiedTimeInterval;
  private List<SortRule> sortRules;
  private BPDInstanceId bpdInstanceId;
  /**
   * Filled by addSnapshot, addSnapshots and addSnapshotIds with no duplicate check, so adding one
   * id twice leaves two entries.
   */
  private List<ID<POType.Snapshot>> snapshotIds = new ArrayList<ID<POType.Snapshot>>();
  private ID<POType.Branch> branchId;
  /**
   * Defaults to false until setUseOriginalBranchId is called.
   */
  private boolean useOriginalBranchId;

  public BPDInstanceSearchFilter() {
    sortRules = CollectionsFactory.newArrayList();
    creationTimeInterval = new TimeInterval();
    lastModifiedTimeInterval = new TimeInterval();
  }

  public Reference<POType.BPD> getBpdRef() {
    return bpdRef;
  }

  public void setBpdRef(Reference<POType.BPD> bpdRef) {
    this.bpdRef = bpdRef;
  }

  public int getExecutionStatus() {
    return executionStatus;
  }

  public void setExecutionStatus(int executionStatus) {
    this.executionStatus = executionStatus;
  }

  public String getInstanceName() {
    return instanceName;
  }

  public void setInstanceName(String instanceName) {
    this.instanceName = instanceName;
  }

  public TimeInterval getCreationTimeInterval() {
    return creationTimeInterval;
  }

  public TimeInterval getLastModifiedTimeInterval() {
    return lastModifiedTimeInterval;
  }

  /**
   * Rules are kept in the order they are added; no removal or reordering happens here.
   */
  public void addSortRule( SortRule rule )
  {
    sortRules.add( rule );
  }

  /**
   * Returns the live list, so changes a caller makes to it alter this filter's rules.
   */
  public List<SortRule> getSortRules() {
    return sortRules;
  }

  public BPDInstanceId getBpdInstanceId()
  {
    return bpdInstanceId;
  }

  public void setBpdInstanceId(BPDInstanceId bpdInstanceId)
  {
    this.bpdInstanceId = bpdInstanceId;
  }

  /**
   * Also returns the live list rather than a copy.
   */
  public List<ID<POType.Snapshot>> getSnapshotIds()
  {
    return snapshotIds;
  }
  
  public void addSnapshot(ID<POType.Snapshot> snapshotId)
  {
    snapshotIds.add(snapshotId);
  }
  
  /**
   * Takes each Snapshot's own id. A null collection throws NullPointerException from the for-each
   * loop; an empty one adds nothing.
   */
  public void addSnapshots(Collection<Snapshot> collection)
  {
    for(Snapshot s : collection)
    {
      snapshotIds.add(s.getId());
    }
  }
  
  public void addSnapshotIds(Collection<ID<POType.Snapshot>> collection)
  {
    for(ID<POType.Snapshot> id : collection)
    {
      snapshotIds.add(id);
    }
  }

  public ID<POType.Branch> getBranchId() {
    return branchId;
  }

  public void setBranchId(ID<POType.Branch> branchId) {
    this.branchId = branchId;
  }

  public boolean getUseOriginalBranchId() {
    return useOriginalBranchId;
  }

  public void setUseOriginalBranchId(boolean useOriginalBranchId) {
    this.useOriginalBranchId = useOriginalBranchId;
  }
}
