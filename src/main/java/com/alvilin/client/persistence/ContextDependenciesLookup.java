package com.alvilin.client.persistence;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.persistence.cache.SnapshotContextFIFOCachedServerResultWithLookaside;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.AlraNoRuntimeException;

import java.util.List;

/**
 * The active project dependencies of a versioning context (the toolkits it uses), cached per
 * context; an entry is dropped when a project dependency of its context changes.
 */
public class ContextDependenciesLookup extends SnapshotContextFIFOCachedServerResultWithLookaside<VersioningContext, List<ProjectDependency>>
{
    public ContextDependenciesLookup()
    {
        // By default the cache holds results for up to 256 versioning contexts.
        this(256);
    }

    public ContextDependenciesLookup(int cacheSize)
    {
        super("ContextDependencies", cacheSize);
    }

    /**
     * The key is the context itself, so a change event for a context finds its entry directly.
     */
    protected VersioningContext getContext(VersioningContext key)
    {
        return key;
    }

    /**
     * @return a list the caller must not change
     */
    public List<ProjectDependency> serverLookup(VersioningContext key)
    {
        try
        {
            return CollectionsFactory.newArrayList(ProjectDependencyFactory.getInstance().findActive(key));
        }
        catch (AlraNoException e)
        {
            // The checked exception is rethrown unchecked, since this method declares no checked
            // exceptions.
            throw AlraNoRuntimeException.asAlraNoRuntimeException(e);
        }
    }

    protected void handleItemAddedOrModified(VersioningContext context, ID id)
    {
        // Only project dependency changes drop the entry. Other item changes, and a null id, leave
        // the cached list in place.
        if (id != null && POType.ProjectDependency.equals(id.getType()))
            remove(context);
    }

    protected void handleItemDeleted(VersioningContext context, ID id)
    {
        if (id != null && POType.ProjectDependency.equals(id.getType()))
            remove(context);
    }
}
