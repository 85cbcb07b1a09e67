package com.alvilin.client.persistence;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.gartaro.langutil.collections.Pair;
import com.alvilin.client.PsRegistryConstants;
import com.alvilin.client.delegate.common.TWTreeElement;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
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

    private ContextTreeElementsLookup getContextTreeElementsLookup()
    {
        if (contextTreeElementsLookup == null)
            contextTreeElementsLookup = Registry.getInstance().getObject(PsRegistryConstants.CONTEXT_TREE_ELEMENTS_LOOKUP);
        return contextTreeElementsLookup;
    }

    /**
     * @param key the versioning context and the type of the elements
     * @return a new map of the elements of that type in that context, by id
     */
    public Map<ID, TWTreeElement> lookup(Pair<VersioningContext, ? extends POType> key)
    {
        Collection<TWTreeElement> elements = getContextTreeElementsLookup().lookup(key.getFirst());
        Map<ID, TWTreeElement> result = CollectionsFactory.newHashMap();
        if (elements != null)
        {
            POType type = key.getSecond();
            for (TWTreeElement element : elements)
            {
                if (type == null || type.equals(element.getElementType()))
                    result.put(element.getId(), element);
            }
        }
        return result;
    }
}
