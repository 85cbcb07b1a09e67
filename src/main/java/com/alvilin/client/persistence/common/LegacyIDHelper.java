package com.alvilin.client.persistence.common;

import com.gartaro.langutil.collections.CollectionsFactory;

import java.math.BigDecimal;
import java.util.Map;

/**
 * Converts between the ids of POs and the plain long ids of the older process APIs. A numeric id
 * is its own long; any other id (a UUID) is given a long the first time it is asked for, kept in
 * both directions, and handed to the Persister (if one is set) so that it can be kept across
 * restarts.
 */
public final class LegacyIDHelper
{
    /**
     * Keeps the long ids given to non-numeric ids.
     */
    public interface Persister
    {
        /** @return the long id stored for the id, or 0 if it stores none */
        long save(ID id);

        /** @return the id stored under the long id, or null */
        ID load(long legacyId);
    }

    /**
     * Both maps only grow. They are read and written only while the class lock of the synchronized
     * methods is held.
     */
    private static final Map<ID, Long> longById = CollectionsFactory.newHashMap();
    private static final Map<Long, ID> idByLong = CollectionsFactory.newHashMap();
    /** long ids given out here count down from -1, so they never meet a numeric id */
    private static long nextLegacyId = -1;
    private static Persister persister;

    private LegacyIDHelper()
    {
    }

    public static synchronized void setPersister(Persister newPersister)
    {
        persister = newPersister;
    }

    /**
     * The long id of the id; 0 for null.
     */
    public static synchronized long toLong(ID id)
    {
        if (id == null)
            return 0;
        if (id.getData() instanceof BigDecimal)
            return ((BigDecimal) id.getData()).longValue();
        Long known = longById.get(id);
        if (known != null)
            return known.longValue();
        // A long kept by the persister wins. A 0 means it keeps none, and the negative counter is
        // used; those values last only for this run.
        long legacyId = persister == null ? 0 : persister.save(id);
        if (legacyId == 0)
            legacyId = nextLegacyId--;
        remember(id, legacyId);
        return legacyId;
    }

    /**
     * The id of the given type that has this long id, or null if none is known.
     */
    @SuppressWarnings("unchecked")
    public static synchronized <T extends POType<T>> ID<T> fromLong(T type, long legacyId)
    {
        ID known = idByLong.get(Long.valueOf(legacyId));
        if (known == null && persister != null)
        {
            known = persister.load(legacyId);
            if (known != null)
                remember(known, legacyId);
        }
        if (known != null)
            return known.getType() == type ? (ID<T>) known : null;
        // Only positive longs turn back into numeric ids; 0 and negative ones never do.
        if (legacyId > 0 && type instanceof POType.WithNumericID)
            return ID.get(type, BigDecimal.valueOf(legacyId));
        return null;
    }

    private static void remember(ID id, long legacyId)
    {
        longById.put(id, Long.valueOf(legacyId));
        idByLong.put(Long.valueOf(legacyId), id);
    }
}
