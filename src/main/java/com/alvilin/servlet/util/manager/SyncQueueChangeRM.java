/*
 * Handles a request to change a synchronous queue. execute reads zAction and sends "delete", "add"
 * or "update" to one of three methods, each of which creates or loads a SyncQueue through
 * SyncQueueFactory and then saves or removes it. A method returns a ReturnResult only to carry a
 * refusal message for the user; on success it returns null and execute returns an empty Result.
 * Deletion is refused, before any change, when the id matches a synthetic scheduler queue, is
 * named by rows of lsw_uca, or has rows in lsw_em_task; the last two checks run SQL through the
 * shared static connectionFactory.
 */
package com.alvilin.servlet.util.manager;

import com.alvilin.client.persistence.SyncQueue;
import com.alvilin.client.persistence.SyncQueueFactory;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.ReturnResult;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.scheduler.Queue;
import com.alvilin.servlet.exceptions.LswServletException;
import com.alvilin.servlet.util.LswRequestWrapper;
import com.alvilin.utility.db.ConnectionFactory;
import com.alvilin.utility.db.DbUtils;
import com.alvilin.utility.db.SpringConnectionFactory;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * This request manager implements support for modifying SynchronousQueues.
 */
public class SyncQueueChangeRM extends RequestManager {
	public static final String fileVersion = "#%#Id#%#";

	private static final Category logCat = Logger.getLogger(SyncQueueChangeRM.class.getName());

    public static String getCacheKey() {
		return "SyncQueue.Change";
	}

	public SyncQueueChangeRM(ServletContext context) {
	}

	public Result execute(ServletContext context, LswRequestWrapper request, HttpServletResponse response) throws LswServletException {
		// dispatch on the requested action: delete, add or update a queue
		ReturnResult res = null;
		// A missing or unrecognised action leaves res null, so the request ends with an empty
		// Result and no message.
		String action = request.getParameter("zAction");

		if( "delete".equals(action)) {
			res = executeDelete(context,request);
		}
		else if ("add".equals(action)) {
			res = executeAdd(context,request);
		}
		else if ("update".equals(action)) {
			res = executeUpdate(context,request);
		}


        // A non-null res always means a refusal: its message goes back with the submitted id,
        // description and action, so the caller gets the values it sent.
        if( res != null ) {
            Result r = new Result(null, res.returnMsg);
            r.addparam.put("zQueueId", request.getParameter("zQueueId"));
			r.addparam.put("zDescription", request.getParameter("zDescription"));
			r.addparam.put("zAction", request.getParameter("zAction"));
			return r;
        }

		return new Result(null, null);
	}

		/* Update an existing queue
		*/
	public ReturnResult executeUpdate(ServletContext context,LswRequestWrapper request) throws LswServletException{
		// The id is parsed only inside the try below, so a non-numeric id ends up wrapped in
		// LswServletException rather than escaping as NumberFormatException.
		String id = (request.getParameter("zQueueId")).trim();
		String description = (request.getParameter("zDescription")).trim();

		// A blank description is refused with a message, not an exception; for example "   " trims
		// to "" and yields "SyncQueue() Invalid description".
		if (description == null || description.equalsIgnoreCase("")) {
			ReturnResult ret = new ReturnResult();
			ret.returnMsg = "SyncQueue("
			+description + ") Invalid description";
			return(ret);
		}
		if(logCat.isDebugEnabled()) {
			logCat.debug("Updating SyncQueue = " + id);
		}

		try {
			SyncQueueFactory factory = SyncQueueFactory.getInstance();
			// The numeric id is turned into a BigDecimal and typed as a SyncQueue ID for the
			// primary-key lookup.
			SyncQueue delegate = factory.findByPrimaryKey(ID.get(POType.SyncQueue,new java.math.BigDecimal(id)));


			// Only the description is changed, and nothing is stored until save writes the queue
			// back.
			delegate.setDescription(description);

			factory.save(delegate);

		}
		catch( Exception e ) {
			// Log it, wrap it, and bubble it up
			throw new LswServletException(logCat, "updateFilter(...)", e);
		}
		// null tells execute that the update succeeded.
		return(null);
	}

		/* Add the new queue
		*/
	public ReturnResult executeAdd (ServletContext context,LswRequestWrapper request) throws LswServletException{
		String id = (request.getParameter("zQueueId")).trim();
		String description = (request.getParameter("zDescription")).trim();

		// The same blank-description rule as executeUpdate applies, so an add with "" creates
		// nothing.
		if (description == null || description.equalsIgnoreCase("")) {
			ReturnResult ret = new ReturnResult();
			ret.returnMsg = "SyncQueue("
			+description + ") Invalid description";
			return(ret);
		}
		if(logCat.isDebugEnabled()) {
			logCat.debug("Adding SyncQueue = " + description);
		}

		try {
			SyncQueueFactory factory = SyncQueueFactory.getInstance();
			SyncQueue delegate = factory.createSyncQueue();

			delegate.setDescription(description);

			// The queue made by createSyncQueue is stored only by this save; a failure here is
			// wrapped and rethrown.
			factory.save(delegate);
		}
		catch( Exception e ) {
			// Log it, wrap it, and bubble it up
			throw new LswServletException(logCat, "addSyncQueue(..)", e);
		}
		return(null);
	}

		/* Delete an existing queue
		*/
	public ReturnResult executeDelete(ServletContext context,LswRequestWrapper request) throws LswServletException{
		String id = request.getParameter("zQueueId");
		String description = request.getParameter("zDescription");

		// This parse runs outside the try, so a missing or non-numeric zQueueId throws
		// NumberFormatException directly instead of LswServletException.
		int queueId = Integer.parseInt(id);

		try {
            // The three guards below run before anything is removed, and each returns a message
            // while leaving the queue untouched; the synthetic check needs no query from this
            // class.
            if (isSyntheticQueue(queueId)) {
                ReturnResult result = new ReturnResult();
                result.returnMsg = "Can't delete synthetic queue '" + description + "'.";
                return result;
            }

            List ucaNames = findUcas(queueId);
            if (!ucaNames.isEmpty()) {
                ReturnResult result = new ReturnResult();
                String agentList = buildAgentList(ucaNames);
                // Only the wording changes between one agent and several; the names are listed by
                // buildAgentList in both cases.
                if (ucaNames.size() == 1) {
                    result.returnMsg = "Can't delete queue '" + description + "': it is referenced by an " +
                                  "UnderCover Agent (" + agentList + ")";
                } else {
                    result.returnMsg = "Can't delete queue '" + description + "': it is referenced by " +
                                       "UnderCover Agents (" + agentList + ")";
                }
                return result;
            }

            // Even a single pending task row blocks deletion.
            int taskCount = countTasks(queueId);
            if (taskCount > 0) {
                ReturnResult result = new ReturnResult();
                result.returnMsg = "Can't delete queue '" + description + "': it is referenced by " +
                                   "pending tasks.";
                return result;
            }

            if(logCat.isDebugEnabled()) {
                logCat.debug("Deleting Synchronous Queue = " + id);
            }

            SyncQueueFactory factory = SyncQueueFactory.getInstance();
			// The queue is removed only after all three guards have passed, and it is looked up by
			// the BigDecimal form of the same id.
			SyncQueue delegate = factory.findByPrimaryKey(ID.get(POType.SyncQueue,new java.math.BigDecimal(id)));

			factory.remove(delegate);
		}
		catch( Exception e ) {
			// Log it, wrap it, and bubble it up
			throw new LswServletException(logCat, "deleteSyncQueue(...)", e);
		}
		return(null);
	}

    /**
     * Scans every synthetic queue and returns true at the first whose id equals queueId.
     */
    private boolean isSyntheticQueue(int queueId) {
        //Iterate through all synthetic queues
        for (Iterator it = Queue.getSyntheticQueues().iterator(); it.hasNext();) {
            Queue queue = (Queue)it.next();
            if (queueId == queue.getQueueId()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Joins names with ", " and stops listing after MAX_AGENTS_IN_LIST of them, adding a count of
     * the rest; for example a, b, c, d, e gives "a, b, c, (2 more)", while exactly three names
     * give "a, b, c".
     */
    private String buildAgentList(List ucaNames) {
        // 250 is only the starting capacity; the buffer grows if the names are longer.
        StringBuffer buf = new StringBuffer(250);
        int count = 0;
        for (Iterator it = ucaNames.iterator(); it.hasNext();) {
            String ucaName = (String) it.next();
            buf.append(ucaName);

            ++count;
            // The separator and the overflow note are added only when more names follow, so there
            // is no trailing comma and no "(0 more)".
            if (it.hasNext()) {
                buf.append(", ");
                if (count >= SyncQueueChangeRM.MAX_AGENTS_IN_LIST) {
                    buf.append("(" + (ucaNames.size() - SyncQueueChangeRM.MAX_AGENTS_IN_LIST) + " more)");
                    break;
                }
            }
        }
        return buf.toString();
    }

    /**
     * Runs the query inside DbUtils.executeInTransaction and returns the matching names sorted by
     * name, or an empty list when none match.
     */
    private List findUcas(final int queueId) throws AlraNoException {
        // Return a list of UnderCover Agent names that reference the specified queue.
        return (List) DbUtils.executeInTransaction(
            SyncQueueChangeRM.connectionFactory,
            new DbUtils.ConnectionExecuteFunction() {
                public Object execute(Connection c) throws SQLException, AlraNoException {
                    PreparedStatement ps = null;
                    ResultSet rs = null;
                    try {
                        List ucaNames = new LinkedList();
                        ps = c.prepareStatement("select name from lsw_uca where queue = ? order by name");
                        ps.setInt(1, queueId);
                        rs = ps.executeQuery();
                        while (rs.next()) {
                            ucaNames.add(rs.getString(1));
                        }
                        return ucaNames;
                    } finally {
                        // The result set and statement are closed even when the query fails; the
                        // connection itself is not closed here.
                        if (rs != null) { rs.close(); }
                        if (ps != null) { ps.close(); }
                    }
                }
            });
    }

    /**
     * Counts rows in lsw_em_task for the queue inside a transaction through the same connection
     * factory.
     */
    private int countTasks(final int queueId) throws AlraNoException {
        // Return the number of tasks pending for the specified queue
        Number n = (Number) DbUtils.executeInTransaction(
            SyncQueueChangeRM.connectionFactory,
            new DbUtils.ConnectionExecuteFunction() {
                public Object execute(Connection c) throws SQLException, AlraNoException {
                    PreparedStatement ps = null;
                    ResultSet rs = null;
                    try {
                        ps = c.prepareStatement("select count(*) from lsw_em_task where queue_id = ?");
                        ps.setInt(1, queueId);
                        rs = ps.executeQuery();
                        // count(*) is expected to yield exactly one row, so an empty result is
                        // raised as an SQLException.
                        if (!rs.next()) {
                            throw new SQLException("Count query returned no rows.");
                        }
                        return new Integer(rs.getInt(1));
                    } finally {
                        if (rs != null) { rs.close(); }
                        if (ps != null) { ps.close(); }
                    }
                }
            });

        // A null result from the transaction is treated as zero tasks.
        return n == null ? 0 : n.intValue();
    }

    /**
     * Shared by findUcas and countTasks across all requests.
     */
    private static final ConnectionFactory connectionFactory = new SpringConnectionFactory();

    // The maximum number of agent names to list individually in an error message
	private static final int MAX_AGENTS_IN_LIST = 3;
}
