/*
 * Runs client-side lookups, saves and removals for one persistent-object type without versioning.
 * Each concrete method builds a fresh PersistenceServicesDelegate from the factory singleton and
 * passes VersioningContext.none(), so every call goes to the server. The type given to the
 * constructor scopes findAll, the name and guid filters, and the batch save and remove. The
 * overloads that take a useCache flag, and the cache maintenance hooks, are left abstract for
 * subclasses.
 */
package com.alvilin.client.persistence.common.factorydelegate;

import com.alvilin.client.delegate.PersistenceServicesDelegate;
import com.alvilin.client.delegate.PersistenceServicesDelegateFactory;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.PersistentObjects;
import com.alvilin.client.persistence.common.mixin.UnversionedPO;
import com.alvilin.client.persistence.common.mixin.VersionNumberedPO;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.ejb.persistence.FindByGuidFilter;
import com.alvilin.server.ejb.persistence.FindByNameFilter;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Factory object to create and retrieve persistent objects
 * 
 */
public abstract class UnversionedFactoryDelegate<T extends POType<T>, P extends AbstractPO<T> & UnversionedPO>
	extends FactoryDelegate<T>
{
	private T poType;
	
	public UnversionedFactoryDelegate(T poType)
	{
		this.poType = poType;
	}

	public T getPOType()
	{
		return poType;
	}

	public List<P> findAll() throws AlraNoException
	{
		PersistenceServicesDelegate psDelegate = PersistenceServicesDelegateFactory.getInstance().newInstance();
		return psDelegate.findAll(VersioningContext.none(), poType);
	}

	public P findByPrimaryKey(ID<T> id) throws AlraNoException
	{
		PersistenceServicesDelegate psDelegate = PersistenceServicesDelegateFactory.getInstance().newInstance();
		// The delegate returns a general persistent object, so the result is cast unchecked to P;
		// a wrong type only shows up where the caller uses it.
		return (P) psDelegate.findByPrimaryKey(VersioningContext.none(), id);
	}

	public abstract P findByPrimaryKey(ID<T> id, boolean useCache) throws AlraNoException;

	public P findQuietlyByPrimaryKey(ID<T> id) throws AlraNoException
	{
		PersistenceServicesDelegate psDelegate = PersistenceServicesDelegateFactory.getInstance().newInstance();
		return (P) psDelegate.findQuietlyByPrimaryKey(VersioningContext.none(), id);
	}

	public abstract P findQuietlyByPrimaryKey(ID<T> id, boolean useCache) throws AlraNoException;

	public Map<ID<T>, P> findByPrimaryKeys(Collection<ID<T>> ids) throws AlraNoException
	{
		PersistenceServicesDelegate psDelegate = PersistenceServicesDelegateFactory.getInstance().newInstance();
		return psDelegate.findByPrimaryKeys(VersioningContext.none(), ids);
	}

	public abstract Map<ID<T>, P> findByPrimaryKeys(Collection<ID<T>> ids, boolean useCache) throws AlraNoException;

	public P findByName(String name) throws AlraNoException
	{
		PersistenceServicesDelegate psDelegate = PersistenceServicesDelegateFactory.getInstance().newInstance();
		// Name lookup runs as a filter query. When several objects share the name, only the first
		// in the returned list is used, and a null or empty list gives null.
		List<P> objs = psDelegate.findByFilter(VersioningContext.none(), poType, new FindByNameFilter(name));
		
		P result;
		if (objs != null && !objs.isEmpty())
			result = objs.get(0);
		else
			result = null;
		return result;
	}

	public abstract P findByName(String name, boolean useCache) throws AlraNoException;

	public P findByGuid(String guid) throws AlraNoException
	{
		PersistenceServicesDelegate psDelegate = PersistenceServicesDelegateFactory.getInstance().newInstance();
		// Follows the same first-match rule as findByName, filtering on guid instead.
		List<P> objs = psDelegate.findByFilter(VersioningContext.none(), poType, new FindByGuidFilter(guid));
		if (objs != null && !objs.isEmpty())
			return objs.get(0);
		else
			return null;
	}

	public void save(P po) throws AlraNoException
	{
		// Only objects that carry a version number take part in the version bump below; for all
		// others oldVersion stays null and the check after the save is skipped.
		BigDecimal oldVersion = null;
		VersionNumberedPO npo = null;
		if(po instanceof VersionNumberedPO) {
			npo = (VersionNumberedPO) po;
			oldVersion = npo.getVersion();
		}
		
		// The steps run in a fixed order: prepare the object, send it, reset its context to none,
		// then apply the updates the server returned.
		po.prepareSave();
		PersistenceServicesDelegate psDelegate = PersistenceServicesDelegateFactory.getInstance().newInstance();
		Map updates = psDelegate.save(VersioningContext.none(), po);
		po.setVersioningContext(VersioningContext.none());
		po.syncWithServer(updates);
		// If applying the server's updates left the version unchanged, it is advanced locally
		// without marking the object dirty; for example, a version of 3 both before and after
		// syncing becomes 4.
		if(oldVersion != null && oldVersion.equals(npo.getVersion())){
			BigDecimal currentVersion = npo.getVersion();
			if(currentVersion != null) {
				npo.setVersionNoDirtyState(currentVersion.add(BigDecimal.ONE));
			} else {
				npo.setVersionNoDirtyState(BigDecimal.ONE);
			}
		}
	}

	public void save(List<P> objs) throws AlraNoException
	{
		// In the batch form every object gets the none context before the server call, whereas the
		// single save sets it after.
		PersistentObjects.prepareSave(objs);
		for (P obj : objs)
		{
			obj.setVersioningContext(VersioningContext.none());
		}

		PersistenceServicesDelegate psDelegate = PersistenceServicesDelegateFactory.getInstance().newInstance();
		List updates = psDelegate.save(VersioningContext.none(), poType, objs);
		// The server's list of updates is applied back onto the saved objects in one pass.
		PersistentObjects.syncWithServer(objs, updates);
	}

	public void remove(P abstractPO) throws AlraNoException
	{
		// Removing by object uses only its id, so none of the object's local state is consulted.
		remove(abstractPO.getId());
	}

	public void remove(ID<T> pk) throws AlraNoException
	{
		PersistenceServicesDelegate delegate = PersistenceServicesDelegateFactory.getInstance().newInstance();
		delegate.removePO(VersioningContext.none(), pk);
	}
	
	public void remove(List<ID<T>> ids) throws AlraNoException
	{
		PersistenceServicesDelegate delegate = PersistenceServicesDelegateFactory.getInstance().newInstance();
		delegate.removePOs(VersioningContext.none(), poType, ids);
	}

	/**
	 * Subclasses decide how freshness is checked and how objects enter and leave their cache.
	 */
	public abstract boolean isUpToDate(P po) throws AlraNoException;
	
	public abstract void retainIfUpToDate(Map<ID<T>, P> pos) throws AlraNoException;

	public abstract void addToCache(P po);
	
	public abstract void addToCache(Collection<P> pos);
	
	public abstract boolean canUseCache();
	
	public abstract void removeFromCache(ID<T> poId);
}
