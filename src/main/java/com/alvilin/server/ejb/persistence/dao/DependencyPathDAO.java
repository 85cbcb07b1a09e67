/*
 * Maps dependency paths, which are ordered lists of project dependency ids, to numeric ids. Each
 * path is stored in lsw_dep_path as one row per element, with its length and hash on every row. A
 * static two-way cache guarded by a read-write lock sits in front of the table. getId checks the
 * cache, then searches the table for candidates with the same length and hash and compares them
 * element by element; if none matches, it inserts the path in its own transaction. getPath does
 * the reverse lookup, both fill both maps, flushCache empties them, and the empty path always maps
 * to the fixed id 0 without any database access.
 */
package com.alvilin.server.ejb.persistence.dao;

import com.gartaro.java.util.concurrent.locks.ReentrantReadWriteLock;
import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.persistence.common.DependencyPath;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.ObjectNotFoundException;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.Registry;
import com.alvilin.core.TWUUID;
import com.alvilin.core.AlraNoCallable;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.AlraNoRuntimeException;
import com.alvilin.server.RegistryConstants;
import com.alvilin.server.core.PKGeneratorSingleton;
import com.alvilin.utility.spring.ProgrammaticTransactionSupport;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReadWriteLock;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;
import org.springframework.transaction.annotation.Propagation;

public class DependencyPathDAO {
    /**
     * idToPath and pathToId are always written together under the write lock, so after one lookup
     * either direction is served from the cache.
     */
    private static Map<ID<POType.DependencyPath>, DependencyPath> idToPath = CollectionsFactory.newHashMap();
    private static Map<DependencyPath, ID<POType.DependencyPath>> pathToId = CollectionsFactory.newHashMap();
    private static ReadWriteLock lock = new ReentrantReadWriteLock();
    /**
     * The template is resolved from the Registry when the class loads, so the registry must
     * already hold it by the time this class is first used.
     */
    private static SimpleJdbcTemplate jdbc = Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE);

    /**
     * Reserved id for the empty path. getId returns it before any query, so no rows are ever
     * inserted under it here.
     */
    public static final ID<POType.DependencyPath> EMPTY_PATH_ID = ID.get(POType.DependencyPath, BigDecimal.valueOf(0));

    public static ID<POType.DependencyPath> getId(final DependencyPath path) {
        if (path.length() == 0) {
            return EMPTY_PATH_ID;
        }
        // The read lock covers only the cache lookup and is released before database work.
        // Concurrent callers can therefore both miss the cache and both query or insert.
        lock.readLock().lock();
        try {
            // check for it in the cache
            ID<POType.DependencyPath> rc = pathToId.get(path);
            if (rc != null) {
                return rc;
            }
        } finally {
            lock.readLock().unlock();
        }

        // count and hash narrow the candidates. Ordering by dep_path_id and then idx keeps each
        // candidate's rows together and in element order, which PathToIdExtractor relies on.
        String sql = "select dep_path_id, idx, dependency_id from lsw_dep_path where count = ? and hash = ? order by dep_path_id, idx";
        final int hash = path.dbHashCode();

        // Two threads inserting the same path at the same time may store a duplicate path.
        ID<POType.DependencyPath> rc = (ID<POType.DependencyPath>) jdbc.getJdbcOperations().query(sql, new Object[]{path.length(), hash}, new PathToIdExtractor(path));
        if (rc == null) {
            // Create the path in its own transaction
            try {
                // REQUIRES_NEW commits the insert separately from the caller's transaction, so the
                // new path stays even if the caller later rolls back.
                rc = ProgrammaticTransactionSupport.get().execute(Propagation.REQUIRES_NEW, new AlraNoCallable<ID<POType.DependencyPath>, RuntimeException>() {
                    public ID<POType.DependencyPath> call() throws RuntimeException, AlraNoException {
                        BigDecimal id = PKGeneratorSingleton.getInstance().getNextPK(POType.DependencyPath.getTableName());
                        // Rows get idx 0 to length-1 in the path's iteration order, each with the
                        // full count and hash. For example, a path of three dependencies gives
                        // rows with idx 0, 1 and 2, all with count 3.
                        int idx = 0;
                        for (ID<POType.ProjectDependency> depId : path) {
                            jdbc.update("insert into lsw_dep_path (dep_path_id, idx, count, hash, dependency_id) values (?,?,?,?,?)", id, idx++, path.length(), hash, ID.getDBValue(depId));
                        }
                        return ID.get(POType.DependencyPath, id);
                    }
                });
            } catch (AlraNoException e) {
                // Checked failures from the transaction are rethrown as runtime exceptions,
                // because getId declares none.
                throw AlraNoRuntimeException.asAlraNoRuntimeException(e);
            }
        }
        // Ids that were found and ids that were just created are both cached in both directions.
        lock.writeLock().lock();
        try {
            idToPath.put(rc, path);
            pathToId.put(path, rc);
        } finally {
            lock.writeLock().unlock();
        }

        return rc;
    }

    public static DependencyPath getPath(ID<POType.DependencyPath> id) {
        // Id 0 returns the shared empty path without touching the cache or the table.
        if (EMPTY_PATH_ID.equals(id)) {
            return DependencyPath.EMPTY_PATH;
        }
        lock.readLock().lock();
        try {
            // check for it in the cache
            DependencyPath rc = idToPath.get(id);
            if (rc != null) {
                return rc;
            }
        } finally {
            lock.readLock().unlock();
        }
        String sql = "select idx, dependency_id from lsw_dep_path where dep_path_id = ? order by idx";
        // The extractor returns null when no rows exist for the id, and that becomes an
        // ObjectNotFoundException.
        DependencyPath rc = (DependencyPath) jdbc.getJdbcOperations().query(sql, new Object[]{ID.getDBValue(id)}, Extractor);
        if (rc == null) {
            throw new ObjectNotFoundException(String.valueOf(id));
        }
        lock.writeLock().lock();
        try {
            idToPath.put(id, rc);
            pathToId.put(rc, id);
        } finally {
            lock.writeLock().unlock();
        }
        return rc;
    }

    /**
     * Rows must arrive with idx starting at 0 and increasing by one. For example, idx 0, 1, 3
     * fails on the third row with "expected 2 got 3". No rows yields null rather than an empty
     * path.
     */
    private static final ResultSetExtractor Extractor = new ResultSetExtractor() {
        public Object extractData(ResultSet resultSet) throws SQLException, DataAccessException {
            List<ID<POType.ProjectDependency>> ids = CollectionsFactory.newArrayList();
            int current = 0;
            while (resultSet.next()) {
                int idx = resultSet.getInt(1);
                ID<POType.ProjectDependency> id = ID.get(POType.ProjectDependency, resultSet.getString(2));
                if (idx != current) throw new IllegalStateException("Index mismatch: expected " + current + " got " + idx);
                current++;
                ids.add(id);
            }
            if (ids.isEmpty()) return null;
            return new DependencyPath(ids);
        }
    };

    private static class PathToIdExtractor implements ResultSetExtractor {
        private DependencyPath path;

        public PathToIdExtractor(DependencyPath path) {
            this.path = path;
        }

        public Object extractData(ResultSet resultSet) throws SQLException, DataAccessException {
            // currentDecimalId is the candidate path being scanned, and valid records whether all
            // of its elements so far have matched.
            BigDecimal currentDecimalId = null;
            boolean valid = false;
            while (resultSet.next()) {
                BigDecimal rowDecimalId = resultSet.getBigDecimal(1);
                int idx = resultSet.getInt(2);
                TWUUID uuid = TWUUID.fromString(resultSet.getString(3));

                // Hash collisions can exist, so each candidate path is compared element by element.
                if (!rowDecimalId.equals(currentDecimalId)) {
                    currentDecimalId = rowDecimalId;
                    valid = true;
                }

                // With &=, one mismatch stays false for the rest of that candidate's rows.
                valid &= path.matches(idx, ID.get(POType.ProjectDependency, uuid));

                // A candidate is accepted on reaching the last index while still valid, and the
                // first such candidate wins. For example, for path [a,b], candidate 7 with rows
                // (0,a),(1,c) is rejected, and candidate 9 with rows (0,a),(1,b) returns id 9.
                if ((valid) && (idx == (path.length() - 1))) {
                    return ID.get(POType.DependencyPath, currentDecimalId);
                }
            }

            // Null means no stored path matched completely, and getId then inserts a new one.
            return null;

        }
    }

    /**
     * Both maps are cleared under the write lock, so later lookups reread from the table and
     * refill the cache.
     */
    public static void flushCache() {
        lock.writeLock().lock();
        try {
            pathToId.clear();
            idToPath.clear();
        } finally {
            lock.writeLock().unlock();
        }
    }
}
