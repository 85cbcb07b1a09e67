package com.alvilin.portal.utils;

import com.alvilin.client.delegate.SearchAPIFacadeDelegateFactory;
import com.alvilin.core.AlraNoException;
import com.alvilin.psapi.data.BPDInstance;
import com.alvilin.psapi.data.ColumnSorter;
import com.alvilin.psapi.data.Task;
import com.alvilin.psapi.data.User;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

/**
 * Check whether the task is in a status that is runnable by the current user.
 */
public class TaskInstanceUtils {
	private static final String STATUS_COMPLETED_INSTANCE = "Completed";
	private static final String STATUS_COMPLETED_TASK = "Closed";
	private static final String STATUS_ALERT_TASK = "Alert";
	private static final String STATUS_HELP_REQUEST_TASK = "Help_Request";
	private static final String STATUS_SUSPENDED_INSTANCE = "Suspended";
	
	/**
	 * Reads the "instanceStatus", "assignedToUser" and "taskStatus" entries. The task must be
	 * assigned to this exact user name.
	 */
	public static boolean isTaskRunnable(Map instanceMap, User user) throws AlraNoException {
        String instanceStatus = (String) instanceMap.get("instanceStatus");
        String taskUser = (String) instanceMap.get("assignedToUser");
        String taskStatus = (String)instanceMap.get("taskStatus");
         
        // The constants come first, so missing status or user entries compare as false instead of
        // throwing.
        return (!STATUS_COMPLETED_INSTANCE.equals(instanceStatus) 
        			&& !STATUS_SUSPENDED_INSTANCE.equals(instanceStatus)
                	&& user.getUserName().equals(taskUser)
                	&& isTaskRunnableByStatus(taskStatus));
    }
	public static boolean isTaskRunnableByStatus(String taskStatus)
	{
		return !taskStatus.equals("")
		&& !STATUS_ALERT_TASK.equals(taskStatus)
        && !STATUS_HELP_REQUEST_TASK.equals(taskStatus)
        && !STATUS_COMPLETED_TASK.equals(taskStatus);
	}
	public static boolean isTaskRunnableByStatus(Task task)
	{
		return isTaskRunnableByStatus(task.getStatusCodeName());
	}
	
    /**
     * Unlike isTaskRunnable(Map, User), this checks only for a suspended instance and the task
     * status. A completed instance and the assigned user are not checked here.
     */
    public static boolean isTaskRunnableByStatus(Map instanceMap)
    {
        String instanceStatus = (String) instanceMap.get("instanceStatus");
        if(STATUS_SUSPENDED_INSTANCE.equals(instanceStatus))
        	return false;

        String taskStatus = (String)instanceMap.get("taskStatus");
        
        return isTaskRunnableByStatus(taskStatus);
       
    }
    /**
     * Returns true if the status of task is runnable by the
     * current user. If bpdInstance is null, it will ignore the
     * status of the instance. Otherwise this method will return
     * true if the instance's exec status is not 6 and the 
     * specified task
     * is in a runnable state for the user.
     * @param bpdInstance the instance that the task is part of. May be null.
     * @param task the task
     * @param user the user
     * @return true if the user can click on the link for the given task.
     * 
     */
    public static boolean isTaskRunnable(BPDInstance bpdInstance,Task task, User user)
    {
        // With no instance, the exec status check is skipped and only the task status and run
        // permission decide.
        if (bpdInstance == null)
        	return isTaskRunnableByStatus(task) && task.isRunEnabledForUser(user.getUserName());
        	
    	return 
    		bpdInstance.getExecStatus() != 6
            && isTaskRunnableByStatus(task)
            && task.isRunEnabledForUser(user.getUserName());
    }

    /**
     * Returns true if there is any task within the instance
     * with the given id that is runnable by the user.
     */
    public static boolean canAddInstanceToCalendar(BigDecimal bpdInstanceId,User user) throws AlraNoException
    {
        BPDInstance instance = SearchAPIFacadeDelegateFactory.getInstance().newInstance().findBPDInstanceById(bpdInstanceId);
        return canAddInstanceToCalendar(instance,user);
    }
    
    /**
     * Returns true if there is any task within the instance
     * that is runnable by the user.
     */
    public static boolean canAddInstanceToCalendar(BPDInstance bpdInstance, User user) throws AlraNoException
	{
		// Stops at the first runnable task, and an empty task list gives false. Each task checked
		// costs a further instance lookup in canAddTaskToCalendar.
		List tasks = SearchAPIFacadeDelegateFactory.getInstance().newInstance().findTasksByBPDInstanceId(new BigDecimal(bpdInstance.getBpdInstanceID()), new ColumnSorter());
		boolean runnable = false;
		for(Object taskObj : tasks)
		{
			Task task = (Task)taskObj;
			if(canAddTaskToCalendar(task, user))
			{
				runnable = true;
				break;
			}
		}
		return runnable;
	}

    /**
     * Returns true if the task with the given id is 
     * runnable by the user.
     */
    public static boolean canAddTaskToCalendar(BigDecimal taskId,User user) throws AlraNoException
	{
    	Task task = SearchAPIFacadeDelegateFactory.getInstance().newInstance().findTaskById(taskId);
    	return canAddTaskToCalendar(task, user);
	}
    
    public static boolean canAddTaskToCalendar(Task task, User user) throws AlraNoException
	{
		// Looks up the instance from the task's own instance id, so a task and its instance are
		// always checked together.
		BPDInstance instance = SearchAPIFacadeDelegateFactory.getInstance().newInstance().findBPDInstanceById(new BigDecimal(task.getbpdInstanceID()));
		return isTaskRunnable(instance, task, user);
	}
        
	
}
