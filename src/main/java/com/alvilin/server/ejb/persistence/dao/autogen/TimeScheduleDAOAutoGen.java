/*
 * Maps TimeSchedule objects to rows of LSW_TIME_SCHEDULE through the UnversionedPODAO hooks. The
 * exclude-holiday flag is a boolean on the object but a CHAR in the table. readRow converts it
 * with DAOHelper.charToBoolean, and addColumnValues converts it back with DAOHelper.booleanToChar
 * before setStatementValue binds it as a string. The SCHEDULE_ID key is read but left out of the
 * write lists.
 */
package com.alvilin.server.ejb.persistence.dao.autogen;

import com.alvilin.client.persistence.TimeSchedule;
import com.alvilin.client.persistence.common.DAOHelper;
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

public class TimeScheduleDAOAutoGen extends UnversionedPODAO<POType.TimeSchedule, TimeSchedule> {

    public static final String COLUMN_SCHEDULE_ID = "SCHEDULE_ID";
    public static final String COLUMN_NAME = "NAME";
    public static final String COLUMN_EXCLUDE_HOLIDAY = "EXCLUDE_HOLIDAY";

    public TimeScheduleDAOAutoGen() {
        // Picks up the SimpleJdbcTemplate stored in the Registry under JDBC_TEMPLATE.
        this(Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE));
    }

    public TimeScheduleDAOAutoGen(SimpleJdbcTemplate jdbcTemplate) {
        super(jdbcTemplate);
    }

    @Override
    public POType.TimeSchedule getPOType() {
        return POType.TimeSchedule;
    }

    protected String getTableName() {
        return "LSW_TIME_SCHEDULE";
    }

    protected String getIdColumnName() {
        return COLUMN_SCHEDULE_ID;
    }

    @Override
    protected TimeSchedule createNewPOInstance() {
        return new TimeSchedule();
    }

    @Override
    protected void readRow(TimeSchedule po, ResultSet rs) throws SQLException, AlraNoException {
        po.setName(rs.getString(COLUMN_NAME));
        // Wraps the key as an ID of type TimeSchedule.
        po.setScheduleId(ID.<POType.TimeSchedule>get(POType.TimeSchedule,  rs.getBigDecimal(COLUMN_SCHEDULE_ID)));
        // DAOHelper turns the stored character into a boolean and decides which values count as
        // true.
        po.setExcludeHoliday(DAOHelper.charToBoolean(rs.getString(COLUMN_EXCLUDE_HOLIDAY)));
    }

    protected void setStatementValue(PreparedStatement ps, Object value, String columnName, int i) throws SQLException {
        if (COLUMN_SCHEDULE_ID.equals(columnName)) {
            ps.setObject(i, value, Types.DECIMAL);
        }
        if (COLUMN_NAME.equals(columnName)) {
            ps.setString(i, (String)value);
        }
        if (COLUMN_EXCLUDE_HOLIDAY.equals(columnName)) {
            // The value comes from DAOHelper.booleanToChar in addColumnValues, hence the String
            // cast.
            ps.setString(i, (String)value);
        }
    }

    protected int getColumnType(String columnName) {
        if (COLUMN_SCHEDULE_ID.equals(columnName)) {return Types.DECIMAL;}
        if (COLUMN_NAME.equals(columnName)) {return Types.VARCHAR;}
        if (COLUMN_EXCLUDE_HOLIDAY.equals(columnName)) {return Types.CHAR;}
        // Any other column name yields -1.
        return -1;
    }

    /**
     * Must match addColumnValues in order: NAME first, then EXCLUDE_HOLIDAY.
     */
    protected void addColumnNames(List<String> names) {
        names.add(COLUMN_NAME);
        names.add(COLUMN_EXCLUDE_HOLIDAY);
    }

    @Override
    protected void addColumnValues(TimeSchedule po, List<Object> values) throws AlraNoException {
        values.add(po.getName());
        // Converts the flag back into its stored character form.
        values.add(DAOHelper.booleanToChar(po.getExcludeHoliday()));
    }

    /**
     * Nothing to do after loading.
     */
    public void postLoad(List<TimeSchedule> bos) throws AlraNoException {
    }

    @Override
    protected void preSave(ID<POType.User> userId, Collection<TimeSchedule> bos, List<Map> results) throws AlraNoException
    {
         // Only hands on to the base class.
         super.preSave(userId, bos, results);
    }

    public BigDecimal getVersionNumber(BigDecimal id) throws AlraNoException {
        return null;
    }

    public ID<POType.TimeSchedule> getIdByName(String name) throws AlraNoException {
        // Returns null; schedules are not looked up by name here.
        return null;
    }

    @Override
    public String getName(TimeSchedule bo) throws AlraNoException
    {
        return null;
    }

    public String getPOName() {
        return "TimeSchedule";
    }
}
