/*
 * Hands out and releases connections of the registry's data source through Spring's
 * DataSourceUtils, so a connection bound to the current transaction is reused rather than opened
 * anew.
 */
package com.alvilin.server.psapi.utils;

import com.alvilin.core.Registry;
import com.alvilin.server.RegistryConstants;

import java.sql.Connection;

import javax.sql.DataSource;

import org.springframework.jdbc.datasource.DataSourceUtils;

public class DBConnection
{

   public static Connection getConnection()
   {
      DataSource dataSource =
              Registry.getInstance().getObject(RegistryConstants.JDBC_DATASOURCE);
      return DataSourceUtils.getConnection(dataSource);
   }

   public static void close(Connection connection)
   {
      DataSource dataSource =
              Registry.getInstance().getObject(RegistryConstants.JDBC_DATASOURCE);
      // The same data source is passed so releaseConnection can tell a transaction-bound
      // connection, which stays open, from one it should close.
      DataSourceUtils.releaseConnection(connection, dataSource);
   }
}
