/*
 * Provides the shared save pipeline, id assignment and batched version lookup for JDBC-backed
 * DAOs. Concrete subclasses supply the actual row writes through saveInternal. A batch save
 * creates one result map per object and fills in missing ids and their sync keys. It then stamps
 * modification-aware objects with the save time and user, and hands everything to saveInternal,
 * which receives the same result list. Version checks split ids into chunks of at most 100, run a
 * caller-supplied SQL template per chunk, and collect ID-to-VERSION pairs into one map through a
 * row callback.
 */
package com.alvilin.server.ejb.persistence;

import com.gartaro.langutil.collections.BatchListIterator;
import com.gartaro.langutil.collections.CollectionsFactory;
import com.gartaro.langutil.collections.Pair;
import com.gartaro.langutil.collections.TransformIterator;
import com.gartaro.langutil.templates.UnaryFunction;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.POType.User;
import com.alvilin.client.persistence.common.mixin.ModificationAwarePO;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.RegistryConstants;
import com.alvilin.utility.collections.Combine;
import com.alvilin.utility.db.QueryUtil;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.springframework.jdbc.core.RowCallbackHandler;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public abstract class AbstractDAO<T extends POType<T>, P extends AbstractPO<T>>
    extends CommonDAO<T> implements PersistenceServicesDAO<T,P>
{

    private final static Logger logCat = Logger.getLogger(AbstractDAO.class);

    private DataSource dataSource;

    /**
     * Upper bound on ids per IN list in doGetVersionCheck; for 230 ids the queries cover 100, 100
     * and 30.
     */
    private static final int MAX_IN_CLAUSE_SIZE = 100;

    /**
     * Looked up once from the Registry and cached; synchronized so concurrent first calls see one
     * lookup path. Failures are rethrown as AlraNoException and leave the field null, so a
     * later call tries again.
     */
    protected synchronized DataSource getDataSource() throws AlraNoException {
        if(dataSource == null) {
            try {
                dataSource = Registry.getInstance().getObject(RegistryConstants.JDBC_DATASOURCE);
            } catch (Exception e) {
                throw AlraNoException.asAlraNoException(e);
            }

        }
        return dataSource;
    }

    /**
     * Wraps one object in a single-element batch with rootId as its root id, then copies that
     * batch's only result map into the caller's updates map.
     */
    public void save(ID<User> userId, P po, final Map updates, final ID rootId) throws AlraNoException {
        updates.putAll(save(userId, Collections.singletonList(po), Collections.singletonMap((AbstractPO)po, rootId)).get(0));
    }
    
    /**
     * Takes one timestamp for the whole batch, so every object saved in this call gets the same
     * last-modified time.
     */
    public List<Map> save(ID<User> userId, Collection<P> persistentObjects, Map<AbstractPO, ID> rootIds) throws AlraNoException {
        Timestamp now = new Timestamp(System.currentTimeMillis());
        return save(userId, now, persistentObjects, rootIds);
    }

    public List<Map> save(ID<User> userId, Timestamp saveTimestamp, Collection<P> persistentObjects,
                                   Map<AbstractPO, ID> rootIds) throws AlraNoException
    {
        // Result maps are created up front, one per object in iteration order, so assignIds and
        // saveInternal can match result i to the i-th object.
        int len = persistentObjects.size();
        List<Map> results = CollectionsFactory.newArrayList(len);
        for(int i = 0; i < len; i++) {
            results.add(CollectionsFactory.newHashMap(19));
        }

        assignIds(persistentObjects, results);

        // Only objects whose record state is not 0 are stamped; state-0 objects keep their
        // previous modification data.
        for (P po : persistentObjects) {
             if (po instanceof ModificationAwarePO) {
                 if (po.getRecordState() != 0) {
                     ModificationAwarePO modAwarePo = (ModificationAwarePO) po;                                                                    
                     modAwarePo.setLastModified(saveTimestamp);
                     modAwarePo.setLastModifiedByUserId(userId);
                 }
             }
         }

        saveInternal(userId, saveTimestamp, persistentObjects, results, rootIds);

        return results;
    }

    protected abstract void saveInternal(final ID<User> userId, Timestamp saveTimestamp, Collection<P> persistentObjects, final List<Map> results,
                                         Map<AbstractPO, ID> rootIds) throws AlraNoException;
    
    public abstract void removePOs(final List<ID<T>> ids) throws AlraNoException;
    
    /**
     * Draws all missing ids in one getNewIds call, then walks objects and result maps in step.
     * Each object that still lacks an id gets the next one, recorded in its own result map under
     * its save sync id. Example: for three objects where only the second has an id, two ids are
     * drawn and go to the first and third. The results list must hold one map per object, in the
     * same order.
     */
    public void assignIds(Collection<P> pos, final List<Map> results) throws AlraNoException {
        int countNeededIds = 0;
        for(P po : pos) {
            if(po.getId() == null) countNeededIds++;
        }                

        if(countNeededIds > 0) {
            List<ID<T>> newIds = getNewIds(countNeededIds);
            Iterator<ID<T>> itIds = newIds.iterator();

            for(Pair<P, Map> pair : Combine.combineIterables(pos, results)) {
                P po = pair.getFirst();
                Map result = pair.getSecond();

                if(po.getId() == null) {
                    ID<T> id = itIds.next();
                    po.setId(id);
                    result.put(po.getSaveSyncId(), id);
                }

            }
        }
    }    

    /**
     * Uses this DAO's own type so the generated ids belong to T.
     */
    protected List<ID<T>> getNewIds(int countNeededIds) throws AlraNoException {
        T type = getPOType();
        return getNewIds(countNeededIds, type);
    }

    /**
     * Converts each ID to its numeric form for use as a bind argument or literal in the IN list.
     */
    private static UnaryFunction<ID, BigDecimal, RuntimeException> ID_TO_BIGDECIMAL = new UnaryFunction<ID, BigDecimal, RuntimeException>() {
        public BigDecimal execute(ID id) throws RuntimeException {
            return ID.getBigDecimal(id);
        }
    };

    /**
     * The sql argument must contain one %s, where String.format places the parenthesized IN list.
     * Ids are streamed through ID_TO_BIGDECIMAL and cut into chunks of MAX_IN_CLAUSE_SIZE, and
     * each chunk runs one query whose rows go into the same map. Ids with no matching row are
     * absent from the result.
     */
    public Map<ID<T>, BigDecimal> doGetVersionCheck(String  sql, Collection<ID<T>> ids) throws AlraNoException {
        Map<ID<T>, BigDecimal> map = CollectionsFactory.newHashMapToFit(ids.size());
        final SimpleJdbcTemplate jdbc = getJdbcTemplate();

        Iterator<BigDecimal> rawIdIterator = new TransformIterator(ids.iterator(), ID_TO_BIGDECIMAL);
        Iterator<List<BigDecimal>> itChunks = BatchListIterator.wrapIterator(rawIdIterator, MAX_IN_CLAUSE_SIZE);
        while(itChunks.hasNext()) {
            List<BigDecimal> chunk = itChunks.next();
            // small chunks use bind parameters, larger ones an inline literal list
            if(chunk.size() <= 5) {
                // A chunk of three ids yields "(?,?,?)", and the three values are passed as
                // arguments in chunk order.
                StringBuilder inList = new StringBuilder(50);
                inList.append('(');
                int length = chunk.size();
                for(int i = 0; i < length; i++) {
                    if(i > 0) inList.append(',');
                    inList.append('?');
                }
                inList.append(')');
                String query = String.format(sql, inList.toString());
                jdbc.getJdbcOperations().query(query, chunk.toArray(), new AbstractDAO.VersionResolver(map, getPOType()));
            }
            else {
                // Chunks of six or more are rendered by QueryUtil.safeLiteralGroup and run without
                // bind arguments.
                String query = String.format(sql,  QueryUtil.safeLiteralGroup(chunk));
                jdbc.getJdbcOperations().query(query, new AbstractDAO.VersionResolver(map, getPOType()));
            }

        }
        return map;
    }

    
    /**
     * Row callback that turns each result row into a map entry; it needs the PO type to decide how
     * the ID column is read. A later row for the same id replaces the earlier one.
     */
    private static class VersionResolver<T extends POType> implements RowCallbackHandler {
        private final Map<ID<T>,BigDecimal> map;
        private final T type;

        public VersionResolver(Map<ID<T>, BigDecimal> map, T type) {
            this.map = map;
            this.type = type;
        }

        public void processRow(ResultSet rs) throws SQLException {
            ID id;
            // Numeric-id types read ID as a BigDecimal; every other type is treated as UUID-based
            // and the column is read as a string.
            if(type instanceof POType.WithNumericID) {
                id = ID.get((POType.WithNumericID)type, rs.getBigDecimal("ID"));
            }
            else {
                id = ID.get((POType.WithUUID)type, rs.getString("ID"));
            }
            BigDecimal version = rs.getBigDecimal("VERSION");
            map.put(id, version);
        }
    }
    
    /**
     * Looks up a single id through getVersionNumbers and turns a missing entry into a not_found
     * AlraNoException naming the PO and the id, so callers never receive null.
     */
    public BigDecimal getVersionNumber(ID<T> id) throws AlraNoException {
        Map<ID<T>, BigDecimal> versions = getVersionNumbers(Collections.singleton(id));
        BigDecimal version = versions.get(id);
        if(version == null) {
            throw new AlraNoException("server.ejb.persistence.AbstractDAO.not_found", new Object[]{getPOName(), id});
        }
        return version;
    }

    /**
     * Resolves names one at a time through getIdByName; names without an id are left out, so an
     * empty map means none of the names is in use.
     */
    public Map<String, ID<T>> getIdsByName(Collection<String> names) throws AlraNoException {

        Map<String, ID<T>> idsByName = CollectionsFactory.newHashMapToFit(names.size());

        for (String name : names) {
            ID<T> id = getIdByName(name);
            if (id != null) {
                idsByName.put(name, id);
            }
        }

        return idsByName;

    }

    /**
     * Fetched from the Registry on every call, not cached like the data source.
     */
    private SimpleJdbcTemplate getJdbcTemplate() throws AlraNoException {
        return Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE);
    }

    /**
     * Loads each id separately; lookups that return null are skipped, and entries are keyed by the
     * loaded object's own id.
     */
    public Map<ID<T>, P> findByPrimaryKeys(Collection<ID<T>> ids) throws AlraNoException {
        Map<ID<T>, P> result = CollectionsFactory.newHashMapToFit(ids.size());
        for (ID<T> id : ids) {
            final P po = findByPrimaryKey(id);
            if (po != null) {
                result.put(po.getId(), po);
            }
        }
        return result;
    }

}
