package com.alvilin.core.script.js.objects;

import com.alvilin.core.StringUtils;
import com.alvilin.core.script.js.JSHelper;
import com.alvilin.core.script.js.TWObjectScriptable;
import com.alvilin.utility.ExceptionLogger;

import java.sql.Blob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Vector;

import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
  * Class to provide Database query capabilities
  * 
  */
public class DBResultSetSCR 
  extends TWObjectScriptable
  {
  /**
   * Counts next() calls since the query was last run, including the one that ran past the last
   * row. first() leaves it unchanged.
   */
  private int position = 0;

  private ResultSet resultSet; // The SQL Result created by the SQL select statement
  private java.sql.Connection connection = null; // the database connection
  private Statement statemnt = null;  // the SQL statement execution value
  // Specify if this object should be read only
  private boolean readOneAndClose = false;
  /// Flag holding the last next() result was true
  private boolean lastNextResult = true;
  // The data object to hold the data of the current row
  // we need this, because the current row in a ResultSet might be different
  // than the row the script would like to access
  private ArrayList currentRowData = null;
  // The list of column names of the current query
  private Vector columns = null;
  /// manually set if cursor was already moved (e.g. result.first() etc. was called)
  private boolean curs_moved = false; 

/** 
  * Returns the JS Class name
  * 
  * @see com.alvilin.core.script.js.TWObjectScriptable#getClassName()
  */
  public String getClassName()
    {
    return "DBResultSet";
    }
  
/** 
  * Re-runs the query and moves the cursor back to the stored position.
  */ 
  public void activateJSObject()
    {
    // pos is the value passivateJSObject saved before it closed the connection.
    int pos = ((Integer) getDataObject("pos")).intValue();
    // The re-run query starts before the first row, so position is reset and next() is replayed
    // pos times. With pos 3, next() runs three times and position is 3 again.
    position = 0;
    initializeQuery();
    if (pos > 0) 
      { 
      for (int x = position; x < pos; x++) 
        {
        jsFunction_next();
        }
      }
       
    }
	
	public void passivateJSObject()
		{
		// The position is saved before closing so that activation can restore it. A failed close
		// is logged and passivation goes on.
		setObjectData("pos", position);
		try { jsFunction_close(); } catch (Exception e) { ExceptionLogger.ignoreException(e); }
		}
  
  /**
   * Constructor to execute the database query and initialize a way
   * to use the resultSet returned from the query.
   * 
   * @param cx the Context to pull the Global and Arguments from
   * @param args the definition arguments of this Class (DBResultSet(poolName, query))
   * @param ctorObj the Function object that is this class
   * @param inNewExpr if this is a "new" expression
   * @see org.mozilla.javascript.ScriptableObject#defineClass(Scriptable scope, Class cl)
   */
  public static Scriptable jsConstructor(Context cx, Object[] args, Function ctorObj, boolean inNewExpr)
    {
    // initialize the Object so other functions can be called on it
    DBResultSetSCR dbres = new DBResultSetSCR();
    // Only exactly three arguments set the read mode. With two or more than three it stays false.
    if (args.length == 3)
      {
      // Check if we have to read this object only once, has to be read_only, means readOneAndClose
      if (Context.toString(args[2]).equals("true"))
        {
        dbres.readOneAndClose = true;
        }
      else if (Context.toString(args[2]).equals("false"))
        {
        dbres.readOneAndClose = false;
        }
      else
        {
        throw Context.reportRuntimeError("Third argument has to be 'true' or 'false'");
        }
      } 
    // Store the pool name, query and read mode
    if (args.length >= 2)
      {
      // The pool, query and mode are kept in object data so that initializeQuery can run again
      // after activation.
      dbres.setObjectData("jndiPool", Context.toString(args[0]));
      dbres.setObjectData("query", Context.toString(args[1]));
      dbres.setObjectData("readOneAndClose", dbres.readOneAndClose);
      
	    // initialize the query
	    dbres.initializeQuery();
	
	    return dbres;
      }
    else
      {
      throw Context.reportRuntimeError("DBResultSet() needs at least two arguments.");
      }      
    }
  
  /**
	 * This method initializes the DB connection and executes the query
	 */
  protected void initializeQuery()
    {
  	String pool = (String) getDataObject("jndiPool");
  	String query = (String) getDataObject("query");
  	
    // Look up the data source and open a connection
    try
      {
      // pool is looked up as a JNDI name and must resolve to a DataSource.
      javax.naming.Context context = new InitialContext();
      javax.sql.DataSource dataSource = (javax.sql.DataSource) context.lookup(pool);

      connection = dataSource.getConnection();
      }
    catch (Exception e)
      {
      throw Context.reportRuntimeError("Failed to initialize Database pool (Error: " + e + ")");
      }
    
    // Execute the query
    try
      {
      // A scrollable cursor is needed so first() can move back to the first row. Insensitive means
      // later changes in the database are not seen.
      statemnt = connection.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
      // execute returns false for statements without rows. resultSet is then null, and get falls
      // back to ordinary properties.
      if (statemnt.execute(query))
        resultSet = statemnt.getResultSet(); // There is a result set -> return the data
      else
        resultSet = null; // There is no result set -> Return Data will be empty
      }
    catch (Exception e)
      {
      // Whatever was opened before the failure is closed before the error goes to the script.
      try { jsFunction_close(); } catch (Exception ignore) { ExceptionLogger.ignoreException(ignore); }
      throw Context.reportRuntimeError("Failed to Execute query (Error: " + e + ")");
      }

    // If this object has to be read only once we have to close all resources
    // used to execute the query. This can only be done after the call to
    // this.getRowData() in order to not to loose the connection and SQL
    // result
    if (((Boolean) getDataObject("readOneAndClose")).booleanValue())
      {
      // Read the first result from the query
      // this call already sets the cursor to the first row 
      // (assuming that jsFunction_first() would have been called from the script
      getRowData();
      // Close the connection to the database
      jsFunction_close();
      }
    }

  /**
   * Fills currentRowData with every column of the current row. Index 0 holds a placeholder so that
   * column n sits at index n. SQL NULL is stored as NOT_FOUND, and errors are only printed, so the
   * row may be left incomplete.
   */
  private void getRowData()
    {
    try
      {
      // if the columns have not been parsed before, parse columns now
      if (columns == null)
        parseColumns();

      // for each column, get the database query result for this column
      for (int i=0; i<columns.size(); i++)
        {
        // The lookup goes through get(String) and get(int). If nothing has moved the cursor yet,
        // this first lookup moves it to the first row.
        Object o = this.get( (String)columns.get(i), this);
        // if the row has not been initialized so far, initialize it
        if (currentRowData == null)
          {
          currentRowData = new ArrayList(columns.size());
          currentRowData.add( "dummy" );
          }
        // null values are stored as NOT_FOUND
        if ( o != null )
        	currentRowData.add( o );
        else
        	currentRowData.add( ScriptableObject.NOT_FOUND );
        }
      }
    catch ( Exception e )
      {
      e.printStackTrace();
      }
    }
  
  /**
   * Accessor function for the NativeArray of columns in the query.
   * 
   * This function will return the column names in a JavaScript Array.
   * 
   * @return NativeArray the list of column names for the query
   */
  public NativeArray jsGet_columns()
    {
    // if the columns have not been parsed before, parse columns now
    if (columns == null)
      parseColumns();
    return JSHelper.collectionToJSArray( columns, this );
    }
  
  /**
	 * Move the cursor to the first result of the SQL query.
	 * 
	 * @return boolean if there was a result from the first
	 */
  public boolean jsFunction_first()
		{
		try 
			{
			// The cached row belongs to the old cursor row, so it is dropped and values are read
			// again.
			curs_moved = true;
			currentRowData = null;
			return resultSet.first();
			}
		catch (SQLException e)
			{
			throw Context.reportRuntimeError("DBResultSet.first() failed (Reason: " + e + ")");
			}
		}
      
  /**
    * Move the cursor to the next result of the SQL query.
    *   
    * @return boolean if there was another result
    */
  public boolean jsFunction_next()
    {
    try
      {
		curs_moved = true;
		currentRowData = null;
      	// Only next() updates lastNextResult. position goes up even when next() returns false.
      	lastNextResult = resultSet.next();
      	position++;
      return lastNextResult;
      }
    catch (SQLException e)
      {
      throw Context.reportRuntimeError("DBResultSet.next() failed (Reason: " + e + ")");
      }
    }
  
	public void jsFunction_close()
		{
		try 
			{
			// Resources are closed in reverse order of creation. A failed commit is ignored so
			// that the connection is still closed.
			if (resultSet != null) 
				resultSet.close();
			if (statemnt != null)
				statemnt.close();
			if (connection != null) {
				try
					{ connection.commit(); }
				catch (Exception ignore) 
					{}
				connection.close();
				}
			}
		catch (Exception e)
			{
			throw Context.reportRuntimeError("DBResultSet.close() failed (Reason: " + e + ")");
			}
		}

	/**
	 * Obtain the values returned in the result set
	 * 
	 * @return Object the actual data that will be returned in the
	 * Database (the data we are holding on to).
	 * @see org.mozilla.javascript.ScriptableObject#get(String id, Scriptable start)
	 */
  public Object get(String id, Scriptable start)
    {
    // This happens before anything from the query or result set is established. We can't load properties,
    // cause there is nothing to load from
    if (resultSet == null)
      return super.get(id, start);

    // Column names are matched in upper case, the same way parseColumns stores them, so a name
    // lookup ignores case. Names that are not columns fall through to ordinary properties.
    if(id != null && id instanceof String)
      {
      // get the column metadata if we don't have it yet
      if(this.columns == null)
        parseColumns();

      // try to find the given string name in the column headers
      // if we find it, make our index the location of the column, 
      // otherwise give up and use the one the user gave us
      final int col = this.columns.indexOf( id.toUpperCase() );
      if ( col >= 0 )
        return get(col+1, start);
      }
    // This will retrieve the values we pre-loaded
    return super.get(id, start);
    }

  public Object get(int id, Scriptable start)
    {
    // Column numbers start at 1. Cache index 0 holds only the placeholder.
    if (id == 0)
      {
      throw Context.reportRuntimeError("ID must be greater than 0");
      }
    // This happens before anything from the query or result set is established. We can't load properties,
    // cause there is nothing to load from
    if (resultSet == null)
      return super.get(id, start);
    // The first read made without first() or next() moves the cursor to the first row itself.
    try
      {
      // if cursor was not moved manually fetch next row
      if (!curs_moved)
      	jsFunction_next();

      // means jsFunction_next failed before -> return null instead of NOT_FOUND
      // to avoid caching of this property which might have changed in the meantime
      if (!lastNextResult)
      	return null;
      
	  // if we have already fetched the data
	  // return it and don't access the result set again
	  if ( currentRowData != null && currentRowData.size() > id )
		return currentRowData.get( id );
	
      // Columns not in the cache are read from the result set on every access. Timestamps and
      // dates come back as TWDateSCR objects.
      ResultSetMetaData meta = resultSet.getMetaData();
      Object result;
      switch (meta.getColumnType(id))
        {
        case java.sql.Types.LONGVARBINARY:
        case java.sql.Types.BLOB:
          Blob blo = resultSet.getBlob(id);
          // JDBC blob positions start at 1, and the length is cut to int, so the whole blob is
          // read when it fits in an int.
          if (blo != null)
            result = getBlobString(blo.getBytes(1,(int)blo.length()));
          else
            result = null;
          break;
        case java.sql.Types.TIMESTAMP:
          Timestamp t = resultSet.getTimestamp(id);
          if (t != null)
            {
            TWDateSCR date = JSHelper.newClass(TWDateSCR.class, this);
            date.setDate(t);
            result = date;
            }
          else
            result = null;
          break;
        case java.sql.Types.DATE:
          Date d = resultSet.getDate(id);
          if (d != null)
            {
            TWDateSCR date = JSHelper.newClass(TWDateSCR.class, this);
            date.setDate(d);
            result = date;
            }
          else
            result = null;
          break;
        default:
          // Every other column type is returned as a string.
          result = resultSet.getString(id);
        }
      return result;
      }
    catch (Exception e)
      {
      e.printStackTrace();
      throw Context.reportRuntimeError("DBResultSet column " + id + " failed (Reason: " + e + ")");
      }
    }

  /** 
   * encode binary data into string for javascript, if it is no binary string
   * no character in this string should have ascii less than 0x20, except for newline, carriagereturn and tab
   * 
   * @param bytes
   * @return Either encoded byte sequence with BASE64 enclosure, or string itself
   */
  private String getBlobString(byte bytes[])
    {
    // Masking with 0xff makes bytes 0x80 and above count as high values, not negative ones. Bytes
    // 'a','b' give "ab"; any byte 0x00 gives the whole blob as BASE64[...].
    for (int i=0; i<bytes.length; i++)
      if ((bytes[i] & 0xff) < 0x20 && bytes[i] != '\n' && bytes[i] != '\r' && bytes[i] != '\t')
        return "BASE64["+com.alvilin.core.StringUtils.encodeBase64(bytes)+"]";
    // The bytes are decoded with the platform default charset.
    return new String(bytes);
    }


  /**
   * Parses the column meta data from the result set
   */
  private void parseColumns()
    {
    // Nothing to map
    if (resultSet == null) return;
    try
      {
      ResultSetMetaData meta = resultSet.getMetaData();
      int count = meta.getColumnCount();

      columns = new Vector(count);
      int[] types = new int[count];

      for (int j = 0; j < count; j++)
      {
        // Names are upper-cased so that get(String) can match them without regard to case.
        columns.add( (meta.getColumnName(j+1)).toUpperCase() );
        types[j] = meta.getColumnType(j+1);
      }
      }
    catch (SQLException e)
      {
      e.printStackTrace();
      // If we can't parse anything, we can't access any info from the query.
      // Let's throw an exception to let the user know.
      throw Context.reportRuntimeError("DBResultSet.columns failed (Reason: " + e + ")");
      }
    } 
}
