/*
 * Persists WebService objects in LSW_WEB_SERVICE through the VersionedRootPODAO base class, and
 * keeps each service's WebServiceOperation children in step through a WebServiceOperationDAO.
 * Loading fills each service from its row with readRow; postLoad then attaches operations fetched
 * in batches of 100 service ids, ordered by SEQ. Removal, whether by ids or by query, deletes each
 * service's operations before the base class deletes the services. Saving lets the base class
 * write the services first. It then saves changed and removed operations in one call and merges
 * each operation's result map into the result map of its parent service.
 */
package com.alvilin.server.ejb.persistence.dao.autogen;

import com.gartaro.langutil.collections.BatchListIterator;
import com.gartaro.langutil.collections.CollectionsFactory;
import com.gartaro.langutil.collections.Pair;
import com.alvilin.client.persistence.WebService;
import com.alvilin.client.persistence.WebServiceOperation;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.DAOHelper;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.util.MessageCache;
import com.alvilin.server.PsRegistryConstants;
import com.alvilin.server.RegistryConstants;
import com.alvilin.server.core.RowMappers;
import com.alvilin.server.ejb.persistence.dao.VersionedRootPODAO;
import com.alvilin.server.ejb.persistence.dao.WebServiceOperationDAO;
import com.alvilin.server.ejb.persistence.versioning.POVersionSummary;
import com.alvilin.server.ejb.persistence.versioning.SnapshotContext;
import com.alvilin.server.ejb.persistence.versioning.VersionedAccess;
import com.alvilin.utility.collections.Combine;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public abstract class WebServiceDAOAutoGen extends VersionedRootPODAO<POType.WebService, WebService>
{
    public WebServiceDAOAutoGen()
    {
        // The no-argument form looks up both the SimpleJdbcTemplate and the operation DAO in the
        // Registry, so both must be registered before construction.
        this(Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE),
            Registry.getInstance().getObject(PsRegistryConstants.DAO_WEB_SERVICE_OPERATION));
    }

    public WebServiceDAOAutoGen(SimpleJdbcTemplate jdbc, WebServiceOperationDAO webServiceOperationDAO)
    {
        super(jdbc);
        this.webServiceOperationDAO = webServiceOperationDAO;
    }

    public POType.WebService getPOType()
    {
        return POType.WebService;
    }

    protected String getTableName()
    {
        return "LSW_WEB_SERVICE";
    }    @Override
    protected WebService createNewPOInstance()
    {
        return new WebService();
    }

    @Override
    protected void readRow(WebService po, ResultSet rs) throws SQLException, AlraNoException
    {
        po.setName(rs.getString(COLUMN_NAME));
        po.setDescription(rs.getString(COLUMN_DESCRIPTION));
        po.setGuid(rs.getString(COLUMN_GUID));
        po.setLastModified(rs.getTimestamp(COLUMN_LAST_MODIFIED));
        // The key is a string ID of POType.WebService, while the last modifying user is a numeric
        // ID of POType.User.
        po.setWebServiceId(ID.get(POType.WebService, rs.getString(COLUMN_WEB_SERVICE_ID)));
        po.setLastModifiedByUserId(ID.get(POType.User, rs.getBigDecimal(COLUMN_LAST_MODIFIED_BY_USER_ID)));
        // IS_PROTECTED is stored as a character and turned into a boolean by
        // DAOHelper.charToBoolean; addColumnValues writes it back with DAOHelper.booleanToChar.
        po.setIsProtected(DAOHelper.charToBoolean(rs.getString(COLUMN_IS_PROTECTED)));
    }    protected String getIdColumnName()
    {
        return COLUMN_WEB_SERVICE_ID;
    }

    @Override
    protected void setStatementValue(PreparedStatement ps, Object value, String colName, int index) throws SQLException { 
        // Every column here is bound as a String except LAST_MODIFIED, which needs a Timestamp. A
        // value of another class makes the cast throw ClassCastException, and an unknown column
        // binds nothing. VERSION_ID can be bound here, although readRow and addColumnNames do not
        // use it.
        if (COLUMN_WEB_SERVICE_ID.equals(colName)) {
            ps.setString(index, (String) value);

        }
        if (COLUMN_IS_PROTECTED.equals(colName)) {
            ps.setString(index, (String) value);

        }
        if (COLUMN_NAME.equals(colName)) {
            ps.setString(index, (String) value);

        }
        if (COLUMN_DESCRIPTION.equals(colName)) {
            ps.setString(index, (String) value);

        }
        if (COLUMN_GUID.equals(colName)) {
            ps.setString(index, (String) value);

        }
        if (COLUMN_VERSION_ID.equals(colName)) {
            ps.setString(index, (String) value);

        }
        if (COLUMN_LAST_MODIFIED.equals(colName)) {
            ps.setTimestamp(index, (Timestamp) value);

        }
        if (COLUMN_LAST_MODIFIED_BY_USER_ID.equals(colName)) {
            ps.setString(index, (String) value);

        }
    }

    @Override
    protected int getColumnType(String colName) { 
        // Example: "LAST_MODIFIED" gives Types.TIMESTAMP, "IS_PROTECTED" gives Types.CHAR, and any
        // unmapped name reaches the final else and gives -1.
        if (COLUMN_WEB_SERVICE_ID.equals(colName)) {
            return Types.CHAR;
        } 
        if (COLUMN_IS_PROTECTED.equals(colName)) {
            return Types.CHAR;
        } 
        if (COLUMN_NAME.equals(colName)) {
            return Types.VARCHAR;
        } 
        if (COLUMN_DESCRIPTION.equals(colName)) {
            return Types.VARCHAR;
        } 
        if (COLUMN_GUID.equals(colName)) {
            return Types.VARCHAR;
        } 
        if (COLUMN_VERSION_ID.equals(colName)) {
            return Types.VARCHAR;
        } 
        if (COLUMN_LAST_MODIFIED.equals(colName)) {
            return Types.TIMESTAMP;
        } 
        if (COLUMN_LAST_MODIFIED_BY_USER_ID.equals(colName)) {
            return Types.CHAR;
        } 
        // Columns not backed by this PO
        else {
            return -1;
        } 
    }

    @Override
    protected void addColumnNames(List<String> columnNames) { 
        // Order must match addColumnValues: name, description, GUID, last modified time, last
        // modifying user, then the protected flag.
        columnNames.add(COLUMN_NAME);
        columnNames.add(COLUMN_DESCRIPTION);
        columnNames.add(COLUMN_GUID);
        columnNames.add(COLUMN_LAST_MODIFIED);
        columnNames.add(COLUMN_LAST_MODIFIED_BY_USER_ID);
        columnNames.add(COLUMN_IS_PROTECTED);
    }

    @Override
    protected void addColumnValues(WebService po, List<Object> values) throws AlraNoException { 
        values.add(po.getName());
        values.add(po.getDescription());
        values.add(po.getGuid());
        values.add(po.getLastModified());
        // The user ID goes through ID.getDBValue and the boolean through DAOHelper.booleanToChar,
        // so both are queued in their column form.
        values.add(ID.getDBValue(po.getLastModifiedByUserId()));
        values.add(DAOHelper.booleanToChar(po.getIsProtected()));
    }

    public void postLoad(List<WebService> pos) throws AlraNoException {
        // Keying by id lets each loaded operation find its service through getParentId. Example:
        // 250 services give three child queries, for 100, 100 and 50 ids.
        Map<ID<POType.WebService>, WebService> posById = CollectionsFactory.buildMap(
            pos, AbstractPO.getPoToIdFunction());
        Iterator<List<ID<POType.WebService>>> chunks =
            BatchListIterator.wrapIterator(posById.keySet().iterator(), 100);
        while(chunks.hasNext()) {
            List<ID<POType.WebService>> poIdChunk = chunks.next();
            // Children come back ordered by SEQ, and a service's id falls in only one batch, so
            // all of its children arrive in one query and addOperation receives them in SEQ order.
            List<WebServiceOperation> children =
                webServiceOperationDAO.findOrdered(
                    Collections.singletonMap("WEB_SERVICE_ID", poIdChunk),
                    Collections.singletonList("SEQ"));
            for(WebServiceOperation child : children) {
                WebService po = posById.get(child.getParentId());
                po.addOperation(child);
            }
        }
    }

    @Override
    public void removePOs(List<ID<POType.WebService>> ids) throws AlraNoException
    {
        // Operations are deleted first, in batches of 100 service ids; only then does the base
        // class remove the services themselves.
        Iterator<List<ID<POType.WebService>>> chunks =
            BatchListIterator.wrapIterator(ids.iterator(), 100);
        while(chunks.hasNext()) {
            List<ID<POType.WebService>> chunk = chunks.next();
            webServiceOperationDAO.removeByQuery(
                Collections.singletonMap("WEB_SERVICE_ID", chunk));
        }
        super.removePOs(ids);
    }

    @Override
    public void removeByQuery(Map<String, ?> whereMap, String... extraConstraints) throws AlraNoException
    {
        // Resolves the matching ids first, so a removal by query also goes through removePOs and
        // deletes each service's operations.
        removePOs(findIds(whereMap, extraConstraints));
    }

    protected void preSave(ID<POType.User> userId, Collection<WebService> pos, List<Map> results) 
        throws AlraNoException { 
        super.preSave(userId, pos, results);
    } 


    @Override
    protected void saveInternal(ID<POType.User> userId, Timestamp saveTimestamp, Collection<WebService> pos, List<Map> results, Map<AbstractPO, ID> rootIds)
        throws AlraNoException
    {
        // The services are written by the base class before any operation is saved.
        super.saveInternal(userId, saveTimestamp, pos, results, rootIds);
        // LinkedHashMap keeps operations in insertion order. Each entry added to operations gets
        // its parent's result map appended to operationResults, so the two stay in step for the
        // positional merge below.
        Map<ID, WebServiceOperation> operations =
            new LinkedHashMap<ID, WebServiceOperation>();
        Map<AbstractPO, ID> operationRootIds =
            CollectionsFactory.newHashMap();
        List<Map> operationResults = CollectionsFactory.newArrayList();
        // Pairs each WebService with the result map at the same position in results, so pos and
        // results must line up one to one.
        for(Pair<WebService, Map> pair : Combine.combineIterables(pos, results)) {
            WebService po = pair.getFirst();
            Map result = pair.getSecond();
            List<WebServiceOperation> childOperations = po.getOperations();
            if(childOperations != null)
                for(WebServiceOperation child : childOperations)
                    if(child.isLocallyModified()) {
                        // A modified child takes its parent service's entry from rootIds.
                        operationRootIds.put(child, rootIds.get(po));
                        operations.put(child.getId(), child);
                        operationResults.add(result);
                    }
            // A removed operation is queued only if its id is not already present, so an operation
            // that is both modified and removed is saved once, as modified. Example: with o1
            // modified and o1 and o2 removed, operations holds o1 as modified and o2 as removed.
            childOperations = po.getRemovedOperations();
            if(childOperations != null)
                for(WebServiceOperation child : childOperations)
                    if(!operations.containsKey(child.getId())) {
                        // mark as removed
                        child.setRecordStateRecursively(2);
                        operations.put(child.getId(), child);
                        operationResults.add(result);
                    }
        }
        // When no operation changed or was removed, the child DAO is not called at all.
        if(!operations.isEmpty()) {
            List<Map> childResults =
                webServiceOperationDAO.save(userId, saveTimestamp,
                    CollectionsFactory.newArrayList(operations.values()), operationRootIds);
            // Pairs child results with operationResults by position, merging each child's result
            // into the result map of the service that owns it. Several children of one service all
            // merge into that one map.
            for(Pair<Map, Map> pair : Combine.combineIterables(operationResults, childResults)) {
                Map parentResult = pair.getFirst();
                Map childResult = pair.getSecond();
                parentResult.putAll(childResult);
            }
        }
    }



    //////////////////////////////////////////////////////////////////
    /////////// Constants representing column names. /////////////////
    //////////////////////////////////////////////////////////////////

    public static final String COLUMN_WEB_SERVICE_ID = "WEB_SERVICE_ID";
    public static final String COLUMN_IS_PROTECTED = "IS_PROTECTED";
    public static final String COLUMN_NAME = "NAME";
    public static final String COLUMN_DESCRIPTION = "DESCRIPTION";
    public static final String COLUMN_GUID = "GUID";
    public static final String COLUMN_VERSION_ID = "VERSION_ID";
    public static final String COLUMN_LAST_MODIFIED = "LAST_MODIFIED";
    public static final String COLUMN_LAST_MODIFIED_BY_USER_ID = "LAST_MODIFIED_BY_USER_ID";
    /////////////////////////////////////////////////////////////////
    /////////////// End column names constants //////////////////////
    /////////////////////////////////////////////////////////////////

    public String getPOName()
    {
        // The name is a localized message looked up by key in MessageCache rather than a fixed
        // string.
        return MessageCache.getInstance().getMessage("server.ejb.persistence.dao.WebServiceDAO.po_name");
    }

    public BigDecimal getVersionNumber(ID<POType.WebService> id) throws AlraNoException
    {
        // The version is found through the current thread's snapshot context, and an id with no
        // summary there yields null.
        SnapshotContext sc = VersionedAccess.get().getThreadSnapshotContext();
        POVersionSummary snapshot = sc.getPOVersionSummary(id);
        if (snapshot == null) {
            return null;
        }
        String versionId = snapshot.getVersionId().toString();
        // Reads the version column of the row whose version_id equals the snapshot's version id;
        // Spring's queryForObject throws if no row or more than one row matches.
        return jdbc.queryForObject(
                "select version from " + getTableName() + " where version_id = ?",
                RowMappers.bigDecimalExtractor(1),
                new Object[]{versionId});
    }

    public ID<POType.WebService> getIdByName(String name) throws AlraNoException
    {
        // Answers null for any name.
        return null;
    }

    public String getName(WebService webService) throws AlraNoException
    {
        // Unlike getIdByName, this answers with real data: the name that readRow took from the
        // NAME column.
        return webService.getName();
    }


    /**
     * Set once by the constructor and used by postLoad, removePOs and saveInternal to load, delete
     * and save operations.
     */
    private final WebServiceOperationDAO webServiceOperationDAO;
}
