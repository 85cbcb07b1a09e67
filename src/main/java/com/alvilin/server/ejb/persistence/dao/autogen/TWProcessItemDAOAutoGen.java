/*
 * Maps rows of the LSW_PROCESS_ITEM table to TWProcessItem objects and back, on top of the
 * versioned DAO base class, and carries loads, saves and deletes through to the item's pre/post
 * child records via a second DAO. On load, readRow fills each object from one row. postLoad then
 * parses the XML kept in DATA into the object and attaches children fetched in batches of 100
 * parent ids. On save, preSave turns each object into XML in DATA and sets the process id from its
 * parent, saveInternal then saves changed or removed children and merges their results into the
 * parents' result maps, and postSave drops the XML again. Deleting removes children before the
 * item rows.
 */
package com.alvilin.server.ejb.persistence.dao.autogen;

import com.gartaro.langutil.collections.BatchListIterator;
import com.gartaro.langutil.collections.CollectionsFactory;
import com.gartaro.langutil.collections.Pair;
import com.alvilin.client.persistence.TWProcessItem;
import com.alvilin.client.persistence.TWProcessItemPrePost;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.DAOHelper;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.XMLUtilities;
import com.alvilin.core.util.MessageCache;
import com.alvilin.server.PsRegistryConstants;
import com.alvilin.server.RegistryConstants;
import com.alvilin.server.core.RowMappers;
import com.alvilin.server.ejb.persistence.dao.TWProcessItemPrePostDAO;
import com.alvilin.server.ejb.persistence.dao.VersionedPODAO;
import com.alvilin.server.ejb.persistence.versioning.POVersionSummary;
import com.alvilin.server.ejb.persistence.versioning.SnapshotContext;
import com.alvilin.server.ejb.persistence.versioning.VersionedAccess;
import com.alvilin.utility.collections.Combine;
import com.alvilin.utility.db.QueryUtil;

import java.io.StringReader;
import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

/**
 * Typed to POType.ProcessItem ids. The three column hooks (setStatementValue, getColumnType,
 * addColumnNames/addColumnValues) must each be updated when a column is added.
 */
abstract public class TWProcessItemDAOAutoGen
    extends VersionedPODAO<POType.ProcessItem, TWProcessItem>
{
    public static final String COLUMN_PROCESS_ITEM_ID = "PROCESS_ITEM_ID";
    public static final String COLUMN_PROCESS_ID = "PROCESS_ID";
    public static final String COLUMN_NAME = "NAME";
    public static final String COLUMN_TWCOMPONENT_NAME = "TWCOMPONENT_NAME";
    public static final String COLUMN_TWCOMPONENT_ID = "TWCOMPONENT_ID";
    public static final String COLUMN_IS_LOG_ENABLED = "IS_LOG_ENABLED";
    public static final String COLUMN_IS_TRACE_ENABLED = "IS_TRACE_ENABLED";
    public static final String COLUMN_TRACE_CATEGORY = "TRACE_CATEGORY";
    public static final String COLUMN_TRACE_LEVEL = "TRACE_LEVEL";
    public static final String COLUMN_TRACE_MESSAGE = "TRACE_MESSAGE";
    public static final String COLUMN_TRACE_SYMBOL_TABLE = "TRACE_SYMBOL_TABLE";
    public static final String COLUMN_IS_EXEC_CONTEXT_TRACED = "IS_EXEC_CONTEXT_TRACED";
    public static final String COLUMN_SAVE_EXEC_CONTEXT = "SAVE_EXEC_CONTEXT";
    public static final String COLUMN_DOCUMENTATION = "DOCUMENTATION";
    public static final String COLUMN_DATA = "DATA";
    public static final String COLUMN_IS_ERROR_HANDLER_ENABLED = "IS_ERROR_HANDLER_ENABLED";
    public static final String COLUMN_ERROR_HANDLER_ITEM_ID = "ERROR_HANDLER_ITEM_ID";

    /**
     * Column names for versioning and audit data. They are bound and typed by the same per-name
     * hooks as the item columns above.
     */
    public static final String COLUMN_GUID = "GUID";
    public static final String COLUMN_VERSION_ID = "VERSION_ID";
    public static final String COLUMN_LAST_MODIFIED = "LAST_MODIFIED";
    public static final String COLUMN_LAST_MODIFIED_BY_USER_ID = "LAST_MODIFIED_BY_USER_ID";

    /**
     * Child DAO for pre/post records, shared by postLoad, removePOs and saveInternal to cascade
     * each operation to the children.
     */
    private final TWProcessItemPrePostDAO tWProcessItemPrePostDAO;

    /**
     * Looks up both dependencies in the Registry singleton by their registry keys, so the Registry
     * must be populated before this runs.
     */
    public TWProcessItemDAOAutoGen()
    {
        this(Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE),
            Registry.getInstance().getObject(PsRegistryConstants.DAO_TWPROCESS_ITEM_PRE_POST));
    }

    /**
     * Hands the JDBC template to the base class, which exposes it as jdbc (used by
     * getVersionNumber). The child DAO is kept for cascading.
     */
    public TWProcessItemDAOAutoGen(SimpleJdbcTemplate jdbc, TWProcessItemPrePostDAO tWProcessItemPrePostDAO)
    {
        super(jdbc);
        
        this.tWProcessItemPrePostDAO = tWProcessItemPrePostDAO;
    }

    @Override
    public POType.ProcessItem getPOType()
    {
        return POType.ProcessItem;
    }

    @Override
    protected String getTableName()
    {
        return "LSW_PROCESS_ITEM";
    }

    @Override
    protected String getIdColumnName()
    {
        return COLUMN_PROCESS_ITEM_ID;
    }

    @Override
    protected TWProcessItem createNewPOInstance()
    {
        return new TWProcessItem();
    }

    /**
     * Reads by column name, so the SELECT's column order does not matter. Id columns are wrapped
     * with ID.get and their POType; the user id comes back as a number, while the others are
     * strings. DATA is stored as bytes and is only converted to a string here; postLoad parses it
     * later. The flag columns hold characters and are turned into booleans with
     * DAOHelper.charToBoolean.
     */
    @Override
    protected void readRow(TWProcessItem po, ResultSet rs) throws SQLException, AlraNoException
    {
        po.setName(rs.getString(COLUMN_NAME));
        po.setTWComponentName(rs.getString(COLUMN_TWCOMPONENT_NAME));
        po.setTraceCategory(rs.getString(COLUMN_TRACE_CATEGORY));
        po.setTraceLevel(rs.getBigDecimal(COLUMN_TRACE_LEVEL));
        po.setTraceMessage(rs.getString(COLUMN_TRACE_MESSAGE));
        po.setTraceSymbolTable(rs.getString(COLUMN_TRACE_SYMBOL_TABLE));
        po.setDocumentation(rs.getString(COLUMN_DOCUMENTATION));
        po.setGuid(rs.getString(COLUMN_GUID));
        po.setLastModified(rs.getTimestamp(COLUMN_LAST_MODIFIED));
        po.setProcessItemId(ID.get((POType.WithUUID)POType.ProcessItem, rs.getString(COLUMN_PROCESS_ITEM_ID)));
        po.setProcessId(ID.get((POType.WithUUID)POType.TWProcess, rs.getString(COLUMN_PROCESS_ID)));
        po.setTWComponentId(ID.get(POType.Component, rs.getString(COLUMN_TWCOMPONENT_ID)));
        po.setErrorHandlerItemId(ID.get((POType.WithUUID)POType.ProcessItem, rs.getString(COLUMN_ERROR_HANDLER_ITEM_ID)));
        po.setLastModifiedByUserId(ID.get((POType.WithNumericID)POType.User, rs.getBigDecimal(COLUMN_LAST_MODIFIED_BY_USER_ID)));
        po.setData(DAOHelper.byteArrayToString(rs.getBytes(COLUMN_DATA)));
        po.setIsLogEnabled(DAOHelper.charToBoolean(rs.getString(COLUMN_IS_LOG_ENABLED)));
        po.setIsTraceEnabled(DAOHelper.charToBoolean(rs.getString(COLUMN_IS_TRACE_ENABLED)));
        po.setIsExecutionContextTraced(DAOHelper.charToBoolean(rs.getString(COLUMN_IS_EXEC_CONTEXT_TRACED)));
        po.setSaveExecutionContext(DAOHelper.charToBoolean(rs.getString(COLUMN_SAVE_EXEC_CONTEXT)));
        po.setIsErrorHandlerEnabled(DAOHelper.charToBoolean(rs.getString(COLUMN_IS_ERROR_HANDLER_ENABLED)));
    }

    /**
     * Binds one value by column name. The tests are independent ifs, but the names are distinct,
     * so at most one branch binds. A name not listed binds nothing.
     */
    @Override
    protected void setStatementValue(PreparedStatement ps, Object value, String colName, int index) throws SQLException
    {
        if (COLUMN_PROCESS_ITEM_ID.equals(colName))
            ps.setString(index, (String)value);
        if (COLUMN_PROCESS_ID.equals(colName))
            ps.setString(index, (String)value);
        if (COLUMN_NAME.equals(colName))
            ps.setString(index, (String)value);
        if (COLUMN_TWCOMPONENT_NAME.equals(colName))
            ps.setString(index, (String)value);
        if (COLUMN_TWCOMPONENT_ID.equals(colName))
            ps.setString(index, (String)value);
        if (COLUMN_IS_LOG_ENABLED.equals(colName))
            ps.setString(index, (String)value);
        if (COLUMN_IS_TRACE_ENABLED.equals(colName))
            ps.setString(index, (String)value);
        if (COLUMN_TRACE_CATEGORY.equals(colName))
            ps.setString(index, (String)value);
        // Bound with an explicit DECIMAL type, which matches getColumnType and the BigDecimal that
        // addColumnValues supplies.
        if (COLUMN_TRACE_LEVEL.equals(colName))
            ps.setObject(index, value, java.sql.Types.DECIMAL);
        if (COLUMN_TRACE_MESSAGE.equals(colName))
            ps.setString(index, (String)value);
        if (COLUMN_TRACE_SYMBOL_TABLE.equals(colName))
            ps.setString(index, (String)value);
        if (COLUMN_IS_EXEC_CONTEXT_TRACED.equals(colName))
            ps.setString(index, (String)value);
        if (COLUMN_SAVE_EXEC_CONTEXT.equals(colName))
            ps.setString(index, (String)value);
        // DOCUMENTATION is bound as a CLOB, and DATA goes through QueryUtil.setBytes with the byte
        // array built in addColumnValues.
        if (COLUMN_DOCUMENTATION.equals(colName))
            ps.setObject(index, value, java.sql.Types.CLOB);
        if (COLUMN_DATA.equals(colName))
            QueryUtil.setBytes(index, ps, (byte[])value);
        if (COLUMN_IS_ERROR_HANDLER_ENABLED.equals(colName))
            ps.setString(index, (String)value);
        if (COLUMN_ERROR_HANDLER_ITEM_ID.equals(colName))
            ps.setString(index, (String)value);
        if (COLUMN_GUID.equals(colName))
            ps.setString(index, (String)value);
        if (COLUMN_VERSION_ID.equals(colName))
            ps.setString(index, (String)value);
        if (COLUMN_LAST_MODIFIED.equals(colName))
            ps.setTimestamp(index, (Timestamp)value);
        if (COLUMN_LAST_MODIFIED_BY_USER_ID.equals(colName))
            ps.setString(index, (String)value);
    }

    /**
     * Returns the java.sql.Types code for each column, or -1 for a name it does not know. Keep it
     * in step with setStatementValue, so that a column added to one is added to the other.
     */
    @Override
    protected int getColumnType(String colName)
    {
        if (COLUMN_PROCESS_ITEM_ID.equals(colName))
            return java.sql.Types.CHAR;
        if (COLUMN_PROCESS_ID.equals(colName))
            return java.sql.Types.CHAR;
        if (COLUMN_NAME.equals(colName))
            return java.sql.Types.VARCHAR;
        if (COLUMN_TWCOMPONENT_NAME.equals(colName))
            return java.sql.Types.VARCHAR;
        if (COLUMN_TWCOMPONENT_ID.equals(colName))
            return java.sql.Types.CHAR;
        if (COLUMN_IS_LOG_ENABLED.equals(colName))
            return java.sql.Types.CHAR;
        if (COLUMN_IS_TRACE_ENABLED.equals(colName))
            return java.sql.Types.CHAR;
        if (COLUMN_TRACE_CATEGORY.equals(colName))
            return java.sql.Types.VARCHAR;
        if (COLUMN_TRACE_LEVEL.equals(colName))
            return java.sql.Types.DECIMAL;
        if (COLUMN_TRACE_MESSAGE.equals(colName))
            return java.sql.Types.VARCHAR;
        if (COLUMN_TRACE_SYMBOL_TABLE.equals(colName))
            return java.sql.Types.CHAR;
        if (COLUMN_IS_EXEC_CONTEXT_TRACED.equals(colName))
            return java.sql.Types.CHAR;
        if (COLUMN_SAVE_EXEC_CONTEXT.equals(colName))
            return java.sql.Types.CHAR;
        if (COLUMN_DOCUMENTATION.equals(colName))
            return java.sql.Types.CLOB;
        if (COLUMN_DATA.equals(colName))
            return java.sql.Types.BLOB;
        if (COLUMN_IS_ERROR_HANDLER_ENABLED.equals(colName))
            return java.sql.Types.CHAR;
        if (COLUMN_ERROR_HANDLER_ITEM_ID.equals(colName))
            return java.sql.Types.CHAR;
        if (COLUMN_GUID.equals(colName))
            return java.sql.Types.VARCHAR;
        if (COLUMN_VERSION_ID.equals(colName))
            return java.sql.Types.CHAR;
        if (COLUMN_LAST_MODIFIED.equals(colName))
            return java.sql.Types.TIMESTAMP;
        if (COLUMN_LAST_MODIFIED_BY_USER_ID.equals(colName))
            return java.sql.Types.CHAR;
        return -1;
    }

    /**
     * Leaves out PROCESS_ITEM_ID and VERSION_ID. The order must match addColumnValues entry for
     * entry: index 0 is NAME in both, index 9 is PROCESS_ID, index 13 is DATA, and indices 14 to
     * 18 are the five flags, for 19 entries in all.
     */
    @Override
    protected void addColumnNames(List<String> columnNames)
    {
        columnNames.add(COLUMN_NAME);
        columnNames.add(COLUMN_TWCOMPONENT_NAME);
        columnNames.add(COLUMN_TRACE_CATEGORY);
        columnNames.add(COLUMN_TRACE_LEVEL);
        columnNames.add(COLUMN_TRACE_MESSAGE);
        columnNames.add(COLUMN_TRACE_SYMBOL_TABLE);
        columnNames.add(COLUMN_DOCUMENTATION);
        columnNames.add(COLUMN_GUID);
        columnNames.add(COLUMN_LAST_MODIFIED);
        columnNames.add(COLUMN_PROCESS_ID);
        columnNames.add(COLUMN_TWCOMPONENT_ID);
        columnNames.add(COLUMN_ERROR_HANDLER_ITEM_ID);
        columnNames.add(COLUMN_LAST_MODIFIED_BY_USER_ID);
        columnNames.add(COLUMN_DATA);
        columnNames.add(COLUMN_IS_LOG_ENABLED);
        columnNames.add(COLUMN_IS_TRACE_ENABLED);
        columnNames.add(COLUMN_IS_EXEC_CONTEXT_TRACED);
        columnNames.add(COLUMN_SAVE_EXEC_CONTEXT);
        columnNames.add(COLUMN_IS_ERROR_HANDLER_ENABLED);

    }

    /**
     * Fills the value list in the same order as addColumnNames. Ids are reduced to database values
     * with ID.getDBValue, and booleans become characters with booleanToChar, the inverse of
     * charToBoolean in readRow.
     */
    @Override
    protected void addColumnValues(TWProcessItem po, List<Object> values) throws AlraNoException
    {
        values.add(po.getName());
        values.add(po.getTWComponentName());
        values.add(po.getTraceCategory());
        values.add(po.getTraceLevel());
        values.add(po.getTraceMessage());
        values.add(po.getTraceSymbolTable());
        values.add(po.getDocumentation());
        values.add(po.getGuid());
        values.add(po.getLastModified());
        values.add(ID.getDBValue(po.getProcessId()));
        values.add(ID.getDBValue(po.getTWComponentId()));
        values.add(ID.getDBValue(po.getErrorHandlerItemId()));
        values.add(ID.getDBValue(po.getLastModifiedByUserId()));
        // DATA holds whatever preSave last set: the serialized XML, or null when the item had
        // nothing to save.
        byte[] data = DAOHelper.stringToByteArray(po.getData());
        values.add(data);
        values.add(DAOHelper.booleanToChar(po.getIsLogEnabled()));
        values.add(DAOHelper.booleanToChar(po.getIsTraceEnabled()));
        values.add(DAOHelper.booleanToChar(po.getIsExecutionContextTraced()));
        values.add(DAOHelper.booleanToChar(po.getSaveExecutionContext()));
        values.add(DAOHelper.booleanToChar(po.getIsErrorHandlerEnabled()));
    }

    /**
     * Runs in two passes. The first turns each item's raw XML into object state. The second loads
     * the pre/post children of all items and attaches each child to its parent.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void postLoad(List<TWProcessItem> pos) throws AlraNoException
    {
        for (TWProcessItem po : pos)
        {
            String xml = po.getData();

            // A null DATA means no XML was stored; preSave writes null when the serialized element
            // is empty. Such items are skipped.
            if (xml != null)
            {
                StringReader sr = new StringReader(xml);

                // A new parser is built for each item. The three features stop the parser from
                // fetching external entities or DTDs while reading the stored XML.
                SAXBuilder builder = new SAXBuilder();
                // the stored XML needs no external entities or DTDs
                builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
                builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

                try
                {
                    Element rootElement = builder.build(sr).getRootElement();
                    po.loadXML(rootElement);
                }
                catch (Exception e)
                {
                    // Any parse or loadXML failure is rethrown as AlraNoException. This stops the
                    // loop, so items earlier in the list are already converted and later ones are
                    // not.
                    throw AlraNoException.asAlraNoException(e);
                }
            
                // Once parsed, the content lives in the object, so the raw string is cleared.
                // preSave rebuilds it on the next save.
                po.setData(null);
            }

        }

        // Indexes the items by their own id, so each loaded child can find its parent.
        Map<ID<POType.ProcessItem>, TWProcessItem> posById = CollectionsFactory.buildMap(pos, AbstractPO.<POType.ProcessItem>getPoToIdFunction());

        // Ids are grouped into lists of up to 100, which keeps each child query's id list bounded.
        // For example, 250 items would need three finds, of 100, 100 and 50 ids.
        for (Iterator<List<ID<POType.ProcessItem>>> chunks = BatchListIterator.wrapIterator(posById.keySet().iterator(), 100); chunks.hasNext();)
        {
            List<ID<POType.ProcessItem>> poIdChunk = chunks.next();
            // Asks the child DAO for every pre/post row whose PROCESS_ITEM_ID is any id in this
            // chunk.
            List<TWProcessItemPrePost> children = tWProcessItemPrePostDAO.find(Collections.singletonMap(COLUMN_PROCESS_ITEM_ID, poIdChunk));

            for (TWProcessItemPrePost child : children)
            {
                TWProcessItem po = posById.get(child.getParentId());
                po.addProcessItemPrePost(child);
            }
        }

    }

    /**
     * Deletes the children first, in chunks of 100 ids, and only then lets the base class delete
     * the item rows. This way no child row is left referring to a removed item.
     */
    @Override
    public void removePOs(List<ID<POType.ProcessItem>> ids) throws AlraNoException
    {
        for (Iterator<List<ID<POType.ProcessItem>>> chunks = BatchListIterator.wrapIterator(ids.iterator(), 100); chunks.hasNext();)
        {
            List<ID<POType.ProcessItem>> chunk = chunks.next();
            tWProcessItemPrePostDAO.removeByQuery(Collections.singletonMap(COLUMN_PROCESS_ITEM_ID, chunk));
        }

        super.removePOs(ids);
    }

    /**
     * Resolves the matching ids first, so that a query-based delete also goes through removePOs
     * and its child cleanup.
     */
    @Override
    public void removeByQuery(Map<String, ?> whereMap, String... extraConstraints) throws AlraNoException
    {
        removePOs(findIds(whereMap, extraConstraints));
    }

    /**
     * Runs the base preSave first, then serializes each item into a "data" element. An element
     * with no attributes and no children is stored as a null DATA instead of an empty document.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void preSave(ID<POType.User> userId, Collection<TWProcessItem> pos, List<Map> results) throws AlraNoException
    {
        super.preSave(userId, pos, results);

        for (TWProcessItem po : pos)
        {
            Element root = new Element("data");
            po.saveXML(root);

            if (root.getAttributes().isEmpty() && root.getChildren().isEmpty())
            {
                po.setData(null);
            }
            else
            {
                po.setData(XMLUtilities.getXMLAsString(root, false, false, true));
            }

        }

        // The process id is always derived from the parent object, so an item with no parent is
        // saved with a null PROCESS_ID.
        for (TWProcessItem po : pos)
        {
            po.setProcessId(po.getParent() == null ? null : po.getParent().getId());
        }

    }

    /**
     * After the rows are written, the XML copy is dropped. This leaves each item in the same state
     * as after postLoad.
     */
    @Override
    protected void postSave(ID<POType.User> userId, Collection<TWProcessItem> pos, List<Map> results) throws AlraNoException
    {
        super.postSave(userId, pos, results);

        for (TWProcessItem po : pos)
        {
            po.setData(null);
        }

    }

    /**
     * The base class saves the item rows first. Then changed and removed children of all items are
     * gathered into one batch for the child DAO. pos and results are paired by position, so
     * results must hold one map per item, in the same order.
     */
    @Override
    protected void saveInternal(ID<POType.User> userId, Timestamp saveTimestamp, Collection<TWProcessItem> pos, List<Map> results, Map<AbstractPO, ID> rootIds)
        throws AlraNoException
    {
        super.saveInternal(userId, saveTimestamp, pos, results, rootIds);

        // The linked map keeps insertion order, so values() lines up with
        // processItemPrePostResults index by index. For example, if item A has a changed child c1
        // and a removed child c2, and item B has a changed child c3, the values are [c1, c2, c3]
        // and the results are [rA, rA, rB].
        Map<ID<POType.ProcessItemPrePost>, TWProcessItemPrePost> processItemPrePosts = CollectionsFactory.newLinkedHashMap();
        Map<AbstractPO, ID> processItemPrePostRootIds = CollectionsFactory.newHashMap();
        List<Map> processItemPrePostResults = CollectionsFactory.newArrayList();

        for (Pair<TWProcessItem, Map> pair : Combine.combineIterables(pos, results))
        {
            TWProcessItem po = pair.getFirst();
            Map result = pair.getSecond();

            List<TWProcessItemPrePost> loop_processItemPrePosts = po.getProcessItemPrePosts();

            if (loop_processItemPrePosts != null)
            {
                for (TWProcessItemPrePost child : loop_processItemPrePosts)
                {
                    if (child.isLocallyModified())
                    {
                        // Each queued child takes the root id that rootIds holds for its parent
                        // item.
                        processItemPrePostRootIds.put(child, rootIds.get(po));
                        processItemPrePosts.put(child.getId(), child);
                        processItemPrePostResults.add(result);
                    }

                }

            }

            loop_processItemPrePosts = po.getRemovedProcessItemPrePosts();

            if (loop_processItemPrePosts != null)
            {
                for (TWProcessItemPrePost child : loop_processItemPrePosts)
                {
                    // A removed child is queued only if its id is not already queued as a changed
                    // child, so each id is sent once.
                    if (!processItemPrePosts.containsKey(child.getId()))
                    {
                        // mark the removed child as deleted
                        child.setRecordStateRecursively(2);
                        processItemPrePosts.put(child.getId(), child);
                        processItemPrePostResults.add(result);
                    }
                }
            }
        }

        // The child DAO is called only when at least one child was queued.
        if (!processItemPrePosts.isEmpty())
        {
            List<Map> childResults = tWProcessItemPrePostDAO.save(userId, saveTimestamp, CollectionsFactory.newArrayList(processItemPrePosts.values()), processItemPrePostRootIds);

            // Each child's result map is merged into the result map of its parent item, so the
            // parent's save result also carries the child outcomes. When keys clash, putAll keeps
            // the later child's value.
            for (Pair<Map, Map> pair : Combine.combineIterables(processItemPrePostResults, childResults))
            {
                Map parentResult = pair.getFirst();
                Map childResult = pair.getSecond();
                parentResult.putAll(childResult);
            }
        }
    }

    /**
     * Returns the display name from the message cache under this DAO's po_name key.
     */
    @Override
    public String getPOName()
    {
        return MessageCache.getInstance().getMessage("server.ejb.persistence.dao.TWProcessItemDAO.po_name");
    }

    /**
     * Uses the calling thread's snapshot context. It returns null when that snapshot has no
     * summary for the id. Otherwise it reads the VERSION column of the row whose VERSION_ID
     * matches the snapshot's version id. Spring's queryForObject throws if that query finds no row
     * or more than one.
     */
    public java.math.BigDecimal getVersionNumber(ID<POType.ProcessItem> id) throws AlraNoException
    {
        SnapshotContext sc = VersionedAccess.get().getThreadSnapshotContext();

        POVersionSummary snapshot = sc.getPOVersionSummary(id);

        if (snapshot == null)
            return null;

        String versionId = snapshot.getVersionId().toString();

        return jdbc.queryForObject("select version from " + getTableName() + " where version_id = ?", RowMappers.bigDecimalExtractor(1), versionId);
    }

/**
 * Returns null for every name, so no id is resolved from a name through this DAO.
 */
@Override
public ID<POType.ProcessItem> getIdByName(String name) throws AlraNoException {
return null;
};

/**
 * The name of an item is its NAME column value.
 */
@Override
public String getName(TWProcessItem po) throws AlraNoException {
return po.getName();
};

}
