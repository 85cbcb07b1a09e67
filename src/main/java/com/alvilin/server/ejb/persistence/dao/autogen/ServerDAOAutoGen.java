/*
 * Maps rows of the LSW_SERVER table to Server objects and back, for the unversioned DAO base class
 * it extends. readRow fills a Server from one result-set row. addColumnNames and addColumnValues
 * supply two lists, names and values, in the same order for writing, while setStatementValue and
 * getColumnType bind and type one value by its column name. IDs are wrapped and unwrapped through
 * ID, and the two flag columns are stored as characters that DAOHelper converts to and from
 * booleans.
 */
package com.alvilin.server.ejb.persistence.dao.autogen;

import com.alvilin.client.persistence.Server;
import com.alvilin.client.persistence.common.DAOHelper;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.RegistryConstants;
import com.alvilin.server.ejb.persistence.dao.UnversionedPODAO;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class ServerDAOAutoGen extends UnversionedPODAO<POType.Server, Server> {

    /**
     * These names are also written out as string literals in readRow, setStatementValue and
     * getColumnType, so renaming a column means changing every one of those places.
     */
    public static final String COLUMN_CREATED_BY_USER_ID = "CREATED_BY_USER_ID";
    public static final String COLUMN_CREATED_ON = "CREATED_ON";
    public static final String COLUMN_LAST_MODIFIED = "LAST_MODIFIED";
    public static final String COLUMN_LAST_MODIFIED_BY_USER_ID = "LAST_MODIFIED_BY_USER_ID";
    public static final String COLUMN_SERVER_ID = "SERVER_ID";
    public static final String COLUMN_NAME = "NAME";
    public static final String COLUMN_DESCRIPTION = "DESCRIPTION";
    public static final String COLUMN_ADDRESS = "ADDRESS";
    public static final String COLUMN_PROVIDER_URL = "PROVIDER_URL";
    public static final String COLUMN_PORT = "PORT";
    public static final String COLUMN_IS_OFFLINE = "IS_OFFLINE";
    public static final String COLUMN_LAST_HEARTBEAT = "LAST_HEARTBEAT";
    public static final String COLUMN_IS_AVAILABLE = "IS_AVAILABLE";
    public static final String COLUMN_TYPE = "TYPE";
    public static final String COLUMN_USER_NAME = "USER_NAME";
    public static final String COLUMN_PASSWORD = "PASSWORD";
    public static final String COLUMN_INSTALLER_GROUP_ID = "INSTALLER_GROUP_ID";

    /**
     * Takes the shared template stored in the Registry singleton under
     * RegistryConstants.JDBC_TEMPLATE, so the Registry has to hold it before this constructor
     * runs.
     */
    public ServerDAOAutoGen() {
        this(Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE));
    }

    public ServerDAOAutoGen(SimpleJdbcTemplate jdbcTemplate) {
        super(jdbcTemplate);
    }

    public POType.Server getPOType() {
        return POType.Server;
    }

    protected String getTableName() {
        return "LSW_SERVER";
    }

    /**
     * Same name as COLUMN_SERVER_ID, the one column that the write lists in addColumnNames and
     * addColumnValues leave out.
     */
    protected String getIdColumnName() {
        return "SERVER_ID";
    }

    protected Server createNewPOInstance() {
        return new Server();
    }

    /**
     * Reads every column by name, so the order of the select list does not matter. The user and
     * group keys arrive as BigDecimal and are wrapped with their target type through ID.get, while
     * SERVER_ID is read as a string.
     */
    protected void readRow(Server po, ResultSet rs) throws SQLException, AlraNoException {
        po.setCreatedOn(rs.getTimestamp("CREATED_ON"));
        po.setLastModified(rs.getTimestamp("LAST_MODIFIED"));
        po.setName(rs.getString("NAME"));
        po.setDescription(rs.getString("DESCRIPTION"));
        po.setAddress(rs.getString("ADDRESS"));
        po.setProviderUrl(rs.getString("PROVIDER_URL"));
        po.setPort(rs.getString("PORT"));
        po.setLastHeartbeat(rs.getTimestamp("LAST_HEARTBEAT"));
        // getLong returns 0 for a SQL NULL, so a missing TYPE reads as 0.
        po.setType(rs.getLong("TYPE"));
        po.setUserName(rs.getString("USER_NAME"));
        po.setPassword(rs.getString("PASSWORD"));
        po.setCreatedByUserId(ID.get(POType.User, rs.getBigDecimal("CREATED_BY_USER_ID")));
        po.setLastModifiedByUserId(ID.get(POType.User, rs.getBigDecimal("LAST_MODIFIED_BY_USER_ID")));
        po.setServerId(ID.get(POType.Server, rs.getString(("SERVER_ID"))));
        po.setInstallerGroupId(ID.get(POType.UserGroup, rs.getBigDecimal("INSTALLER_GROUP_ID")));
        // The flags are stored as characters; DAOHelper.charToBoolean turns them back into the
        // booleans that addColumnValues turned into characters.
        po.setIsOffline(DAOHelper.charToBoolean(rs.getString("IS_OFFLINE")));
        po.setIsAvailable(DAOHelper.charToBoolean(rs.getString("IS_AVAILABLE")));
    }

    /**
     * The ifs are not chained with else, so every comparison runs, but since the names differ at
     * most one matches. An unknown fieldName binds nothing and leaves the parameter at idx unset.
     * DECIMAL columns go through setObject, so no cast is needed. The other branches cast obj and
     * throw ClassCastException if it has another type.
     */
    protected void setStatementValue(PreparedStatement ps, Object obj, String fieldName, int idx)
        throws SQLException {
        if ("CREATED_BY_USER_ID".equals(fieldName)) ps.setObject(idx, obj, java.sql.Types.DECIMAL);
        ;
        if ("CREATED_ON".equals(fieldName)) ps.setTimestamp(idx, (Timestamp) obj);
        ;
        if ("LAST_MODIFIED".equals(fieldName)) ps.setTimestamp(idx, (Timestamp) obj);
        ;
        if ("LAST_MODIFIED_BY_USER_ID".equals(fieldName)) ps.setObject(idx, obj, java.sql.Types.DECIMAL);
        ;
        if ("SERVER_ID".equals(fieldName)) ps.setString(idx, (String) obj);
        ;
        if ("NAME".equals(fieldName)) ps.setString(idx, (String) obj);
        ;
        if ("DESCRIPTION".equals(fieldName)) ps.setObject(idx, obj, java.sql.Types.CLOB);
        ;
        if ("ADDRESS".equals(fieldName)) ps.setString(idx, (String) obj);
        ;
        if ("PROVIDER_URL".equals(fieldName)) ps.setString(idx, (String) obj);
        ;
        if ("PORT".equals(fieldName)) ps.setString(idx, (String) obj);
        ;
        // Bound as strings, matching the character form that DAOHelper.booleanToChar produces in
        // addColumnValues.
        if ("IS_OFFLINE".equals(fieldName)) ps.setString(idx, (String) obj);
        ;
        if ("LAST_HEARTBEAT".equals(fieldName)) ps.setTimestamp(idx, (Timestamp) obj);
        ;
        if ("IS_AVAILABLE".equals(fieldName)) ps.setString(idx, (String) obj);
        ;
        if ("TYPE".equals(fieldName)) ps.setObject(idx, obj, java.sql.Types.DECIMAL);
        ;
        if ("USER_NAME".equals(fieldName)) ps.setString(idx, (String) obj);
        ;
        if ("PASSWORD".equals(fieldName)) ps.setString(idx, (String) obj);
        ;
        if ("INSTALLER_GROUP_ID".equals(fieldName)) ps.setObject(idx, obj, java.sql.Types.DECIMAL);
        ;
    }

    /**
     * Returns the java.sql.Types code for a column. Any name not listed gives -1; for example
     * "server_id" in lower case gives -1, because equals is case-sensitive.
     */
    protected int getColumnType(String fieldName) {
        if ("CREATED_BY_USER_ID".equals(fieldName)) return java.sql.Types.DECIMAL;
        ;
        if ("CREATED_ON".equals(fieldName)) return java.sql.Types.TIMESTAMP;
        ;
        if ("LAST_MODIFIED".equals(fieldName)) return java.sql.Types.TIMESTAMP;
        ;
        if ("LAST_MODIFIED_BY_USER_ID".equals(fieldName)) return java.sql.Types.DECIMAL;
        ;
        if ("SERVER_ID".equals(fieldName)) return java.sql.Types.CHAR;
        ;
        if ("NAME".equals(fieldName)) return java.sql.Types.VARCHAR;
        ;
        if ("DESCRIPTION".equals(fieldName)) return java.sql.Types.CLOB;
        ;
        if ("ADDRESS".equals(fieldName)) return java.sql.Types.VARCHAR;
        ;
        if ("PROVIDER_URL".equals(fieldName)) return java.sql.Types.VARCHAR;
        ;
        if ("PORT".equals(fieldName)) return java.sql.Types.VARCHAR;
        ;
        if ("IS_OFFLINE".equals(fieldName)) return java.sql.Types.CHAR;
        ;
        if ("LAST_HEARTBEAT".equals(fieldName)) return java.sql.Types.TIMESTAMP;
        ;
        if ("IS_AVAILABLE".equals(fieldName)) return java.sql.Types.CHAR;
        ;
        if ("TYPE".equals(fieldName)) return java.sql.Types.DECIMAL;
        ;
        if ("USER_NAME".equals(fieldName)) return java.sql.Types.VARCHAR;
        ;
        if ("PASSWORD".equals(fieldName)) return java.sql.Types.VARCHAR;
        ;
        if ("INSTALLER_GROUP_ID".equals(fieldName)) return java.sql.Types.DECIMAL;
        ;
        return -1;
    }

    /**
     * Appends sixteen writable columns, leaving out SERVER_ID. Entry i here pairs with entry i of
     * addColumnValues, so a new column must go into both methods at the same position.
     */
    protected void addColumnNames(List<String> columns) {
        columns.add(COLUMN_CREATED_ON);
        columns.add(COLUMN_LAST_MODIFIED);
        columns.add(COLUMN_NAME);
        columns.add(COLUMN_DESCRIPTION);
        columns.add(COLUMN_ADDRESS);
        columns.add(COLUMN_PROVIDER_URL);
        columns.add(COLUMN_PORT);
        columns.add(COLUMN_LAST_HEARTBEAT);
        columns.add(COLUMN_TYPE);
        columns.add(COLUMN_USER_NAME);
        columns.add(COLUMN_PASSWORD);
        columns.add(COLUMN_CREATED_BY_USER_ID);
        columns.add(COLUMN_LAST_MODIFIED_BY_USER_ID);
        columns.add(COLUMN_INSTALLER_GROUP_ID);
        columns.add(COLUMN_IS_OFFLINE);
        columns.add(COLUMN_IS_AVAILABLE);
    }

    /**
     * Converts each field to its stored form, the reverse of readRow: IDs become their database
     * value through ID.getDBValue, and booleans become characters through DAOHelper.booleanToChar.
     * For example, the fifteenth value is the IS_OFFLINE character, which lines up with the
     * fifteenth column name.
     */
    protected void addColumnValues(Server po, List<Object> values) throws AlraNoException {
        values.add(po.getCreatedOn());
        values.add(po.getLastModified());
        values.add(po.getName());
        values.add(po.getDescription());
        values.add(po.getAddress());
        values.add(po.getProviderUrl());
        values.add(po.getPort());
        values.add(po.getLastHeartbeat());
        values.add(po.getType());
        values.add(po.getUserName());
        values.add(po.getPassword());
        values.add(ID.getDBValue(po.getCreatedByUserId()));
        values.add(ID.getDBValue(po.getLastModifiedByUserId()));
        values.add(ID.getDBValue(po.getInstallerGroupId()));
        values.add(DAOHelper.booleanToChar(po.getIsOffline()));
        values.add(DAOHelper.booleanToChar(po.getIsAvailable()));
    }

    /**
     * Called after basic properties have been loaded to give individual classes a chance to
     * process their load logic.
     *
     * @param objects The objects that were loaded.
     * @throws AlraNoException On absolutely unexpected processing error.
     */
    public void postLoad(List<Server> objects) throws AlraNoException {
    }

    /**
     * Only delegates to the base preSave, so saving a server adds no step of its own before the
     * write.
     */
    protected void preSave(
        ID<POType.User> userId,
        Collection<Server> objects,
        List<Map> results
    ) throws AlraNoException {
        super.preSave(userId, objects, results);

    }

    public String getPOName() {
        return "Server";
    }

    /**
     * Returns null for every id, just as getIdByName and getName below do, so none of the three
     * yields a value for a server.
     */
    public java.math.BigDecimal getVersionNumber(java.math.BigDecimal id) throws AlraNoException {
        return null;
    }

    public ID<POType.Server> getIdByName(String name) throws AlraNoException {
        return null;
    }

    public String getName(Server po) throws AlraNoException {
        return null;
    }

}
