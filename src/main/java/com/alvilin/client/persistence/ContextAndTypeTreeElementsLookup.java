package com.alvilin.client.persistence;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.gartaro.langutil.collections.Pair;
import com.alvilin.client.PsRegistryConstants;
import com.alvilin.client.delegate.common.TWTreeElement;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.ResolvedID;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.Registry;

import java.util.Collection;
import java.util.Map;

/**
 * The tree elements of one type in one versioning context, by id. Built from the context's tree
 * elements (ContextTreeElementsLookup, which caches them and follows their changes), so it is as
 * current as that cache.
 */
public class ContextAndTypeTreeElementsLookup
{
    private ContextTreeElementsLookup contextTreeElementsLookup;

    public ContextAndTypeTreeElementsLookup()
    {
    }

    public ContextAndTypeTreeElementsLookup(ContextTreeElementsLookup contextTreeElementsLookup)
    {
        this.contextTreeElementsLookup = contextTreeElementsLookup;
    }

    public void setContextTreeElementsLookup(ContextTreeElementsLookup contextTreeElementsLookup)
    {
        this.contextTreeElementsLookup = contextTreeElementsLookup;
    }

    /**
     * Taken from the registry on first use when neither the constructor nor the setter supplied
     * one. After that the same instance is kept for every later lookup.
     */
    private ContextTreeElementsLookup getContextTreeElementsLookup()
    {
        if (contextTreeElementsLookup == null)
            contextTreeElementsLookup = Registry.getInstance().getObject(PsRegistryConstants.CONTEXT_TREE_ELEMENTS_LOOKUP);
        return contextTreeElementsLookup;
    }

    /**
     * @param key the versioning context and the type of the elements
     * @return a new map of the elements of that type in that context, by id (a raw map, as the
     *         callers view it with the element type they asked for)
     */
    public Map lookup(Pair<VersioningContext, ? extends POType> key)
    {
        Collection<TWTreeElement> elements = getContextTreeElementsLookup().lookup(key.getFirst());
        Map<ID, TWTreeElement> result = CollectionsFactory.newHashMap();
        // A null collection for the context gives an empty map, so callers never get null back.
        if (elements != null)
        {
            POType type = key.getSecond();
            for (TWTreeElement element : elements)
            {
                // A null type in the key matches every element, so the map then holds the whole
                // context. If two elements share an id, the one later in the collection replaces
                // the earlier.
                if (type == null || type.equals(element.getElementType()))
                    result.put(element.getId(), element);
            }
        }
        return result;
    }

    /**
     * The tree element with this id in the versioning context; null if there is none.
     */
    @SuppressWarnings("unchecked")
    public <T extends POType<T>> TWTreeElement<T> lookup(VersioningContext context, ID<T> id)
    {
        if (id == null)
            return null;
        Collection<TWTreeElement> elements = getContextTreeElementsLookup().lookup(context);
        if (elements != null)
        {
            // A linear scan: the first element with an equal id is returned, and a context with no
            // elements gives null.
            for (TWTreeElement element : elements)
            {
                if (id.equals(element.getId()))
                    return (TWTreeElement<T>) element;
            }
        }
        return null;
    }

    /**
     * The tree element a reference from the versioning context points to; null when the
     * reference cannot be resolved or the element is not in the resolved context.
     */
    public <T extends POType<T>> TWTreeElement<T> lookup(VersioningContext context, Reference<T> ref)
    {
        ResolvedID<T> resolved = Reference.resolveQuietly(context, ref);
        // The id is looked up in the context the reference resolves to, which can differ from the
        // context passed in.
        return resolved == null ? null : lookup(resolved.getVersioningContext(), resolved.getId());
    }
}
