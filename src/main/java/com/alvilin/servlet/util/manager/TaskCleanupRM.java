/*
 * Runs task housekeeping and reports counts taken around it. When zCleanupMode is present, it
 * reads housekeeping statistics, calls doHouseKeeping with the mode parsed as an int, and reads
 * the statistics again. It then returns both sets of task and file counts as params. Without a
 * mode it returns null. Each of the three calls gets a fresh delegate from TaskDelegateFactory.
 */
package com.alvilin.servlet.util.manager;

import com.alvilin.client.delegate.TaskDelegateFactory;
import com.alvilin.data.HKStatistics;
import com.alvilin.servlet.exceptions.LswServletException;
import com.alvilin.servlet.util.LswRequestWrapper;

import java.util.HashMap;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * This request manager implements support for cleaning up finished/closed Tasks.
 */
public class TaskCleanupRM extends RequestManager {
	public static final String fileVersion = "#%#Id#%#";

	public static final Category logCat = Logger.getLogger(TaskCleanupRM.class.getName());

	private ServletContext context = null;

	public static String getCacheKey() {
		return "Task.Cleanup";
	}

	public TaskCleanupRM(ServletContext context) {
		this.context = context;
	}


	public Result execute(ServletContext context, LswRequestWrapper request, HttpServletResponse response) throws LswServletException {
		RequestManager.Result result = null;

		String mode = request.getParameter("zCleanupMode");

		if( mode != null ) {

			try {
				HKStatistics statBefore = TaskDelegateFactory.getInstance().newInstance().getHouseKeepingStatistics();

				// A non-numeric mode throws inside the try, so it is wrapped in
				// LswServletException like any delegate failure.
				TaskDelegateFactory.getInstance().newInstance().doHouseKeeping(Integer.parseInt(mode));

				HKStatistics statAfter = TaskDelegateFactory.getInstance().newInstance().getHouseKeepingStatistics();

				result = new RequestManager.Result(null, null);
				HashMap params = new HashMap();
				// The zCur values hold the counts read before cleanup and the zDel values the
				// counts read after it; for example 120 tasks before and 80 after give zCurTask
				// "120" and zDelTask "80".
				params.put("zCurTask", Long.toString(statBefore.taskCount));
				params.put("zCurAttach", Long.toString(statBefore.fileCount));
				params.put("zDelTask", Long.toString(statAfter.taskCount));
				params.put("zDelAttach", Long.toString(statAfter.fileCount));
				params.put("zCleanUp", "Cleanup Completed");

				// The new map replaces whatever addparam the Result was created with.
				result.addparam = params;
			} catch( Exception e ) {
				// Log it, wrap it, and bubble it up
				throw new LswServletException(logCat, "doHouseKeeping(...)", e);
			}
		}

		return( result );
	}
}
