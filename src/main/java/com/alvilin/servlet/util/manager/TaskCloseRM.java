/*
 * Closes one task as the concrete action of TaskSimpleActionRM, which works out the task id and
 * supplies a fresh delegate before calling executeAction. The user's UserPreference is read from
 * the session and passed to closeTask together with the id.
 */
package com.alvilin.servlet.util.manager;

import com.alvilin.client.delegate.TaskDelegate;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.UserPreference;
import com.alvilin.servlet.util.LswRequestWrapper;

import java.rmi.RemoteException;

import javax.servlet.ServletContext;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * This request manager implements support for closing Tasks.
 */
public class TaskCloseRM extends TaskSimpleActionRM {
	public static final String fileVersion = "#%#Id#%#";

	private static final Category logCat = Logger.getLogger(TaskCloseRM.class.getName());

	public static String getCacheKey() {
		return "Task.Close";
	}

	public TaskCloseRM(ServletContext context) {
	}

	protected void executeAction(TaskDelegate taskInterface, String taskId, LswRequestWrapper request)
      throws RemoteException, AlraNoException
   {
		if( logCat.isDebugEnabled() ) {
			logCat.debug("executeAction(..., " + taskId + ")");
		}
		// A missing "userPreference" attribute is passed on as null; the cast fails only if the
		// attribute holds some other type.
		taskInterface.closeTask(taskId, (UserPreference)request.getRequest().getSession().getAttribute("userPreference"));
	}
}
