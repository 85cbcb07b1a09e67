/*
 * Hands out primary keys from per-table blocks reserved through the delegate, and builds typed IDs
 * on top of them. Each table name maps to a KeyInfo that holds the next unused key and the highest
 * reserved one. getNextPKs drains that range under a lock on the KeyInfo and, when it runs out,
 * reserves a fresh block rounded up to a multiple of 50. The single-key and single-ID methods
 * route through getNextPKs or getNewIds with a count of 1. Numeric-ID types get keys by their
 * table name, while UUID types get new UUID-based IDs with no delegate call.
 */
package com.alvilin.server.core;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.gartaro.langutil.templates.UnaryFunction;
import com.alvilin.client.delegate.PKGeneratorDelegate;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.TWUUID;
import com.alvilin.core.AlraNoException;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class PKGeneratorVersion1
    implements PKGenerator
{
    /**
     * One KeyInfo per table name, so tables keep separate key ranges and separate locks.
     */
    private final ConcurrentHashMap<String, KeyInfo> mapPK = CollectionsFactory.newConcurrentHashMap();
    private final PKGeneratorDelegate pkDelegate;
    /**
     * Reservations from the delegate are rounded up to multiples of this size.
     */
    private static final int blockSize = 50;

    public PKGeneratorVersion1(PKGeneratorDelegate pkDelegate)
    {
        this.pkDelegate = pkDelegate;
    }

    public <T extends POType<T>> ID<T> getNewId(final T type) throws AlraNoException
    {
        List<ID<T>> ids = getNewIds(1, type);
        return ids.get(0);
    }

    public <T extends POType<T>> List<ID<T>> getNewIds(int count, final T type) throws AlraNoException
    {
        // Numeric types draw keys from their table's cached block and wrap each key as an ID.
        if(type instanceof POType.WithNumericID)
        {
            List<BigDecimal> pks = getNextPKs(count, type.getTableName());
            return CollectionsFactory.transformCollection(pks, new UnaryFunction<BigDecimal, ID<T>, AlraNoException>()
            {
                public ID<T> execute(BigDecimal pk) throws AlraNoException
                {
                    return type.cast(ID.get((POType.WithNumericID)type, pk));
                }
            });
        }
        else if(type instanceof POType.WithUUID)
        {
            // UUID ids need no reserved block, so each one is built directly, count times.
            List<ID<T>> ids = CollectionsFactory.newArrayList(count);
            for( ; count > 0; --count)
            {
                ids.add(type.cast(TWUUID.newID((POType.WithUUID)type)));
            }
            return ids;
        }
        else
        {
            throw new AlraNoException("POType does not extend POType.WithNumericID or POType.WithUUID");
        }
    }

    public BigDecimal getNextPK(String poTableName) throws AlraNoException
    {
        List<BigDecimal> pks = getNextPKs(1, poTableName);
        return pks.get(0);
    }

    public List<BigDecimal> getNextPKs(int count, String poTableName) throws AlraNoException
    {
        // Returns before the lock or any delegate call when nothing is requested.
        if(count == 0)
            return Collections.emptyList();
        List<BigDecimal> pks = CollectionsFactory.newArrayList(count);
        KeyInfo keyInfo = getKeyInfo(poTableName);
        // Locking per KeyInfo keeps concurrent callers on the same table from taking the same key,
        // while different tables proceed in parallel.
        synchronized(keyInfo)
        {
            // A fresh KeyInfo has nextPk 0 above maxClaimedPk -1, so the first request skips this
            // loop.
            for( ; count > 0 && keyInfo.nextPk <= keyInfo.maxClaimedPk; --count)
            { // first, use what we have in cache
                pks.add(BigDecimal.valueOf(keyInfo.nextPk++));
            }
            if(count > 0)
            { // still need more keys?
                // round up to next blockSize,
                int nextChunkSize = (count + blockSize) / blockSize * blockSize;

                // The code treats the returned value as the highest key of a newly reserved block.
                // For example, 3 keys needed gives a chunk of (3+50)/50*50 = 50, and a result of
                // 150 makes the block 101..150, with 101..103 returned and 104..150 cached. A
                // count of exactly 50 reserves 100.
                long maxClaimed = pkDelegate.getNextHigh(poTableName, nextChunkSize).longValue();

                keyInfo.maxClaimedPk = maxClaimed;
                // Any keys left from the old block were already used above, so the cache restarts
                // at the new block.
                keyInfo.nextPk = maxClaimed - nextChunkSize + 1;
                
                for( ; count > 0; --count)
                    pks.add(BigDecimal.valueOf(keyInfo.nextPk++));
            }
        }
        return pks;
    }

    private KeyInfo getKeyInfo(String poTableName)
    {
        KeyInfo keyInfo = mapPK.get(poTableName);
        if(keyInfo == null)
        {
            keyInfo = new KeyInfo();
            // putIfAbsent settles a race between two first callers so both end up locking the same
            // KeyInfo.
            KeyInfo existing = mapPK.putIfAbsent(poTableName, keyInfo);
            if (existing != null)
            {
                keyInfo = existing;
            }
        }
        return keyInfo;
    }

    private static class KeyInfo
    {
        private long nextPk = 0;
        private long maxClaimedPk = -1;
    }
}
