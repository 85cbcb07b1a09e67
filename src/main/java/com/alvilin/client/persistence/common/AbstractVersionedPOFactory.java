package com.alvilin.client.persistence.common;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.RegistryConstants;
import com.alvilin.client.delegate.BusinessDelegateException;
import com.alvilin.client.delegate.PersistenceServicesDelegate;
import com.alvilin.client.delegate.PersistenceServicesDelegateFactory;
import com.alvilin.client.event.DistributedEvent;
import com.alvilin.client.event.EventAdapter;
import com.alvilin.client.persistence.common.factorydelegate.VersionedFactoryDelegate;
import com.alvilin.client.persistence.common.mixin.VersionedPO;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoRuntimeException;
import com.alvilin.server.ejb.persistence.FindByGuidFilter;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Base factory for versioned POs: every lookup and save is made in a versioning context (a
 * snapshot or the tip of a branch). Finding, saving, removing and the PO cache go to a
 * VersionedFactoryDelegate; each built factory is registered under its PO type for lookup by
 * type.
 */
public abstract class AbstractVersionedPOFactory<T extends POType.WithUUID<T>, P extends AbstractPO<T> & VersionedPO>
{
    /**
     * Holds at most one factory per PO type; a later factory for the same type replaces the
     * earlier one.
     */
    private static final Map<POType, AbstractVersionedPOFactory> instances = CollectionsFactory.newHashMap(100);

    protected final PersistenceServicesDelegate psDelegate;
    private EventAdapter eventAdapter;
    protected final VersionedFactoryDelegate<T, P> delegate;

    protected AbstractVersionedPOFactory()
    {
        this(PersistenceServicesDelegateFactory.getInstance().newInstance());
    }

    protected AbstractVersionedPOFactory(PersistenceServicesDelegate psDelegate)
    {
        this.psDelegate = psDelegate;
        // Made before registration, so no thread finds this factory in the map without its delegate.
        delegate = new VersionedFactoryDelegate<T, P>(getPOType());
        synchronized (instances)
        {
            // getPOType is called while the factory is being built, so it must not depend on the
            // subclass's own fields.
            instances.put(getPOType(), this);
        }
    }

    /**
     * The factory of a PO type, loading the factory class (named by the type) if it has not been
     * built yet; null for a type without a factory.
     */
    public static AbstractVersionedPOFactory getFactoryForPOType(POType type)
    {
        AbstractVersionedPOFactory factory;
        synchronized (instances)
        {
            factory = instances.get(type);
        }
        if (factory == null && type.getFactoryName() != null)
        {
            try
            {
                // Building the factory registers it; the returned instance is taken from the map.
                Class clazz = Class.forName(type.getFactoryName());
                Method m = clazz.getMethod("getInstance");
                m.invoke(null);
            }
            catch (Exception e)
            {
                throw AlraNoRuntimeException.asAlraNoRuntimeException(e);
            }
            synchronized (instances)
            {
                factory = instances.get(type);
            }
        }
        return factory;
    }

    /**
     * Clears the PO caches of all registered factories.
     */
    public static void clearPoCaches()
    {
        synchronized (instances)
        {
            for (Iterator<AbstractVersionedPOFactory> i = instances.values().iterator(); i.hasNext();)
                i.next().resetPoCache();
        }
    }

    protected abstract T getPOType();

    public abstract P create();

    public FactoryAdapter<T, P> getAdapter()
    {
        return new VersionedFactoryAdapter();
    }

    public List<P> findAll(VersioningContext context) throws AlraNoException
    {
        return delegate.findAll(context);
    }

    public P findByPrimaryKey(VersioningContext context, Reference<T> ref) throws AlraNoException
    {
        return delegate.findByPrimaryKey(context, ref, true);
    }

    public P findByPrimaryKey(VersioningContext context, Reference<T> ref, boolean useCache) throws AlraNoException
    {
        return delegate.findByPrimaryKey(context, ref, useCache);
    }

    public P findByPrimaryKey(VersioningContext context, ID<T> id) throws AlraNoException
    {
        return delegate.findByPrimaryKey(context, id, true);
    }

    public P findByPrimaryKey(VersioningContext context, ID<T> id, boolean useCache) throws AlraNoException
    {
        return delegate.findByPrimaryKey(context, id, useCache);
    }

    public P findByPrimaryKey(ResolvedID<T> resolvedId) throws AlraNoException
    {
        return delegate.findByPrimaryKey(resolvedId.getVersioningContext(), resolvedId.getId(), true);
    }

    /**
     * A copy of the PO read from the server (not the cached one), to be changed and saved.
     */
    public P findByPrimaryKeyToModify(VersioningContext context, ID<T> id) throws AlraNoException
    {
        return delegate.findByPrimaryKey(context, id, false);
    }

    public P findQuietlyByPrimaryKey(VersioningContext context, Reference<T> ref) throws AlraNoException
    {
        return delegate.findQuietlyByPrimaryKey(context, ref, true);
    }

    public P findQuietlyByPrimaryKey(VersioningContext context, ID<T> id) throws AlraNoException
    {
        return delegate.findQuietlyByPrimaryKey(context, id, true);
    }

    public P findIfCachedByPrimaryKey(VersioningContext context, ID<T> id) throws AlraNoException
    {
        return delegate.findIfCachedByPrimaryKey(context, id);
    }

    public Map<ID<T>, P> findIfCachedByPrimaryKeys(VersioningContext context, Collection<ID<T>> ids) throws AlraNoException
    {
        return delegate.findIfCachedByPrimaryKeys(context, ids);
    }

    public Map<ID<T>, P> findByPrimaryKeys(VersioningContext context, Collection<ID<T>> ids) throws AlraNoException
    {
        return delegate.findByPrimaryKeys(context, ids, true);
    }

    public Map<ID<T>, P> findByPrimaryKeys(VersioningContext context, Collection<ID<T>> ids, boolean useCache) throws AlraNoException
    {
        return delegate.findByPrimaryKeys(context, ids, useCache);
    }

    public P findByName(VersioningContext context, String name) throws AlraNoException
    {
        return delegate.findByName(context, name, true);
    }

    public P findByName(VersioningContext context, String name, boolean useCache) throws AlraNoException
    {
        return delegate.findByName(context, name, useCache);
    }

    /**
     * The PO with the given GUID in the context (the first match), or null when there is none. It
     * is read from the server and then kept in the PO cache.
     */
    @SuppressWarnings("unchecked")
    public P findByGuid(VersioningContext context, String guid) throws AlraNoException
    {
        List<P> objs = psDelegate.findByFilter(context, getPOType(), new FindByGuidFilter(guid));
        if (objs == null || objs.isEmpty() || objs.get(0) == null)
            return null;
        P obj = objs.get(0);
        delegate.addToCache(context, obj, false);
        return obj;
    }

    /**
     * The PO a reference points to, with the versioning context the reference resolved to.
     */
    public VersionedPOWrapper<T, P> findWrapperByPrimaryKey(VersioningContext context, Reference<T> ref) throws AlraNoException
    {
        ResolvedID<T> resolved = Reference.resolve(context, ref);
        if (resolved == null)
            return null; // no reference (e.g. a name ReferenceHelper.findByName did not find): no PO
        P po = delegate.findByPrimaryKey(resolved.getVersioningContext(), resolved.getId(), true);
        return new VersionedPOWrapper<T, P>(resolved.getVersioningContext(), po);
    }

    /**
     * Saves a PO of this factory's type; it is taken as a plain AbstractPO so that callers holding
     * library objects of any type can hand them over.
     */
    @SuppressWarnings("unchecked")
    public void save(VersioningContext context, AbstractPO po) throws AlraNoException
    {
        doSave(context, (P) po);
    }

    public void save(VersioningContext context, List<P> pos) throws AlraNoException
    {
        doSave(context, pos);
    }

    protected void doSave(VersioningContext context, P po) throws AlraNoException
    {
        delegate.save(context, po);
    }

    protected void doSave(VersioningContext context, List<P> pos) throws AlraNoException
    {
        if (!pos.isEmpty())
            delegate.save(context, pos);
    }

    public void remove(VersioningContext context, P po) throws AlraNoException
    {
        delegate.remove(context, po.getId());
    }

    public void remove(VersioningContext context, ID<T> id) throws AlraNoException
    {
        delegate.remove(context, id);
    }

    public void remove(VersioningContext context, List<ID<T>> ids) throws AlraNoException
    {
        delegate.remove(context, ids);
    }

    public void addToCache(VersioningContext context, P po)
    {
        delegate.addToCache(context, po, false);
    }

    /**
     * Clears this factory's PO cache.
     */
    public void resetPoCache()
    {
        delegate.resetPoCache();
    }

    /**
     * Sends an event about a PO of this factory to the listeners (in this server and, through the
     * event adapter, in the others).
     */
    protected void sendEvent(DistributedEvent event) throws BusinessDelegateException
    {
        try
        {
            if (eventAdapter == null)
                eventAdapter = Registry.getInstance().getObject(RegistryConstants.EVENT_ADAPTER);
            eventAdapter.sendEvent(event);
        }
        catch (AlraNoException e)
        {
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }

    private class VersionedFactoryAdapter implements FactoryAdapter<T, P>
    {
        public List<P> findAll(VersioningContext context) throws AlraNoException
        {
            return AbstractVersionedPOFactory.this.findAll(context);
        }

        public P findByPrimaryKey(VersioningContext context, ID<T> id) throws AlraNoException
        {
            return AbstractVersionedPOFactory.this.findByPrimaryKey(context, id);
        }

        public P create()
        {
            return AbstractVersionedPOFactory.this.create();
        }

        public void remove(VersioningContext context, P po) throws AlraNoException
        {
            AbstractVersionedPOFactory.this.remove(context, po);
        }

        public void save(VersioningContext context, P po) throws AlraNoException
        {
            AbstractVersionedPOFactory.this.save(context, po);
        }
    }
}
