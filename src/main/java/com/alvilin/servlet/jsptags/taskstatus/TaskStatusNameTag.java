/*
 * Prints a task status's name unless an enclosing task summary context overrides it. The summary
 * check runs first and does not need the status, so the override applies even when the status is
 * null.
 */
package com.alvilin.servlet.jsptags.taskstatus;

import com.alvilin.data.TaskStatus;
import com.alvilin.servlet.exceptions.LswTagException;
import com.alvilin.servlet.jsptags.context.TaskSummaryContext;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class TaskStatusNameTag extends TaskStatusInfoTag
{
	public static final String fileVersion = "#%#Id#%#";
	private static final Category logCat = Logger.getLogger(TaskStatusNameTag.class.getName());  
	
	// Tag
	public static final String TAG_NAME = "TaskStatusName";

	protected String getInsertValue(TaskStatus taskstatus) throws LswTagException 
	{
		String ez = null;
		
		// get the enclosing context tag 
		TaskSummaryContext taskSummaryContext = (TaskSummaryContext) findEnclosingContext(TaskSummaryContext.class);
		
		// if the task is suspended (execution status 8), show that instead of the status name
		if((taskSummaryContext != null
				&& taskSummaryContext.getTaskSummary().getExecutionStatus()!=null)
				&& taskSummaryContext.getTaskSummary().getExecutionStatus().intValue()	== 8){
			ez = "Suspended";
		}else{
			if (taskstatus != null){
				ez = taskstatus.getName();
			}
		}
		
		return (ez);
	}
	
	public String getTagName ()
	{
		return ( TAG_NAME );
	}
}
