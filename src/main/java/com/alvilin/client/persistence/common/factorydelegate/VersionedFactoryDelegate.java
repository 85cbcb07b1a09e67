/*
 * Looks up, saves and removes persistent objects of one type within a VersioningContext, keeping a
 * cache taken from the Registry in step with the server. Reads check the cache first when allowed,
 * record a hit, miss or circumvention, then fall back to a fresh PersistenceServicesDelegate and
 * cache what it returns. Saves apply the server's updates, bump unchanged version numbers and
 * recache. Removals delete on the server before evicting. Every cache write goes through
 * addToCache, which updates the cache-size gauge for this type.
 */
package com.alvilin.client.persistence.common.factorydelegate;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.RegistryConstants;
import com.alvilin.client.delegate.PersistenceServicesDelegate;
import com.alvilin.client.delegate.PersistenceServicesDelegateFactory;
import com.alvilin.client.persistence.cache.VersionedPOCache;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.PersistentObjects;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.ResolvedID;
import com.alvilin.client.persistence.common.mixin.VersionNumberedPO;
import com.alvilin.client.persistence.common.mixin.VersionedPO;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.instrumentation.CommonServerInstrumentations;
import com.alvilin.server.ejb.persistence.FindByNameFilter;
import com.alvilin.utility.ThunderdomeMarker;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Factory object to create and retrieve persistent objects
 * 
 */
public class VersionedFactoryDelegate<T extends POType.WithUUID<T>, P extends AbstractPO<T> & VersionedPO> extends FactoryDelegate<T>
{
	private T poType;
	/**
	 * Obtained from the Registry under a fixed key; every read and write passes a context, and
	 * canUseCache decides per context whether the cache is used at all.
	 */
	protected VersionedPOCache<T, P> poCache;
	
	public VersionedFactoryDelegate(T poType)
	{
		this.poType = poType;
		this.poCache = Registry.getInstance().getObject(RegistryConstants.PO_FACTORY_CACHE);
	}

	public T getPOType()
	{
		return poType;
	}

	public List<P> findAll(VersioningContext context) throws AlraNoException
	{
		// The full list is cached by id only, and only when the context allows caching.
		List<P> list = PersistenceServicesDelegateFactory.getInstance().newInstance().findAll(context, getPOType());
		addToCache(context, list);
		return list;
	}

	public P findByPrimaryKey(VersioningContext context, Reference<T> ref, boolean useCache) throws AlraNoException
	{
		// The reference may point into another context, so both the lookup and its cache entry use
		// the resolved context rather than the one passed in.
		ResolvedID<T> resolved = Reference.resolve(context, ref);
		return findByPrimaryKey(resolved.getVersioningContext(), resolved.getId(), useCache);
	}

	public P findByPrimaryKey(VersioningContext context, ID<T> id, boolean useCache) throws AlraNoException
	{
		// The cache is read only when the caller asks and the context permits. A miss is recorded
		// and the lookup falls through to the server; skipping the cache is counted as a
		// circumvention.
		if(useCache && canUseCache(context)) {
			P obj = poCache.getPO(context, id);
			if (obj != null) {
				recordCacheHit(id, null);
				return obj;
			}
			recordCacheMiss(id, null);
		} else {
			recordCacheCircumvent(id, null);
		}
		
		// Resolve the id with the context that the object is looked up in.
		PersistenceServicesDelegate psDelegate = PersistenceServicesDelegateFactory.getInstance().newInstance();
		P obj = (P) psDelegate.findByPrimaryKey(context, id);

		// The fetched object is cached by id but not by name; with useCache false the cache is
		// left untouched.
		if (useCache) {
			addToCache(context, obj, false);
		}
		return obj;
	}

	/**
	 * Gets an object from the cache, but does not get from the server if not there.
	 */
	public P findIfCachedByPrimaryKey(VersioningContext context, ID<T> id) throws AlraNoException {
		// This never calls the server and records only hits, not misses.
		if(canUseCache(context)) {
			P obj = poCache.getPO(context, id);
			if (obj != null) {
				recordCacheHit(id, null);
				return obj;
			}
		}
		return null;
	}
	
	public P findQuietlyByPrimaryKey(VersioningContext context, Reference<T> ref, boolean useCache) throws AlraNoException
	{
		ResolvedID<T> resolved = Reference.resolveQuietly(context, ref);
		// A reference that cannot be resolved gives null instead of an error.
		return (resolved != null)
				? findQuietlyByPrimaryKey(resolved.getVersioningContext(), resolved.getId(), useCache)
				: null;
	}

	public P findQuietlyByPrimaryKey(VersioningContext context, ID<T> id, boolean useCache) throws AlraNoException
	{
		if(useCache && canUseCache(context)) {
			P obj = poCache.getPO(context, id);
			if (obj != null) {
				recordCacheHit(id, null);
				return obj;
			}
			recordCacheMiss(id, null);
		} else {
			recordCacheCircumvent(id, null);
		}
		
		PersistenceServicesDelegate psDelegate = PersistenceServicesDelegateFactory.getInstance().newInstance();
		P obj = (P) psDelegate.findQuietlyByPrimaryKey(context, id);
		// Unlike findByPrimaryKey, any non-null result is cached even when useCache is false, as
		// long as the context allows caching.
		if(obj!=null)
			addToCache(context, obj, false);
		return obj;
	}
	
	public Map<ID<T>, P> findIfCachedByPrimaryKeys(VersioningContext context, Collection<ID<T>> ids) throws AlraNoException
	{	
		if (canUseCache(context)) {
			Map<ID<T>, P> cacheHits = CollectionsFactory.newHashMapToFit(ids.size());

			for (ID<T> id : ids) {
				P cached = poCache.getPO(context, id);
				if (cached != null) {
					recordCacheHit(id, null);
					cacheHits.put(id, cached);
				}
			}

			return cacheHits;
		}
		else {
			// When the cache is unusable, an immutable empty map is returned, so callers must not
			// add to it.
			return Collections.emptyMap();
		}
	}
	
	public Map<ID<T>, P> findByPrimaryKeys(VersioningContext context, Collection<ID<T>> ids, boolean useCache) throws AlraNoException
	{
		// An empty request returns at once, without a server call.
		if (ids.isEmpty()) return Collections.emptyMap();
		
		Set<ID<T>> unfoundIds = CollectionsFactory.newHashSet(ids);
		Map<ID<T>, P> result = CollectionsFactory.newHashMapToFit(ids.size());
		
		if (useCache && canUseCache(context)) {
			Map<ID<T>, P> cacheHits = CollectionsFactory.newHashMapToFit(ids.size());

			for (ID<T> id : ids) {
				P cached = poCache.getPO(context, id);
				if (cached != null) {
					cacheHits.put(id, cached);
					recordCacheHit(id, null);
					unfoundIds.remove(id);
				}
			}

			result.putAll(cacheHits);
		}
		
		if (!unfoundIds.isEmpty()) {
			
			// Resolve the remaining ids with the context that the objects are looked up in.
			PersistenceServicesDelegate psDelegate = PersistenceServicesDelegateFactory.getInstance().newInstance();
			// All ids not found in the cache go to the server in one batched request.
			Map<ID<T>, P> resolved = psDelegate.findByPrimaryKeys(context, unfoundIds);
			
			if(!(resolved.isEmpty()))
			{
				result.putAll(resolved);
				addToCache(context, resolved.values());

			}

			// Every id sent to the server is recorded as a miss, including ids the server did not
			// return and ids read while the cache was bypassed. For example, with ids a, b and c
			// and only a cached, the server is asked for b and c. If it returns only b, the result
			// holds a and b, and misses are recorded for b and c.
			for (ID id : unfoundIds) {
				recordCacheMiss(id, null);
			}
			
		}

		return result;
	}

	public P findByName(VersioningContext context, String name, boolean useCache) throws AlraNoException
	{
		P obj = null;
		if(useCache && canUseCache(context)) {
			// The cache is queried by name here, so hits and misses are recorded against the type
			// and name rather than an id.
			obj = poCache.getPO(context, name);
			if (obj != null) {
				recordCacheHit(getPOType(), name);
				return obj;
			}
			recordCacheMiss(getPOType(), name);
		} else {
			recordCacheCircumvent(getPOType(), name);
		}
		
		PersistenceServicesDelegate psDelegate = PersistenceServicesDelegateFactory.getInstance().newInstance();
		List<P> objs = psDelegate.findByFilter(context, getPOType(), new FindByNameFilter(name));
		
		if (objs != null && !objs.isEmpty()) {
			obj = objs.get(0);
			if (obj != null) {
				// The first match is cached with includeByName true, so a later name lookup in
				// this context can be served from the cache.
				addToCache(context, obj, true);
			}
		}
		return obj;
	}

	public void save(VersioningContext context, P po) throws AlraNoException
	{

		BigDecimal oldVersion = null;
		VersionNumberedPO vpo = null;
		if(po instanceof VersionNumberedPO) {
			vpo = (VersionNumberedPO) po;
			oldVersion = vpo.getVersion();
		}
		
		po.prepareSave();
		PersistenceServicesDelegate psDelegate = PersistenceServicesDelegateFactory.getInstance().newInstance();
		Map updates = psDelegate.save(context, po);
		po.syncWithServer(updates);
		
		// A version unchanged by the server's updates is advanced locally without dirtying the
		// object; for example, 7 both before and after syncing becomes 8.
		if(oldVersion != null && oldVersion.equals(vpo.getVersion())){
			BigDecimal currentVersion = vpo.getVersion();
			if(currentVersion != null) {
				vpo.setVersionNoDirtyState(currentVersion.add(BigDecimal.ONE));
			} else {
				vpo.setVersionNoDirtyState(BigDecimal.ONE);
			}
		}

		
		
		ThunderdomeMarker.todo("THU-1324");
		// The object is cached under the context it reports after syncing, which may differ from
		// the context argument.
		addToCache(po.getVersioningContext(), po, false);
	}

	public List<Map> save(VersioningContext context, List<P> pos) throws AlraNoException
	{
		
		Map<ID<T>, BigDecimal> oldVersionNumbers = null; 
		// Only the first element's type decides whether versions are captured. The list must
		// therefore be non-empty, and if its first element carries a version number, all elements
		// must, or the cast below fails.
		if(pos.get(0) instanceof VersionNumberedPO){
			oldVersionNumbers = CollectionsFactory.newHashMap(pos.size());
			for(P po:pos) {
				VersionNumberedPO vpo = (VersionNumberedPO) po;
				oldVersionNumbers.put(po.getId(), vpo.getVersion());
			}
		}
		
		PersistentObjects.prepareSave(pos);
		
		PersistenceServicesDelegate psDelegate = PersistenceServicesDelegateFactory.getInstance().newInstance();
		List<Map> updatesList = psDelegate.save(context, getPOType(), pos);

		for (P obj : pos)
		{
			// Each object is given the save context only after the server call.
			obj.setVersioningContext(context);
		}
		
		if(oldVersionNumbers!=null){
			for (P po : pos) {

				BigDecimal oldVersion = oldVersionNumbers.get(po.getId());
				VersionNumberedPO vpo = (VersionNumberedPO) po;
				// Unlike the single save, this check runs before syncWithServer, comparing the
				// captured version with the one present after prepareSave and the server call.
				if(oldVersion != null && oldVersion.equals(vpo.getVersion())){
					BigDecimal currentVersion = vpo.getVersion();
					if(currentVersion != null) {
						vpo.setVersionNoDirtyState(currentVersion.add(BigDecimal.ONE));
					} else {
						vpo.setVersionNoDirtyState(BigDecimal.ONE);
					}
				}
			}
		}

		
		// The server's updates are applied, then the batch is cached by id but not by name; the
		// raw update list is returned to the caller.
		PersistentObjects.syncWithServer(pos, updatesList);
		addToCache(context, pos);
		return updatesList;
	}

	public void remove(VersioningContext context, ID<T> pk) throws AlraNoException
	{
		PersistenceServicesDelegate delegate = PersistenceServicesDelegateFactory.getInstance().newInstance();
		// The server removal happens first, so if it throws, the cache entry stays.
		delegate.removePO(context, pk);
		
		if(canUseCache(context)) {
			poCache.removePO(context, pk);
			CommonServerInstrumentations.poCacheSize.set(poCache.getSize(), getPOType().name());
		}
	}
	
	public void remove(VersioningContext context, List<ID<T>> ids) throws AlraNoException
	{
		PersistenceServicesDelegate delegate = PersistenceServicesDelegateFactory.getInstance().newInstance();
		delegate.removePOs(context, getPOType(), ids);
		if(canUseCache(context)) {
			poCache.removePOs(context, ids);
			CommonServerInstrumentations.poCacheSize.set(poCache.getSize(), getPOType().name());
		}
	}

	public void addToCache(VersioningContext context, P po, boolean includeByName)
	{
		if(canUseCache(context)) {
			// After every insert the gauge is set to the whole cache's size, labelled with this
			// type's name.
			poCache.putPO(context, po, includeByName);
			CommonServerInstrumentations.poCacheSize.set(poCache.getSize(), getPOType().name());
		}
	}

	public void addToCache(VersioningContext context, Collection<P> objs)
	{
		if(canUseCache(context)) {
			// Batch inserts never index by name.
			poCache.putPOs(context, objs, false);
			CommonServerInstrumentations.poCacheSize.set(poCache.getSize(), getPOType().name());
		}
	}

	public boolean canUseCache(VersioningContext context) {
		return this.poCache.canUseCache(context);
	}
	
	@Override
	public void resetPoCache() {
		// This clears the Registry-supplied cache held by this delegate.
		poCache.reset();
	}
}
