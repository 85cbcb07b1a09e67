/*
 * Turns search constraints into a form the caller can apply. An overdue constraint is replaced by
 * a SQL in-list built from the ids that the configured overdue-tasks query returns for the current
 * time, and any other constraint passes through unchanged. The query runs in its own transaction
 * on a shared static connection factory, and a failure yields null.
 */
package com.alvilin.analysis.constraints;

import com.alvilin.analysis.expressions.RawSqlExpressionData;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.UtilityAllCore;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.utility.db.ConnectionFactory;
import com.alvilin.utility.db.DbUtils;
import com.alvilin.utility.db.QueryUtil;
import com.alvilin.utility.db.SpringConnectionFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.apache.log4j.Logger;

public class ConstraintResolver
{
   private static final Logger logger = Logger.getLogger(ConstraintResolver.class);
   private static final TimeZone gmtTimeZone = TimeZone.getTimeZone("GMT");
   /**
    * Shared by every instance; each resolution takes its connection from this factory through
    * DbUtils.executeInTransaction.
    */
   private static final ConnectionFactory connectionFactory = new SpringConnectionFactory();
   /**
    * Read once when the class loads, so later configuration changes are not seen; the query must
    * accept a timestamp as its first parameter and return the ids in its first column.
    */
   private static final String overdueTasksQuery =
            TWConfiguration.getInstance().getServer().getProcessServerAnalysis().getOverdueTasksQuery();

   /**
    * Evaluates a constraint on the search results for a data view. Overdue constraints are resolved against the
    * server into a list of overdue tasks; all other constraints are returned unchanged.
    */
   public SearchConstraintData resolveConstraint(SearchConstraintData constraint)
   {
      // The instanceof test also matches subclasses of OverdueConstraintData; for any other type
      // the caller gets back the very same object.
      if (constraint instanceof OverdueConstraintData)
         return resolveOverdueConstraint((OverdueConstraintData) constraint);
      else
         return constraint;
   }

   private SearchConstraintData resolveOverdueConstraint(OverdueConstraintData constraint)
   {
      try
      {
         return (SearchConstraintData) DbUtils.executeInTransaction(connectionFactory,
                  new DbUtils.ConnectionExecuteFunction()
                  {
                     public Object execute(Connection c) throws SQLException, AlraNoException
                     {
                        // Time is taken inside the transaction callback, so each resolution
                        // compares against the moment it actually runs.
                        Timestamp cur = UtilityAllCore.getCurrentTimestamp();
                        PreparedStatement ps = null;
                        ResultSet rs = null;
                        try
                        {
                           ps = c.prepareStatement(overdueTasksQuery);
                           ps.setTimestamp(1, cur);
                           rs = ps.executeQuery();

                           List bpdInstanceIds = new ArrayList(100);
                           while (rs.next())
                           {
                              // Each id is read as a long and kept as decimal text (1042 becomes
                              // "1042") before the list goes to QueryUtil.literalGroup with
                              // Number.class.
                              bpdInstanceIds.add(String.valueOf(rs.getLong(1)));
                           }

                           // Matches rows whose v.functional_task_id equals the functional_task_id
                           // of any lsw_task row whose system_functional_task_id is in the
                           // collected list.
                           return new InListConstraintData(new RawSqlExpressionData("v.functional_task_id"),
                                    new RawSqlExpressionData(
                                             "(select functional_task_id from lsw_task where system_functional_task_id in "
                                                      + QueryUtil.literalGroup(bpdInstanceIds, Number.class) + ")"));
                        }
                        finally
                        {
                           // The result set is closed before its statement; both are null-checked
                           // because prepare or execute can fail before they are assigned.
                           if (rs != null)
                           {
                              rs.close();
                           }
                           if (ps != null)
                           {
                              ps.close();
                           }
                        }
                     }
                  });
      }
      catch (Exception e)
      {
         // Any failure is logged and null is returned instead of the original constraint, so
         // callers of resolveConstraint must handle null.
         logger.error("Exception resolving OverdueConstraintData", e);
         return null;
      }
   }
}
