/*
 * Manages named lock rows in the database and translates persistent IDs to and from legacy numeric
 * keys. The lock methods fetch the JDBC template from the Registry and run SQL statements taken
 * from the server configuration, each keyed by the lock id. The ID conversions share two static
 * maps, guarded by one mutex, as a cache in front of the persistence delegate. In that scheme -1
 * and null both mean "no ID".
 */
package com.alvilin.server.core;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.delegate.PersistenceServicesDelegateFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.AlraNoRuntimeException;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.instrumentation.ProcessServerInstrumentations;
import com.alvilin.server.RegistryConstants;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.jdbc.core.simple.ParameterizedRowMapper;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class DBLockHelper {
    private static final Logger log = Logger.getLogger(DBLockHelper.class);

    public static final String importLockId = "IMPORT_LOCK_TWX_KEY";
    public static final String deploymentPkgLockId = "DEPLOYMENT_PKG_LOCK_KEY";
    
    /**
     * Reads column 1 of each row as a string; lock only checks whether any row came back, not what
     * it holds.
     */
    private static final ParameterizedRowMapper<String> rowMapper = RowMappers.stringExtractor(1);

    public static interface Persister
    {}

    public static void createLock(String lockId, String description) {
        if (log.isDebugEnabled())
            log.debug("createLock " + lockId + " " + description);
        SimpleJdbcTemplate jdbc = 
                Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE);
        jdbc.update(TWConfiguration.getInstance().getServer().getLockCreate(), 
                lockId, description);
    }

    /**
     * Obtains a lock on the IMPORT_LOCK_TWX_KEY.
     * 
     * @see DBLockHelper#acquireDeploymentPackageTableLock()
     */
    public static boolean acquireImportLock()
    {
        return lock(importLockId, true);
    }

    /**
     * Obtains a lock on the DEPLOYMENT_PKG_LOCK_KEY.
     */
    public static boolean acquireDeploymentPackageTableLock()
    {
        return lock(deploymentPkgLockId, true);
    }

    /**
     * Returns true when the configured acquire query yields at least one row. When it yields none,
     * a missing lock row either raises IllegalStateException (failIfMissing true) or returns
     * false.
     */
    public static boolean lock(String lockId, boolean failIfMissing) {
        if (log.isDebugEnabled())
            log.debug("lock " + lockId);
        SimpleJdbcTemplate jdbc = 
            Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE);
        List<String> rows;
        // The instrumentation period opened here is closed in the finally block, so it also ends
        // when the query or the missing-row check throws.
        final int period = ProcessServerInstrumentations.lockAcquirePeriod.begin(lockId);
        try {
            rows = jdbc.query(TWConfiguration.getInstance().getServer().getLockAcquire(), 
                    rowMapper, lockId);
            if (rows.isEmpty() ) {
                if (failIfMissing)
                    throw new IllegalStateException(
                        "Attempt to lock non-existant lockId " + lockId);
                return false;
            }
        } finally {
            ProcessServerInstrumentations.lockAcquirePeriod.end(period);
        }
        return true;
    }

    public static void delete(String lockId) {
        if (log.isDebugEnabled())
            log.debug("lock delete " + lockId);
        SimpleJdbcTemplate jdbc = 
            Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE);
        jdbc.update(TWConfiguration.getInstance().getServer().getLockDelete(),  lockId);
    }

    /**
     * The two maps are always written together under mutex, so each cached ID has a matching
     * reverse entry.
     */
    private static final Map<Long,ID> longToId = CollectionsFactory.newHashMap();
    private static final Map<ID,Long> idToLong = CollectionsFactory.newHashMap();
    private static final Object mutex = new Object();

    /**
     * A null id becomes -1 in toLong and then null here, so null maps to null in both directions.
     */
    public static <T extends POType.WithUUID<T>> BigDecimal toBigDecimal(ID<T> id) {
        long v = toLong(id);
        if ( v == -1 )
            return null;
        return BigDecimal.valueOf(v);
    }

    public static ID fromBigDecimal(BigDecimal num) {
        if ( num == null )
            return null;
        return fromLong(num.longValue());
    }

    public static <T extends POType.WithUUID<T>> ID<T> fromBigDecimal(T prototype, BigDecimal num) {
        if ( num == null)
            return null;
        return fromLong(prototype, num.longValue());
    }

    /**
     * The mutex is held only for the map access and not during the delegate call. Two threads
     * missing the cache for the same id may therefore both call getOrAllocateLegacyID, and the
     * later put overwrites the earlier one. A checked AlraNoException from the delegate is
     * rethrown unchecked.
     */
    public static <T extends POType.WithUUID<T>> long toLong(ID<T> id) {
        if ( id == null )
            return -1;
        Long ret; 
        synchronized(mutex) {
            ret = idToLong.get(id);
        }
        if (ret == null) {
            try
            {
                ret = PersistenceServicesDelegateFactory.getInstance().newInstance().
                    getOrAllocateLegacyID(id);
            }catch (AlraNoException e)
            {
                throw AlraNoRuntimeException.asAlraNoRuntimeException(e);
            }
            synchronized(mutex) {
                idToLong.put(id,ret);
                longToId.put(ret,id);
            }
        }
        return ret;
    }

    /**
     * Checks the reverse map first and falls back to lookupLegacyID on a miss. -1 short-circuits
     * to null before any lookup.
     */
    public static ID fromLong(long num) {
        if ( num == -1 )
            return null;
        ID ret;
        synchronized(mutex) {
            ret = longToId.get(num);
        }
        if (ret == null) {
            try
            {
                ret = PersistenceServicesDelegateFactory.getInstance().newInstance().
                    lookupLegacyID(num);
            }catch (AlraNoException e)
            {
                throw AlraNoRuntimeException.asAlraNoRuntimeException(e);
            }
            // A key the delegate does not know is treated as a caller error rather than returning
            // null.
            if (ret == null) {
                throw new IllegalArgumentException("No id found with long key " + num);
            }
        }
        return ret;
    }

    /**
     * For UUID-based types, this resolves the key through the legacy mapping and then narrows the
     * untyped ID with the prototype's cast.
     */
    public static <T extends POType.WithUUID<T>> ID<T> fromLong(T prototype, long num) {
        return prototype.cast(fromLong(num));
    }

    /**
     * For numeric-ID types, the number itself is the key, so no cache or delegate is used; for
     * example, 42 becomes ID.get(prototype, BigDecimal 42).
     */
    public static <T extends POType.WithNumericID<T>> ID<T> fromLong(T prototype, long num) {
        return ID.get(prototype, BigDecimal.valueOf(num));
    }
}
