package com.alvilin.client.persistence.common;

import com.gartaro.langutil.collections.Pair;
import com.alvilin.client.persistence.cache.SnapshotContextFIFOCachedServerResultWithLookaside;
import com.alvilin.client.persistence.common.versioning.VersioningContext;

/**
 * Caches, per versioning context and project dependency, the context the dependency leads to.
 * Subclasses do the server lookup and drop entries when dependencies change.
 */
public abstract class ReferenceResolver extends SnapshotContextFIFOCachedServerResultWithLookaside<Pair<VersioningContext, ID<POType.ProjectDependency>>, VersioningContext>
{
    public ReferenceResolver()
    {
        // By default up to 1024 context and dependency pairs are cached.
        this(1024);
    }

    public ReferenceResolver(int capacity)
    {
        super("ReferenceResolver", capacity);
    }
}
