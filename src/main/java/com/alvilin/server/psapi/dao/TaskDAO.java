package com.alvilin.server.psapi.dao;

import com.alvilin.psapi.data.ColumnSorter;
import com.alvilin.psapi.data.Task;

import java.util.Collection;

/**
 * Defines methods for looking up task objects in the database.
 */
public interface TaskDAO
{

  /**
   * Retrieves the <code>Task</code> object for the specified task.
   *
   * @param taskID
   *            the task ID for the task
   * @return a <code>Task</code> object for the task
   * @throws DAOException If there was an error retrieving the <code>Task</code>.
   */
  public Task findTaskByTaskId( long taskID ) throws DAOException;

  /**
   * Retrieves the <code>Task</code>s for the specified BPD instance sorted by
   * the specified columnSorter
   *
   * @param bpdInstanceID
   *            - the identifier for the BPD instance
   *
   * @param columnSorter
   *            - the sorter to specify how to sort the task
   *
   * @return a collection of the <code>Task</code>s associated with the BPD
   *         instance sorted based on the <code>ColumnSorter</code>
   *
   * @throws DAOException
   *             - error retrieving the tasks from the db
   */
  public Collection findTasksByBPDInstanceID( long bpdInstanceID, ColumnSorter columnSorter )
      throws DAOException;

  /**
   * Retrieves the <code>Task</code>s for the specified BPD instance
   *
   * @param bpdInstanceID
   *            - the identifier for the BPD instance
   *
   * @return a collection of the <code>Task</code>s associated with the BPD
   *         instance. The task are retrieved using the default order by clause.
   *
   * @throws DAOException
   *             - error retrieving the tasks from the db
   */
  public Collection findTasksByBPDInstanceID( long bpdInstanceID )
      throws DAOException;

  /**
   * Retrieves the <code>Task</code>s for the specified BPD instance and the
   * the specified flow object id
   *
   * @param bpdInstanceID
   *            - the identifier for the BPD instance
   * @param flowObjectId
   *            - the identifier for the flow object
   * @return a collection of the <code>Task</code>s associated with the BPD
   *         instance. The task are retrieved using the default order by clause.
   *
   * @throws DAOException
   *             - error retrieving the tasks from the db
   */
  public Collection findTasksByBPDInstanceIDFlowObjId( long bpdInstanceID,
      String flowObjectId ) throws DAOException;

  /**
   * Retrieves the special <code>Task</code>s for a user.
   *
   * @param userId user id is the id of the user to return the tasks for.
   *
   * @param columnSorter is the order by clause in the query results.
   *
   * @return a collection of special tasks.
   * @throws DAOException
   */
  public Collection findSpecialTasks(long userId, ColumnSorter columnSorter)
          throws DAOException;
}
