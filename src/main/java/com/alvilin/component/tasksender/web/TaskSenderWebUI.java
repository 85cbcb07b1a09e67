/*
 * Shows and handles one screen of a task sender component that is bound to a task. generateScreen
 * loads the TaskSender for the task, adds a TaskSender XML element to the request and returns the
 * configured screen name. processScreen handles the submit: a cancel gives "Cancel". Otherwise it
 * runs the UF Request Manager with the sender's flags set as request attributes. It then shows the
 * screen again with a message, or it routes onward with "OK". Both methods throw for ids that are
 * not task ids.
 */
package com.alvilin.component.tasksender.web;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.component.common.TWComponentException;
import com.alvilin.component.common.persistence.TWComponentPOFactory;
import com.alvilin.component.common.web.GenerateScreenResult;
import com.alvilin.component.common.web.Id;
import com.alvilin.component.common.web.ProcessScreenResult;
import com.alvilin.component.common.web.TWComponentWebUIImpl;
import com.alvilin.component.common.web.TWWebUIUtils;
import com.alvilin.component.tasksender.persistence.TaskSender;
import com.alvilin.component.tasksender.persistence.TaskSenderFactory;
import com.alvilin.component.tasksender.worker.TaskSenderWorkerData;
import com.alvilin.core.AlraNoException;
import com.alvilin.servlet.util.LswRequestWrapper;
import com.alvilin.servlet.util.manager.RequestManager;
import com.alvilin.servlet.util.manager.RequestManagerCache;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;
import org.jdom.Element;

/**
 * Provides the web UI for the TaskSender Web component.
 *
 */


public class TaskSenderWebUI
    extends TWComponentWebUIImpl 
{
  public static final String fileVersion = "#%#Id#%#";
  private static final Category logCat = Logger.getLogger(TaskSenderWebUI.class.getName());

  // Parameters
  public static final String WEBUI_CANCEL_BUTTON_PARAM = "zCancelButton";

  // Member Variables
  private TaskSenderFactory delegateFactory = null;
  /**
   * The screen that generateScreen returns; it is fixed when the object is built.
   */
  private String screenName = null;

  /**
   * Package-private, so TaskSenderWebUIFactory builds it from its configured component name and
   * screen name.
   */
  TaskSenderWebUI(String componentName, String screenName) {
    if (logCat.isDebugEnabled()) {
      logCat.debug("TaskActionWebUI(" + componentName + ")");
    }
    setComponentName(componentName);
    this.screenName = screenName;
  }

  public GenerateScreenResult generateScreen(Id id,
                                             LswRequestWrapper wrapper,
                                             HttpServletResponse response) throws
      TWComponentException {
    if (logCat.isDebugEnabled()) {
      logCat.debug("generateScreen(" + id + ",...)");
    }

    // Only task ids are accepted; any other id gives an exception that carries the id's text.
    if (! (id instanceof Id.TaskId)) {
      throw new TWComponentException("component.tasksender.not_valid_with_no_task",new Object[]{id.toString()});
    }

    BigDecimal dTaskId=id.getValue();
    ID taskSenderId=getComponentId(wrapper);
    // When the attached process reference has no target id, processId is null and addTaskSenderXML
    // leaves out the processId element.
    TaskSender taskSender=(TaskSender) getDataObject(wrapper,id);
    Reference< POType.TWProcess> processRef=taskSender.getAttachedProcessRef();
    addTaskSenderXML(dTaskId,taskSenderId,wrapper,Reference.getTargetId(processRef),null,getDebugMode(wrapper));
    return new ProcessScreenResult(screenName);
  }

  private void addTaskSenderXML(BigDecimal taskId, ID taskSenderId, LswRequestWrapper wrapper, ID<POType.TWProcess> processId, String message, int debugMode) throws
      TWComponentException {
    Element e = new Element("TaskSender");
    // The common header carries the task id, the component id and the debug mode; the optional
    // elements follow it.
    e.addContent(makeCommonXMLHeader(Id.getTaskId(taskId), taskSenderId, debugMode));
    if (processId != null) {
      e.addContent(TWWebUIUtils.makeElement("processId", processId));
    }
    if (message != null) {
      e.addContent(TWWebUIUtils.makeElement("message", message));
    }
    // The element is attached to the request under the name "TaskSender" for the screen to read.
    TWWebUIUtils.addXMLToRequest(e, "TaskSender", wrapper);
  }

  public ProcessScreenResult processScreen(Id id, LswRequestWrapper wrapper,
                                           HttpServletResponse response,
                                           ServletContext servletContext) throws
      TWComponentException {

    if (logCat.isDebugEnabled()) {
      logCat.debug("processScreen(" + id + ",...)");
    }

    if (! (id instanceof Id.TaskId)) {
      throw new TWComponentException("component.tasksender.not_valid_with_no_task",new Object[]{id.toString()});
    }

    //
    // Check if cancel was selected
    //
    if (wrapper.getParameter(WEBUI_CANCEL_BUTTON_PARAM) != null) {
      // A cancel parameter with any value ends the step at once with "Cancel", before the request
      // manager is looked up.
      return new ProcessScreenResult(new TaskSenderWorkerData("Cancel"), null);
    }

    //
    // Check if the UF Request Manager is available
    //
    RequestManager.Result result=null;
    try {
      RequestManagerCache managerCache = new RequestManagerCache(servletContext);
      // When no manager is found for this request, the block is skipped and the method routes with
      // "OK".
      RequestManager manager = managerCache.getManager(wrapper);
      if (manager != null) {
       //
       // Read the necessary information from the DB
       //
       TaskSender ts=(TaskSender) getDataObject(wrapper, id);

       //
       // Set the 'attributes' in the HttpServletRequest object
       //  following the UF 'interface'
       //
       wrapper.getRequest().setAttribute("attrUFIgnoreException",ts.getIsIgnoreException());
       // The sender's two flags go into the request under the attribute names the UF manager
       // reads, before it runs.
       wrapper.getRequest().setAttribute("attrUFReparentTask",ts.getIsReparentTask());

       //
       // Now execute
       //
       result= manager.execute(servletContext, wrapper, response);
       //
       // If message - go back looping on UF screen
       //
        if (result.message!=null) {
            // A message means the UF screen must be shown again: the same screen is rebuilt and
            // the message is passed as the zMessage parameter. The cast holds because
            // generateScreen returns a ProcessScreenResult.
            ProcessScreenResult psr=(ProcessScreenResult) generateScreen(id,wrapper,response);
            Map<String,String> parms = new HashMap<String,String>();
            parms.put("zMessage",result.message);
            psr.setParameters(parms);
            return psr;
        }
      } // if(manager!=null)
    } catch (Exception e) {
      // Any exception from the block, including a TWComponentException from generateScreen, is
      // thrown again as a new TWComponentException that carries only the message text.
      throw new TWComponentException(e.getMessage());
    }
    //
    // Route to next step
    //
    return new ProcessScreenResult(new TaskSenderWorkerData("OK"), null);
  }

  //
  // Helpers
  //
  private TaskSenderFactory getPOFactory() throws TWComponentException {
    // The factory is looked up once per instance and then reused from this field.
    if (delegateFactory != null) {
      return delegateFactory;
    }
    try {
        // The cast passes through Object, so the factory's type is checked only at run time.
        delegateFactory = (TaskSenderFactory)(Object) TWComponentPOFactory.getInstance(
            getComponentName());
    } catch (AlraNoException twe) {
      throw new TWComponentException(twe);
    }
    return delegateFactory;
  }

} // TaskSenderWebUI
