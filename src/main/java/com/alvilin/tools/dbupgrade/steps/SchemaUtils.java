/*
 * Answers whether a named index, table or column exists in a database by scanning JDBC metadata
 * through a ConnectionCallback on the upgrade context's template for that database. Each method
 * walks the metadata result sets row by row and stops at the first case-insensitive match, closing
 * every result set in finally blocks even on that early return. Names are matched in any catalog
 * and schema the connection can see, so a match anywhere counts.
 */
package com.alvilin.tools.dbupgrade.steps;

import com.alvilin.tools.dbupgrade.DatabasePointer;
import com.alvilin.tools.dbupgrade.UpgradeContext;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ConnectionCallback;

/**
 * Questions about the schema of a database, answered from the JDBC metadata. Table, column and
 * index names are compared without regard to case, since databases store them in upper or lower
 * case.
 */
public final class SchemaUtils
{
   private SchemaUtils()
   {
   }

   /**
    * Lists every table, then reads the index info of each one, so the cost grows with the number
    * of tables.
    */
   public static boolean indexExists(UpgradeContext ctx, DatabasePointer database, final String indexName)
   {
      return (Boolean) ctx.getJdbcTemplate(database).getJdbcOperations().execute(new ConnectionCallback()
      {
         public Object doInConnection(Connection connection) throws SQLException, DataAccessException
         {
            DatabaseMetaData metaData = connection.getMetaData();
            ResultSet tables = metaData.getTables(null, null, "%", new String[] {"TABLE"});
            try
            {
               while (tables.next())
               {
                  String schema = tables.getString("TABLE_SCHEM");
                  String table = tables.getString("TABLE_NAME");
                  // unique=false returns all indexes, not only unique ones, and approximate=true
                  // lets the driver give cached statistics; statistic rows have a null INDEX_NAME,
                  // which equalsIgnoreCase treats as no match.
                  ResultSet indexes = metaData.getIndexInfo(null, schema, table, false, true);
                  try
                  {
                     while (indexes.next())
                     {
                        // For example, idx_task matches an index stored as IDX_TASK.
                        if (indexName.equalsIgnoreCase(indexes.getString("INDEX_NAME")))
                        {
                           return Boolean.TRUE;
                        }
                     }
                  }
                  finally
                  {
                     indexes.close();
                  }
               }
            }
            finally
            {
               tables.close();
            }
            return Boolean.FALSE;
         }
      });
   }

   /**
    * Only entries of type TABLE are searched, so a view of that name gives false.
    */
   public static boolean tableExists(UpgradeContext ctx, DatabasePointer database, final String tableName)
   {
      // The callback returns a Boolean on every path, and execute hands back what the callback
      // returns, so the cast holds.
      return (Boolean) ctx.getJdbcTemplate(database).getJdbcOperations().execute(new ConnectionCallback()
      {
         public Object doInConnection(Connection connection) throws SQLException, DataAccessException
         {
            ResultSet tables = connection.getMetaData().getTables(null, null, "%", new String[] {"TABLE"});
            try
            {
               while (tables.next())
               {
                  if (tableName.equalsIgnoreCase(tables.getString("TABLE_NAME")))
                  {
                     return Boolean.TRUE;
                  }
               }
            }
            finally
            {
               tables.close();
            }
            return Boolean.FALSE;
         }
      });
   }

   public static boolean columnExists(UpgradeContext ctx, DatabasePointer database, final String tableName, final String columnName)
   {
      return (Boolean) ctx.getJdbcTemplate(database).getJdbcOperations().execute(new ConnectionCallback()
      {
         public Object doInConnection(Connection connection) throws SQLException, DataAccessException
         {
            // Reads the columns of every table in every schema and filters by table name here
            // rather than in the metadata query.
            ResultSet columns = connection.getMetaData().getColumns(null, null, "%", "%");
            try
            {
               while (columns.next())
               {
                  if (tableName.equalsIgnoreCase(columns.getString("TABLE_NAME"))
                      && columnName.equalsIgnoreCase(columns.getString("COLUMN_NAME")))
                  {
                     return Boolean.TRUE;
                  }
               }
            }
            finally
            {
               columns.close();
            }
            return Boolean.FALSE;
         }
      });
   }
}
