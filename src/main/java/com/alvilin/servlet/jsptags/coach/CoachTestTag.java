package com.alvilin.servlet.jsptags.coach;

import com.alvilin.core.mapper.BeanElementMapper;
import com.alvilin.core.mapper.MapperException;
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
import com.alvilin.servlet.util.TaskPriorityCache;
import com.alvilin.servlet.util.TaskStatusCache;
import com.alvilin.utility.XMLBuilderFactory;

import java.io.InputStream;

import javax.servlet.jsp.JspTagException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * Coach Test Tag class.
 * <P>
 * Tag Class for &lt;ls:CoachTest&gt; tag.  This tag allows a page to be based
 * on a local file.  <code>zDataPath</code> is required
 * for this tag.  The file is relative to the WEB-INF directory.
 * The syntax for the tag is:
 * <PRE>
 *	&lt;ls:CoachTest zDataPath="<EM>path-to-the-file</EM>"&gt;
 *		<EM>...body included if there is a coach...</EM>
 *	&lt;/ls:CoachTest&gt;
 * </PRE>
 */
public class CoachTestTag extends ContextTagSupport 
		implements CoachContext, TaskSummaryContext, 
			TaskPriorityContext, TaskStatusContext {

	/** Component version */
	public static final String fileVersion = "#%#Id#%#";

	// log4j category for logging
	private static final Category logCat = Logger.getLogger(CoachTestTag.class.getName());

	/** Tag name without ls prefix */
	public static final String TAG_NAME = "CoachTest";

	/** zDataPath attribute key */
	public static final String ATTR_DATA_PATH = "zDataPath";

	/** Attribute names */
	public static final String[] ATTRIBUTE_NAMES = new String[] {
			ATTR_DATA_PATH,
		};	

	// path to the data file, relative to the WEB-INF directory
	private String dataPath = null;
	// the coach read from the data file
	private Coach coach = null;
	// the summary associated with the object ID if there is one
	private ExtendedTaskSummary taskSummary = null;
	/**
	 * Cached priority, reloaded when the summary's priority id changes.
	 */
	private TaskPriority taskPriority = null;
	// task status currently loaded
	private TaskStatus taskStatus = null;
	

	/**
	 * Set the value of the path for the data file relative to the WEB-INF directory
	 * @param dataPath the path for the data file
	 */
	public void setZDataPath( String dataPath ) {
		// The path is relative to WEB-INF. readCoach() prefixes it with "/WEB-INF/".
		this.dataPath = dataPath;
	}

	/**
	 * Get the the path for the data file relative to the WEB-INF directory
	 * @return (String) the path for the data file relative to the WEB-INF directory
	 */
	public String getZDataPath() {
		// Returns the attribute as given, with no fallback lookup.
		return this.dataPath;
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
	 * Load the coach from the data file and then return it.
	 * @return the coach
	 * @see com.alvilin.servlet.jsptags.context.CoachContext#getCoach()
	 */
	public Coach getCoach() throws LswTagException {
		// The file is parsed only on first use. Later calls reuse the same coach.
		if ( coach == null ) {
			readCoach();
		}
		// Non-null after a successful read, since any parse or mapping failure raises instead.
		return coach;
	}


	/**
	 * Return the task summary associated with this coach.  If not set, then 
	 * the task is loaded using the current coach.
	 * @see com.alvilin.servlet.jsptags.context.TaskSummaryContext#getTaskSummary()
	 */
	public ExtendedTaskSummary getTaskSummary() throws LswTagException {
		// Loads the coach first if needed, then takes the summary from it.
		if ( taskSummary == null ) {
			if ( coach == null ) {
				readCoach();
			}
		 	// Remembered after the first call until release().
		 	taskSummary = coach.getTaskSummary();
		}
		// May be null if the data file has no summary.
		return taskSummary;
	}


	/**
	 * Returns the task priority associated with the task summary for this token.
	 * @see com.alvilin.servlet.jsptags.context.TaskPriorityContext#getTaskPriority()
	 */
	public TaskPriority getTaskPriority() throws LswTagException {
		// the taskPriority needs to be loaded from the cache
		//   if it is null or the current token summary does not
		//   match the cached task priority
		if ( taskPriority == null || 
				!((Object) getTaskSummary().getPriority()).equals( taskPriority.getId() ) )
		{
			// Resolved through the shared priority cache by the summary's priority id.
			taskPriority = TaskPriorityCache.getTaskPriority( 
									getTaskSummary().getPriority() );	
		}

		// Same caching rule as getTaskStatus(): reuse while ids match.
		return taskPriority;
	}
	

	/**
	 * Returns the task status associated with the task summary for this coach.
	 * @see com.alvilin.servlet.jsptags.context.TaskStatusContext#getTaskStatus()
	 */
	public TaskStatus getTaskStatus() throws LswTagException {

		// the taskStatus object needs to be reloaded if it is null or the status
		//   id of the current token summary object does not match the current
		//	 taskStatus id.
		if ( taskStatus == null ||
			!getTaskSummary().getStatus().equals( taskStatus.getId() ) ) 
		{
			// Requires the servlet context. A cache failure is reported as error "4".
			try {
				taskStatus = TaskStatusCache.getTaskStatus( 
						pageContext.getServletContext(), getTaskSummary().getStatus() );
			}
			catch( CacheException ce ) {
				// wrap the exception in a lsw exception
				throwException(logCat, "servlet.jsptags.coach", "4", new Object[] {getTagName()} );
			}
		}

		// Returned from the local copy until the summary's status id changes.
		return taskStatus;
	}


	/**
	 * Loads the coach for this tag.
	 * @throws LswTagException if there is a problem
	 */
	private void readCoach() throws LswTagException {
		
		// the actual file is in the web-inf directory
		String resourceName = "/WEB-INF/" + getZDataPath();
		// Each XML parse error or mapping error gets its own error key ("8" or "9").
		try {
			// build a parser for the XML document
			SAXBuilder builder = XMLBuilderFactory.getSAXBuilder();
			
			// get the input stream for the file
			InputStream is = pageContext.getServletContext().getResourceAsStream( resourceName );
			
			// parse the file
			Document doc = builder.build( is );
			// get the root element
			Element root = doc.getRootElement();
			// use the bean mapper to map the bean
			BeanElementMapper mapper = new BeanElementMapper( "coach", Coach.class );

			// The root element is mapped as a "coach" bean. Its field names must match Coach
			// properties.
			coach = (Coach) mapper.unmapObject( root );
		}
		catch( JDOMException | java.io.IOException jde ) {
			// A malformed XML file is reported as error "8".
			throwException(logCat, "servlet.jsptags.coach", "8", new Object[] {getTagName()} );
		}
		catch( MapperException me ) {
			// XML that cannot be mapped to a Coach is reported as error "9".
			throwException(logCat, "servlet.jsptags.coach", "9", new Object[] {getTagName()} );
		}
	}


	/**
	 * Release resources.
	 * @see javax.servlet.jsp.tagext.Tag#release()
	 */
	public void release() {
		// Clears the path and all loaded data so the next use reads the file again.
		dataPath = null;
		coach = null;
		taskSummary = null;
		taskPriority = null;
		taskStatus = null;
		// Parent state is released last.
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
