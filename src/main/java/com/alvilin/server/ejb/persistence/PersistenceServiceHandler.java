/*
 * Defines the operations a persistence handler offers for one PO type. These are configuration,
 * lookups that take the requesting user, single and batch saves returning update maps, removal by
 * id or by filter, version queries, naming and dependency lookup. DefaultHandler implements it by
 * delegating to a DAO and leaves removeByFilter to concrete subclasses.
 */
package com.alvilin.server.ejb.persistence;

import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.POType.User;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.config.server.PersistenceServiceHandlerConfig;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface PersistenceServiceHandler<T extends POType<T>, P extends AbstractPO<T>>
{
    boolean handlesVersionedObjects();

    void setConfig(PersistenceServiceHandlerConfig config) throws AlraNoException;

    List<P> findAll(final ID<User> userId) throws AlraNoException;

    P findByPrimaryKey(final ID<User> userId, final ID<T> id) throws AlraNoException;

    P findQuietlyByPrimaryKey(final ID<User> userId, final ID<T> id) throws AlraNoException;

    Map<ID<T>, P> findByPrimaryKeys(final ID<User> userId, final Collection<ID<T>> ids) throws AlraNoException;

    List<P> findByFilter(final ID<User> userId, final Filter filter) throws AlraNoException;

    Map save(final ID<User> userId, final P persistentObject) throws AlraNoException;
    
    /**
     * In DefaultHandler the returned list is aligned with the input, one update map per object at
     * the same index.
     */
    List<Map> save(final ID<User> userId, final List<P> objects) throws AlraNoException;

    void removePO(final ID<User> userId, final ID<T> id) throws AlraNoException;

    void removePOs(final ID<User> userId, final List<ID<T>> ids) throws AlraNoException;

    List<ID<T>> removeByFilter(ID<User> userId, Filter filter) throws AlraNoException;

    BigDecimal getVersionNumber(final ID<T> id) throws AlraNoException;

    Map<ID<T>, BigDecimal> getVersionNumbers(final Collection<ID<T>> ids) throws AlraNoException;

    String getName(final P persistentObject) throws AlraNoException;

    String getPOName() throws AlraNoException;

    Collection<PODependency> whereUsed(ID<T> id) throws AlraNoException;
}
