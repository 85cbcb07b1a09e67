/*
 * Supplies a task and its priority, status and action status to nested JSP tags through the
 * context interfaces this class implements. Subclasses implement readTask to fill the task field,
 * and getTask and getTaskSummary call it on first access. The priority and status lookups are
 * cached per instance and reloaded once the task's value no longer matches the cached id. The
 * action status is loaded once. release clears all of this state, and updateTaskFromMap lets
 * subclasses copy saved form values onto a task.
 */
package com.alvilin.servlet.jsptags.task;

import com.alvilin.client.persistence.common.BasedReference;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.StringUtilities;
import com.alvilin.core.validation.Validator;
import com.alvilin.core.validation.ValidatorException;
import com.alvilin.data.ExtendedTaskSummary;
import com.alvilin.data.Task;
import com.alvilin.data.TaskActionStatus;
import com.alvilin.data.TaskPriority;
import com.alvilin.data.TaskStatus;
import com.alvilin.servlet.exceptions.CacheException;
import com.alvilin.servlet.exceptions.LswTagException;
import com.alvilin.servlet.jsptags.ContextTagSupport;
import com.alvilin.servlet.jsptags.context.TaskActionStatusContext;
import com.alvilin.servlet.jsptags.context.TaskContext;
import com.alvilin.servlet.jsptags.context.TaskPriorityContext;
import com.alvilin.servlet.jsptags.context.TaskStatusContext;
import com.alvilin.servlet.util.PageInfo;
import com.alvilin.servlet.util.PageInfoCache;
import com.alvilin.servlet.util.TaskActionStatusCache;
import com.alvilin.servlet.util.TaskPriorityCache;
import com.alvilin.servlet.util.TaskStatusCache;
import com.alvilin.servlet.util.Utility;
import com.alvilin.utility.CipherHelper;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspTagException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * <p>This is the base tag that other task tags should extend from.</p>
 */
public abstract class AbstractTaskTag extends ContextTagSupport
    implements TaskContext, TaskPriorityContext, TaskStatusContext, TaskActionStatusContext
  {
  public static final String fileVersion = "#%#Id#%#";
  private static final Category logCat = Logger.getLogger(AbstractTaskTag.class.getName());

  public static final String ATTR_TASK_ID = "zTaskId";
  public static final String ATTR_MODE = "zMode";


  /**
   * The two attribute names, with the same names used as the lookup keys in getZTaskId and
   * getZMode.
   */
  public static final String[] ATTRIBUTE_NAMES =
    {
    ATTR_TASK_ID,
    ATTR_MODE
    };


// Ivars
  protected Task task = null; // The task retrieved
  /**
   * Each lookup is kept until release, and priority and status are also replaced when the task's
   * value changes.
   */
  private TaskPriority taskPriority = null; // retrieved from cache
  private TaskStatus taskStatus = null; // retrieved from cache
  private TaskActionStatus taskActionStatus = null; // retrieved from cache
  /**
   * Filled either by the JSP setter or, on first read, from getStringValue.
   */
  private String taskId = null; // JSP attribute
  private String mode = null; // JSP attribute

// Methods


// TagSupport Methods.

  public int doStartTag() throws JspTagException
    {
    // Nothing is loaded here; the task is read only when a nested tag asks for it.
    return EVAL_BODY_INCLUDE; // Continue evaluating the body
    }

// TaskContext Methods

  public Task getTask() throws LswTagException
    {
    // readTask runs only while no task is held, so repeated calls in one tag use share a single
    // read.
    if (task == null)
      readTask();
    return task;
    }

  public ExtendedTaskSummary getTaskSummary() throws LswTagException
    {
    if (task == null)
      readTask();
	// The Task object itself is returned as the summary, so this getter and getTask share one
	// read.
	return task;
    }

// TaskPriorityContext Methods.

  public TaskPriority getTaskPriority() throws LswTagException
    {
    // Uses task directly without calling readTask, so the task must already be loaded; a task with
    // no id yields no priority.
    if (task.getId() == null)
      return null;
    // The cached priority is reused while its id equals the task's priority: with both at 3 it is
    // returned, and if the task moves to 5 the cache is queried again and the field replaced.
    if (taskPriority != null && ((Object) task.getPriority()).equals(taskPriority.getId()))
		  return taskPriority;
    else
      {
      taskPriority = TaskPriorityCache.getTaskPriority(task.getPriority());
      return taskPriority;
      }
    }

// TaskStatusContext Methods.

  public TaskStatus getTaskStatus() throws LswTagException
    {
    if (task.getId() == null)
      return null;
    // Same reuse rule as the priority: the cached status stays only while its id equals the task's
    // status.
    if (taskStatus != null && task.getStatus().equals(taskStatus.getId()))
		  return taskStatus;
    else
      {
      try
        {
        taskStatus = TaskStatusCache.getTaskStatus(pageContext.getServletContext(), task.getStatus());
        }
      catch (CacheException ce)
        {
        // A cache failure is printed and then reported through throwException with this tag's
        // name.
        ce.printStackTrace();
        throwException(logCat, "servlet.jsptags.coach", "12", new Object[]{getTagName()});
        }
      return taskStatus;
      }
    }

// TaskActionStatusContext Methods.

  public TaskActionStatus getTaskActionStatus() throws LswTagException
    {
    // Loaded once per tag use and not tied to the task, so it stays the same until release.
    if (taskActionStatus != null)
		  return taskActionStatus;
    else
      {
      try
        {
        // Always requests the same entry from the cache, whatever the task.
        taskActionStatus = TaskActionStatusCache.getTaskActionStatus(pageContext.getServletContext(), 1);
        }
      catch (CacheException ce)
        {
        ce.printStackTrace();
        throwException(logCat, "servlet.jsptags.task", "11", new Object[]{getTagName()});
        }
      return taskActionStatus;
      }
    }


  // <zTaskId>
  public void setZTaskId(String taskId)
    {
    this.taskId = taskId;
    }

  public String getZTaskId()
    {
    // A value set by the setter wins; otherwise the value under zTaskId is fetched once and kept.
    if (taskId == null)
      taskId = getStringValue(ATTR_TASK_ID);
    return taskId;
    }
  // </zTaskId>

  // <zMode>
  public void setZMode(String mode)
    {
    this.mode = mode;
    }

  public String getZMode()
    {
    if (mode == null)
      {
      // The value found under zMode is encrypted and is decrypted once here and cached; a value
      // passed to setZMode is used as it is.
      String modeEncrypt = getStringValue(ATTR_MODE);
      if (modeEncrypt != null)
        {
        mode = CipherHelper.getAlranoInstance().decrypt(modeEncrypt);
        }
      }
    return mode;
    }
  // </zMode>



  /**
   * <p>This method is provided for derived classes to override. The implementation should
   * set the <code>task</code> member with the desired data -- this method is called
   * from <code>getTask()</code> and <code>getTaskSummary()</code> while no task has been read.</p>
   */
  protected abstract void readTask() throws LswTagException;


// Override of ContextTagSupport.release().

  public void release()
    {
    // Clears every cached value before super.release so a reused instance never shows the previous
    // task.
    task = null;
    taskId = null;
    mode = null;
    taskPriority = null;
    taskStatus = null;
    taskActionStatus = null;
    super.release();
    }

// Internal Methods.

  // This routine updates the fields of a Task for which the saved map holds values.
  protected void updateTaskFromMap(Task task, Map params)
    {
    java.util.List values = null;

    // Each map entry is a List of strings and only its first element is used; a missing key leaves
    // that field of the task unchanged.
    values = (java.util.List) params.get("zTaskId");
    if (values != null)
      task.setId((String) values.get(0));

    values = (java.util.List) params.get("zSubject");
    if (values != null)
      task.setSubject((String) values.get(0));

    // The current request's page definition supplies the validators that turn the date and time
    // text into Date values; they are fetched even when no due date is submitted.
    String pageName = Utility.getPageRoot((HttpServletRequest)pageContext.getRequest()).toString();
    PageInfo info = PageInfoCache.getPageInfo(pageContext.getServletContext(), pageName);

    Validator dateValidator;
    Validator timeValidator;
    dateValidator = info.getFieldDefinition("zDateDue").getValidator();
    timeValidator = info.getFieldDefinition("zTimeDue").getValidator();

    java.util.List dateList = (java.util.List)params.get("zDateDue");
    java.util.List timeList = (java.util.List)params.get("zTimeDue");
    // The due date is set only when both fields are present and non-blank after trimming.
    if (dateList != null && timeList!= null &&
        !((String) dateList.get(0)).trim().equals("") &&
        !((String) timeList.get(0)).trim().equals("") )
      {
      Calendar dateCal = new GregorianCalendar();
      Calendar timeCal = new GregorianCalendar();
      try
        {
        dateCal.setTime((Date)dateValidator.convert((String)dateList.get(0)));
        timeCal.setTime((Date)timeValidator.convert((String)timeList.get(0)));
        // Takes year, month and day from the date value and hour, minute and second from the time
        // value; a time converting to 14:30:00 on any day gives a due time of 14:30:00 on the
        // submitted date.
        Calendar dueCal = new GregorianCalendar(dateCal.get(Calendar.YEAR), dateCal.get(Calendar.MONTH), dateCal.get(Calendar.DAY_OF_MONTH), timeCal.get(Calendar.HOUR_OF_DAY), timeCal.get(Calendar.MINUTE), timeCal.get(Calendar.SECOND));
        task.setDateDue(dueCal);
        }
      catch (ValidatorException ve)
        {
        // A conversion failure is only logged, the due date stays unchanged and the remaining
        // fields are still applied.
        logCat.error("ValidatorException");
        }
      }

    values = (java.util.List) params.get("zSendTo");
    // The first value is split on semicolons, so "a;b" gives two recipients.
    if (values != null)
      task.setSendTo(StringUtilities.splitString((String)values.get(0), ";"));

    values = (java.util.List) params.get("zPriority");
    // The text is parsed as an external ID string and cast to a priority ID.
    if (values != null)
      task.setPriority(POType.Priority.cast(ID.fromExternalString((String)values.get(0))));

    values = (java.util.List) params.get("zNarrative");
    // Unlike the other fields, every submitted value is kept, one array element each.
    if (values != null)
      task.setNarrative((String[]) values.toArray(new String[values.size()]));

    values = (java.util.List) params.get("zProcess");
    // The process reference is parsed from its external string form.
    if (values != null)
      task.setStartProcessRef(BasedReference.fromExternalString((String)values.get(0)));

    }

  }
