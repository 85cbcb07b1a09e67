/*
 * Maps Reference values to numeric ids kept in the lsw_rt_reference table and back, caching both
 * directions in two static maps under one read-write lock. getId checks the cache, then queries
 * the table by type id, target id and dependency path id, and inserts a row with a generated key
 * when none exists. getReference reads the row by id and rebuilds the Reference through
 * DependencyPathDAO. Each lookup that succeeds writes both maps, and flushCache empties them
 * together. The JDBC template is taken from the registry once, when the class is initialised.
 */
package com.alvilin.server.ejb.persistence.dao;

import com.gartaro.java.util.concurrent.locks.ReentrantReadWriteLock;
import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.persistence.common.DependencyPath;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.ObjectNotFoundException;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoCallable;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.AlraNoRuntimeException;
import com.alvilin.server.RegistryConstants;
import com.alvilin.server.core.PKGeneratorSingleton;
import com.alvilin.utility.spring.ProgrammaticTransactionSupport;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;
import java.util.concurrent.locks.ReadWriteLock;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;
import org.springframework.transaction.annotation.Propagation;

public class RTReferenceDAO
{
    /**
     * Both maps hold the same pairs in opposite directions, and they are only written or cleared
     * together under the write lock.
     */
    private static Map<ID<POType.RTReference>, Reference> idToReference = CollectionsFactory.newHashMap();
    private static Map<Reference, ID<POType.RTReference>> referenceToId = CollectionsFactory.newHashMap();
    private static ReadWriteLock lock = new ReentrantReadWriteLock();
    /**
     * Read during class initialisation, so the registry must already hold the template when this
     * class is first used.
     */
    private static SimpleJdbcTemplate jdbc = Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE);

    /**
     * Returns the cached or stored id for the reference, creating a row if needed; a null
     * reference gives null.
     */
    public static ID<POType.RTReference> getId(final Reference ref)
    {
        if (ref == null) return null;
        {
            lock.readLock().lock();
            try
            {
                // The read lock covers only this lookup; the query and insert below run with no
                // lock held.
                ID<POType.RTReference> rc = referenceToId.get(ref);
                if (rc != null) return rc;
            } finally
            {
                lock.readLock().unlock();
            }
        }

        String sql = "SELECT reference_id FROM lsw_rt_reference WHERE po_type = ? AND po_id = ? AND dep_path_id = ?";
        final ID id = Reference.getTargetId(ref);
        // The dependency path is first turned into its own id, so a row is keyed by the triple of
        // type id, target id and path id.
        final ID<POType.DependencyPath> depPathId = DependencyPathDAO.getId(ref.getDependencyPath());
        ID<POType.RTReference> referenceId = (ID<POType.RTReference>) jdbc.getJdbcOperations().query(sql,
            new Object[] { id.getType().getId(), ID.getDBValue(id), ID.getDBValue(depPathId) }, IdExtractor);
        // No row exists yet for this triple, so a new one is created.
        if (referenceId == null)
        {
            try
            {
                // the new row is committed in its own transaction
                referenceId = ProgrammaticTransactionSupport.get().execute(Propagation.REQUIRES_NEW,
                    new AlraNoCallable<ID<POType.RTReference>, RuntimeException>()
                    {
                        public ID<POType.RTReference> call() throws AlraNoException
                        {
                            // The key comes from the primary-key generator for the RTReference
                            // table, and the same key is inserted and returned wrapped as an ID.
                            BigDecimal rtid = PKGeneratorSingleton.getInstance().getNextPK(
                                POType.RTReference.getTableName());
                            jdbc.update(
                                "INSERT INTO lsw_rt_reference (reference_id, po_type, po_id, dep_path_id) values (?,?,?,?)",
                                rtid, id.getType().getId(), ID.getDBValue(id), ID.getDBValue(depPathId));
                            return ID.get(POType.RTReference, rtid);

                        }
                    });
            } catch (Exception e)
            {
                // Any failure is rethrown unchecked, so getId declares no exception.
                throw AlraNoRuntimeException.asAlraNoRuntimeException(e);
            }
        }
        // Both directions are recorded, so a later getReference for this id needs no query.
        lock.writeLock().lock();
        try
        {
            idToReference.put(referenceId, ref);
            referenceToId.put(ref, referenceId);
        } finally
        {
            lock.writeLock().unlock();
        }
        return referenceId;
    }

    public static Reference getReference(ID<POType.RTReference> id)
    {
        // A null id gives null.
        if (id == null) return null;

        {
            lock.readLock().lock();
            try
            {
                Reference rc = idToReference.get(id);
                if (rc != null) return rc;
            } finally
            {
                lock.readLock().unlock();
            }
        }

        String sql = "select reference_id, po_type, po_id, dep_path_id from lsw_rt_reference where reference_id = ?";

        // Extractor returns null when no row has this id, and that null becomes
        // ObjectNotFoundException below.
        Reference reference = (Reference)jdbc.getJdbcOperations().query(sql, new Object[]{ID.getDBValue(id)}, Extractor);

        if (reference == null)
        {
            throw new ObjectNotFoundException(String.valueOf(id));
        }
        lock.writeLock().lock();
        try
        {
            idToReference.put(id, reference);
            referenceToId.put(reference, id);
        } finally
        {
            lock.writeLock().unlock();
        }
        return reference;
    }

    /**
     * Reads only the first row. Column 2 is the type id, resolved with POType.fromID and cast to
     * WithUUID, and column 3 is the target id read as a string. Column 4 is the dependency path
     * id, which DependencyPathDAO turns back into a path. An empty result gives null.
     */
    private static final org.springframework.jdbc.core.ResultSetExtractor Extractor = new ResultSetExtractor()
    {
        public Object extractData(ResultSet resultSet) throws SQLException, DataAccessException
        {
            if (resultSet.next())
            {
                POType.WithUUID poType = (POType.WithUUID)POType.fromID(resultSet.getInt(2));
                ID poId = ID.get(poType, resultSet.getString(3));
                ID<POType.DependencyPath> dependencyPathId = ID.get(POType.DependencyPath, resultSet.getBigDecimal(4));
                DependencyPath depPath = DependencyPathDAO.getPath(dependencyPathId);
                return new Reference(depPath, poId);
            }
            return null;
        }
    };

    /**
     * Wraps the first row's reference_id as an RTReference ID, or returns null when the query
     * found no row.
     */
    private static final org.springframework.jdbc.core.ResultSetExtractor IdExtractor = new ResultSetExtractor()
    {
        public Object extractData(ResultSet resultSet) throws SQLException, DataAccessException
        {
            if (resultSet.next())
            {
                return ID.get(POType.RTReference, resultSet.getBigDecimal(1));
            }
            return null;
        }
    };

    /**
     * Same lookup as getReference(id), including ObjectNotFoundException for an unknown id, with
     * the result cast through the given type.
     */
    public static <T extends POType<T>> Reference<T> getReference(T type, ID<POType.RTReference> id)
    {
        return type.cast(getReference(id));
    }

    /**
     * Clears both maps under one write lock, so no reader sees one map emptied and the other not;
     * entries are loaded again from the table on demand.
     */
    public static void flushCache()
    {
        lock.writeLock().lock();
        try
        {
            referenceToId.clear();
            idToReference.clear();
        } finally
        {
            lock.writeLock().unlock();
        }
    }
}
