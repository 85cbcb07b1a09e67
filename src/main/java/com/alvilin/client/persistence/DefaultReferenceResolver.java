/*
 * Resolves a pair of a context and a project dependency id to the versioning context the
 * dependency points at, caching the answer through ReferenceResolver. It returns null when the
 * dependency is missing or inactive, or when its target branch or snapshot no longer exists. When
 * a project dependency changes or is deleted, the cached entry for that exact pair is evicted so
 * the next lookup reads it again.
 */
package com.alvilin.client.persistence;

import com.gartaro.langutil.collections.Pair;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.ReferenceResolver;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.AlraNoRuntimeException;

public class DefaultReferenceResolver extends ReferenceResolver {
	
	private static final ProjectDependencyFactory factory = ProjectDependencyFactory.getInstance();

	@Override
	protected VersioningContext getContext(Pair<VersioningContext,ID<POType.ProjectDependency>> key) {
		// Cache entries are grouped by the context half of the key.
		return key.getFirst();
	}

	@Override
	public VersioningContext serverLookup(Pair<VersioningContext,ID<POType.ProjectDependency>> key) {
		try {
			// A missing or inactive dependency yields null rather than an exception.
			ProjectDependency dep = factory.findQuietlyByPrimaryKey(key.getFirst(), key.getSecond());
			if (dep == null || !dep.getIsActive())
				return null;
			VersioningContext target = dep.getTarget();
		  if (!isInvalidContext(target)) {
        return target;
		  }
      return null;
		} catch (AlraNoException e) {
			throw AlraNoRuntimeException.asAlraNoRuntimeException(e);
		}
	}

	/**
	 * Only BranchTip and Snapshot targets are checked against the database; any other context type
	 * counts as valid. The context must not be null, since getType is called on it.
	 */
	private boolean isInvalidContext(final VersioningContext context) {
	  try {
        if (context.getType().equals(VersioningContext.Type.BranchTip)) {
          Branch branch = BranchFactory.getInstance().findQuietlyByPrimaryKey(context.getBranchId());
          return branch == null;
        } else if (context.getType().equals(VersioningContext.Type.Snapshot)) {
          Snapshot snapshot = SnapshotFactory.getInstance().findQuietlyByPrimaryKey(context.getSnapshotId());
          return snapshot == null;
        } else {
          return false;
        }
	  } catch (AlraNoException e) {
	    throw AlraNoRuntimeException.asAlraNoRuntimeException(e);
	  }
  }

	protected void handleItemAddedOrModified(VersioningContext toBeRemovedKey, ID dependingId) {
		handleItemChange(toBeRemovedKey, dependingId);
	}

	protected void handleItemDeleted(VersioningContext toBeRemovedKey, ID dependingId) {
		handleItemChange(toBeRemovedKey, dependingId);
	}
	
	/**
	 * Ids of any type other than ProjectDependency are ignored, and only a pair that is currently
	 * cached is removed.
	 */
	private void handleItemChange(VersioningContext toBeRemovedKey,  ID dependingId) {
		if (POType.ProjectDependency.equals(dependingId.getType())) {
			Pair<VersioningContext, ID<POType.ProjectDependency>> key = new Pair<VersioningContext, ID<POType.ProjectDependency>>(toBeRemovedKey, POType.ProjectDependency.cast(dependingId));
			if (cacheLookup(key) != null) {
				remove(key);
			}
		}
	}
}
