package com.alvilin.servlet.jsptags.task;

import com.alvilin.client.delegate.TaskDelegateFactory;
import com.alvilin.component.common.web.Id;
import com.alvilin.data.Task;
import com.alvilin.servlet.exceptions.LswTagException;

import java.util.Map;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * <p>Use this tag when you want to fetch a <tt>Task</tt> object from the server
 * for forwarding and make it available for processing and display.</p>
 */
public class FwdTaskTag extends AbstractTaskTag
  {
  public static final String fileVersion = "#%#Id#%#";
  private static final Category logCat = Logger.getLogger(FwdTaskTag.class.getName());

  public static final String TAG_NAME = "FwdTask";

  protected void readTask() throws LswTagException
    {
    if (logCat.isDebugEnabled())
      logCat.debug("readTask()");

    String taskId = null;
    taskId = getZTaskId();
    // A missing id or "-1" yields an empty new Task with no server call.
    if (taskId == null || taskId.equals("-1"))
      {
      if (logCat.isDebugEnabled())
        logCat.debug("Null or -1 taskId found");
      this.task = new Task();
      return;
      }

    try
      {
      task = TaskDelegateFactory.getInstance().newInstance().getDetailForward(getUserPreference(), taskId);
      // The recipient list is cleared so the form starts without the default recipients.
      task.setSendTo(null); // Removes the default
      
      // Restore saved task data if on session.  If the saved parameters
      // are not for this task, remove them and don't display.
      Map saved = (Map)pageContext.getSession().getAttribute("Task.Forward");
      if (saved != null)
        {
        if (logCat.isDebugEnabled())
          logCat.debug("Found saved parameters for Task.Forward");

        // Check whether this is the same task- if not, clear the saved parameters.
        if (taskId != null)
          {
          Id id = Id.getId(taskId);
          // The id is normalised before it is compared with the saved zTaskId.
          taskId = id.getValue().toString();
          }
        // Saved form data is applied only when it belongs to this task; otherwise it is removed
        // from the session so it cannot be applied to another task.
        if (((String)((java.util.List)saved.get("zTaskId")).get(0)).equals(taskId))
          {
          // Since this task has been saved, override the default task status.
          task.setStatus("21");

          this.updateTaskFromMap(task, saved);
          }
        else
          {
          if (logCat.isDebugEnabled())
            logCat.debug("Saved parameters were for a different task");
          pageContext.getSession().removeAttribute("Task.Forward");
          }
        }
      else
        {
        if (logCat.isDebugEnabled())
          logCat.debug("No saved parameters found for Task.Forward");
        }
      }

    catch (Exception re)
      {
      // Any failure, including a bad saved map, is wrapped in a tag exception that names the
      // forward action and the task id.
      throwException(logCat, "servlet.jsptags.task", "5", new Object[]{"forward", taskId, re.getMessage(), re.getClass()}, re);
      }
    }
     
  public String getTagName()
    {
    return TAG_NAME;
    }
  }
