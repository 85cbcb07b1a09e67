/*
 * Declares the remote calls clients use to find, save and remove persistent objects, to check
 * whether a loaded copy is still current, to store metadata and to map ids to and from legacy
 * numbers. A client obtains it from PersistenceServicesHome.create() before calling any method.
 * Arguments and results travel by value, so a change made to a returned object stays local until
 * that object is passed back to save. Most calls take a VersioningContext, and the generic forms
 * carry the POType of the ID into the types they return.
 */
package com.alvilin.server.ejb.persistence;

import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.UpToDateCheckResult;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.TWUUID;

import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.ejb.EJBObject;

/**
 * Remote EJB view of the persistence services (implemented by PersistenceServicesBean); every
 * call may fail with RemoteException as well as AlraNoException.
 */
public interface PersistenceServices extends EJBObject {

    BigDecimal getIdFromUsername(String username) throws RemoteException, AlraNoException;

    /**
     * Returns a raw List, while the generic finders below keep the POType of the ID in the types
     * they return.
     */
    List findAll(VersioningContext context, POType type) throws RemoteException, AlraNoException;

    <T extends POType<T>> AbstractPO<T> findByPrimaryKey(VersioningContext context, ID<T> id) throws RemoteException, AlraNoException;

    <T extends POType<T>> AbstractPO<T> findQuietlyByPrimaryKey(VersioningContext context, ID<T> id) throws RemoteException, AlraNoException;

    <T extends POType<T>,P extends AbstractPO<T>> Map<ID<T>,P> findByPrimaryKeys(VersioningContext context, Collection<ID<T>> ids) throws RemoteException, AlraNoException;

    /**
     * A SortedFilter passed here also carries the sort and the kind of selection, which each DAO
     * maps onto its own columns.
     */
    List findByFilter(VersioningContext context, POType type, Filter filter) throws RemoteException, AlraNoException;

    <T extends POType<T>> AbstractPO<T> findSingleByFilter(VersioningContext context, POType<T> type, Filter filter) throws RemoteException, AlraNoException;

    Map save(VersioningContext context, AbstractPO persistentObject) throws RemoteException, AlraNoException;

    <T extends POType<T>> List<Map> save(VersioningContext context, T type, List<? extends AbstractPO<T>> objects) throws RemoteException, AlraNoException;

    void removePO(VersioningContext context, ID id) throws RemoteException, AlraNoException;

    void removePOs(VersioningContext context, POType type, List _ids) throws RemoteException, AlraNoException;

    void removeByFilter(VersioningContext context, POType type, Filter filter) throws RemoteException, AlraNoException;

    /**
     * The caller passes the version it holds and the time it loaded the object. isLatestVersions
     * checks several requests of one POType without a VersioningContext.
     */
    UpToDateCheckResult isLatestVersion(VersioningContext context, ID id, BigDecimal version, long timeLoadedFromServer) throws RemoteException, AlraNoException;

    Map isLatestVersions(POType type, List requests) throws RemoteException, AlraNoException;

    String getName(AbstractPO po) throws RemoteException, AlraNoException;

    /**
     * Each value is XML text of the kind MetadataUtils.encodeTags or encodeAttributes produces,
     * keyed by the ID of the object it belongs to.
     */
    void saveMetadata(VersioningContext context, String key, Map<ID, String> metadata) throws RemoteException, AlraNoException;

    /**
     * The long returned here is what lookupLegacyID takes to give the ID back.
     */
    long getOrAllocateLegacyID(ID id) throws RemoteException, AlraNoException;

    <T> List<T> findListOfObjects(Class<T> clazz, String queryName, Object[] parameters) throws RemoteException, AlraNoException;

    <T> T findObject(Class<T> clazz, String queryName, Object[] parameters) throws RemoteException, AlraNoException;

    ID lookupLegacyID(long legacyId) throws RemoteException, AlraNoException;

    <T extends POType.WithUUID<T>> TWUUID getVersionSummaryId(VersioningContext context, ID<T> id) throws RemoteException, AlraNoException;
}
