/*
 * Scheduled task that recomputes blackout calendars. Each run calls
 * BlackoutCalendarUtils.updateBlackoutCalendar inside a TXCommand transaction, using a connection
 * factory built once when the task object is created.
 */
package com.alvilin.server.scheduler.tasks;

import com.alvilin.core.AlraNoException;
import com.alvilin.server.core.TXCommand;
import com.alvilin.server.scheduler.BlackoutCalendarUtils;
import com.alvilin.server.scheduler.FullTask;
import com.alvilin.server.scheduler.TaskExecutable;
import com.alvilin.utility.db.ConnectionFactory;
import com.alvilin.utility.db.SpringConnectionFactory;

import java.sql.SQLException;

import org.apache.log4j.Logger;

public class BlackoutCalendarUpdateTask implements TaskExecutable {


  private final static Logger logCat = Logger.getLogger(BlackoutCalendarUpdateTask.class);
  
  public final static String START_KEYWORD = "system.blackout_start";
  public final static String END_KEYWORD = "system.blackout_end";

  private ConnectionFactory connectionFactory;

  public BlackoutCalendarUpdateTask() {
    try {
      // A failure here is logged and leaves connectionFactory null; execute still runs and passes
      // that null along.
      connectionFactory = newConnectionFactory();
    } catch (Exception e) {
      logCat.error("Exception creating connection factory", e);
    }
  }

  private ConnectionFactory newConnectionFactory() throws Exception {
    return new SpringConnectionFactory();
  }

  public void execute(FullTask task) {
    try {
      new TXCommand() {
        protected Object doInTransaction() throws AlraNoException {
            try {
              BlackoutCalendarUtils.updateBlackoutCalendar(connectionFactory);
              return null;
            }
            catch (SQLException se) {
              // SQLException is converted so it can leave doInTransaction, whose signature only
              // allows AlraNoException.
              throw AlraNoException.asAlraNoException(se);
            }
        }
      }.execute();
    }
    catch (Exception e) {
      // Any failure, including a converted SQLException, is logged here and not rethrown, so the
      // caller of execute sees a normal return.
      logCat.error("Exception updating blackout calendars", e);
    }
  }
}
