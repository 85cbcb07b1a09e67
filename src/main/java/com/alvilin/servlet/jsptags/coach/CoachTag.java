package com.alvilin.servlet.jsptags.coach;

import com.alvilin.data.Coach;
import com.alvilin.data.ExtendedTaskSummary;
import com.alvilin.data.TaskPriority;
import com.alvilin.data.TaskStatus;
import com.alvilin.servlet.exceptions.CacheException;
import com.alvilin.servlet.exceptions.LswTagException;
import com.alvilin.servlet.jsptags.ContextTagSupport;
import com.alvilin.servlet.jsptags.context.CoachContext;
import com.alvilin.servlet.jsptags.context.TaskPriorityContext;
import com.alvilin.servlet.jsptags.context.TaskStatusContext;
import com.alvilin.servlet.jsptags.context.TaskSummaryContext;
import com.alvilin.servlet.util.PageInfo;
import com.alvilin.servlet.util.PageInfoCache;
import com.alvilin.servlet.util.TaskPriorityCache;
import com.alvilin.servlet.util.TaskStatusCache;

import java.util.Map;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspTagException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * Coach Tag class.
 * <P>
 * Tag Class for &lt;ls:Coach&gt; tag.  This tag allows a page to be based
 * on the underlying AlraNo coach.  
 * The <code>Coach.getParams()</code> are loaded as PAGE_VARIABLES in
 * the request for this tag.  The syntax for the tag is:
 * <PRE>
 *	&lt;ls:Coach zTaskId="<EM>taskId</EM>"&gt;
 *		<EM>...body included if there is a coach...</EM>
 *	&lt;/ls:Coach&gt;
 * </PRE>
 * <P>
 */
public class CoachTag extends ContextTagSupport 
		implements CoachContext, TaskSummaryContext, 
			TaskPriorityContext, TaskStatusContext {

	/** Component version */
	public static final String fileVersion = "#%#Id#%#";

	// log4j category for logging
	private static final Category logCat = Logger.getLogger(CoachTag.class.getName());

	/** Tag name without ls prefix */
	public static final String TAG_NAME = "Coach";

	/** zTaskId attribute key */
	public static final String ATTR_TASK_ID = "zTaskId";

	/** Attribute names */
	public static final String[] ATTRIBUTE_NAMES = new String[] {
			ATTR_TASK_ID,
		};	

	// task ID -- if not set, then the zTaskId value will be read
	private String taskId = null;
	// the coach associated with the taskId
	private Coach coach = null;
	// the summary associated with the object ID if there is one
	private ExtendedTaskSummary taskSummary = null;
	/**
	 * Cached priority for the current summary. It is reloaded when the ids stop matching.
	 */
	private TaskPriority taskPriority = null;
	// task status currently loaded
	private TaskStatus taskStatus = null;
	

	/**
	 * Set the value to the number of the task id whose coach is being used.
	 * @param taskId the id of the task whose coach is being used
	 */
	public void setZTaskId( String taskId ) {
		// An explicit attribute value takes precedence over a value found through
		// getStringValue().
		this.taskId = taskId;
	}

	/**
	 * Get the value of the task ID
	 * @return (String) value of the task ID
	 */
	public String getZTaskId() {
		// if the field is not set, then check for a field
		if ( taskId == null ) {
			// Looked up once and then remembered in the field until release().
			taskId = getStringValue( ATTR_TASK_ID );
		}
		// May still be null if neither the attribute nor the lookup supplies a value.
		return this.taskId;
	}


	/**
	 * Start the tag and evaluate the body.
	 * @see javax.servlet.jsp.tagext.Tag#doStartTag()
	 */
	public int doStartTag() throws JspTagException {
		
		// evaluate the body
		return EVAL_BODY_INCLUDE;
	}


	/**
	 * Load the coach from the system and then return it.
	 * @return the coach
	 * @see com.alvilin.servlet.jsptags.context.CoachContext#getCoach()
	 */
	public Coach getCoach() throws LswTagException {
		// The coach is loaded lazily on first request and then reused for the life of the tag.
		if ( coach == null ) {
			readCoach();
		}
		return coach;
	}


	/**
	 * Return the task summary associated with this coach.  If not set, then 
	 * the task is loaded using the current coach.
	 * @see com.alvilin.servlet.jsptags.context.TaskSummaryContext#getTaskSummary()
	 */
	public ExtendedTaskSummary getTaskSummary() throws LswTagException {
		// The summary is taken from the coach, which is loaded first if needed.
		if ( taskSummary == null ) {
			if ( coach == null ) {
				readCoach();
			}
		 	// The summary is remembered, so later changes on the coach are not seen.
		 	taskSummary = coach.getTaskSummary();
		}
		return taskSummary;
	}


	/**
	 * Returns the task priority associated with the task summary for this token.
	 * @see com.alvilin.servlet.jsptags.context.TaskPriorityContext#getTaskPriority()
	 */
	public TaskPriority getTaskPriority() throws LswTagException {
		getTaskSummary();
		// the taskPriority needs to be loaded from the cache
		//   if it is null or the current token summary does not
		//   match the cached task priority
		if ( taskPriority == null || 
				!((Object) taskSummary.getPriority()).equals( taskPriority.getId() ) )
		{
			// Loaded from the shared priority cache keyed by the summary's priority. The local
			// copy avoids repeat lookups.
			taskPriority = TaskPriorityCache.getTaskPriority( 
									taskSummary.getPriority() );	
		}

		return taskPriority;
	}
	

	/**
	 * Returns the task status associated with the task summary for this coach.
	 * @see com.alvilin.servlet.jsptags.context.TaskStatusContext#getTaskStatus()
	 */
	public TaskStatus getTaskStatus() throws LswTagException {
		getTaskSummary();

		// the taskStatus object needs to be reloaded if it is null or the status
		//   id of the current token summary object does not match the current
		//	 taskStatus id.
		if ( taskStatus == null ||
			!taskSummary.getStatus().equals( taskStatus.getId() ) ) 
		{
			// Status lookup needs the servlet context. A cache failure becomes error "4".
			try {
				taskStatus = TaskStatusCache.getTaskStatus( 
						pageContext.getServletContext(), taskSummary.getStatus() );
			}
			catch( CacheException ce ) {
				// wrap the exception in a lsw exception
				throwException(logCat, "servlet.jsptags.coach", "4", new Object[] {getTagName()} );
			}
		}

		// May be null only if the cache returned null.
		return taskStatus;
	}


	/**
	 * Loads the coach for this tag.
	 * @throws LswTagException if there is a problem
	 */
	private void readCoach() throws LswTagException {
		
		// Page information is resolved per request through the servlet context cache.
		PageInfo info = PageInfoCache.getPageInfo( 
								pageContext.getServletContext(), 
								(HttpServletRequest) pageContext.getRequest() );

		// grab the task parameters
		info.getAttachedParams();
		
		// if the coach is still null, then report an error
		if ( coach == null ) {
			// The coach must be set by this point. Later steps read its params.
			throwException(logCat, "servlet.jsptags.coach", "6", new Object[] {getTagName()} );
		}
		
		// grab the parameters for the coach
		Map mapParams = coach.getParams();
		// if there are no parameters, then return
		if ( mapParams == null ) {
			// A coach without params leaves the request's page variables untouched.
			return;
		}

		// set the values for the task parameters in the page variables
		// of the request, so that they will be used elsewhere.  This will
		// override any existing page variables with the same name.
		ServletRequest request = pageContext.getRequest();
		// Page variables are shared with other tags through this request attribute.
		Map variables = (Map)request.getAttribute( "com.alvilin.PAGE_VARIABLES" );
		
		// if PAGE_VARIABLES are not in the request, then put this one in
		if (variables == null) {
			// The coach's own map becomes the request map, so later additions to page variables
			// also change the coach's params.
			request.setAttribute( "com.alvilin.PAGE_VARIABLES", mapParams ); 
		}
		else {
			// Coach params overwrite any page variables with the same names.
			variables.putAll(mapParams);
		}		
	}


	/**
	 * Release resources.
	 * @see javax.servlet.jsp.tagext.Tag#release()
	 */
	public void release() {
		// Clears every cached value so a pooled instance reloads on its next use.
		taskId = null;
		coach = null;
		taskSummary = null;
		taskPriority = null;
		taskStatus = null;
		// Parent state is released after this class's fields.
		super.release();
	}

	/**
	 * Get the tag name without the ls prefix.
	 * @return the tag name without the ls prefix.
	 */
	public String getTagName() {
		// Identifies this tag in error messages.
		return TAG_NAME;
	}


}
