/*
 * Base factory for library persistent objects whose type carries a UUID. It adds public save entry
 * points over the versioned factory's doSave, plus a static lookup for context-and-type tree
 * elements. Both save overloads pass the versioning context and objects straight to doSave. The
 * lookup is read from the shared Registry singleton on every call, so it returns whatever object
 * is registered under that key at call time.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.PsRegistryConstants;
import com.alvilin.client.delegate.PersistenceServicesDelegate;
import com.alvilin.client.persistence.common.AbstractLibraryPO;
import com.alvilin.client.persistence.common.AbstractVersionedPOFactory;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;

import java.util.List;

public abstract class AbstractLibraryPOFactory<T extends POType.WithUUID<T>, P extends AbstractLibraryPO<T>> extends AbstractVersionedPOFactory<T, P>
{
    protected AbstractLibraryPOFactory()
    {
    }

    protected AbstractLibraryPOFactory(PersistenceServicesDelegate psDelegate)
    {
        super(psDelegate);
    }

    public void save(VersioningContext context, P po) throws AlraNoException
    {
        doSave(context, po);
    }

    /**
     * Batch form; the whole list goes to doSave in one call rather than one call per element.
     */
    public void save(VersioningContext context, List<P> pos) throws AlraNoException
    {
        doSave(context, pos);
    }

    public static ContextAndTypeTreeElementsLookup getTreeElementLookup()
    {
        return Registry.getInstance().getObject(PsRegistryConstants.CONTEXT_AND_TYPE_TREE_ELEMENTS_LOOKUP);
    }
}
