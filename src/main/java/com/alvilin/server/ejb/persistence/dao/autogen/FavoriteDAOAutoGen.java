/*
 * Maps Favorite objects to and from rows of the LSW_FAVORITE table for the unversioned-PO DAO base
 * class, which runs the query and save flow and calls back into these hooks. readRow turns one
 * result row into a Favorite, converting stored numbers, strings and single-character flags into
 * typed ids, UUIDs, POType values and booleans. For writes, addColumnNames and addColumnValues
 * build two parallel lists in matching order, and setStatementValue and getColumnType handle each
 * value by its column name. Loading needs no extra step, and saving adds nothing beyond the base
 * preSave.
 */
package com.alvilin.server.ejb.persistence.dao.autogen;

import com.alvilin.client.persistence.Favorite;
import com.alvilin.client.persistence.common.DAOHelper;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.Registry;
import com.alvilin.core.TWUUID;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.RegistryConstants;
import com.alvilin.server.ejb.persistence.dao.RTReferenceDAO;
import com.alvilin.server.ejb.persistence.dao.UnversionedPODAO;
import com.alvilin.utility.db.QueryUtil;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.List;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

/**
 * Data access object for Favorite.
 */
public class FavoriteDAOAutoGen extends UnversionedPODAO<POType.Favorite, Favorite>
{
    //Column names
    public static final String COLUMN_FAVORITE_ID = "FAVORITE_ID";
    /**
     * Each constant is the exact column name used both to read the result set and to match columns
     * in setStatementValue and getColumnType, so renaming one changes reading and binding
     * together.
     */
    public static final String COLUMN_GROUP_ID = "GROUP_ID";
    public static final String COLUMN_NAME = "NAME";
    public static final String COLUMN_EFFECTIVE_DATE = "EFFECTIVE_DATE";
    public static final String COLUMN_SNAPSHOT_ID = "SNAPSHOT_ID";
    public static final String COLUMN_TIP = "TIP";
    public static final String COLUMN_BRANCH_ID = "BRANCH_ID";
    public static final String COLUMN_ITEM_TYPE = "ITEM_TYPE";
    public static final String COLUMN_ITEM_REF = "ITEM_REF";
    public static final String COLUMN_ITEM_ID = "ITEM_ID";
    public static final String COLUMN_EXPOSED_SERVICE_TYPE = "EXPOSED_SERVICE_TYPE";
    public static final String COLUMN_EXPOSED_PROCESS_TYPE = "EXPOSED_PROCESS_TYPE";
    public static final String COLUMN_CACHED_PROCESS_VERSION_ID = "CACHED_PROCESS_VERSION_ID";
    public static final String COLUMN_CACHED_BPD_VERSION_ID = "CACHED_BPD_VERSION_ID";
    public static final String COLUMN_CACHED_REPORT_VERSION_ID = "CACHED_REPORT_VERSION_ID";
    public static final String COLUMN_CACHED_SCBD_VERSION_ID = "CACHED_SCBD_VERSION_ID";
    public static final String COLUMN_CACHED_EPV_VERSION_ID = "CACHED_EPV_VERSION_ID";
    public static final String COLUMN_CACHED_UCA_VERSION_ID = "CACHED_UCA_VERSION_ID";
    public static final String COLUMN_CACHED_WS_VERSION_ID = "CACHED_WS_VERSION_ID";
    public static final String COLUMN_CACHED_SLA_VERSION_ID = "CACHED_SLA_VERSION_ID";
    public static final String COLUMN_ENABLED = "ENABLED";

    /**
     * Fetches the shared SimpleJdbcTemplate from the Registry singleton under the JDBC_TEMPLATE
     * key, so the registry must hold that object before a DAO is built this way.
     */
    public FavoriteDAOAutoGen()
    {
        this(Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE));
    }

    /**
     * Takes the template directly instead of looking it up in the Registry.
     */
    public FavoriteDAOAutoGen(SimpleJdbcTemplate jdbc)
    {
        super(jdbc);
    }

    public POType.Favorite getPOType()
    {
        return POType.Favorite;
    }

    protected String getTableName()
    {
        return "LSW_FAVORITE";
    }

    protected String getIdColumnName()
    {
        return COLUMN_FAVORITE_ID;
    }

    protected Favorite createNewPOInstance()
    {
        return new Favorite();
    }

    /**
     * Fills a Favorite already made by createNewPOInstance from the current row without moving the
     * cursor; nullable columns go straight into the converters, so how a null ITEM_TYPE, UUID or
     * id is handled is decided by QueryUtil.extractInteger, TWUUID.fromString and ID.get.
     */
    protected void readRow(Favorite po, ResultSet rs)
            throws java.sql.SQLException, AlraNoException
    {
        //Primitive type matching
        po.setName(rs.getString(COLUMN_NAME));
        po.setEffectiveDate(rs.getTimestamp(COLUMN_EFFECTIVE_DATE));
        // ITEM_TYPE holds an integer code that POType.fromDBValue turns back into the POType that
        // addColumnValues wrote with POType.getDBValue.
        po.setItemType(POType.fromDBValue(QueryUtil.extractInteger(rs, COLUMN_ITEM_TYPE)));
        // UUID columns are read as strings and parsed by TWUUID.fromString; addColumnValues writes
        // them back through TWUUID.getDBValue.
        po.setItemId(TWUUID.fromString(rs.getString(COLUMN_ITEM_ID)));
        po.setExposedServiceType(QueryUtil.extractInteger(rs, COLUMN_EXPOSED_SERVICE_TYPE));
        po.setExposedProcessType(QueryUtil.extractInteger(rs, COLUMN_EXPOSED_PROCESS_TYPE));
        po.setCachedProcessVersionId(TWUUID.fromString(rs.getString(COLUMN_CACHED_PROCESS_VERSION_ID)));
        po.setCachedBpdVersionId(TWUUID.fromString(rs.getString(COLUMN_CACHED_BPD_VERSION_ID)));
        po.setCachedReportVersionId(TWUUID.fromString(rs.getString(COLUMN_CACHED_REPORT_VERSION_ID)));
        po.setCachedScbdVersionId(TWUUID.fromString(rs.getString(COLUMN_CACHED_SCBD_VERSION_ID)));
        po.setCachedEpvVersionId(TWUUID.fromString(rs.getString(COLUMN_CACHED_EPV_VERSION_ID)));
        po.setCachedUcaVersionId(TWUUID.fromString(rs.getString(COLUMN_CACHED_UCA_VERSION_ID)));
        po.setCachedWsVersionId(TWUUID.fromString(rs.getString(COLUMN_CACHED_WS_VERSION_ID)));
        po.setCachedSlaVersionId(TWUUID.fromString(rs.getString(COLUMN_CACHED_SLA_VERSION_ID)));

        //Complex type matching
        po.setFavoriteId(ID.get(POType.Favorite, rs.getBigDecimal(COLUMN_FAVORITE_ID)));
        // GROUP_ID comes back as a BigDecimal while SNAPSHOT_ID and BRANCH_ID are character keys,
        // matching the DECIMAL and CHAR types in getColumnType; each value is wrapped with the
        // POType it refers to.
        po.setGroupId(ID.get(POType.UserGroup, rs.getBigDecimal(COLUMN_GROUP_ID)));
        po.setSnapshotId(ID.get(POType.Snapshot, rs.getString(COLUMN_SNAPSHOT_ID)));
        po.setBranchId(ID.get(POType.Branch, rs.getString(COLUMN_BRANCH_ID)));
        // ITEM_REF stores only the numeric id of a runtime reference; RTReferenceDAO.getReference
        // resolves that id into the reference object, and addColumnValues reverses this with
        // RTReferenceDAO.getId.
        po.setItemRef(RTReferenceDAO.getReference(ID.get(POType.RTReference, rs.getBigDecimal(COLUMN_ITEM_REF))));
        // TIP and ENABLED are single-character flags turned into booleans by
        // DAOHelper.charToBoolean; DAOHelper.booleanToChar produces the stored form on save.
        po.setTip(DAOHelper.charToBoolean(rs.getString(COLUMN_TIP)));
        po.setEnabled(DAOHelper.charToBoolean(rs.getString(COLUMN_ENABLED)));

    }


    /**
     * Binds one value at parameter position pos by comparing columnName against each constant; the
     * checks are separate ifs, but the names are distinct, so at most one matches and an unknown
     * name binds nothing. Numeric columns go through setObject with Types.DECIMAL, while the
     * others cast val to String or Timestamp, so val must already be in the stored form that
     * addColumnValues produces.
     */
    protected void setStatementValue(PreparedStatement ps, Object val, String columnName, int pos)
            throws SQLException
    {
        //Primitive type matching
        if (COLUMN_FAVORITE_ID.equals(columnName))
            ps.setObject(pos, val, Types.DECIMAL);

        if (COLUMN_GROUP_ID.equals(columnName))
            ps.setObject(pos, val, Types.DECIMAL);

        if (COLUMN_NAME.equals(columnName))
            ps.setString(pos, (String) val);

        if (COLUMN_EFFECTIVE_DATE.equals(columnName))
            ps.setTimestamp(pos, (java.sql.Timestamp) val);

        if (COLUMN_SNAPSHOT_ID.equals(columnName))
            ps.setString(pos, (String) val);

        // TIP and ENABLED arrive as the character string made by DAOHelper.booleanToChar, not as a
        // Boolean, so the String cast holds.
        if (COLUMN_TIP.equals(columnName))
            ps.setString(pos, (String) val);

        if (COLUMN_BRANCH_ID.equals(columnName))
            ps.setString(pos, (String) val);

        if (COLUMN_ITEM_TYPE.equals(columnName))
            ps.setObject(pos, val, Types.DECIMAL);

        if (COLUMN_ITEM_REF.equals(columnName))
            ps.setObject(pos, val, Types.DECIMAL);

        if (COLUMN_ITEM_ID.equals(columnName))
            ps.setString(pos, (String) val);

        if (COLUMN_EXPOSED_SERVICE_TYPE.equals(columnName))
            ps.setObject(pos, val, Types.DECIMAL);

        if (COLUMN_EXPOSED_PROCESS_TYPE.equals(columnName))
            ps.setObject(pos, val, Types.DECIMAL);

        if (COLUMN_CACHED_PROCESS_VERSION_ID.equals(columnName))
            ps.setString(pos, (String) val);

        if (COLUMN_CACHED_BPD_VERSION_ID.equals(columnName))
            ps.setString(pos, (String) val);

        if (COLUMN_CACHED_REPORT_VERSION_ID.equals(columnName))
            ps.setString(pos, (String) val);

        if (COLUMN_CACHED_SCBD_VERSION_ID.equals(columnName))
            ps.setString(pos, (String) val);

        if (COLUMN_CACHED_EPV_VERSION_ID.equals(columnName))
            ps.setString(pos, (String) val);

        if (COLUMN_CACHED_UCA_VERSION_ID.equals(columnName))
            ps.setString(pos, (String) val);

        if (COLUMN_CACHED_WS_VERSION_ID.equals(columnName))
            ps.setString(pos, (String) val);

        if (COLUMN_CACHED_SLA_VERSION_ID.equals(columnName))
            ps.setString(pos, (String) val);

        if (COLUMN_ENABLED.equals(columnName))
            ps.setString(pos, (String) val);

    }

    /**
     * Gives the java.sql.Types code for a column, in step with setStatementValue: DECIMAL for
     * numeric ids and codes, CHAR for UUID, snapshot, branch and flag columns, VARCHAR for NAME
     * and TIMESTAMP for EFFECTIVE_DATE.
     */
    protected int getColumnType(String columnName)
    {
        if (COLUMN_FAVORITE_ID.equals(columnName))
            return Types.DECIMAL;

        if (COLUMN_GROUP_ID.equals(columnName))
            return Types.DECIMAL;

        if (COLUMN_NAME.equals(columnName))
            return Types.VARCHAR;

        if (COLUMN_EFFECTIVE_DATE.equals(columnName))
            return Types.TIMESTAMP;

        if (COLUMN_SNAPSHOT_ID.equals(columnName))
            return Types.CHAR;

        if (COLUMN_TIP.equals(columnName))
            return Types.CHAR;

        if (COLUMN_BRANCH_ID.equals(columnName))
            return Types.CHAR;

        if (COLUMN_ITEM_TYPE.equals(columnName))
            return Types.DECIMAL;

        if (COLUMN_ITEM_REF.equals(columnName))
            return Types.DECIMAL;

        if (COLUMN_ITEM_ID.equals(columnName))
            return Types.CHAR;

        if (COLUMN_EXPOSED_SERVICE_TYPE.equals(columnName))
            return Types.DECIMAL;

        if (COLUMN_EXPOSED_PROCESS_TYPE.equals(columnName))
            return Types.DECIMAL;

        if (COLUMN_CACHED_PROCESS_VERSION_ID.equals(columnName))
            return Types.CHAR;

        if (COLUMN_CACHED_BPD_VERSION_ID.equals(columnName))
            return Types.CHAR;

        if (COLUMN_CACHED_REPORT_VERSION_ID.equals(columnName))
            return Types.CHAR;

        if (COLUMN_CACHED_SCBD_VERSION_ID.equals(columnName))
            return Types.CHAR;

        if (COLUMN_CACHED_EPV_VERSION_ID.equals(columnName))
            return Types.CHAR;

        if (COLUMN_CACHED_UCA_VERSION_ID.equals(columnName))
            return Types.CHAR;

        if (COLUMN_CACHED_WS_VERSION_ID.equals(columnName))
            return Types.CHAR;

        if (COLUMN_CACHED_SLA_VERSION_ID.equals(columnName))
            return Types.CHAR;

        if (COLUMN_ENABLED.equals(columnName))
            return Types.CHAR;

        // -1 is not any of the Types codes returned above, so it marks a name this DAO does not
        // map.
        return -1;  // unknown column
    }

    /**
     * Lists the 20 written columns; FAVORITE_ID, the column named by getIdColumnName, is not among
     * them. Position i here pairs with position i in addColumnValues, so adding, removing or
     * moving a column must be done in both methods together.
     */
    protected void addColumnNames(List<String> columnNames)
    {
        //Primitive type matching
        columnNames.add(COLUMN_NAME);
        columnNames.add(COLUMN_EFFECTIVE_DATE);
        columnNames.add(COLUMN_ITEM_TYPE);
        columnNames.add(COLUMN_ITEM_ID);
        columnNames.add(COLUMN_EXPOSED_SERVICE_TYPE);
        columnNames.add(COLUMN_EXPOSED_PROCESS_TYPE);
        columnNames.add(COLUMN_CACHED_PROCESS_VERSION_ID);
        columnNames.add(COLUMN_CACHED_BPD_VERSION_ID);
        columnNames.add(COLUMN_CACHED_REPORT_VERSION_ID);
        columnNames.add(COLUMN_CACHED_SCBD_VERSION_ID);
        columnNames.add(COLUMN_CACHED_EPV_VERSION_ID);
        columnNames.add(COLUMN_CACHED_UCA_VERSION_ID);
        columnNames.add(COLUMN_CACHED_WS_VERSION_ID);
        columnNames.add(COLUMN_CACHED_SLA_VERSION_ID);

        //Complex type matching
        columnNames.add(COLUMN_GROUP_ID);
        columnNames.add(COLUMN_SNAPSHOT_ID);
        columnNames.add(COLUMN_BRANCH_ID);
        columnNames.add(COLUMN_ITEM_REF);
        columnNames.add(COLUMN_TIP);
        columnNames.add(COLUMN_ENABLED);
    }

    /**
     * Add the column values of a PO.
     *
     * @param po     the PO
     * @param values the list to add the column values to.  The column values are added in the same order as the column names
     *               returned by addColumnNames()
     * @throws AlraNoException on an error (such as an unsupported Id type)
     */
    protected void addColumnValues(Favorite po, List<Object> values)
            throws AlraNoException
    {
        //Primitive type matching
        values.add(po.getName());
        values.add(po.getEffectiveDate());
        // POType.getDBValue stores the item type as its integer code, the inverse of
        // POType.fromDBValue in readRow.
        values.add(POType.getDBValue(po.getItemType()));
        values.add(TWUUID.getDBValue(po.getItemId()));
        values.add(po.getExposedServiceType());
        values.add(po.getExposedProcessType());
        values.add(TWUUID.getDBValue(po.getCachedProcessVersionId()));
        values.add(TWUUID.getDBValue(po.getCachedBpdVersionId()));
        values.add(TWUUID.getDBValue(po.getCachedReportVersionId()));
        values.add(TWUUID.getDBValue(po.getCachedScbdVersionId()));
        values.add(TWUUID.getDBValue(po.getCachedEpvVersionId()));
        values.add(TWUUID.getDBValue(po.getCachedUcaVersionId()));
        values.add(TWUUID.getDBValue(po.getCachedWsVersionId()));
        values.add(TWUUID.getDBValue(po.getCachedSlaVersionId()));

        //Complex type matching
        values.add(ID.getDBValue(po.getGroupId()));
        values.add(ID.getDBValue(po.getSnapshotId()));
        values.add(ID.getDBValue(po.getBranchId()));
        // The item reference is first mapped to its ID by RTReferenceDAO.getId, and only that id
        // goes into ITEM_REF.
        values.add(ID.getDBValue(RTReferenceDAO.getId(po.getItemRef())));
        values.add(DAOHelper.booleanToChar(po.getTip()));
        values.add(DAOHelper.booleanToChar(po.getEnabled()));


    }



    /**
     * Favorite rows need no work after loading, so the loaded list is left as readRow built it.
     */
    public void postLoad(List<Favorite> pos)
            throws AlraNoException
    {}

    /**
     * Adds no Favorite-specific step; the base preSave runs with the same user id, collection and
     * options.
     */
    protected void preSave(ID<POType.User> tw_userID, java.util.Collection<Favorite> PO_collection, List<java.util.Map> options)
            throws AlraNoException
    {
        super.preSave(tw_userID, PO_collection, options);
    }








    /**
     * Returns a fixed string, whereas HistoricalScenarioDAOAutoGen looks its name up in the
     * message cache.
     */
    public String getPOName()
    {
        return "Favorite";
    }

    public BigDecimal getVersionNumber(BigDecimal id)
            throws com.alvilin.core.AlraNoException
    {
        return null;
    }

    public ID<POType.Favorite> getIdByName(String name)
            throws com.alvilin.core.AlraNoException
    {
        return null;
    }

    public String getName(Favorite po)
            throws com.alvilin.core.AlraNoException
    {
        return null;
    }

}
