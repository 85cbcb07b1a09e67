/*
 * Maps TimePeriod objects to rows of LSW_TIME_PERIOD through the UnversionedPODAO hooks. All four
 * data columns are strings both on the object and in the table, so readRow and addColumnValues
 * copy them straight across with no conversion. For writes, addColumnNames and addColumnValues
 * give matching lists that leave out the PERIOD_ID key. setStatementValue and getColumnType choose
 * how each column is bound. No lookup by name is done here, even though the table has a NAME
 * column.
 */
package com.alvilin.server.ejb.persistence.dao.autogen;

import com.alvilin.client.persistence.TimePeriod;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.RegistryConstants;
import com.alvilin.server.ejb.persistence.dao.UnversionedPODAO;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class TimePeriodDAOAutoGen extends UnversionedPODAO<POType.TimePeriod, TimePeriod> {

    public static final String COLUMN_PERIOD_ID = "PERIOD_ID";
    public static final String COLUMN_NAME = "NAME";
    public static final String COLUMN_START_TIME = "START_TIME";
    public static final String COLUMN_END_TIME = "END_TIME";
    public static final String COLUMN_EFFECTIVE_DAYS = "EFFECTIVE_DAYS";

    public TimePeriodDAOAutoGen() {
        // Fetches the SimpleJdbcTemplate registered as JDBC_TEMPLATE in the Registry.
        this(Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE));
    }

    public TimePeriodDAOAutoGen(SimpleJdbcTemplate jdbcTemplate) {
        super(jdbcTemplate);
    }

    @Override
    public POType.TimePeriod getPOType() {
        return POType.TimePeriod;
    }

    protected String getTableName() {
        return "LSW_TIME_PERIOD";
    }

    protected String getIdColumnName() {
        return COLUMN_PERIOD_ID;
    }

    @Override
    protected TimePeriod createNewPOInstance() {
        return new TimePeriod();
    }

    @Override
    protected void readRow(TimePeriod po, ResultSet rs) throws SQLException, AlraNoException {
        po.setName(rs.getString(COLUMN_NAME));
        // Start and end times are read as plain strings; getColumnType reports them as CHAR, and
        // no parsing happens in this class.
        po.setStartTime(rs.getString(COLUMN_START_TIME));
        po.setEndTime(rs.getString(COLUMN_END_TIME));
        po.setEffectiveDays(rs.getString(COLUMN_EFFECTIVE_DAYS));
        // Wraps the key column as an ID of type TimePeriod.
        po.setPeriodId(ID.<POType.TimePeriod>get(POType.TimePeriod,  rs.getBigDecimal(COLUMN_PERIOD_ID)));
    }

    protected void setStatementValue(PreparedStatement ps, Object value, String columnName, int i) throws SQLException {
        // Each check stands alone; only PERIOD_ID is bound as DECIMAL, and the other four columns
        // are bound as strings.
        if (COLUMN_PERIOD_ID.equals(columnName)) {
            ps.setObject(i, value, Types.DECIMAL);
        }
        if (COLUMN_NAME.equals(columnName)) {
            ps.setString(i, (String)value);
        }
        if (COLUMN_START_TIME.equals(columnName)) {
            ps.setString(i, (String)value);
        }
        if (COLUMN_END_TIME.equals(columnName)) {
            ps.setString(i, (String)value);
        }
        if (COLUMN_EFFECTIVE_DAYS.equals(columnName)) {
            // The value must be a String, or the cast throws ClassCastException.
            ps.setString(i, (String)value);
        }
    }

    protected int getColumnType(String columnName) {
        if (COLUMN_PERIOD_ID.equals(columnName)) {return Types.DECIMAL;}
        if (COLUMN_NAME.equals(columnName)) {return Types.VARCHAR;}
        if (COLUMN_START_TIME.equals(columnName)) {return Types.CHAR;}
        if (COLUMN_END_TIME.equals(columnName)) {return Types.CHAR;}
        if (COLUMN_EFFECTIVE_DAYS.equals(columnName)) {return Types.VARCHAR;}
        // Unknown column names give -1.
        return -1;
    }

    /**
     * The order NAME, START_TIME, END_TIME, EFFECTIVE_DAYS must match addColumnValues position by
     * position.
     */
    protected void addColumnNames(List<String> names) {
        names.add(COLUMN_NAME);
        names.add(COLUMN_START_TIME);
        names.add(COLUMN_END_TIME);
        names.add(COLUMN_EFFECTIVE_DAYS);
    }

    @Override
    protected void addColumnValues(TimePeriod po, List<Object> values) throws AlraNoException {
        values.add(po.getName());
        values.add(po.getStartTime());
        values.add(po.getEndTime());
        values.add(po.getEffectiveDays());
    }

    /**
     * Loaded periods need no further work.
     */
    public void postLoad(List<TimePeriod> bos) throws AlraNoException {
    }

    @Override
    protected void preSave(ID<POType.User> userId, Collection<TimePeriod> bos, List<Map> results) throws AlraNoException
    {
         super.preSave(userId, bos, results);
    }

    public BigDecimal getVersionNumber(BigDecimal id) throws AlraNoException {
        // Returns null; time periods are not versioned in this DAO.
        return null;
    }

    public ID<POType.TimePeriod> getIdByName(String name) throws AlraNoException {
        return null;
    }

    @Override
    public String getName(TimePeriod bo) throws AlraNoException
    {
        // Returns null rather than the NAME value read in readRow.
        return null;
    }

    public String getPOName() {
        return "TimePeriod";
    }
}
