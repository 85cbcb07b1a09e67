/*
 * Streams a stored task attachment back to the browser. The constructor reads the error page path
 * from the com.alvilin.ERROR_PAGE init parameter and only logs an error if it is absent. execute
 * fetches the attachment by zAttachId and writes its bytes to the response, then returns
 * Result(true). If no attachment is found, it returns a Result that points to the error page. Any
 * failure, including a bad id, is wrapped in LswServletException.
 */
package com.alvilin.servlet.util.manager;

import com.alvilin.client.delegate.TaskDelegateFactory;
import com.alvilin.data.TaskAttachment;
import com.alvilin.servlet.exceptions.LswServletException;
import com.alvilin.servlet.util.LswRequestWrapper;

import java.math.BigDecimal;

import javax.servlet.ServletContext;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * This processes the request for saving or viewing a Task attachment
 */
public class TaskDoAttachmentRM extends RequestManager
{
	public static final String fileVersion = "#%#Id#%#";

	private static final Category logCat = Logger.getLogger(TaskDoAttachmentRM.class.getName());

	private String errorPage = null;

	public static String getCacheKey() {
		return "Task.DoAttachment";
	}

	public TaskDoAttachmentRM(ServletContext context)
	{
		errorPage = context.getInitParameter("com.alvilin.ERROR_PAGE");

		if( errorPage == null )
			logCat.error("Can not find parameter value for name com.alvilin.ERROR_PAGE");
	}


	public Result execute(ServletContext context, LswRequestWrapper request, HttpServletResponse response)
		 throws LswServletException
	{
		String attachId = request.getParameter("zAttachId");
		String attachFileName = request.getParameter("zAttachFileName");
		String attachAction = request.getParameter("zAttachAction");

		if( attachAction == null )
			attachAction = "Save";

		try {
			// new BigDecimal throws on a null or non-numeric zAttachId; that happens inside the
			// try, so it is wrapped like any delegate failure.
			TaskAttachment att = TaskDelegateFactory.getInstance().newInstance().getTaskAttachmentData( new BigDecimal(attachId));

			if( logCat.isDebugEnabled() )
				logCat.debug("execute(...) " + att);

			if( att != null ) {
				String contentType = att.getContentType();
				byte[] fileData = att.getData();

				// The match is case-sensitive: only "View" uses the stored content type, and
				// anything else, including "view", is sent as application/unknown.
				if( attachAction.equals("View")) {
					response.setContentType(contentType);
				}
				else {
					response.setContentType("application/unknown");
				}
				// The filename comes from the zAttachFileName request parameter, not from the
				// attachment record.
				response.setHeader("Content-disposition", "filename=\""+attachFileName+"\"");

				ServletOutputStream stream = response.getOutputStream();
				stream.write(fileData, 0, fileData.length);
				stream.flush();
				stream.close();


				return new RequestManager.Result(true);
			}
			else {
				return new RequestManager.Result(errorPage, "Attachment not found");
			}

		} catch( Exception e ) {
			// Log it, wrap it, and bubble it up
			throw new LswServletException(logCat, "execute(...)", e);
		}

	}
}
