/*
 * Runs SQL against a data source found by JNDI name and turns the outcome into JDOM elements. Each
 * public method opens its own connection and runs one statement or stored-procedure call. It
 * converts the results through ResultSetSerializationHandler or the private builders here, and in
 * finally it closes the result set and statement, then commits and closes the connection. A
 * stored-procedure call first reads the procedure's column metadata to decide which arguments stay
 * as literal text and which become bound or registered parameters. Those parameters are kept as
 * OutputParameter entries, which later also drive the XML of output values. Paged queries add a
 * total row count taken from a count query over the same SQL.
 */
package com.alvilin.portal.utils;

import com.alvilin.server.eai.core.InternalAlraNoReflectionConnector;
import com.alvilin.server.eai.engine.ResultSetSerializationHandler;
import com.alvilin.utility.ExceptionLogger;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.apache.log4j.Category;
import org.jdom.Attribute;
import org.jdom.Element;

public class Queries implements InternalAlraNoReflectionConnector
{
	/**
	 * Describes one placeholder in a callable statement: its 1-based JDBC index, the procedure
	 * column name, its SQL type, whether it is in/out, and the input value to bind. A null name is
	 * stored as empty, so the later upper-casing in procedureResults2XML never sees null.
	 */
	static class OutputParameter
	{
		private int _index;
		private String _name;
		private int _sqlType;
		private boolean _isInputOuput;
		private Object _value;

		OutputParameter(int index, String name, int sqlType, boolean isInputOutput, Object value)
		{
			_index = index;
			_name = name == null ? "" : name;
			_sqlType = sqlType;
			_isInputOuput = isInputOutput;
			_value = value;
		}

		int getIndex() {return _index;}
		String getName() {return _name;}
		int getSQLType() {return _sqlType;}
		boolean isInputOutput() {return _isInputOuput;}
		Object getValue() {return _value;}

		public String toString()
		{
			return "[name: " + _name + ",index: " + _index + ",sqlType: " + _sqlType + ",isInputOuput: " + _isInputOuput +
				",value: " + _value + "]";
		}
	}

	private static final Category cat = org.apache.log4j.Logger.getLogger(Queries.class.getName());

	/**
	 * Passes null types, so every in/out argument is bound as its raw string.
	 */
	public static Element callStoredProcedure(String procName, String schemaName, String arguments, String dataSourceName) throws NamingException, SQLException, IOException {
		return callStoredProcedure(procName, schemaName, arguments, null, dataSourceName);
	}

	/**
	 * argTypes, when given, is a comma list parallel to arguments naming classes with a public
	 * String constructor; each in/out argument is converted by that constructor before binding.
	 * Example: procedure columns IN, OUT, INOUT with arguments "5,x,0" give the call text {call
	 * P(5,?,?)}. The OUT gets index 1 and the INOUT index 2, and the INOUT's value "0" is bound
	 * and also registered for output.
	 */
	public static Element callStoredProcedure(String procName, String schemaName, String arguments, String argTypes, String dataSourceName) throws NamingException, SQLException, IOException
	{
		Connection connection = null;
		CallableStatement callableStatement = null;
		ResultSet procColumns = null;
		try
		{
			Context context = new InitialContext();
			DataSource dataSource = (DataSource)context.lookup(dataSourceName);
			connection = dataSource.getConnection();
			DatabaseMetaData metaData = connection.getMetaData();
			// The % pattern asks for every column of the procedure; the order in which the driver
			// reports the rows sets both the argument slot each row consumes and its placeholder
			// index.
			procColumns = metaData.getProcedureColumns(null, schemaName, procName, "%");
			String[] args = com.alvilin.server.eai.util.Strings.parseDelimited(arguments, ",");
			String[] types = null;
			if(argTypes != null)
				types = com.alvilin.server.eai.util.Strings.parseDelimited(argTypes, ",");
			boolean containsReturnParam = false;
			List outputParameterList = new ArrayList();
			// argsIndex walks the argument list, one slot per non-return column, while outIndex
			// numbers the placeholders from 1 in the order they are added.
			int argsIndex = 0;
			int outIndex = 1;
			while(procColumns.next())
			{
				int columnType = procColumns.getInt("COLUMN_TYPE");
				String name = procColumns.getString("COLUMN_NAME");
				int sqlType = procColumns.getInt("DATA_TYPE");
				boolean inputOutput = columnType == DatabaseMetaData.procedureColumnInOut;
				if(cat.isDebugEnabled())
				{
					cat.debug("columnType=" + columnType + " name=" + name + " sqlType=" + sqlType + " inputOutput=" + inputOutput);
				}
				// Pure input arguments stay inline in the call text
				if(columnType != DatabaseMetaData.procedureColumnResult
						&& columnType != DatabaseMetaData.procedureColumnInOut
						&& columnType != DatabaseMetaData.procedureColumnOut
						&& columnType != DatabaseMetaData.procedureColumnReturn)
				{
					// Advancing past this slot keeps args aligned with the procedure's columns
					// while its literal text remains in the call.
					argsIndex++;
					continue;
				}
				Object value = null;
				// A return value takes no slot in arguments; it becomes the leading ?= of the call
				// instead.
				if(columnType == DatabaseMetaData.procedureColumnReturn)
					containsReturnParam = true;
				else
				{
					try
					{
						if(types != null && inputOutput)
						{
							if(cat.isDebugEnabled())
							{
								cat.debug("arg=" + args[argsIndex] + " type=" + types[argsIndex]);
							}
							Class[] constructorArgs = { String.class };
							// Any failure here, such as an unknown class, no String constructor or
							// a types list shorter than needed, lands in the catch, which binds
							// the raw string instead.
							Constructor constructor = Class.forName(types[argsIndex]).getConstructor(constructorArgs);
							Object[] objectArgs = { args[argsIndex] };
							value = constructor.newInstance(objectArgs);
						}
						else
							value = args[argsIndex];
					}
					catch(Exception e)
					{
						value = args[argsIndex];
					}
					// Replacing the argument text with a placeholder gives the call one ? for each
					// registered non-return parameter.
					args[argsIndex++] = "?";
				}
				if(cat.isDebugEnabled())
				{
					cat.debug("value=" + value + " java class=" + (value == null ? "none" : value.getClass().getName()));
				}
				outputParameterList.add(new Queries.OutputParameter(outIndex++, name, sqlType, inputOutput, value));
			}
			String returnParam = containsReturnParam ? "?= " : "";
			String sql = "";
			// When args is null the call is written without an argument list, just the procedure
			// name.
			if(args != null)
				sql = "{" + returnParam + "call " + procName + "(" + com.alvilin.server.eai.util.Strings.formatIntoDelimitedString(args, ",") + ")}";
			else
				sql = "{" + returnParam + "call " + procName + "}";
			if(cat.isDebugEnabled())
				cat.debug("Preparing Call with sql: " + sql);
			callableStatement = connection.prepareCall(sql);
			Iterator it = outputParameterList.iterator();
			while(it.hasNext())
			{
				Queries.OutputParameter param = (Queries.OutputParameter)it.next();
				// Only in/out entries receive an input value; every entry, pure OUT included, is
				// registered for output.
				if(param.isInputOutput())
				{
					if(cat.isDebugEnabled())
						cat.debug("Binding inputOutput variable's input value: " + param);
					callableStatement.setObject(param.getIndex(), param.getValue(), param.getSQLType());
				}
				if(cat.isDebugEnabled())
					cat.debug("Registering output parameter: " + param);
				callableStatement.registerOutParameter(param.getIndex(), param.getSQLType());
			}

			callableStatement.execute();
			// Output values are read here, before finally releases the statement and connection.
			return procedureResults2XML(callableStatement, outputParameterList);
		}
		finally
		{
			if(procColumns != null) procColumns.close();
			if(callableStatement != null) callableStatement.close();
			if(connection != null)
			{
				// Commit is tried so that changes are kept on a connection not in auto-commit
				// mode; its exception is dropped because JDBC commit throws in auto-commit mode,
				// and close must still run.
				try { connection.commit(); } catch (Exception e) { }
				connection.close();
			}
		}
	}

	public static Element executeSQL(String sql, String dataSourceName) throws NamingException, SQLException, IOException
    {
		if(cat.isDebugEnabled())
			cat.debug("executeSQL(" + sql + ", " + dataSourceName + ")");
		// Passes a null record limit through to the serializer.
		return executeSQL(sql, dataSourceName, null);
	}

    public static Element executeSQL(String sql, String dataSourceName, Integer maxRecords) throws NamingException, SQLException, IOException
	{
		if(cat.isDebugEnabled())
			cat.debug("executeSQL(" + sql + ", " + dataSourceName + ", " + maxRecords + ")");
		Connection connection = null;
		Statement statement = null;
		ResultSet resultSet = null;
		try
		{
			Context context = new InitialContext();
			DataSource dataSource = (DataSource)context.lookup(dataSourceName);
			connection = dataSource.getConnection();
			statement = connection.createStatement();
			// true means the first result is a result set, serialized with the maxRecords cap;
			// otherwise the update count is wrapped by updateCount2XML.
			if(statement.execute(sql))
			{
				resultSet = statement.getResultSet();
				return com.alvilin.server.eai.engine.ResultSetSerializationHandler.resultSet2XMLString(resultSet, maxRecords);
			}
			else
				return updateCount2XML(statement.getUpdateCount());
		}
		finally
		{
			if(resultSet != null) resultSet.close();
			if(statement != null) statement.close();
			if(connection != null)
			{
				try { connection.commit(); } catch (Exception e) { }
				connection.close();
			}
		}
	}


	/**
	 * Returns the rows after startIndex, capped at maxRecords, with a recordCount attribute
	 * holding the total row count of the whole query.
	 */
	public static Element executeQuery(String sql, String dataSourceName, int startIndex, int maxRecords) throws NamingException, SQLException, IOException
	{
		if(cat.isDebugEnabled())
			cat.debug("executeSQL(" + sql + ", " + dataSourceName + ", " + startIndex + ", " + maxRecords + ")");
		Connection connection = null;
		Statement statement = null;
		ResultSet resultSet = null;
		try
		{
			Context context = new InitialContext();
			DataSource dataSource = (DataSource)context.lookup(dataSourceName);
			connection = dataSource.getConnection();
			// A negative start is treated as zero, meaning no rows are skipped.
			if(startIndex < 0)
				startIndex = 0;
			if (connection.getMetaData().supportsResultSetType(ResultSet.TYPE_SCROLL_INSENSITIVE) )
			{
				statement = connection.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			    statement.execute(sql);
				resultSet = statement.getResultSet();
			    if(startIndex > 0)
			    {

					// absolute is 1-based, so with startIndex 10 the cursor rests on row 10 and
					// the next call to next() reads row 11, the same position the forward-only
					// loop reaches.
					resultSet.absolute(startIndex);
			    }
			}
			else
			{

		        statement = connection.createStatement();
		        statement.execute(sql);

		        resultSet = statement.getResultSet();

		        // Forward-only cursor: skip rows up to startIndex
		        for(int dcount=0; dcount < startIndex;dcount++)
		        {
		            if (!resultSet.next())
		                break;
		        }
			}
			Element re = ResultSetSerializationHandler.resultSet2XMLString(resultSet,new Integer(maxRecords));
			// The count runs on the same still-open connection before finally closes it; as a
			// separate query it ignores paging and the maxRecords cap.
			int rc = getRecordCount(sql, connection);
			re.setAttribute("recordCount", Integer.toString(rc));
			return re;
		}
		finally
		{
			if(resultSet != null) resultSet.close();
			if(statement != null) statement.close();
			if(connection != null)
			{
				try { connection.commit(); } catch (Exception e) { }
				connection.close();
			}
		}
	}



	/**
	 * Output parameter elements come first, in list order, each with its name upper-cased and its
	 * value read as a string by placeholder index. Then each result set the call produced is
	 * appended, until getMoreResults returns false.
	 */
	private static Element procedureResults2XML(CallableStatement callableStatement, List outputParameterList) throws SQLException, IOException
	{
		Element procedureResultsElement = new Element("procedureResults");
		Iterator it = outputParameterList.iterator();
		while(it.hasNext())
		{
			Queries.OutputParameter outParam = (Queries.OutputParameter)it.next();
			Element outputParamElement = new Element("outputParameter");
			outputParamElement.setAttribute(new Attribute("name", outParam.getName().toUpperCase()));
			outputParamElement.setText(callableStatement.getString(outParam.getIndex()));
			procedureResultsElement.addContent(outputParamElement);
		}
		ResultSet rs = callableStatement.getResultSet();
		while(rs != null)
		{
			try
			{
				procedureResultsElement.addContent(ResultSetSerializationHandler.resultSet2XMLString(rs));
			}
			finally
			{
				try
				{
					// Each result set is closed even when serialization fails; a close failure is
					// handed to ignoreException so it cannot replace the exception already in
					// flight.
					rs.close();
				}
				catch(SQLException e)
				{
					ExceptionLogger.ignoreException(e);
				}
			}
			rs = callableStatement.getMoreResults() ? callableStatement.getResultSet() : null;
		}
		return procedureResultsElement;
	}

	/**
	 * Shapes an update count like a one-row, one-column result set so callers read it as they read
	 * query output. For example, 3 changed rows give a resultSet with recordCount 1 and
	 * columnCount 1, holding one record whose column alteredRecordCount contains 3.
	 */
	private static Element updateCount2XML(int updateCount)
	{
		Element resultSetElement = new Element("resultSet");
		Element record = null;
		record = new Element("record");
		Element column = new Element("column");
		column.setAttribute("name", "alteredRecordCount");
		column.setText(Integer.toString(updateCount));
		record.addContent(column);
		resultSetElement.addContent(record);
		resultSetElement.setAttribute(new Attribute("recordCount", Integer.toString(1)));
		resultSetElement.setAttribute(new Attribute("columnCount", Integer.toString(1)));
		return resultSetElement;
	}

	private static Integer getRecordCount(String originalQuery,Connection connection) throws SQLException {
		if(cat.isDebugEnabled())
			cat.debug("getRecordCount(" + originalQuery + ", " + connection + ")");
		// The query is wrapped as a derived table aliased a, since several databases require an
		// alias on a subquery in FROM. The method returns null when the count yields no row, and
		// the caller's connection is left open.
		String sql = "select count(*) from ("
				+ originalQuery
				+ ") a";
		Statement statement = null;
		ResultSet resultSet = null;
		try
		{
			statement = connection.createStatement();
			statement.execute(sql);

			resultSet = statement.getResultSet();
			if (resultSet.next()) {
				return resultSet.getInt(1);
			}
			return null;
		}
		finally
		{
			if(resultSet != null) resultSet.close();
			if(statement != null) statement.close();
		}
	}

}
