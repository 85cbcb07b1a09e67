/*
 * Runs SQL and stored procedures against a DataSource looked up by JNDI name, and returns the
 * results as XML strings or Lists. executeUpdate, executeSQL and callStoredProcedure each get a
 * fresh connection and run one statement. In a finally block they then commit and close the
 * connection, whether or not the statement succeeded. Query rows pass through resultSet2XML.
 * Procedure output goes through procedureResults2XML, which reads the OutputParameter records
 * collected while the procedure's metadata was read.
 */
package com.alvilin.server.eai.util;

import com.alvilin.utility.ExceptionLogger;

import java.io.IOException;
import java.io.StringWriter;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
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
import org.apache.log4j.Logger;
import org.jdom.Attribute;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Query Helper class.  Includes methods to execute SQL via a JDBC connection and return the result sets as Lists or xml.
 */
public class Queries {
	private static final Category cat = Logger.getLogger(Queries.class.getName());

	/**
	 * One procedure column to be registered as an output; index is its 1-based position among the
	 * procedure's columns and value is the caller's argument text at that position.
	 */
	static class OutputParameter {
		private int index;
		private String name;
		private int sqlType;
		private boolean isInputOuput;
		private String value;

		OutputParameter(int index, String name, int sqlType, boolean isInputOutput, String value) {
			this.index = index;
			this.name = name;
			this.sqlType = sqlType;
			this.isInputOuput = isInputOutput;
			this.value = value;
		}

		int getIndex() {
			return this.index;
		}

		String getName() {
			return this.name;
		}

		int getSQLType() {
			return this.sqlType;
		}

		boolean isInputOutput() {
			return this.isInputOuput;
		}

		String getValue() {
			return this.value;
		}

		public String toString() {
			return "[name: " + name + ",index: " + index + ",sqlType: " + sqlType + ",isInputOuput: " + isInputOuput + ",value: " + value + "]";
		}
	}

	/**
	 * Returns the update count from executeUpdate; the statement is closed before the connection
	 * is committed and closed.
	 */
	public static int executeUpdate(String sql, String dataSourceName) throws NamingException, SQLException {
		Connection connection = null;

		try {
			Context context = new InitialContext();
			DataSource dataSource = (DataSource) context.lookup(dataSourceName);
			connection = dataSource.getConnection();

			Statement st = null;

			try {
				st = connection.createStatement();
				return st.executeUpdate(sql);
			} finally {
				if (st != null) st.close();
			}

		} finally {
			if (connection != null) {
				try {
					// Commit runs even after a failed statement, and its own failure is swallowed
					// so that close still happens and an exception thrown here does not replace
					// the statement's exception.
					connection.commit();
				} catch (Exception e) {
					; //Commit failures are ignored.
				}
				connection.close();
			}
		}
	}
	
	
	public static String executeSQL(String sql, String dataSourceName) throws NamingException, SQLException, IOException {
		Connection connection = null;

		try {
			Context context = new InitialContext();
			DataSource dataSource = (DataSource) context.lookup(dataSourceName);
			connection = dataSource.getConnection();

			Statement st = null;
			ResultSet rs = null;

			try {
				st = connection.createStatement();
				rs = st.executeQuery(sql);
				return resultSet2XML(rs);
			} finally {
				if (rs != null) rs.close();
				if (st != null) st.close();
			}

		} finally {
			if (connection != null) {
				try {
					connection.commit();
				} catch (Exception e) {
					; //Commit failures are ignored.
				}
				connection.close();
			}
		}
	}

	/**
	 * Returns a list of rows, each itself a List; row 0 holds the column names and the data rows
	 * follow, so an empty result gives a list of size one.
	 */
	public static List resultSet2List(ResultSet resultSet) throws SQLException {
		ResultSetMetaData metaData = resultSet.getMetaData();
		int columnCount = metaData.getColumnCount();

		List records = new ArrayList();
		List columnNamesRecord = new ArrayList();
		for (int i = 1; i <= columnCount; i++) {
			columnNamesRecord.add(metaData.getColumnName(i));
		}
		records.add(columnNamesRecord);

		List cells = null;

		while (resultSet.next()) {
			cells = new ArrayList(columnCount);

			for (int i = 1; i <= columnCount; i++) {
				cells.add(resultSet.getObject(i));
			}

			records.add(cells);
		}
		return records;
	}

	public static String resultSet2XML(ResultSet resultSet) throws SQLException, IOException {

		ResultSetMetaData metaData = resultSet.getMetaData();
		int columnCount = metaData.getColumnCount();

		Element resultSetElement = new Element("resultSet");

		Element record = null;
		Element column = null;
		int recordCount = 0;
		// Each row becomes a record element with one column element per column, named from
		// getColumnName.
		while (resultSet.next()) {
			record = new Element("record");

			for (int i = 1; i <= columnCount; i++) {
				column = new Element("column");
				column.setAttribute("name", metaData.getColumnName(i));
				column.setText(resultSet.getString(i)); // force all to string.
				record.addContent(column);
			}

			resultSetElement.addContent(record);
			recordCount++;
		}

		// The counts are set as attributes after the loop because the record count is only known
		// once every row has been read.
		resultSetElement.setAttribute(new Attribute("recordCount", Integer.toString(recordCount)));
		resultSetElement.setAttribute(new Attribute("columnCount", Integer.toString(columnCount)));

		StringWriter sw = new StringWriter();
		XMLOutputter outputter = new XMLOutputter();
		outputter.setFormat(Format.getRawFormat().setIndent("  "));
		outputter.output(resultSetElement, sw);

		return sw.toString();
	}

	public static String callStoredProcedure(String procName, String schemaName, String arguments, String dataSourceName)
		throws NamingException, SQLException, IOException {

		Connection connection = null;

		try {
			Context context = new InitialContext();
			DataSource dataSource = (DataSource) context.lookup(dataSourceName);
			connection = dataSource.getConnection();

			DatabaseMetaData metaData = connection.getMetaData();

			// The pattern "%" matches every column name, so all columns of the procedure in the
			// given schema come back, in the order the driver reports them.
			ResultSet procColumns = metaData.getProcedureColumns(null, schemaName, procName, "%");

			// Arguments are matched to procedure columns by position: argument i belongs to the
			// i-th column returned by the metadata, return and result columns included.
			String[] args = Strings.parseDelimited(arguments, Strings.COMMA);

			boolean containsReturnParam = false;
			List outputParameterList = new ArrayList();
			String name;
			int sqlType, index = 1, columnType;
			boolean inputOutput;
			String value;
			while (procColumns.next()) {
				columnType = procColumns.getInt("COLUMN_TYPE");
				name = procColumns.getString("COLUMN_NAME");
				sqlType = procColumns.getInt("DATA_TYPE");
				inputOutput = columnType == DatabaseMetaData.procedureColumnInOut;
				value = args[index - 1];

				// For a procedure with an IN then an OUT column and arguments "5,?", index 2 is
				// recorded as output, the args stay "5" and "?", and the call text becomes "{call
				// p(5,?)}".
				if (columnType == DatabaseMetaData.procedureColumnOut
					|| columnType == DatabaseMetaData.procedureColumnInOut
					|| columnType == DatabaseMetaData.procedureColumnResult
					|| columnType == DatabaseMetaData.procedureColumnReturn) {

					outputParameterList.add(new OutputParameter(index, name, sqlType, inputOutput, value));

					if (inputOutput) {
						// An IN OUT argument's literal is kept in the OutputParameter, and its
						// place in the call text becomes a parameter marker so it can be bound
						// with setObject below.
						args[index -1] = "?";
					}

					if (columnType == DatabaseMetaData.procedureColumnReturn) {
						containsReturnParam = true;
					}
				}
				index++;
			}

			// Only a return column adds the "?=" prefix of the JDBC call escape.
			String returnParam = containsReturnParam ? "?= " : "";

			// All arguments other than IN OUT ones are copied into the call text exactly as given.
			String sql = "{" + returnParam + "call " + procName + "(" + Strings.formatIntoDelimitedString(args, Strings.COMMA) + ")}";
			if (cat.isDebugEnabled()) cat.debug("Preparing Call with sql: " + sql);
			
			CallableStatement callableStatement = connection.prepareCall(sql);

			Iterator it = outputParameterList.iterator();
			OutputParameter param;
			while (it.hasNext()) {
				param = (OutputParameter) it.next();
				// IN OUT parameters get their input value bound first; then every recorded
				// parameter is registered as output at its column index.
				if (param.isInputOutput()) {
					if (cat.isDebugEnabled()) cat.debug("Binding inputOutput variable's input value: " + param);
					callableStatement.setObject(param.getIndex(), param.getValue(), param.getSQLType());
				}
				if (cat.isDebugEnabled()) cat.debug("Registering output parameter: " + param);
				callableStatement.registerOutParameter(param.getIndex(), param.getSQLType());
			}

			callableStatement.execute();

			// The results are read here, before the finally block commits and closes the
			// connection, because they come from the still-open statement.
			return procedureResults2XML(callableStatement, outputParameterList);
		} finally {
			if (connection != null) {
				try {
					connection.commit();
				} catch (Exception e) {
					; //Commit failures are ignored.
				}
				connection.close();
			}
		}
	}

	/**
	 * Builds a procedureResults element with one outputParameter element per recorded parameter,
	 * each read back with getString, then appends every result set the statement produced.
	 */
	private static String procedureResults2XML(CallableStatement callableStatement, List outputParameterList)
		throws SQLException, IOException {

		Element procedureResultsElement = new Element("procedureResults");

		Iterator it = outputParameterList.iterator();
		Element outputParamElement;
		OutputParameter outParam;
		while (it.hasNext()) {
			outParam = (OutputParameter) it.next();
			outputParamElement = new Element("outputParameter");
			outputParamElement.setAttribute(new Attribute("name", outParam.getName()));
			outputParamElement.setText(callableStatement.getString(outParam.getIndex())); //Read all outparameters back as strings.
			procedureResultsElement.addContent(outputParamElement);
		}
		
		
		ResultSet rs = callableStatement.getResultSet();
		while (rs != null) {
			try {
				// resultSet2XML returns a String, so each result set's XML is added as text
				// content of this element.
				procedureResultsElement.addContent(resultSet2XML(rs));
			}finally {
				try {
					rs.close();
				} catch (SQLException e) {
					//Failures while closing the result set are ignored.
					ExceptionLogger.ignoreException(e);
				}
			}
			// getMoreResults closes the current result set and returns false when the next result
			// is an update count or there are none left, which ends the loop.
			rs = callableStatement.getMoreResults() ? callableStatement.getResultSet() : null;
		}
		

		StringWriter sw = new StringWriter();
		XMLOutputter outputter = new XMLOutputter();
		outputter.setFormat(Format.getRawFormat().setIndent("  "));
		outputter.output(procedureResultsElement, sw);

		return sw.toString();
	}
}
