/*
 * Caches, per versioning context, the managed assets with the JAR code and mime type
 * application/javascript found in that context's snapshot and, recursively, in the snapshots it
 * depends on, sorted by name. A cache miss calls serverLookup, which turns the key into a snapshot
 * context and walks project dependencies depth first, with one visited list shared across the
 * whole walk. When a ManagedAsset is added, changed or deleted in a context, that context's cached
 * entry is removed so the next lookup rebuilds it; changes to other object types leave the cache
 * alone.
 */
package com.alvilin.client.persistence;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.PsRegistryConstants;
import com.alvilin.client.persistence.cache.SnapshotContextFIFOCachedServerResultWithLookaside;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.AlraNoRuntimeException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ManagedAssetsLookup extends SnapshotContextFIFOCachedServerResultWithLookaside<VersioningContext, List<ManagedAsset>>
{

  /**
   * Fetched from the Registry once, when the class is initialised, and shared by all instances.
   */
  private static final ContextDependenciesLookup contextDependenciesLookup = Registry.getInstance().getObject(PsRegistryConstants.CONTEXT_DEPENDENCIES_LOOKUP);

  public ManagedAssetsLookup(int capacity)
  {
    super("ManagedAssets", capacity);
  }

  protected VersioningContext getContext(VersioningContext key)
  {
    return key;
  }

  protected void handleItemAddedOrModified(VersioningContext context, ID id)
  {
    handleItemChange(context, id);
  }

  protected void handleItemDeleted(VersioningContext context, ID id)
  {
    handleItemChange(context, id);
  }

  /**
   * Only that one context's entry is dropped, and only for ManagedAsset IDs.
   */
  private void handleItemChange(VersioningContext context, ID id)
  {
    if (POType.ManagedAsset.equals(id.getType()))
    {
      remove(context);
    }
  }

  /**
   * Checked exceptions from the walk are rethrown unchecked because this override declares none.
   */
  public List<ManagedAsset> serverLookup(VersioningContext key)
  {
    try
    {
      return serverLookup(VersioningContext.toSnapshot(key), new ArrayList<ID<POType.Snapshot>>());
    }
    catch (AlraNoException tw)
    {
      throw AlraNoRuntimeException.asAlraNoRuntimeException(tw);
    }
  }

  /**
   * Because visited is shared across the whole recursion, each snapshot is entered once even if
   * several dependencies lead to it, and a cycle of dependencies ends instead of recursing
   * forever.
   */
  private List<ManagedAsset> serverLookup(VersioningContext versioningContext, List<ID<POType.Snapshot>> visited) throws AlraNoException
  {

    ID<POType.Snapshot> snapshotId = versioningContext.getSnapshotId();
      visited.add(snapshotId);

      List<ManagedAsset> result = CollectionsFactory.newLinkedList();

      // Raw cast: the lookup result is treated as a list of ProjectDependency without a type
      // check.
      List<ProjectDependency> dependencies = (List) contextDependenciesLookup.lookup(versioningContext);
      for (ProjectDependency dependency : dependencies)
      {
        if (visited.contains(dependency.getTargetSnapshotId()))
        {
          continue;
        }

        result.addAll(serverLookup(VersioningContext.forSnapshot(dependency.getTargetSnapshotId()), visited));
      }

      // This snapshot's own assets are appended after everything gathered from its dependencies.
      result.addAll(ManagedAssetFactory.getInstance().findJarManagedAsset(versioningContext, "application/javascript"));

      // Nameless assets sort first: names [null, "b", "a"] come out as [null, "a", "b"].
      // Collections.sort is stable, so equal names keep dependency assets ahead of this snapshot's
      // own, and each recursion level sorts its combined list again.
      Collections.sort(result, new Comparator<ManagedAsset>()
      {
        public int compare(ManagedAsset o1, ManagedAsset o2)
        {
          if (o1.getName() != null && o2.getName() != null)
          {
            return o1.getName().compareTo(o2.getName());
          }
          else if (o1.getName() != null)
          {
            return 1;
          }
          else if (o2.getName() != null)
          {
            return -1;
          }
          return 0;
        }
      });

      return result;
  }

}
