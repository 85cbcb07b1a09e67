/*
 * Base for managers that perform one operation on a single task. execute takes the id from zTaskId
 * or, when that parameter is absent, from AttributeDefaultCache using the session's SessionState.
 * If there is still no id, it logs an error and returns an empty Result without calling the
 * subclass. Otherwise it passes a new TaskDelegate, the id and the request to executeAction, and
 * wraps any exception in LswServletException.
 */
package com.alvilin.servlet.util.manager;

import com.alvilin.client.delegate.TaskDelegate;
import com.alvilin.client.delegate.TaskDelegateFactory;
import com.alvilin.core.AlraNoException;
import com.alvilin.servlet.exceptions.LswServletException;
import com.alvilin.servlet.util.AttributeDefaultCache;
import com.alvilin.servlet.util.LswRequestWrapper;
import com.alvilin.servlet.util.SessionState;

import java.rmi.RemoteException;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * This class is a base class of Tasks that need
 * a simple operation performed against the Task.
 * In order to use, simply implement the abstract operation
 * <code>executeAction(TaskDelegate taskInterface, String taskId, LswRequestWrapper request)</code>
 */
abstract public class TaskSimpleActionRM extends RequestManager
{
	public static final String fileVersion = "#%#Id#%#";

	private static final Category logCat = Logger.getLogger(TaskSimpleActionRM.class.getName());

	public Result execute(ServletContext context, LswRequestWrapper request, HttpServletResponse response)
      throws LswServletException
   {

		String taskId = request.getParameter("zTaskId");

		// Only a missing parameter triggers the fallback; an empty zTaskId is used as it is.
		if( taskId == null ) {
			SessionState sessionState = (SessionState)request.getRequest().getSession().getAttribute( SessionState.SESSION_KEY );

			taskId = AttributeDefaultCache.getDefaultValue(request.getRequest(), sessionState, request.getRequest().getSession(), "Task", "zTaskId");
		}


        if( logCat.isDebugEnabled() ) {
			String msg = "taskId: " + taskId;
			logCat.debug(msg);
		}

		// Reached when the cached default is also null; the request ends quietly instead of
		// failing.
		if( taskId == null )
      {
			logCat.error("Could not determine value for zTaskId");
			return new RequestManager.Result(null, null);
		}

		try {
			executeAction(TaskDelegateFactory.getInstance().newInstance(), taskId, request);
			return new RequestManager.Result(null, null);
		} catch( Exception re ) {
			throw new LswServletException(logCat, "bad return code from close task", re);
		}
	}

   /**
    * Subclass hook that performs the operation; anything it throws is wrapped by execute.
    */
   protected abstract void executeAction(TaskDelegate taskInterface,
                                         String taskId,
                                         LswRequestWrapper request)
                throws RemoteException, AlraNoException;
}
