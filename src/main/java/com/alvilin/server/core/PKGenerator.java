package com.alvilin.server.core;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.AlraNoException;

import java.math.BigDecimal;
import java.util.List;

/**
 * Source of primary keys and ids. Keys only need to be distinct per table or per type, not across
 * tables or types.
 */
public interface PKGenerator
{
    /**
     * Returns a new key for the given table. The generated key MUST be
     * distinct from all previously generated keys of that table. Keys are
     * only guaranteed distinct for the given table, so different tables may
     * get the same keys.
     */
    public BigDecimal getNextPK(String poTableName) throws AlraNoException;

    /**
     * Gets a collection of keys in batch. This method is preferred for creating
     * many items because it is more agressive about caching a batch of keys
     * so less resources are consumed.
     */
    public List<BigDecimal> getNextPKs(int count, String poTableName) throws AlraNoException;

    /**
     * Gets a new id for the given type. The generated key MUST be distinct
     * from all previously generated keys of the given type. It is possible that
     * keys for different types overlap.
     */
    public <T extends POType<T>> ID<T> getNewId(T type) throws AlraNoException;

    /**
     * Gets a list of new ids for the given type. The generated key MUST be
     * distinct from all previously generated keys of the given type. It is
     * possible that keys for different types overlap.
     */
    public <T extends POType<T>> List<ID<T>> getNewIds(int count, T type) throws AlraNoException;
}
