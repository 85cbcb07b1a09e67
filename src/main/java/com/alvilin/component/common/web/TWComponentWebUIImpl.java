/*
 * Base for component web UIs. It stores a worker context's symbol table and data object in the
 * HTTP session under keys tied to a process or task Id, then redirects to a fixed page carrying
 * the component id and debug mode, so later requests can read those objects back. It also builds
 * the common XML header and a task element for pages, fetching task details through a Task bean
 * whose home is looked up once and cached. Subclasses provide screen generation and processing,
 * and preProcessScreen does nothing by default.
 */
package com.alvilin.component.common.web;

import com.alvilin.client.delegate.common.ServiceLocator;
import com.alvilin.client.delegate.common.ServiceLocatorException;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.component.common.TWComponentException;
import com.alvilin.core.UserPreference;
import com.alvilin.data.ExtendedTaskSummary;
import com.alvilin.data.TaskPriority;
import com.alvilin.server.core.SymbolTable;
import com.alvilin.server.ejb.task.TaskHome;
import com.alvilin.server.ejb.task.TaskInterface;
import com.alvilin.servlet.util.LswRequestWrapper;
import com.alvilin.servlet.util.TaskPriorityCache;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;
import org.jdom.Element;

public abstract class TWComponentWebUIImpl implements TWComponentWebUI {
    public static final String fileVersion = "#%#Id#%#";
    private static final Category logCat =
        Logger.getLogger(TWComponentWebUIImpl.class.getName());

    /**
     * Prefix for the symbol table's session key. Each Id gets its own attribute, so one session
     * can hold several process or task screens at once.
     */
    private static final String WEBUI_SESSION_KEY = "com.alvilin.WEBUI_SESSION_KEY";

    private static final String DATAOBJECT_SESSION_KEY = "com.alvilin.DATAOBJECT_SESSION_KEY";

    /**
     * Request parameter holding the component ID in external string form. chooseScreen writes it
     * into the redirect, and getComponentId reads it back.
     */
    public static final String WEBUI_COMPONENT_ID_PARAM = "zComponentId";

    protected String componentName = null;

    /**
     * Filled on first use by getTaskHome and shared by every instance.
     */
    private static TaskHome taskHome = null;

    private static Map webUIFactories = new HashMap();

    /**
     * Synchronized, so concurrent first calls perform the "ejb/Task" lookup only once.
     * PortableRemoteObject.narrow converts the remote reference to TaskHome as RMI-IIOP requires.
     */
    protected static synchronized TaskHome getTaskHome()
        throws NamingException, ServiceLocatorException {
        if (taskHome == null) {
            Object object = ServiceLocator.getDefaultInstance().
                lookup("ejb/Task");

            taskHome = (TaskHome) PortableRemoteObject.narrow(object,
                TaskHome.class);
        }

        return taskHome;
    }


    protected void setComponentName(String componentName) {
        this.componentName = componentName;
    }

    protected String getComponentName() {
        return componentName;
    }

    protected int getDebugMode(LswRequestWrapper wrapper) throws TWComponentException {
        return TWWebUIUtils.getDebugMode(wrapper);
    }

    /**
     * Returns the ID for this page from the request object.
     * @param type
     * @param wrapper
     * @return
     * @throws TWComponentException
     */
    protected <T extends POType<T>> ID<T> getComponentId(T type, LswRequestWrapper wrapper)
    throws TWComponentException {
        return type.cast(getComponentId(wrapper));
    }

    protected ID getComponentId(LswRequestWrapper wrapper)
    throws TWComponentException {
        String componentIdString = wrapper.getParameter(WEBUI_COMPONENT_ID_PARAM);

        // A missing parameter raises error "9" of component.common.web, naming the parameter. A
        // present but malformed value is left to ID.fromExternalString.
        if (componentIdString == null) {
            throw new TWComponentException("component.common.web",
                "9", new Object[]{WEBUI_COMPONENT_ID_PARAM});
        }
        return ID.fromExternalString(componentIdString);
    }

   /**
    * Fetches the working context's Symbol Table.
    * @throws TWComponentException
    */
    protected SymbolTable getSymbolTable(LswRequestWrapper wrapper, Id id)
    throws TWComponentException {

        // Expects an existing session, since getSession(false) never creates one. The attribute
        // read is the one chooseScreen stored under this Id's key.
        SymbolTable symbolTable = (SymbolTable) wrapper.getRequest().getSession(false).getAttribute(getWebUISessionKey(id));

        // Error "10" means nothing was stored for this Id. getDataObject reports the same code for
        // a missing data object.
        if (symbolTable == null) {
            throw new TWComponentException("component.common.web", "10", new Object[]{});
        }

        return symbolTable;
     }

    protected Object getDataObject(LswRequestWrapper wrapper, Id id) throws TWComponentException {
         Object data = wrapper.getRequest().getSession(false).getAttribute(getDataObjectSessionKey(id));
         if(data == null) {
             throw new TWComponentException("component.common.web", "10", new Object[] {});
         }

         return data;
    }


    /**
     *
     * Stores the working context's symbol table and data object in the
     * session and redirects to the faux redirect page.
     *
     * @param requestWrapper
     * @param workerContext
     * @param id
     * @throws TWComponentException
     *
     */
    public final ChooseScreenResult chooseScreen(LswRequestWrapper requestWrapper,
                                                 WebUIInteractionData workerContext, Id id)
    throws TWComponentException {
        if (logCat.isDebugEnabled()) {
            logCat.debug("chooseScreen(...)");
        }


        final String FAUX_REDIRECT_PAGE = "fauxRedirect.jsp";

        SymbolTable symbolTable = workerContext.getSymbolTable();

        // Both objects are stored before the redirect because the follow-up request carries only
        // the component id and debug mode. It then finds the objects through getSymbolTable and
        // getDataObject under the keys for this Id.
        requestWrapper.getRequest().getSession(false).setAttribute(getWebUISessionKey(id), symbolTable);

        requestWrapper.getRequest().getSession(false).setAttribute(getDataObjectSessionKey(id), workerContext.getDataObject());

        // Redirect to the jsp page
        ChooseScreenResult result =  new ChooseScreenResult(FAUX_REDIRECT_PAGE);

        Map<String, String> parameters = new HashMap<String, String>();
        // Written in external form, which getComponentId reads back with ID.fromExternalString;
        // the debug mode travels alongside under "zDbg".
        parameters.put(WEBUI_COMPONENT_ID_PARAM, ID.toExternalString(workerContext.getComponentId()));
        parameters.put("zDbg", Integer.toString(getDebugMode(requestWrapper)));
        result.setParameters(parameters);
        return result;
    }

    public String getDataObjectSessionKey(Id id) {
        // Built from Id.toString. For example, TaskId 42 gives
        // "com.alvilin.DATAOBJECT_SESSION_KEY_t42" and ProcessId 42 gives a key ending
        // "_p42". The two keys differ even though the Ids are equal.
        return DATAOBJECT_SESSION_KEY + "_" + id;
    }

    /**
     * Uses the same pattern as the data object key but a different prefix, so the two attributes
     * for one Id never collide.
     */
    public String getWebUISessionKey(Id id) {
        return WEBUI_SESSION_KEY + "_" + id;
    }

    /*********************************************************
     * Methods to generate common XML
     *********************************************************/
    protected void addStandardXMLToRequest(String componentName, Id id, LswRequestWrapper wrapper)
    throws TWComponentException {
        // Wraps the common header in an element named after the component, taking the component id
        // from the request, then passes it with the component name to
        // TWWebUIUtils.addXMLToRequest.
        Element e = new Element(componentName);
        e.addContent(makeCommonXMLHeader(id, getComponentId(wrapper), getDebugMode(wrapper)));
        TWWebUIUtils.addXMLToRequest(e, componentName, wrapper);
    }

    protected Element makeCommonXMLHeader(Id id, ID componentId, int debugMode) {
        return TWWebUIUtils.makeCommonXMLHeader(id, componentId, getComponentName(), debugMode);
    }

    protected void addBooleanAttribute(Element e, String attributeName, boolean value) {
        // Only true values are written. A false value leaves the attribute absent and does not
        // remove one that is already set.
        if(!value) {
            return;
        }

        e.setAttribute(attributeName, "true");
    }

      protected Element makeTaskElement(Id id, LswRequestWrapper wrapper) throws TWComponentException {
          // Only a TaskId has details to look up, using the time zone from the session's
          // "userPreference" attribute. A ProcessId gets a placeholder with the same four
          // children, empty text and priorityId -1.
          if(id instanceof Id.TaskId) {
              UserPreference userPreference = (UserPreference) wrapper.getRequest().getSession()
              .getAttribute("userPreference");
              ExtendedTaskSummary task = getTaskSummary(id.getValue(), userPreference);
              return makeTaskElement(task);
          }
          else {
              return makeTaskElement();
          }
      }

     private Element makeTaskElement(ExtendedTaskSummary task) throws TWComponentException {
        Element eTask = new Element("task");
        eTask.addContent(TWWebUIUtils.makeElement("subject", task.getSubject()));

        ID<POType.Priority> priorityId = task.getPriority();
        eTask.addContent(TWWebUIUtils.makeElement("priorityId",priorityId));
        // The priority name comes from TaskPriorityCache for the task's priority id, and dueDate
        // holds the getTime value of the due date.
        TaskPriority taskPriority = TaskPriorityCache.getTaskPriority(priorityId);
        eTask.addContent(TWWebUIUtils.makeElement("priorityName", taskPriority.getName()));
        eTask.addContent(TWWebUIUtils.makeElement("dueDate", task.getDateDue().getTime()));
        return eTask;
    }

    private Element makeTaskElement() {
        Element eTask = new Element("task");
        eTask.addContent(TWWebUIUtils.makeElement("subject", ""));
        eTask.addContent(TWWebUIUtils.makeElement("priorityId", "-1"));
        eTask.addContent(TWWebUIUtils.makeElement("priorityName",""));
        eTask.addContent(TWWebUIUtils.makeElement("dueDate", "" ));
        return eTask;
    }

    private ExtendedTaskSummary getTaskSummary(BigDecimal taskId,
                                                             UserPreference userPreference
                                                            )
    throws TWComponentException {
   try {
     TaskHome home = getTaskHome();
     // A new Task bean is created for each call and removed in the finally block, even when
     // getTaskSummary throws. Any failure, including lookup, create or a null userPreference, is
     // rethrown as TWComponentException.
     TaskInterface taskInterface = home.create();
     try {
        return taskInterface.getTaskSummary(taskId, userPreference.getTimeZone());
     }
     finally {
         taskInterface.remove();
      }


     }
     catch (Exception e) {
         throw new TWComponentException(e);
     }

  }


    /**
     * Prepares web UI for processing; does nothing by default.
     *
     * @param id
     * @param request
     * @param response
     * @param context
     * @throws TWComponentException
     */
    public void
    preProcessScreen(Id id, LswRequestWrapper request,
                     HttpServletResponse response,
                     ServletContext context) throws TWComponentException {

    }

}
