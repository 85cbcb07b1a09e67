/*
 * Maps HolidaySchedule objects to rows of the LSW_HOLIDAY_SCHEDULE table for an unversioned
 * persistence base class. The class supplies the table and id column names, copies a result row
 * into a new object in readRow, and gives the column names, JDBC types and values the base class
 * uses when writing. addColumnNames and addColumnValues both list NAME then HOLIDAY_LIST, so entry
 * i of the names matches entry i of the values. There are no child objects, so postLoad does
 * nothing.
 */
package com.alvilin.server.ejb.persistence.dao.autogen;

import com.alvilin.client.persistence.HolidaySchedule;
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

public class HolidayScheduleDAOAutoGen extends UnversionedPODAO<POType.HolidaySchedule, HolidaySchedule>
{
	/**
	 * Column names shared by readRow, setStatementValue and getColumnType, so one spelling serves
	 * reads, binding and type lookup.
	 */
	public static final String COLUMN_HOLIDAY_ID = "HOLIDAY_ID";
	public static final String COLUMN_NAME = "NAME";
	public static final String COLUMN_HOLIDAY_LIST = "HOLIDAY_LIST";

	/**
	 * Takes the shared SimpleJdbcTemplate from the Registry; the other constructor accepts the
	 * template directly.
	 */
	public HolidayScheduleDAOAutoGen()
	{
		this( Registry.getInstance().getObject( RegistryConstants.JDBC_TEMPLATE ) );
	}

	public HolidayScheduleDAOAutoGen( SimpleJdbcTemplate jdbc )
	{
		super( jdbc );
	}

	@Override
	public POType.HolidaySchedule getPOType()
	{
		return POType.HolidaySchedule;
	}

	protected String getTableName()
	{
		return "LSW_HOLIDAY_SCHEDULE";
	}

	protected String getIdColumnName()
	{
		return COLUMN_HOLIDAY_ID;
	}

	@Override
	protected HolidaySchedule createNewPOInstance()
	{
		return new HolidaySchedule();
	}

	@Override
	protected void readRow( HolidaySchedule po, ResultSet rs ) throws SQLException, AlraNoException
	{
		po.setName( rs.getString( COLUMN_NAME ) );
		po.setHolidayList( rs.getString( COLUMN_HOLIDAY_LIST ) );
		// HOLIDAY_ID is a decimal column, so it is read as a BigDecimal and wrapped in an ID typed
		// as HolidaySchedule.
		po.setHolidayId( ID.get( POType.HolidaySchedule, rs.getBigDecimal( COLUMN_HOLIDAY_ID ) ) );
	}

	/**
	 * Binds one value by comparing the column name with each constant in turn; a name that matches
	 * none of them binds nothing, and the id goes through setObject as DECIMAL.
	 */
	protected void setStatementValue( PreparedStatement ps, Object value, String colName, int index ) throws SQLException
	{
		if ( COLUMN_HOLIDAY_ID.equals( colName ) )
			ps.setObject( index, value, Types.DECIMAL );
		if ( COLUMN_NAME.equals( colName ) )
			ps.setString( index, (String)value );
		if ( COLUMN_HOLIDAY_LIST.equals( colName ) )
			ps.setString( index, (String)value );
	}

	protected int getColumnType( String colName )
	{
		if ( COLUMN_HOLIDAY_ID.equals( colName ) )
			return Types.DECIMAL;
		if ( COLUMN_NAME.equals( colName ) )
			return Types.VARCHAR;
		if ( COLUMN_HOLIDAY_LIST.equals( colName ) )
			return Types.VARCHAR;
		// Any column name other than the three constants yields -1.
		return -1;
	}

	/**
	 * HOLIDAY_ID is left out here and in addColumnValues; the id column is named separately
	 * through getIdColumnName.
	 */
	protected void addColumnNames( List<String> columnNames )
	{
		columnNames.add( COLUMN_NAME );
		columnNames.add( COLUMN_HOLIDAY_LIST );
	}

	@Override
	protected void addColumnValues( HolidaySchedule po, List<Object> values ) throws AlraNoException
	{
		values.add( po.getName() );
		values.add( po.getHolidayList() );
	}

	public void postLoad( List<HolidaySchedule> pos ) throws AlraNoException
	{
	}

    @Override
    protected void preSave(ID<POType.User> userId, Collection<HolidaySchedule> pos, List<Map> results) throws AlraNoException
    {
		super.preSave( userId, pos, results );
    }

	public String getPOName()
	{
		return "HolidaySchedule";
	}

	/**
	 * No version lookup is done here; null is returned for every id.
	 */
	public BigDecimal getVersionNumber(BigDecimal id) throws AlraNoException
	{
		return null;
	}

	public ID<POType.HolidaySchedule> getIdByName( String name ) throws AlraNoException
	{
		// Lookup by name is not done; null is returned for every name.
		return null;
	}

	@Override
	public String getName( HolidaySchedule po ) throws AlraNoException
	{
		// Returns null instead of reading po.getName().
		return null;
	}
}
