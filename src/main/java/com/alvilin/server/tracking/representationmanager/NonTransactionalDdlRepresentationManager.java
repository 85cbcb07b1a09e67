/*
 * Runs each representation-manager command on one of two paths, chosen by the isDdl flag. DDL gets
 * its own connection from the "jdbc/PerformanceDB" JNDI factory through
 * DbUtils.executeWithConnection. It is wrapped in an anonymous PL/SQL block that runs as an
 * autonomous transaction and sets the session DDL lock timeout to 30 before the command and back
 * to 0 after it. Any other command runs through the inherited JDBC template inside a Spring
 * transaction with REQUIRED propagation.
 */
package com.alvilin.server.tracking.representationmanager;

import com.alvilin.core.AlraNoCallable;
import com.alvilin.core.AlraNoException;
import com.alvilin.utility.ThunderdomeMarker;
import com.alvilin.utility.db.DbUtils;
import com.alvilin.utility.db.JndiConnectionFactory;
import com.alvilin.utility.spring.ProgrammaticTransactionSupport;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;
import org.springframework.transaction.annotation.Propagation;

/**
 * This is an alternative representation manager that avoids using DDL statements within Spring transaction boundaries.
 * <p/>
 * The DDL wrapper is Oracle PL/SQL, so this class only works against Oracle.
 */
public class NonTransactionalDdlRepresentationManager extends RepresentationManager {

  private static Logger log = Logger.getLogger(NonTransactionalDdlRepresentationManager.class);

  public NonTransactionalDdlRepresentationManager(String synchronizationId) throws AlraNoException {
    super(synchronizationId);
  }

  @Override
  protected void executeCommand(final String command, boolean isDdl) throws AlraNoException {
    if (isDdl) {
      //use DbUtils to avoid transactions, but throw the DDL lock timeout commands into an autonomous transaction
      try {
        ThunderdomeMarker.todo(new String[]{"THU-5068", "Move this into 63Database.xml"});
        // The connection comes from the JNDI factory rather than the JDBC template, so the DDL
        // does not join whatever Spring transaction the caller may have open.
        DbUtils.executeWithConnection(new JndiConnectionFactory("jdbc/PerformanceDB"), new DbUtils.ConnectionExecuteFunction() {
          @Override
          public Object execute(Connection c) throws SQLException, AlraNoException {
            try {
              Statement s = null;
              // Single quotes are doubled so the command can be embedded in an execute immediate literal.
              String escapedCommand = command.replace("'", "''");
              // Example: the command comment on table t is 'x' is embedded as execute immediate
              // 'comment on table t is ''x''', which is why the doubling above must happen before
              // the concatenation.
              String statement="declare\n" +
                "pragma autonomous_transaction;\n" +
                "begin\n" +
                "  execute immediate 'alter session set ddl_lock_timeout=30';" +
                "  execute immediate '" + escapedCommand + "';\n" +
                "  execute immediate 'alter session set ddl_lock_timeout=0';"+
                "end;";
              if (log.isDebugEnabled()) {
                log.debug("Executing DDL command " + statement + " using DBUtils.executeWithConnection");
              }
              try {
                s = c.createStatement();
                // The whole anonymous block goes to the database as a single call, so the timeout
                // change, the command and the reset run together in one round trip.
                s.executeUpdate(statement);
              } finally {
                if (s != null) {
                  s.close();
                }
              }
              return null;
            } catch (SQLException ex) {
              // The message carries the caller's original command, not the wrapped PL/SQL block.
              throw new AlraNoException("Unable to execute: " + command, ex);
            }
          }
        });
      } catch (SQLException ex) {
        // A SQLException raised by executeWithConnection itself is converted here.
        throw AlraNoException.asAlraNoException(ex);
      }
    } else {
      if (log.isDebugEnabled()) {
        log.debug("Executing DML command using REQUIRED");
      }
      // REQUIRED joins a transaction that is already active on the thread, or starts a new one if
      // none is.
      ProgrammaticTransactionSupport.get().execute(Propagation.REQUIRED, new AlraNoCallable<Void, RuntimeException>() {
        @Override
        public Void call() throws RuntimeException, AlraNoException {
          // The command runs exactly as given, with an empty argument array, so it must contain no
          // bind placeholders.
          getJdbcTemplate().update(command, new Object[0]);
          return null;
        }
      });
    }
  }

}
