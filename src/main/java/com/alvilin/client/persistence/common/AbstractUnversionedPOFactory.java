/*
 * Holds one factory per POType in a shared static registry and sends every find, save, remove and
 * cache call to a delegate. The constructor picks a cached or uncached delegate. It then registers
 * the factory under the type returned by getPOType(). getFactoryForPOType looks factories up by
 * type. If none is registered, it loads the type's factory class by name and calls its static
 * getInstance, expecting that call to construct, and so register, a factory. The inner adapter
 * serves callers that pass a VersioningContext, accepting only the None type.
 */
package com.alvilin.client.persistence.common;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.RegistryConstants;
import com.alvilin.client.delegate.BusinessDelegateException;
import com.alvilin.client.delegate.PersistenceServicesDelegate;
import com.alvilin.client.delegate.PersistenceServicesDelegateFactory;
import com.alvilin.client.event.DistributedEvent;
import com.alvilin.client.event.EventAdapter;
import com.alvilin.client.persistence.common.factorydelegate.CachedUnversionedFactoryDelegate;
import com.alvilin.client.persistence.common.factorydelegate.UncachedUnversionedFactoryDelegate;
import com.alvilin.client.persistence.common.factorydelegate.UnversionedFactoryDelegate;
import com.alvilin.client.persistence.common.mixin.UnversionedPO;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.AlraNoRuntimeException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class AbstractUnversionedPOFactory<T extends POType<T>, P extends AbstractPO<T> & UnversionedPO>
{
    /**
     * Keyed by POType, with room for 100 entries before resizing; constructors and clearPoCaches
     * lock on the map, while getFactoryForPOType reads it without locking.
     */
    private static final Map<POType, AbstractUnversionedPOFactory> instances = CollectionsFactory.newHashMap( 100 );

    /**
     * The persistence services delegate is stored for subclasses; no method here uses it directly.
     */
    protected final PersistenceServicesDelegate psDelegate;
    protected final EventAdapter eventAdapter;
    protected final UnversionedFactoryDelegate<T, P> delegate;

    protected AbstractUnversionedPOFactory()
    {
        // Uses a new persistence services delegate from the global factory and an uncached PO
        // delegate.
        this( PersistenceServicesDelegateFactory.getInstance().newInstance(), false );
    }

    protected AbstractUnversionedPOFactory( boolean isCached )
    {
        this( PersistenceServicesDelegateFactory.getInstance().newInstance(), isCached );
    }

    protected AbstractUnversionedPOFactory( PersistenceServicesDelegate psDelegate, boolean isCached )
    {
        // The event adapter is fetched from the global Registry under
        // RegistryConstants.EVENT_ADAPTER.
        this( psDelegate, Registry.getInstance().getObject( RegistryConstants.EVENT_ADAPTER ), isCached );
    }

    protected AbstractUnversionedPOFactory( final PersistenceServicesDelegate psDelegate,
            EventAdapter eventAdapter, boolean isCached )
    {
        this.psDelegate = psDelegate;
        this.eventAdapter = eventAdapter;

        // The delegate is made before registration, so no thread finds this factory in the map
        // without its delegate.
        delegate = createFactoryDelegate( isCached );

        // getPOType() runs while the object is still being constructed, so a subclass must return
        // its type without relying on its own fields; a second factory for the same type replaces
        // the first in the map.
        synchronized ( instances )
        {
            instances.put( getPOType(), this );
        }
    }

    protected UnversionedFactoryDelegate<T,P> createFactoryDelegate( boolean isCached )
    {
        // Subclasses may override this to supply another delegate; both built-in choices are bound
        // to this factory's POType.
        return isCached ? new CachedUnversionedFactoryDelegate<T,P>( getPOType() ) :
                new UncachedUnversionedFactoryDelegate<T,P>( getPOType() );
    }

    /**
     * Clears the PO caches of all registered factories.
     */
    public static void clearPoCaches()
    {
        synchronized ( instances )
        {
            // The walk holds the registry lock, so a factory being constructed on another thread
            // waits until every cache has been reset.
            for ( Iterator i = instances.values().iterator(); i.hasNext(); )
            {
                ( ( AbstractUnversionedPOFactory ) i.next() ).resetPoCache();
            }
        }
    }

    /**
     * Remove the one instance from the cache.
     *
     * @param id - the ID of the po to remove.
     */
    public void removeFromCache( ID<T> id )
    {
        delegate.removeFromCache( id );
    }

    public static AbstractUnversionedPOFactory getFactoryForPOType( POType type )
    {
        // For example, with no factory yet registered for a type whose getFactoryName() names a
        // class, this first read gives null and the reflective branch below runs.
        AbstractUnversionedPOFactory factory = instances.get( type );
        if ( factory == null )
        {
            // If a PO doesn't have a factory yet, then its Factory may not have
            // been loaded yet (i.e. it may not have had cause to be instantiated).
            // Use reflection to instantiate an instance.
            if ( type.getFactoryName() != null )
            {
                // Loading the class and calling its public static no-argument getInstance is
                // expected to construct a factory, whose constructor puts it into the registry;
                // the returned object itself is ignored.
                try
                {
                    Class clazz = Class.forName( type.getFactoryName() );
                    Method m = clazz.getMethod( "getInstance" );
                    Object ignored = m.invoke( null );
                }
                catch ( ClassNotFoundException e )
                {
                    // All four reflection failures are rethrown unchecked through
                    // AlraNoRuntimeException.asAlraNoRuntimeException, so callers never see a
                    // checked exception from this lookup.
                    throw AlraNoRuntimeException.asAlraNoRuntimeException( e );
                }
                catch ( IllegalAccessException e )
                {
                    throw AlraNoRuntimeException.asAlraNoRuntimeException( e );
                }
                catch ( NoSuchMethodException e )
                {
                    throw AlraNoRuntimeException.asAlraNoRuntimeException( e );
                }
                catch ( InvocationTargetException e )
                {
                    throw AlraNoRuntimeException.asAlraNoRuntimeException( e );
                }
                // put value into return value.
                factory = instances.get( type );
            }
        }
        // Null is returned when nothing is registered and the type has no factory name.
        return factory;
    }

    /**
     * Clears this factory's PO cache, if any.
     */
    public void resetPoCache()
    {
        delegate.resetPoCache();
    }

    protected abstract T getPOType();

    public abstract P create();


    public FactoryAdapter<T,P> getAdapter()
    {
        // Each call builds a fresh adapter bound to this factory instance; it keeps no state of
        // its own.
        return new UnversionedFactoryAdapter();
    }

    public List<P> findAll() throws AlraNoException
    {
        return delegate.findAll();
    }

    public P findByPrimaryKey( ID<T> id ) throws AlraNoException
    {
        return delegate.findByPrimaryKey( id );
    }

    public P findByPrimaryKey( ID<T> id, boolean useCache ) throws AlraNoException
    {
        return delegate.findByPrimaryKey( id, useCache );
    }

    public P findQuietlyByPrimaryKey( ID<T> id ) throws AlraNoException
    {
        return delegate.findQuietlyByPrimaryKey( id );
    }

    public P findQuietlyByPrimaryKey( ID<T> id, boolean useCache ) throws AlraNoException
    {
        return delegate.findQuietlyByPrimaryKey( id, useCache );
    }

    public Map<ID<T>, P> findByPrimaryKeys( Collection<ID<T>> ids ) throws AlraNoException
    {
        return delegate.findByPrimaryKeys( ids );
    }

    public Map<ID<T>, P> findByPrimaryKeys( Collection<ID<T>> ids, boolean useCache )
        throws AlraNoException
    {
        return delegate.findByPrimaryKeys( ids, useCache );
    }

    public P findByName( String name ) throws AlraNoException
    {
        return delegate.findByName( name );
    }

    public P findByName( String name, boolean useCache ) throws AlraNoException
    {
        return delegate.findByName( name, useCache );
    }

    public P findByGuid( String guid ) throws AlraNoException
    {
        return delegate.findByGuid( guid );
    }

    public void save( P po ) throws AlraNoException
    {
        delegate.save( po );
    }

    /**
     * Performs the same delegate save as save(P), but as a protected entry point that subclasses
     * can call or override separately.
     */
    protected void doSave( P po ) throws AlraNoException
    {
        delegate.save( po );
    }
    public void save( List<P> pos ) throws AlraNoException
    {
        delegate.save( pos );
    }
    public void remove( P po ) throws AlraNoException
    {
        // The PO is removed by its id, so a PO that has not yet been given an id passes null to
        // the delegate.
        delegate.remove( po.getId() );
    }

    public void remove( ID<T> id ) throws AlraNoException
    {
        delegate.remove( id );
    }

    public void remove( List<ID<T>> ids ) throws AlraNoException
    {
        delegate.remove( ids );
    }

    protected void recordCacheHit( ID<T> id, String source )
    {
        delegate.recordCacheHit( id, source );
    }

    protected void recordCacheMiss( ID<T> id, String source )
    {
        delegate.recordCacheMiss( id, source );
    }

    protected void recordCacheCircumvent( ID<T> id, String source )
    {
        delegate.recordCacheCircumvent( id, source );
    }

    protected void recordCacheHit( POType type, String source )
    {
        delegate.recordCacheHit( type, source );
    }

    protected void recordCacheMiss( POType type, String source )
    {
        delegate.recordCacheMiss( type, source );
    }

    protected void recordCacheCircumvent( POType type, String source )
    {
        delegate.recordCacheCircumvent( type, source );
    }

    protected void sendEvent( DistributedEvent event ) throws BusinessDelegateException
    {
        try
        {
            // Any AlraNoException from the event adapter is wrapped in a
            // BusinessDelegateException, so callers handle only the delegate exception type.
            eventAdapter.sendEvent( event );
        }
        catch ( AlraNoException e )
        {
            throw BusinessDelegateException.asBusinessDelegateException( e );
        }
    }

    protected boolean isUpToDate( P po ) throws AlraNoException
    {
        return delegate.isUpToDate( po );
    }

    protected void retainIfUpToDate( Map<ID<T>, P> pos ) throws AlraNoException
    {
        delegate.retainIfUpToDate( pos );
    }

    /**
     * Adapts this factory to the context-taking FactoryAdapter calls. Each method except create
     * first checks that the context type is None and then calls the matching factory method.
     */
    private class UnversionedFactoryAdapter implements FactoryAdapter<T,P>
    {

        public List<P> findAll( VersioningContext vc ) throws AlraNoException
        {
            // A context of any other type is rejected with an unchecked AlraNoRuntimeException
            // before the factory is reached; a null context throws NullPointerException here.
            if ( vc.getType() != VersioningContext.Type.None )
            {
                throw new AlraNoRuntimeException( "VersioningContext type mismatch for Unversioned PO." );
            }
            return AbstractUnversionedPOFactory.this.findAll();
        }

        public P findByPrimaryKey( VersioningContext versionName, ID<T> id ) throws AlraNoException
        {
            if ( versionName.getType() != VersioningContext.Type.None )
            {
                throw new AlraNoRuntimeException( "VersioningContext type mismatch for Unversioned PO." );
            }
            return AbstractUnversionedPOFactory.this.findByPrimaryKey( id );
        }

        public P create()
        {
            // create takes no context, so it needs no type check and forwards directly.
            return AbstractUnversionedPOFactory.this.create();
        }

        public void remove( VersioningContext versionName, P po ) throws AlraNoException
        {
            if ( versionName.getType() != VersioningContext.Type.None )
            {
                throw new AlraNoRuntimeException( "VersioningContext type mismatch for Unversioned PO." );
            }
            // Removal goes through remove(P), so the delegate receives only the PO's id.
            AbstractUnversionedPOFactory.this.remove( po );
        }

        public void save( VersioningContext versionName, P po ) throws AlraNoException
        {
            if ( versionName.getType() != VersioningContext.Type.None )
            {
                throw new AlraNoRuntimeException( "VersioningContext type mismatch for Unversioned PO." );
            }
            AbstractUnversionedPOFactory.this.save( po );
        }
    }
}
