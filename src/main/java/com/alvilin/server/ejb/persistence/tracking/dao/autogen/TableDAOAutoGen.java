/*
 * Maps Table objects to rows of LSW_TABLE and keeps each table's Column children in step through
 * the ColumnDAO given at construction. The row hooks (readRow, the column lists, binding and type
 * lookup) work like those of SystemDefinitionDAOAutoGen, and SYSTEM_ID is stored as a reference to
 * a SystemDefinition. After tables load, postLoad fetches their columns in batches of 100 and
 * attaches them, and removal deletes columns before tables. assignIds and saveInternal hand each
 * table's columns and result map on to the ColumnDAO, pairing items with results by position.
 */
package com.alvilin.server.ejb.persistence.tracking.dao.autogen;

import com.gartaro.langutil.collections.BatchListIterator;
import com.gartaro.langutil.collections.CollectionsFactory;
import com.gartaro.langutil.collections.Pair;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.tracking.Column;
import com.alvilin.client.persistence.tracking.Table;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.RegistryConstants;
import com.alvilin.server.TsRegistryConstants;
import com.alvilin.server.ejb.persistence.dao.UnversionedPODAO;
import com.alvilin.server.ejb.persistence.tracking.dao.ColumnDAO;
import com.alvilin.utility.collections.Combine;
import com.alvilin.utility.db.QueryUtil;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class TableDAOAutoGen extends
    UnversionedPODAO<POType.Perf.Table, Table>
{
    /**
     * Column names of LSW_TABLE, matched by exact string in every row hook below.
     */
    public static final String COLUMN_TABLE_ID = "TABLE_ID";
    public static final String COLUMN_SYSTEM_ID = "SYSTEM_ID";
    public static final String COLUMN_TRACKING_GROUP_NAME = "TRACKING_GROUP_NAME";
    public static final String COLUMN_EXTERNAL_UNIQUE_ID = "EXTERNAL_UNIQUE_ID";
    public static final String COLUMN_ARCHIVED = "ARCHIVED";
    public static final String COLUMN_VERSION = "VERSION";
    public static final String COLUMN_LAST_MODIFIED_BY_USER_ID = "LAST_MODIFIED_BY_USER_ID";
    public static final String COLUMN_LAST_MODIFIED = "LAST_MODIFIED";
    public static final String COLUMN_TABLE_NAME = "TABLE_NAME";
    public static final String COLUMN_REP_STATUS = "REP_STATUS";
    public static final String COLUMN_REP_ACTION = "REP_ACTION";
    public static final String COLUMN_NEW_TABLE_NAME = "NEW_TABLE_NAME";
    public static final String COLUMN_NEW_CONSTR_PREFIX = "NEW_CONSTR_PREFIX";

    /**
     * Child DAO for Column rows, used by postLoad, removePOs, removeByQuery (through removePOs),
     * assignIds and saveInternal.
     */
    private final ColumnDAO columnDAO;
    /**
     * Takes both the JDBC template and the ColumnDAO from the global Registry.
     */
    public TableDAOAutoGen()
    {
        this(Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE),
            Registry.getInstance().getObject(
                TsRegistryConstants.DAO_COLUMN));
    }

    public TableDAOAutoGen(SimpleJdbcTemplate jdbc, ColumnDAO columnDAO)
    {
        super(jdbc);
        this.columnDAO = columnDAO;
    }

    @Override
    public POType.Perf.Table getPOType()
    {
        return POType.Perf.Table;
    }

    protected String getTableName()
    {
        return "LSW_TABLE";
    }

    protected String getIdColumnName()
    {
        return "TABLE_ID";
    }

    protected Table createNewPOInstance()
    {
        return new Table();
    }

    /**
     * REP_STATUS and REP_ACTION are read through QueryUtil.extractInteger. The three ID columns
     * are wrapped with ID.get for Table, SystemDefinition and User respectively.
     */
    @Override
    protected void readRow(Table po, ResultSet rs) throws SQLException, AlraNoException
    {
        po.setTrackingGroupName(rs.getString(COLUMN_TRACKING_GROUP_NAME));
        po.setExternalUniqueId(rs.getString(COLUMN_EXTERNAL_UNIQUE_ID));
        po.setArchived(rs.getTimestamp(COLUMN_ARCHIVED));
        po.setVersion(rs.getBigDecimal(COLUMN_VERSION));
        po.setLastModified(rs.getTimestamp(COLUMN_LAST_MODIFIED));
        po.setTableName(rs.getString(COLUMN_TABLE_NAME));
        po.setRepStatus(QueryUtil.extractInteger(rs, COLUMN_REP_STATUS));
        po.setRepAction(QueryUtil.extractInteger(rs, COLUMN_REP_ACTION));
        po.setNewTableName(rs.getString(COLUMN_NEW_TABLE_NAME));
        po.setNewConstrPrefix(rs.getString(COLUMN_NEW_CONSTR_PREFIX));
        po.setTableId(ID.get(POType.Perf.Table, rs.getBigDecimal(COLUMN_TABLE_ID)));
            po.setSystemId(ID.get(POType.Perf.SystemDefinition, rs.getBigDecimal(COLUMN_SYSTEM_ID)));

            po.setLastModifiedByUserId(ID.get(POType.User, rs.getBigDecimal(COLUMN_LAST_MODIFIED_BY_USER_ID)));
    }

    /**
     * Binds one parameter by column name. REP_STATUS and REP_ACTION are bound with setObject as
     * DECIMAL, and text and timestamps use their typed setters. An unknown name binds nothing.
     */
    protected void setStatementValue(PreparedStatement ps, Object value, String colName, int index) throws SQLException
    {
        if (COLUMN_TABLE_ID.equals(colName))
        {
            ps.setObject(index, value, Types.DECIMAL);
        }

            if (COLUMN_SYSTEM_ID.equals(colName))
            {
                ps.setObject(index, value, Types.DECIMAL);
            }

        if (COLUMN_TRACKING_GROUP_NAME.equals(colName))
        {
            ps.setString(index, (String) value);
        }

        if (COLUMN_EXTERNAL_UNIQUE_ID.equals(colName))
        {
            ps.setString(index, (String) value);
        }

        if (COLUMN_ARCHIVED.equals(colName))
        {
            ps.setTimestamp(index, (Timestamp) value);
        }

        if (COLUMN_VERSION.equals(colName))
        {
            ps.setObject(index, value, Types.DECIMAL);
        }

        if (COLUMN_LAST_MODIFIED_BY_USER_ID.equals(colName))
        {
            ps.setObject(index, value, Types.DECIMAL);
        }

        if (COLUMN_LAST_MODIFIED.equals(colName))
        {
            ps.setTimestamp(index, (Timestamp) value);
        }

        if (COLUMN_TABLE_NAME.equals(colName))
        {
            ps.setString(index, (String) value);
        }

        if (COLUMN_REP_STATUS.equals(colName))
        {
            ps.setObject(index, value, Types.DECIMAL);
        }

        if (COLUMN_REP_ACTION.equals(colName))
        {
            ps.setObject(index, value, Types.DECIMAL);
        }

        if (COLUMN_NEW_TABLE_NAME.equals(colName))
        {
            ps.setString(index, (String) value);
        }

        if (COLUMN_NEW_CONSTR_PREFIX.equals(colName))
        {
            ps.setString(index, (String) value);
        }
    }

    /**
     * Returns the java.sql.Types code for a column; -1 marks a name that is not in this table.
     */
    protected int getColumnType(String colName)
    {
        if (COLUMN_TABLE_ID.equals(colName))
        {
            return Types.DECIMAL;
        }
        
        if (COLUMN_SYSTEM_ID.equals(colName))
        {
            return Types.DECIMAL;
        }
        else if (COLUMN_TRACKING_GROUP_NAME.equals(colName))
        {
            return Types.VARCHAR;
        }
        else if (COLUMN_EXTERNAL_UNIQUE_ID.equals(colName))
        {
            return Types.VARCHAR;
        }
        else if (COLUMN_ARCHIVED.equals(colName))
        {
            return Types.TIMESTAMP;
        }
        else if (COLUMN_VERSION.equals(colName))
        {
            return Types.DECIMAL;
        }
        else if (COLUMN_LAST_MODIFIED_BY_USER_ID.equals(colName))
        {
            return Types.DECIMAL;
        }
        else if (COLUMN_LAST_MODIFIED.equals(colName))
        {
            return Types.TIMESTAMP;
        }
        else if (COLUMN_TABLE_NAME.equals(colName))
        {
            return Types.VARCHAR;
        }
        else if (COLUMN_REP_STATUS.equals(colName))
        {
            return Types.DECIMAL;
        }
        else if (COLUMN_REP_ACTION.equals(colName))
        {
            return Types.DECIMAL;
        }
        else if (COLUMN_NEW_TABLE_NAME.equals(colName))
        {
            return Types.VARCHAR;
        }
        else if (COLUMN_NEW_CONSTR_PREFIX.equals(colName))
        {
            return Types.VARCHAR;
        }
        else
        {
            return -1;
        }
    }
    /**
     * TABLE_ID, the key, is not listed. SYSTEM_ID and LAST_MODIFIED_BY_USER_ID come last, in the
     * same positions where addColumnValues appends their database values.
     */
    @Override
    protected void addColumnNames(List<String> columnNames)
    {
        columnNames.add(COLUMN_TRACKING_GROUP_NAME);
        columnNames.add(COLUMN_EXTERNAL_UNIQUE_ID);
        columnNames.add(COLUMN_ARCHIVED);
        columnNames.add(COLUMN_VERSION);
        columnNames.add(COLUMN_LAST_MODIFIED);
        columnNames.add(COLUMN_TABLE_NAME);
        columnNames.add(COLUMN_REP_STATUS);
        columnNames.add(COLUMN_REP_ACTION);
        columnNames.add(COLUMN_NEW_TABLE_NAME);
        columnNames.add(COLUMN_NEW_CONSTR_PREFIX);
        
        columnNames.add(COLUMN_SYSTEM_ID);

        columnNames.add(COLUMN_LAST_MODIFIED_BY_USER_ID);
    }@Override
    protected void addColumnValues(Table po, List<Object> values) throws AlraNoException
    {
        values.add(po.getTrackingGroupName());
        values.add(po.getExternalUniqueId());
        values.add(po.getArchived());
        values.add(po.getVersion());
        values.add(po.getLastModified());
        values.add(po.getTableName());
        values.add(po.getRepStatus());
        values.add(po.getRepAction());
        values.add(po.getNewTableName());
        values.add(po.getNewConstrPrefix());
        
        // ID references go in as raw database values via ID.getDBValue.
        values.add(ID.getDBValue(po.getSystemId()));

        values.add(ID.getDBValue(po.getLastModifiedByUserId()));
    }

    /**
     * Loads the columns of the given tables and adds each column to its parent. The tables are
     * indexed by ID, the IDs are cut into batches of 100, and each batch becomes one
     * columnDAO.find on TABLE_ID. For example, 250 tables give three queries of 100, 100 and 50
     * IDs, and an empty list runs no query.
     */
    public void postLoad(List<Table> pos) throws AlraNoException
    {
        Map<ID<POType.Perf.Table>, Table> posById = CollectionsFactory.buildMap(
            pos, AbstractPO.getPoToIdFunction());
        Iterator<List<ID<POType.Perf.Table>>> chunks = BatchListIterator.wrapIterator(posById.keySet().iterator(), 100);
        while (chunks.hasNext())
        {
            List<ID<POType.Perf.Table>> poIdChunk = chunks.next();
            List<Column> children = columnDAO.find(
                Collections.<String, Object> singletonMap(COLUMN_TABLE_ID, poIdChunk), new String[0]);
            for (Column child : children)
            {
                // Each column found is matched back to its table through its parent ID.
                Table po = posById.get(child.getParentId());
                po.addColumn(child);
            }
        }
    }
    
    /**
     * Column rows are deleted in batches of 100 table IDs before super.removePOs deletes the
     * tables, so no column row is left pointing at a removed table.
     */
    @Override
    public void removePOs(List<ID<POType.Perf.Table>> ids) throws AlraNoException
    {
        // Remove the dependents along with their parents
        Iterator<List<ID<POType.Perf.Table>>> chunks = BatchListIterator.wrapIterator(ids.iterator(), 100);
        while (chunks.hasNext())
        {
            List<ID<POType.Perf.Table>> chunk = chunks.next();
            columnDAO.removeByQuery(
                Collections.<String, Object> singletonMap(COLUMN_TABLE_ID, chunk), new String[0]);
        }

        super.removePOs(ids);
    }

    /**
     * Resolves the matching table IDs first and then deletes through removePOs, so a query-based
     * delete also removes the tables' columns.
     */
    @Override
    public void removeByQuery(Map<String, ?> whereMap, String... extraConstraints)
        throws AlraNoException
    {
        removePOs(findIds(whereMap, extraConstraints));
    }

    /**
     * After the base class assigns table IDs, gathers every table's columns into one list and
     * repeats that table's result map once per column, so index i of both lists belongs together.
     * For example, table A with two columns and table B with one give columns [a1, a2, b1] and
     * results [rA, rA, rB]. pos and results are paired by position. The ColumnDAO is called only
     * if some table has columns.
     */
    @Override
    public void assignIds(Collection<Table> pos, List<Map> results) throws AlraNoException
    {
        super.assignIds(pos, results);

        List<Column> columns = CollectionsFactory.newArrayList();
        List<Map> columnResults = CollectionsFactory.newArrayList();
        for (Pair<Table, Map> pair : Combine
            .combineIterables(pos, results))
        {
            Table po = pair.getFirst();
            Map result = pair.getSecond();
            List<Column> poColumns = po.getColumns();
            columns.addAll(poColumns);
            for (int i = 0; i < poColumns.size(); i++)
            {
                columnResults.add(result);
            }
        }
        if (!columns.isEmpty())
        {
            columnDAO.assignIds(columns, columnResults);
        }
    }

    /**
     * Same version step as SystemDefinitionDAOAutoGen: a null version becomes INITIAL_VERSION,
     * otherwise VERSION_INCREMENT is added.
     */
    @Override
    protected void preSave(ID<POType.User> userId, Collection<Table> pos, List<Map> results) throws AlraNoException
    {
        super.preSave(userId, pos, results);

        for (Table po : pos)
        {
            BigDecimal currentVersion = po.getVersion();

            po.setVersion(currentVersion == null ? INITIAL_VERSION : currentVersion.add(VERSION_INCREMENT));
        }
    }

    /**
     * Saves the tables through the base class first, then saves their columns in one
     * columnDAO.save call. Only locally modified columns are sent, each with its table's root ID.
     * Removed columns are added with a changed record state unless a column with the same ID is
     * already queued, so a modified entry takes precedence. Each queued column records its table's
     * result map.
     */
    @Override
    protected void saveInternal(ID<POType.User> userId, Timestamp saveTimestamp, Collection<Table> pos,
        List<Map> results, Map<AbstractPO, ID> rootIds) throws AlraNoException
    {
        super.saveInternal(userId, saveTimestamp, pos, results, rootIds);

        // LinkedHashMap keeps insertion order, so columns.values() lines up with columnResults
        // when the two are paired after the save.
        Map<ID<POType.Perf.Column>, Column> columns = CollectionsFactory.newLinkedHashMap();
        Map<AbstractPO, ID> columnRootIds = CollectionsFactory.newHashMap();
        List<Map> columnResults = CollectionsFactory.newArrayList();
        for (Pair<Table, Map> pair : Combine
            .combineIterables(pos, results))
        {
            Table po = pair.getFirst();
            Map result = pair.getSecond();
            List<Column> poColumns = po.getColumns();
            if (poColumns != null)
            {
                for (Column child : poColumns)
                {
                    if (child.isLocallyModified())
                    {
                        columnRootIds.put(child, rootIds.get(po));
                        columns.put(child.getId(), child);
                        columnResults.add(result);
                    }
                }
            }
            poColumns = po.getRemovedColumns();
            if (poColumns != null)
            {
                for (Column child : poColumns)
                {
                    if (!columns.containsKey(child.getId()))
                    {
                        // record state of a removed child
                        child.setRecordStateRecursively(2);
                        columns.put(child.getId(), child);
                        columnResults.add(result);
                    }
                }
            }
        }
        if (!columns.isEmpty())
        {
            List<Map> childResults = columnDAO.save(userId, saveTimestamp,
                CollectionsFactory.newArrayList(columns.values()), columnRootIds);
            // Pairs parent result maps with child results by position. A table with two saved
            // columns gets both child results merged into the same map, and later keys overwrite
            // earlier ones.
            for (Pair<Map, Map> pair : Combine.combineIterables(
                columnResults, childResults))
            {
                Map parentResult = pair.getFirst();
                Map childResult = pair.getSecond();
                parentResult.putAll(childResult);
            }
        }
    }

    public String getPOName() {
        return "Table";
    }

    /**
     * Returns null for every id; no lookup is made.
     */
    public BigDecimal getVersionNumber(BigDecimal id) throws AlraNoException {
        return null;
    }

    public ID<POType.Perf.Table> getIdByName(String name) throws AlraNoException {
        return null;
    }

    @Override
    public String getName(Table po) throws AlraNoException {
        return null;
    }
}
