/*
 * Maps rows of table LSW_USER_ATTR_DEF_VALUES to UserAttributeDefValue objects and back, filling
 * in the table-specific hooks of the versioned base DAO. Reads go through readRow, which copies
 * every column into the object. Writes go through two parallel lists: addColumnNames gives the
 * column names and addColumnValues gives the values in the same order. setStatementValue and
 * getColumnType then bind each value by its column name. Before saving, preSave copies each
 * value's parent id into its definition-id column. getVersionNumber resolves a version through the
 * snapshot context bound to the calling thread.
 */
package com.alvilin.server.ejb.persistence.dao.autogen;

import com.alvilin.client.persistence.UserAttributeDefValue;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.util.MessageCache;
import com.alvilin.server.RegistryConstants;
import com.alvilin.server.core.RowMappers;
import com.alvilin.server.ejb.persistence.dao.VersionedPODAO;
import com.alvilin.server.ejb.persistence.versioning.POVersionSummary;
import com.alvilin.server.ejb.persistence.versioning.SnapshotContext;
import com.alvilin.server.ejb.persistence.versioning.VersionedAccess;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public abstract class UserAttributeDefValueDAOAutoGen extends VersionedPODAO<POType.UserAttributeDefinitionValue, UserAttributeDefValue> {

    public static final String COLUMN_USER_ATTR_DEF_VALUE_ID = "USER_ATTR_DEF_VALUE_ID";

    public static final String COLUMN_USER_ATTRIBUTE_DEF_ID = "USER_ATTRIBUTE_DEF_ID";

    public static final String COLUMN_VALUE = "VALUE";

    public static final String COLUMN_SEQ = "SEQ";

    public static final String COLUMN_GUID = "GUID";

    public static final String COLUMN_VERSION_ID = "VERSION_ID";

    public static final String COLUMN_LAST_MODIFIED = "LAST_MODIFIED";

    public static final String COLUMN_LAST_MODIFIED_BY_USER_ID = "LAST_MODIFIED_BY_USER_ID";

    /**
     * The no-argument constructor fetches the shared JDBC template from the global registry; the
     * second constructor lets a caller pass one in directly.
     */
    public UserAttributeDefValueDAOAutoGen() {
        this(Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE));
    }

    public UserAttributeDefValueDAOAutoGen(SimpleJdbcTemplate jdbc) {
        super(jdbc);
    }

    @Override
    public POType.UserAttributeDefinitionValue getPOType() {
        return POType.UserAttributeDefinitionValue;
    }

    @Override
    protected String getTableName() {
        return "LSW_USER_ATTR_DEF_VALUES";
    }

    @Override
    protected String getIdColumnName() {
        return "USER_ATTR_DEF_VALUE_ID";
    }

    @Override
    protected UserAttributeDefValue createNewPOInstance() {
        return new UserAttributeDefValue();
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void readRow(UserAttributeDefValue po, ResultSet rs) throws SQLException, AlraNoException {
        // Each setter reads its column by name rather than by position, so the order of these
        // reads does not depend on the SELECT column order.
        po.setValue(rs.getString(COLUMN_VALUE));
        po.setSeq(rs.getBigDecimal(COLUMN_SEQ));
        po.setGuid(rs.getString(COLUMN_GUID));
        po.setLastModified(rs.getTimestamp(COLUMN_LAST_MODIFIED));
        // Raw key strings and numbers are wrapped by ID.get with the PO type they refer to: this
        // row's own value type, the owning definition type, and the user type.
        po.setUserAttributeDefValueId(ID.get(POType.UserAttributeDefinitionValue,rs.getString(COLUMN_USER_ATTR_DEF_VALUE_ID)));
        po.setUserAttributeDefId(ID.get(POType.UserAttributeDefinition,rs.getString(COLUMN_USER_ATTRIBUTE_DEF_ID)));
        po.setLastModifiedByUserId(ID.get(POType.User,rs.getBigDecimal(COLUMN_LAST_MODIFIED_BY_USER_ID)));
    }

    @Override
    protected void setStatementValue(PreparedStatement ps, Object value, String colName, int index) throws SQLException {
        // The checks are independent ifs, not else-ifs, but the column names are all distinct, so
        // at most one branch binds. A name not listed here leaves the parameter at that index
        // unbound.
        if (COLUMN_USER_ATTR_DEF_VALUE_ID.equals(colName)) {
            ps.setString(index,(String)value);
        }
        if (COLUMN_USER_ATTRIBUTE_DEF_ID.equals(colName)) {
            ps.setString(index,(String)value);
        }
        if (COLUMN_VALUE.equals(colName)) {
            ps.setString(index,(String)value);
        }
        if (COLUMN_SEQ.equals(colName)) {
            // SEQ is the only numeric column, so it is bound with setObject as DECIMAL instead of
            // a string setter.
            ps.setObject(index,value,Types.DECIMAL);
        }
        if (COLUMN_GUID.equals(colName)) {
            ps.setString(index,(String)value);
        }
        if (COLUMN_VERSION_ID.equals(colName)) {
            ps.setString(index,(String)value);
        }
        if (COLUMN_LAST_MODIFIED.equals(colName)) {
            ps.setTimestamp(index,(Timestamp)value);
        }
        if (COLUMN_LAST_MODIFIED_BY_USER_ID.equals(colName)) {
            // The last-modified-by user id arrives already converted by ID.getDBValue in
            // addColumnValues, which is why it is cast to String here.
            ps.setString(index,(String)value);
        }
    }

    /**
     * Returns the java.sql.Types code for a column name, or -1 for any name not listed. The three
     * id columns are CHAR, the free-text columns and VERSION_ID are VARCHAR, SEQ is DECIMAL and
     * LAST_MODIFIED is TIMESTAMP.
     */
    @Override
    protected int getColumnType(String colName) {
        if (COLUMN_USER_ATTR_DEF_VALUE_ID.equals(colName)) {
            return Types.CHAR;
        }
        if (COLUMN_USER_ATTRIBUTE_DEF_ID.equals(colName)) {
            return Types.CHAR;
        }
        if (COLUMN_VALUE.equals(colName)) {
            return Types.VARCHAR;
        }
        if (COLUMN_SEQ.equals(colName)) {
            return Types.DECIMAL;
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
        return -1;
    }

    /**
     * The own id column and VERSION_ID are not in this list. The order here must match
     * addColumnValues entry for entry, because names and values are paired by index.
     */
    @Override
    protected void addColumnNames(List<String> columnNames) {
        columnNames.add(COLUMN_VALUE);
        columnNames.add(COLUMN_SEQ);
        columnNames.add(COLUMN_GUID);
        columnNames.add(COLUMN_LAST_MODIFIED);
        columnNames.add(COLUMN_USER_ATTRIBUTE_DEF_ID);
        columnNames.add(COLUMN_LAST_MODIFIED_BY_USER_ID);
    }

    @Override
    protected void addColumnValues(UserAttributeDefValue po, List<Object> values) throws AlraNoException {
        values.add(po.getValue());
        values.add(po.getSeq());
        values.add(po.getGuid());
        values.add(po.getLastModified());
        // The two foreign keys are stored as their database form through ID.getDBValue, not as ID
        // objects.
        values.add(ID.getDBValue(po.getUserAttributeDefId()));
        values.add(ID.getDBValue(po.getLastModifiedByUserId()));
    }

    @Override
    @SuppressWarnings("unchecked")
    public void postLoad(List<UserAttributeDefValue> pos) throws AlraNoException {
    }

    @Override
    protected void preSave(ID<POType.User> userId, Collection<UserAttributeDefValue> pos, List<Map> results) throws AlraNoException {
        // The base preSave runs first, and then each value's definition-id is derived from its
        // parent object.
        super.preSave(userId,pos,results);
        for (UserAttributeDefValue po : pos) {
            // A value with no parent gets a null USER_ATTRIBUTE_DEF_ID, so the column always
            // follows the in-memory parent rather than any id set earlier.
            po.setUserAttributeDefId(po.getParent() == null ? null : po.getParent().getId());
        }
    }

    @Override
    public String getPOName() {
     	return MessageCache.getInstance().getMessage("server.ejb.persistence.dao.UserAttributeDefValueDAO.po_name");
    }

    /**
     * Returns null when the thread's snapshot context has no version summary for this id;
     * otherwise it reads the VERSION column of the row whose version_id equals the summary's
     * version id.
     */
    public BigDecimal getVersionNumber(ID<POType.UserAttributeDefinitionValue> id) throws AlraNoException {
        SnapshotContext sc = VersionedAccess.get().getThreadSnapshotContext();
        POVersionSummary snapshot = sc.getPOVersionSummary(id);
        if (snapshot == null) {
            return null;
        }
        String versionId = snapshot.getVersionId().toString();
        // Spring's queryForObject expects exactly one row, so a version id with no row or several
        // rows raises an exception instead of returning null.
        return jdbc.queryForObject("select version from " + getTableName() + " where version_id = ?",
                RowMappers.bigDecimalExtractor(1), versionId);
    }

    /**
     * Always returns null, because values are never looked up by name.
     */
    @Override
    public ID<POType.UserAttributeDefinitionValue> getIdByName(String name) throws AlraNoException {
        return null;
    }

    /**
     * Always returns null: value rows carry no name of their own.
     */
    @Override
    public String getName(UserAttributeDefValue po) throws AlraNoException {
        return null;
    }
}
