/*
 * Prints the id of the task status supplied by the enclosing context, while the base class's
 * doStartTag does the context lookup and printing. A null status yields null, which the base class
 * skips, so nothing is written.
 */
package com.alvilin.servlet.jsptags.taskstatus;

import com.alvilin.data.TaskStatus;
import com.alvilin.servlet.exceptions.LswTagException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class TaskStatusIdTag extends TaskStatusInfoTag
{
	public static final String fileVersion = "#%#Id#%#";
	private static final Category logCat = Logger.getLogger(TaskStatusIdTag.class.getName());  
	
	// Tag
	public static final String TAG_NAME = "TaskStatusId";
	
	protected String getInsertValue(TaskStatus taskstatus) throws LswTagException 
	{
		String ez = null;
		if (taskstatus != null)
		{
			ez = taskstatus.getId();
		}
		return (ez);
	}

	public String getTagName ()
	{
		return ( TAG_NAME );
	}
}
