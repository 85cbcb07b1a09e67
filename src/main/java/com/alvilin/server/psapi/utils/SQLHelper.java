/*
 * Asks the database for its current date with a single SELECT GETDATE() query, run through a JDBC
 * template held in a static field.
 */
package com.alvilin.server.psapi.utils;

import com.alvilin.core.Registry;
import com.alvilin.server.RegistryConstants;

import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class SQLHelper
{
   private static final Logger log = Logger.getLogger(SQLHelper.class);

   /**
    * Resolved when the class is first initialized, so the registry must hold the template before
    * SQLHelper is first used.
    */
   private static final SimpleJdbcTemplate jdbc =
           Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE);

   public static Date getServerDate()
   {
      return (Date)jdbc.getJdbcOperations().query(
              "SELECT GETDATE()",
              new Object[]{},
              new ResultSetExtractor()
              {
                 public Object extractData(ResultSet rs) throws SQLException, DataAccessException
                 {
                    Date dd = null;
                    // Walks every returned row and keeps the last value; the query yields one row,
                    // and an empty result leaves null.
                    while (rs.next())
                    {
                       dd = rs.getDate(1);
                    }
                    return dd;
                 }
              }
      );
   }
}
