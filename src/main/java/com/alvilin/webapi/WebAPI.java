/*
 * Declares the remote operations of the web API: task and process-instance actions, form
 * submission, searches, user, role and document lookups, and help requests. Because it extends
 * Remote, each method declares RemoteException, through which transport failures reach callers.
 * Task and process-instance actions mostly come in pairs, with a single-id form returning boolean
 * and an array form returning int.
 */
package com.alvilin.webapi;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Calendar;

public interface WebAPI extends Remote {

    public boolean testConnection()
    throws RemoteException;

	// CACHE

	public boolean refreshGroupMembership(int options)
    throws RemoteException;

    // SECURITY/MONITOR

	public ActionPermission[] getActionPermissions(long[] processInstanceIds, long[] taskIds)
    throws RemoteException;

    public boolean assignTask(long taskId)
    throws RemoteException;

    public int assignTasks(long[] taskIds)
    throws RemoteException;

    /**
     * autoStart appears on the due-date and priority changes for both single tasks and task
     * arrays. Calendar carries its own time zone along with the instant.
     */
    public boolean changeTaskDueDate(long taskId, Calendar dueDate, boolean autoStart)
    throws RemoteException;

    public boolean changeTaskPriority(long taskId, long priorityId, boolean autoStart)
    throws RemoteException;

    public int changeTasksDueDate(long[] taskIds, Calendar dueDate, boolean autoStart)
    throws RemoteException;

    public int changeTasksPriority(long[] taskIds, long priorityId, boolean autoStart)
    throws RemoteException;

    /**
     * Takes the same taskId and Calendar as changeTaskDueDate, but has no autoStart flag and no
     * array form.
     */
    public boolean dueDateOkForTask(long taskId, Calendar dueDate)
    throws RemoteException;

    public boolean reassignTask(long taskId)
    throws RemoteException;

    public int reassignTasks(long[] taskIds)
    throws RemoteException;

    /**
     * Targets are passed as numeric role or user ids, while reassignTask and reassignTasks take no
     * target at all.
     */
    public int reassignTasksToRole(long[] taskIds, long roleId)
    throws RemoteException;

    public int reassignTasksToUser(long[] taskIds, long userId)
    throws RemoteException;

    public boolean reassignTaskToRole(long taskId, long roleId)
    throws RemoteException;

    public boolean reassignTaskToUser(long taskId, long userId)
    throws RemoteException;

    public boolean abortProcessInstance(long processInstanceId)
    throws RemoteException;

    public int abortProcessInstances(long[] processInstanceIds)
    throws RemoteException;

    public boolean changeProcessInstanceDueDate(long processInstanceId, Calendar newDueDate)
    throws RemoteException;

    public int changeProcessInstancesDueDate(long[] processInstanceIds, Calendar newDueDate)
    throws RemoteException;

    /**
     * Unlike the other array operations in this group, this returns a BusinessData array rather
     * than an int.
     */
    public BusinessData[] getProcessInstancesBusinessData(long[] processInstanceIds)
    throws RemoteException;

    public boolean resumeProcessInstance(long processInstanceId)
    throws RemoteException;

    public int resumeProcessInstances(long[] processInstanceIds)
    throws RemoteException;

    public boolean suspendProcessInstance(long processInstanceId)
    throws RemoteException;

    public int suspendProcessInstances(long[] processInstanceIds)
    throws RemoteException;

    /*---------------------- FORMS ------------------------*/

    public ProcessInstance startProcess(Process process, Variable[] variables)
    throws RemoteException;

    /**
     * A revisionId and InfoPath form data are passed alongside the Process, where startProcess
     * takes Variable values instead.
     */
    public ProcessInstance startProcessWithInfoPathForm(Process process, long revisionId, InfoPathFormData infoPathFormData)
    throws RemoteException;

    public Task sendTask(SendTaskInfo sendTaskInfo)
    throws RemoteException;

    public boolean startTask(long taskId)
    throws RemoteException;

    public boolean completeTask(long taskId, Variable[] variables)
    throws RemoteException;

    /**
     * forms[] is Java's C-style array syntax, so the parameter type is InfoPathFormData[], beside
     * the long[] viewIds.
     */
    public boolean submitInfoPathForms (long[] viewIds, InfoPathFormData forms[])
    throws RemoteException;

    public boolean submitInfoPathForm(long viewId, InfoPathFormData form)
    throws RemoteException;

    /*---------------------- SEARCH ------------------------*/

    public ProcessInstance getProcessInstance(long processInstanceId)
    throws RemoteException;

    public ProcessInstance[] getProcessInstancesForSavedSearch(long savedSearchId)
    throws RemoteException;

    public Task[] getTasksForSavedSearch(long saveSearchId)
    throws RemoteException;


    /*---------------------- SERVER STATUS ------------------------*/

    public User getCurrentUser()
    throws RemoteException;

    public Favorite[] getFavorites()
    throws RemoteException;

    /**
     * Both arguments are object types and may be null. ExposedItemFilter takes the same two values
     * and treats null for either as no restriction.
     */
    public ExposedItem[] getExposedItems(String type, Boolean isStartable)
    throws RemoteException;

    public Task startExposedItem(long exposedItemFavoriteId)
    throws RemoteException;

    public SavedSearch[] getSavedSearches()
    throws RemoteException;

    public Scoreboard[] getScoreboards()
    throws RemoteException;

    public ScoreboardData getScoreboardData(String scoreboardName, String snapshotName)
    throws RemoteException;

    public Role[] getAllRoles()
    throws RemoteException;

    public Priority[] getPriorities()
    throws RemoteException;

    public TaskListSyncOutput[] synchronizeTaskLists(TaskListSyncInput[] taskListSyncInputs)
    throws RemoteException;

    public UserConfiguration getUserConfiguration()
    throws RemoteException;

    /*---------------------- INTEGRATIONS ------------------------*/

    public Task runFavorite(long favoriteId)
    throws RemoteException;

    public ServerInfo getServerInfo()
    throws RemoteException;

    /**
     * startRow and maxRows are boxed Integer, so callers may pass null.
     */
    public SearchResults executeSearch(Search search, Integer startRow, Integer maxRows)
    throws RemoteException;

    public Process getProcessBySystemId(String applicationSnapshotSystemId, String processSystemId)
    throws RemoteException;

    /**
     * This and the other help-request operations, like addComment, return void, so any failure
     * reaches the caller only as an exception.
     */
    public void addHelpRequest(long taskId, String helpType, String helpMessage)
    throws RemoteException;

    public void replyHelpRequest(long taskId, String reply)
    throws RemoteException;

    public void ignoreHelpRequest(long taskId, String reason)
    throws RemoteException;

    public void addComment(long processInstanceId, String comment)
    throws RemoteException;

    public void createDocument(Document document)
    throws RemoteException;

    public void updateDocument(Document document)
    throws RemoteException;

    public Document getDocument(long documentId)
    throws RemoteException;

    public Document[] getDocumentsForProcessInstance(long processInstanceId)
    throws RemoteException;

    /**
     * startIndex is a long here, while executeSearch takes an Integer start row. isPublic is a
     * nullable Boolean beside the primitive matchAll.
     */
    public Document[] getDocumentsForProperties(long startIndex,
            DocumentProperty[] documentProperties, boolean matchAll, Boolean isPublic)
    throws RemoteException;

    public void deleteDocument(long documentId)
    throws RemoteException;

    public User getUserByName(String userName)
    throws RemoteException;

    public Role getRoleByName(String roleName)
    throws RemoteException;

    public User[] getAllUsers()
    throws RemoteException;

    public SearchMetaData getSearchMetaData()
    throws RemoteException;

    public SearchMetaData getSearchMetaDataForProcess(Process process)
    throws RemoteException;

    public Task getTask(long taskId)
    throws RemoteException;

    /**
     * The parameters name one value of each status, search and exposed-item type. No other method
     * in this interface takes any of these types as a parameter.
     */
    public void _NotUsedOperation(ProcessInstanceStatus arg1, TaskStatus arg2,
            SearchableType arg3, SearchableProcessColumn arg4,
            SearchableProcessInstanceColumn arg5, SearchableTaskColumn arg6,
            SearchOperator arg7, ExposedItemType arg8)
    throws RemoteException;
}
