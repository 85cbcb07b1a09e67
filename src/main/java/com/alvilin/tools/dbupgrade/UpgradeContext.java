package com.alvilin.tools.dbupgrade;

import com.alvilin.core.Registry;
import com.alvilin.server.RegistryConstants;
import com.alvilin.utility.db.DatabaseType;
import com.alvilin.utility.db.QueryUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.logging.Logger;

import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

/**
 * What the upgrade steps work with: a JDBC template per database, the schema version recorded in
 * each database, and the upgrade scripts.
 * <p>
 * The recorded version is kept in the table LSW_SYSTEM_SCHEMA (SCHEMA_KEY, SCHEMA_VERSION), one row
 * per database. Both databases are reached through the server's data source (the "jdbcTemplate" of
 * the registry); when the process and performance data share one database the two rows sit in the
 * same table.
 * <p>
 * Upgrade scripts are class path resources dbupgrade/&lt;database type&gt;/&lt;name&gt;.sql, e.g.
 * dbupgrade/postgres/ProcUpgradeTo751.sql; statements are separated by lines ending with ';'.
 * <p>
 * Whether the process server database is a Process Center repository (rather than a runtime
 * server) is given by the system property {@value #REPOSITORY_PROPERTY}.
 */
public class UpgradeContext
{
   private static final Logger logger = Logger.getLogger(UpgradeContext.class.getName());

   public static final String REPOSITORY_PROPERTY = "com.alvilin.tools.dbupgrade.repository";
   public static final String SCRIPT_ROOT = "dbupgrade/";

   private static final String SELECT_VERSION_SQL = "SELECT SCHEMA_VERSION FROM LSW_SYSTEM_SCHEMA WHERE SCHEMA_KEY = ?";
   private static final String UPDATE_VERSION_SQL = "UPDATE LSW_SYSTEM_SCHEMA SET SCHEMA_VERSION = ? WHERE SCHEMA_KEY = ?";
   private static final String INSERT_VERSION_SQL = "INSERT INTO LSW_SYSTEM_SCHEMA (SCHEMA_KEY, SCHEMA_VERSION) VALUES (?, ?)";

   private final boolean repository;

   public UpgradeContext()
   {
      // Read once, when the context is constructed. Changing the property later has no effect on
      // this context.
      this.repository = Boolean.getBoolean(REPOSITORY_PROPERTY);
   }

   public SimpleJdbcTemplate getJdbcTemplate(DatabasePointer database)
   {
      // Both pointers get the same template; the database argument is not used.
      return Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE);
   }

   public DatabaseType getDatabaseType(DatabasePointer database)
   {
      return QueryUtil.getDatabaseType();
   }

   /**
    * The schema version recorded in the database, or null when none is recorded.
    */
   public String getCurrentSchemaVersion(DatabasePointer database)
   {
      try
      {
         // A missing row surfaces as EmptyResultDataAccessException and is reported as null, not
         // as an error.
         return getJdbcTemplate(database).queryForObject(SELECT_VERSION_SQL, String.class, database.getSchemaKey());
      }
      catch (EmptyResultDataAccessException e)
      {
         return null;
      }
   }

   public void setCurrentSchemaVersion(DatabasePointer database, String version)
   {
      SimpleJdbcTemplate jdbc = getJdbcTemplate(database);
      // The update runs first, and the insert only when no row matched. So the first version
      // recorded for a key creates its row.
      if (jdbc.update(UPDATE_VERSION_SQL, version, database.getSchemaKey()) == 0)
      {
         jdbc.update(INSERT_VERSION_SQL, database.getSchemaKey(), version);
      }
      logger.info(database + " schema version recorded as " + version);
   }

   public boolean isRepository()
   {
      return repository;
   }

   /**
    * Runs the named upgrade script against the database, statement by statement.
    *
    * @throws IOException when the script cannot be found or read
    */
   public void runScript(DatabasePointer database, String scriptName) throws IOException
   {
      // Locale.ENGLISH keeps the lowercased type name independent of the default locale, for
      // example of the Turkish dotless i.
      String resource = SCRIPT_ROOT + getDatabaseType(database).name().toLowerCase(Locale.ENGLISH) + "/" + scriptName + ".sql";
      InputStream in = UpgradeContext.class.getClassLoader().getResourceAsStream(resource);
      if (in == null)
      {
         throw new IOException("Upgrade script " + resource + " was not found on the class path");
      }
      List<String> statements;
      // The whole script is read and the stream closed before any statement runs, so a read error
      // runs nothing.
      try
      {
         statements = readStatements(in);
      }
      finally
      {
         in.close();
      }
      SimpleJdbcTemplate jdbc = getJdbcTemplate(database);
      // A failing statement throws out of the loop, and the statements after it are not run.
      for (String statement : statements)
      {
         logger.fine("Executing: " + statement);
         jdbc.getJdbcOperations().execute(statement);
      }
      logger.info("Ran " + statements.size() + " statements of " + resource + " on the " + database);
   }

   /**
    * Splits a script into statements at lines that end with ';'. Lines starting with "--" are
    * comments.
    */
   static List<String> readStatements(InputStream in) throws IOException
   {
      List<String> statements = new ArrayList<String>();
      BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
      StringBuilder current = new StringBuilder();
      String line;
      while ((line = reader.readLine()) != null)
      {
         // Lines are trimmed, so indentation inside a statement is dropped. Only whole-line "--"
         // comments are skipped; a "--" after code stays in the statement.
         String trimmed = line.trim();
         if (trimmed.length() == 0 || trimmed.startsWith("--"))
         {
            continue;
         }
         if (trimmed.endsWith(";"))
         {
            // For example, the lines "CREATE TABLE T (", "  ID INT" and ");" give the single
            // statement "CREATE TABLE T (\nID INT\n)", without the ';'.
            current.append(trimmed, 0, trimmed.length() - 1);
            statements.add(current.toString());
            current.setLength(0);
         }
         else
         {
            current.append(trimmed).append('\n');
         }
      }
      // Text after the last ';' still becomes a final statement unless it is only whitespace.
      if (current.toString().trim().length() > 0)
      {
         statements.add(current.toString());
      }
      return statements;
   }
}
