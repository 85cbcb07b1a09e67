/*
 * Declares the operations on persistent objects: finding them by key, filter or named query,
 * saving and removing them, checking whether a loaded version is still current, and mapping legacy
 * ids. Every method declares AlraNoException. Several signatures use raw List, Map and POType, so
 * the compiler does not check the element types there.
 */
package com.alvilin.client.delegate;

import com.alvilin.server.ejb.persistence.*;
import com.alvilin.client.delegate.common.AbstractDelegate;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.UpToDateCheckResult;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.TWUUID;
import com.alvilin.core.AlraNoException;
import java.math.BigDecimal;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Client-side face of the PersistenceServices service; PersistenceServicesCore is its in-process implementation.
 */
public interface PersistenceServicesDelegate extends AbstractDelegate
{
    BigDecimal getIdFromUsername(String username) throws AlraNoException;

    /**
     * Returns a raw List whose entries callers must cast. By contrast, findByPrimaryKey and
     * findByPrimaryKeys tie the returned PO type to the ID's type parameter.
     */
    List findAll(final VersioningContext context, final POType type) throws AlraNoException;

    <T extends POType<T>> AbstractPO<T> findByPrimaryKey(final VersioningContext context, final ID<T> id) throws AlraNoException;

    <T extends POType<T>> AbstractPO<T> findQuietlyByPrimaryKey(final VersioningContext context, final ID<T> id) throws AlraNoException;

    <T extends POType<T>, P extends AbstractPO<T>> Map<ID<T>, P> findByPrimaryKeys(final VersioningContext context, final Collection<ID<T>> ids) throws AlraNoException;

    List findByFilter(final VersioningContext context, POType type, final Filter filter) throws AlraNoException;

    <T extends POType<T>> AbstractPO<T> findSingleByFilter(VersioningContext context, POType<T> type, Filter filter) throws AlraNoException;

    /**
     * Returns a raw Map for one object. The overload below takes a list of objects of one POType
     * and returns a List<Map>.
     */
    Map save(final VersioningContext context, final AbstractPO persistentObject) throws AlraNoException;

    <T extends POType<T>> List<Map> save(final VersioningContext context, final T type, final List<? extends AbstractPO<T>> objects) throws AlraNoException;

    void removePO(final VersioningContext context, final ID id) throws AlraNoException;

    /**
     * idList is a raw List, so nothing at compile time ties its ids to type.
     */
    void removePOs(final VersioningContext context, final POType type, final List idList) throws AlraNoException;

    void removeByFilter(VersioningContext context, POType type, Filter filter) throws AlraNoException;

    /**
     * Besides the id and version, the check takes timeLoadedFromServer as a long, and it returns
     * an UpToDateCheckResult rather than a boolean.
     */
    UpToDateCheckResult isLatestVersion(VersioningContext context, ID id, BigDecimal version, long timeLoadedFromServer) throws AlraNoException;

    /**
     * Unlike isLatestVersion, the batch form takes no VersioningContext.
     */
    Map isLatestVersions(POType type, List requests) throws AlraNoException;

    String getName(AbstractPO po) throws AlraNoException;

    void saveMetadata(final VersioningContext context, final String key, final Map<ID, String> metadata) throws AlraNoException;

    /**
     * Returns a long for an ID; lookupLegacyID below takes such a long and returns an ID.
     */
    long getOrAllocateLegacyID(ID poId) throws AlraNoException;

    <T> List<T> findListOfObjects(Class<T> clazz, String queryName, Object[] parameters) throws AlraNoException;

    <T> T findObject(Class<T> clazz, String queryName, Object[] parameters) throws AlraNoException;

    ID lookupLegacyID(long legacyId) throws AlraNoException;

    <T extends POType.WithUUID<T>> TWUUID getVersionSummaryId(VersioningContext context, final ID<T> id) throws AlraNoException;

}
