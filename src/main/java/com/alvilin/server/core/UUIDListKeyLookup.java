/*
 * Computes and caches, per versioning context, a UUIDListKey built from the version ids of the
 * ManagedAsset tree elements in that context and in every context a breadth-first reference visit
 * from it reaches. Caching and capacity handling belong to the superclass, which calls
 * serverLookup to fill a missing entry. The two change handlers evict the context's entry whenever
 * a ManagedAsset changes, so the next lookup rebuilds the key.
 */
package com.alvilin.server.core;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.gartaro.langutil.collections.Pair;
import com.alvilin.client.PsRegistryConstants;
import com.alvilin.client.delegate.common.TWTreeElement;
import com.alvilin.client.persistence.ContextAndTypeTreeElementsLookup;
import com.alvilin.client.persistence.cache.SnapshotContextFIFOCachedServerResultWithLookaside;
import com.alvilin.client.persistence.common.DependencyPath;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.versioning.ReferenceHelper;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.Registry;
import com.alvilin.core.TWUUID;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A cache of the version UUIDs of all the ManagedAssets in a given context
 * (and its dependent contexts transitively), wrapped in a {@link UUIDListKey}.
 */
public class UUIDListKeyLookup extends SnapshotContextFIFOCachedServerResultWithLookaside<VersioningContext, UUIDListKey> {

  /**
   * Fetched from the Registry on every call instead of being held in a field.
   */
  private static final ContextAndTypeTreeElementsLookup getContextAndTypeTreeElementsLookup() {
    return Registry.getInstance().getObject(PsRegistryConstants.CONTEXT_AND_TYPE_TREE_ELEMENTS_LOOKUP);
  }

  public UUIDListKeyLookup() {
    // Default cache capacity of 128 entries, passed on to the superclass.
    this(128);
  }

  public UUIDListKeyLookup(int capacity) {
    super("UUIDListKey", capacity);
  }
  
  /**
   * The cache key is the versioning context itself.
   */
  protected VersioningContext getContext(VersioningContext key) {
    return key;
  }

  public UUIDListKey serverLookup(VersioningContext vc) {

    final ContextAndTypeTreeElementsLookup lookup = getContextAndTypeTreeElementsLookup();

    final List<TWUUID> versionIds = CollectionsFactory.newArrayList();
    // Ids are appended context by context in visit order, and UUIDListKey compares element by
    // element in order, so the same contexts visited in a different order give an unequal key.
    ReferenceHelper.breadthFirstVisit(vc, new ReferenceHelper.ContextPredicate() {

      public boolean visit(DependencyPath path, VersioningContext context) {
        @SuppressWarnings("unchecked")
        Map<ID<POType.ManagedAsset>, TWTreeElement> elements = lookup.lookup(new Pair<VersioningContext, POType>(context, POType.ManagedAsset));
        List<TWUUID> localVersionIds = CollectionsFactory.newArrayList(elements.size());
        for (TWTreeElement element : elements.values()) {
          localVersionIds.add(element.getVersionId());
        }

        // Sorting makes each context's block of ids independent of the lookup map's iteration
        // order.
        Collections.sort(localVersionIds);

        versionIds.addAll(localVersionIds);
        return false; // don't stop
      }

    });

    return UUIDListKey.get(versionIds);
  }

  protected void handleItemAddedOrModified(VersioningContext context, ID id) {
    // Other item types are ignored because the key holds only ManagedAsset version ids.
    if (POType.ManagedAsset.equals(id.getType())) {
      remove(context); // the cache has to be invalidated wholesale
    }
  }

  /**
   * A deleted asset drops its id from the list, so the cached key no longer matches.
   */
  protected void handleItemDeleted(VersioningContext context, ID id) {
    if (POType.ManagedAsset.equals(id.getType())) {
      remove(context); // the cache has to be invalidated wholesale
    }
  }

}
