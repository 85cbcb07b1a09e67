/*
 * Accumulates the library objects that Merge reports as added, removed or changed. Each category
 * is a hash set, so an object reported more than once, such as a diagram with several changed
 * parts, appears once per set. Each getter returns its live set rather than a copy.
 */
package com.alvilin.server.ejb.blueprint;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.persistence.common.AbstractLibraryPO;

import java.util.Collection;

/**
 * Used to capture the result from a Merge operation.
 *
 * Collects added, removed, and changed items.
 */
public class MergeResult {

  private Collection<AbstractLibraryPO> added = CollectionsFactory.newHashSet();
  private Collection<AbstractLibraryPO> removed = CollectionsFactory.newHashSet();
  private Collection<AbstractLibraryPO> changed = CollectionsFactory.newHashSet();

  public void itemAdded(AbstractLibraryPO item) {
    added.add(item);
  }
  
  public Collection<AbstractLibraryPO> getAdded() {
    return added;
  }
  
  public void itemRemoved(AbstractLibraryPO item) {
    removed.add(item);
  }
  
  public Collection<AbstractLibraryPO> getRemoved() {
    return removed;
  }
  
  public void itemChanged(AbstractLibraryPO item) {
    changed.add(item);
  }
  
  public Collection<AbstractLibraryPO> getChanged() {
    return changed;
  }

}
