package com.alvilin.component.common.web;

import com.alvilin.client.delegate.SecurityDelegateFactory;
import com.alvilin.client.persistence.TWProcess;
import com.alvilin.client.persistence.TWProcessFactory;
import com.alvilin.client.persistence.Task;
import com.alvilin.client.persistence.TaskFactory;
import com.alvilin.client.persistence.common.BasedReference;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.component.common.TWComponentException;
import com.alvilin.component.common.workflow.EJBWorkflowManagerDelegate;
import com.alvilin.component.common.workflow.EJBWorkflowManagerDelegateFactory;
import com.alvilin.component.common.workflow.EJBWorkflowManagerResult;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.UserInfo;
import com.alvilin.core.UserPreference;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.server.core.TXCommand;
import com.alvilin.server.ejb.workflow.DebugContext;
import com.alvilin.servlet.util.LswRequestWrapper;
import com.alvilin.utility.ThunderdomeMarker;

import java.math.BigDecimal;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;
import org.jdom.Element;

/**
 * Holds only the servlet context and a cache of component web UIs; all per-user state is kept in
 * the HTTP session through the EjbWorkflowManagerIndex.
 */
public class WebWorkflowManager
{
    public static final String fileVersion = "#%#Id#%#";
    private static final Category logCat = Logger.getLogger(WebWorkflowManager.class);

    /**
     * Workflow states are compared by string equality in processRequest; chooseScreen,
     * generateScreen and processScreen write STATE_GENERATE_SCREEN or STATE_PROCESS_SCREEN into
     * zWorkflowState, and the debug header carries STATE_DEBUG_CONTINUE.
     */
    public static final String STATE_START_PROCESS = "1";
    public static final String STATE_GENERATE_SCREEN = "2";
    public static final String STATE_PROCESS_SCREEN = "3";
    public static final String STATE_DEBUG_CONTINUE = "4";
    public static final String STATE_START_PROCESS_NO_TASK = "5";
    /**
     * Request parameter names read by processRequest and written back into result parameters, so
     * the next request can find its task, component and state again.
     */
    public static final String Z_TASK_ID = "zTaskId";
    public static final String Z_PROCESS_ID = "zProcessId";
    public static final String Z_PROCESS_REF = "zProcessRef";
    public static final String Z_BASE_CONTEXT = "zBaseContext";
    public static final String Z_CONTEXT = "zContext";
    public static final String Z_PROCESS_NAME = "zProcessName";
    public static final String Z_COMPONENT_NAME = "zComponentName";
    public static final String Z_WORKFLOW_STATE = "zWorkflowState";

    /**
     * Session attribute under which getManagerIndex stores the per-session
     * EjbWorkflowManagerIndex.
     */
    private static final String INDEX_SESSION_KEY = "com.alvilin.EjbManager.SessionKey";
    /**
     * One hour in milliseconds (1000 * 60 * 60 = 3,600,000); a ManagerEntry whose delegate was
     * last fetched longer ago than this is removed during the next getManager call of that
     * session.
     */
    private static final long EXPIRY_TIME = 1000 * 60 * 60;

    /**
     * Cache from component name to TWComponentWebUI, filled lazily by getTWComponentWebUI; it
     * lives as long as this manager instance and is shared by all sessions that use it.
     */
    private HashMap webUIComponents = new HashMap();
    /**
     * Passed to preProcessScreen and processScreen of each component.
     */
    private ServletContext servletContext = null;


    /**
     * Private, so outside code has to use the constructor that takes a ServletContext.
     */
    private WebWorkflowManager()
    {
    }

    public WebWorkflowManager(ServletContext servletContext)
    {
        this.servletContext = servletContext;
    }

    /**
     * Dispatches the request according to the workflow state.
     * STATE_START_PROCESS_NO_TASK starts a process given by name, reference or id;
     * all other states require a task id on the request.
     */
    public WebWorkflowManagerResult processRequest(String workflowState,
                                                   LswRequestWrapper wrapper,
                                                   HttpServletResponse response,
                                                   VersioningContext context)
            throws AlraNoException
    {
        if (logCat.isDebugEnabled())
        {
            logCat.debug("processRequest(...) workflowState = " + workflowState);
        }

        // Read once here and handed to the screen methods; the startProcess overloads read it
        // again from the wrapper themselves.
        int debugMode = TWWebUIUtils.getDebugMode(wrapper);
        if (logCat.isDebugEnabled())
        {
            logCat.debug("processRequest(...) debugMode is " + debugMode);
        }

        // The user's session uid; initializeAdditionalVariables calls toString on it and uses it
        // to look up the user's login and full name.
        BigDecimal sessionUid = (BigDecimal) wrapper.getRequest().getSession().getAttribute("com.alvilin.SESSION_UID_KEY");

        // The three ways to name a process are tried in order: zProcessName first, then
        // zProcessRef, then zProcessId. Only the first one present is used.
        if (workflowState.equals(STATE_START_PROCESS_NO_TASK))
        {
            String processName = wrapper.getParameter(Z_PROCESS_NAME);
            String processId = null;
            if (processName != null)
            {
                // A failed lookup is only logged; processId stays null, and the
                // no_process_id_provided exception below is thrown instead.
                try
                {
                    TWProcess p = TWProcessFactory.getInstance().findByName(context, processName);
                    if (p != null)
                    {
                        processId = ID.toExternalString(p.getProcessId());
                    }
                }
                catch (Exception ce)
                {
                    logCat.error("Exception getting process " + processName, ce);
                }
            }
            else
            {
                String processRef = wrapper.getParameter(Z_PROCESS_REF);
                if (processRef != null)
                {
                    // The reference path returns at once and starts the process in the reference's
                    // own base context rather than in the request's context.
                    BasedReference<POType.TWProcess> ref = POType.TWProcess.cast(BasedReference.get(context, Reference.fromExternalString(processRef)));
                    return startProcess(sessionUid, ref.getBaseContext(), ref, wrapper, response);
                }
                else
                {
                    processId = wrapper.getParameter(Z_PROCESS_ID);
                }
            }

            // "-1" is treated like a missing id, so zProcessId=-1 ends in the
            // no_process_id_provided exception.
            if (processId != null && !processId.equals("-1"))
            {
                // Wraps the external id into a local reference in the request context; the running
                // process is then tracked under a fresh id from the session index, not under this
                // one.
                return startProcess(sessionUid, context, BasedReference.get(context, Reference.getLocalReference(POType.TWProcess.cast(ID.fromExternalString(processId)))), wrapper, response);
            }
            else
            {
                // Reached when no name, reference or id yielded a usable process id, including a
                // name that findByName did not find.
                throw new TWComponentException("component.common.no_process_id_provided", new Object[0]);
            }
        }


        // get the task id for all workflowStates except STATE_START_PROCESS_NO_TASK
        String taskId = wrapper.getParameter(Z_TASK_ID);
        // "-1" counts as absent here as well, giving error code 1 of component.common.web.
        if (taskId == null || taskId.equals("-1"))
        {
            throw new TWComponentException("component.common.web", "1", new Object[0]);
        }
        Id id = Id.getId(taskId);


        // Starting from an existing task needs a TaskId; any other kind of Id is rejected with
        // start_process_but_no_task.
        if (workflowState.equals(STATE_START_PROCESS))
        {
            if (!(id instanceof Id.TaskId))
            {
                throw new TWComponentException("component.common.start_process_but_no_task",
                        new Object[]{taskId});
            }
            return startProcess(sessionUid, (Id.TaskId) id, wrapper, response);
        }

        if (workflowState.equals(STATE_DEBUG_CONTINUE))
        {
            // we left the debugger and now want to continue the process execution
            // in the debugger
            HashMap mapInit = initializeAdditionalVariables(sessionUid, wrapper);
            // Resumes with no worker data, so the workflow continues where the debugger stopped,
            // with only the user and system variables added.
            return callEJBWorkflowManager(id, null, mapInit, wrapper, response, debugMode, TWWebUIUtils.getDebugContext(wrapper));
        }


        // Only the generate and process states get here, and both need the component whose screen
        // is involved; a missing name or "-1" gives error code 2.
        String componentName = wrapper.getParameter(Z_COMPONENT_NAME);
        if (componentName == null || componentName.equals("-1"))
        {
            throw new TWComponentException("component.common.web", "2", new Object[0]);
        }

        // Resolved before the state check, so an unknown component name fails even when the state
        // itself is unknown.
        TWComponentWebUI webUI = getTWComponentWebUI(componentName);
        if (workflowState.equals(STATE_GENERATE_SCREEN))
        {
            // A generate request goes straight to the component's screen generation without
            // chooseScreen.
            return generateScreen(componentName, webUI, id, wrapper, response, debugMode);
        }
        else if (workflowState.equals(STATE_PROCESS_SCREEN))
        {
            return processScreen(componentName, webUI, id, wrapper, response, debugMode);
        }
        else
        {
            // Any state other than "1" to "5" ends here with error code 3 and the state value.
            throw new TWComponentException("component.common.web", "3", new Object[]{workflowState});
        }
    }

    /**
     * Continues an existing task: clears leftover attachments, fills the user variables plus the
     * task id and a button marker, and resumes the task through its delegate, which getManager
     * creates when the session has none for this task.
     */
    private WebWorkflowManagerResult startProcess(BigDecimal sessionUid, Id.TaskId id, LswRequestWrapper wrapper, HttpServletResponse response)
            throws AlraNoException
    {
        if (logCat.isDebugEnabled())
        {
            logCat.debug("startProcess(...) id: " + id);
        }

        int debugMode = TWWebUIUtils.getDebugMode(wrapper);
        if (logCat.isDebugEnabled())
        {
            logCat.debug("startProcess(...) debugMode is " + debugMode);
        }

        // make sure no remnants of previous process/attachments remain
        wrapper.getRequest().getSession().removeAttribute("com.alvilin.ATTACHMENTS_SESSION_KEY");

        HashMap mapInit = initializeAdditionalVariables(sessionUid, wrapper);

        mapInit.put("tw_system.task_id", id.getValue().toString());

        // The string nullValue marks that no button was pressed on this first call into the
        // workflow.
        mapInit.put("tw_system.buttonPressed", "nullValue");

        return callEJBWorkflowManager(id, null, mapInit, wrapper, response, debugMode, TWWebUIUtils.getDebugContext(wrapper));
    }

    // we don't have an existing task, so start a new process
    private WebWorkflowManagerResult startProcess(BigDecimal sessionUid, VersioningContext baseContext, BasedReference<POType.TWProcess> processRef, LswRequestWrapper wrapper, HttpServletResponse response) throws AlraNoException
    {
        // convert context to snapshot
        baseContext = VersioningContext.toSnapshot(baseContext);
        if (logCat.isDebugEnabled())
        {
            logCat.debug("startProcess(...) processRef: " + processRef);
        }

        int debugMode = TWWebUIUtils.getDebugMode(wrapper);
        if (logCat.isDebugEnabled())
        {
            logCat.debug("startProcess(...) debugMode is " + debugMode);
        }

        // The same user variables as for a task start, but without tw_system.task_id, because no
        // task exists yet.
        HashMap mapInit = initializeAdditionalVariables(sessionUid, wrapper);

        mapInit.put("tw_system.buttonPressed", "nullValue");

        // determine if any initial local params were passed in and add them
        Enumeration en = wrapper.getParameterNames();
        // Copies request parameters whose names start with tw.local. (matched case-insensitively)
        // into the map as local variables; for example, tw.local.customer=42 becomes
        // local.customer=42.
        while (en.hasMoreElements())
        {
            String name = (String) en.nextElement();
            if (name.toLowerCase().startsWith("tw.local."))
            {
                // we found a parameter, now get its value(s)
                String[] values = wrapper.getParameterValues(name);
                // 9 is the length of the prefix tw.local.; the rest of the name keeps its case,
                // and only the first value of a repeated parameter is used.
                name = name.substring(9);
                if (name.length() > 0)
                {
                    mapInit.put("local." + name, values[0]);
                }
            }

        }

        // create a new manager for the process
        EjbWorkflowManagerIndex.ManagerEntry ent = getManagerIndex(wrapper).getNewManager(baseContext, processRef);

        // call without a task ID
        WebWorkflowManagerResult result = callEJBWorkflowManager(ent.getId(), null, mapInit, wrapper, response, debugMode, TWWebUIUtils.getDebugContext(wrapper));

        // Before this, getNewManager registered a new delegate under the next process id of this
        // session's index, and the call above resumed it; here the application parameters are
        // carried from the request or session into the result.
        copyParameter("applicationInstanceId", wrapper, result);
        copyParameter("applicationId", wrapper, result);

        return result;
    }


    /**
     * Initialize additional variables that can be accessed through script.
     * Provide information about the user including their userId, fullname, username,
     * timezone and locale, and the temporary directory.
     *
     * @param sessionUid the id of the user session
     * @param wrapper the LswRequestWrapper instance
     * @return a Map with the key-value pairs of the additional variables
     * @throws AlraNoException
     */
    private HashMap initializeAdditionalVariables(BigDecimal sessionUid, LswRequestWrapper wrapper)
            throws AlraNoException
    {
        // A new map on each call; callEJBWorkflowManager later adds the id and debug mode to this
        // same map.
        HashMap mapInit = new HashMap();

        // put user's id, name, and username in hashmap to pass into process
        // so they can be used as default values on startForms
        mapInit.put("tw_system.user_id", sessionUid.toString());

        // The userPreference session attribute supplies both the user lookup here and the time
        // zone and locale below.
        final UserPreference userPreference = (UserPreference) wrapper.getRequest().getSession().getAttribute("userPreference");

        // A fresh security delegate is made on each call to fetch the login and full name for the
        // user id built from the session uid.
        UserInfo ui = SecurityDelegateFactory.getInstance().newInstance().getUserInformation(ID.get(POType.User, sessionUid), userPreference);
        mapInit.put("tw_system.user_loginName", ui.getUsername());
        mapInit.put("tw_system.user_fullName", ui.getFullname());
        // The temporary directory comes from the global configuration, not from the user.
        mapInit.put("tw_system.temporary_directory", TWConfiguration.getInstance().getCommon().getTemporaryDirectory());
        //get users timezone

        TimeZone timeZone = userPreference.getTimeZone();

        // For example, a zone one hour ahead of UTC stores tw_system.user_timeZoneOffset
        // "3600000"; getRawOffset leaves out daylight saving time.
        if (timeZone != null)
        {   //if timezone is null, don't put a timezone in the map
            mapInit.put("tw_system.user_timeZone",
                        timeZone.getID());
            mapInit.put("tw_system.user_timeZoneOffset",
                        Integer.toString(timeZone.getRawOffset()));
        }

        //get user locale
        Locale locale = userPreference.getLocale();

        // Country and language are stored as Locale returns them, for example "US" and "en" for
        // English in the United States.
        if (locale != null)
        {   //if locale is null, don't put locale strings in the map
            mapInit.put(
                    "tw_system.user_localeCountry",
                    locale.getCountry());
            mapInit.put(
                    "tw_system.user_localeLanguage",
                    locale.getLanguage());
        }

        return mapInit;

    }

    /**
     * A value on the request wins: it goes into the result and is remembered in the session.
     * Without one, the remembered session value is used, so applicationId=7 sent once keeps
     * appearing in later results of the same session. Results whose parameter map is null are left
     * unchanged.
     */
    private void copyParameter(String paramName, LswRequestWrapper wrapper, WebWorkflowManagerResult result)
    {
        Map resultParameters = result.getParameters();
        if (resultParameters == null)
        {
            return;
        }

        HttpSession session = wrapper.getRequest().getSession();

        if (wrapper.getParameter(paramName) != null)
        {
            resultParameters.put(paramName, wrapper.getParameter(paramName));
            if (session != null)
            {
                session.setAttribute(paramName, wrapper.getParameter(paramName));
            }
        }
        else if (session != null && session.getAttribute(paramName) != null)
        {
            resultParameters.put(paramName, session.getAttribute(paramName));
        }
    }

    /**
     * Asks the component which screen to show for the interaction data returned by the workflow.
     * The answer is either a redirect to another page, which comes back in the generate state, or
     * generating the screen at once.
     */
    private WebWorkflowManagerResult chooseScreen(String componentName, Id id, LswRequestWrapper wrapper,
                                                  HttpServletResponse response, WebUIInteractionData data, int debugMode)
            throws AlraNoException
    {
        if (logCat.isDebugEnabled())
        {
            logCat.debug("chooseScreen(...)");
        }

        // The component name comes from the workflow's interaction data, so it may differ from the
        // component named on the request.
        TWComponentWebUI webUI = getTWComponentWebUI(componentName);
        ChooseScreenResult result = null;
        try
        {
            result = webUI.chooseScreen(wrapper, data, id);
        }
        catch (Throwable t)
        {
            // this will always return: we always want to call back in with this state
            return callEJBWorkflowManager(id, t, wrapper, response, debugMode);
        }
        // Reached only when the component returned normally; its parameter map is filled in place
        // and handed on inside the redirect result.
        if (result.isRedirect())
        {
            Map<String, String> parameters = result.getParameters();
            parameters.put(Z_COMPONENT_NAME, componentName);
            parameters.put(Z_TASK_ID, id.toString());
            // next workflow state will be to generate the chosen screen for the original component
            parameters.put(Z_WORKFLOW_STATE, STATE_GENERATE_SCREEN);

            return new WebWorkflowManagerResult(WebWorkflowManagerResult.REDIRECT_TO_PAGE, result.getNextPage(), parameters);
        }
        else if (result.isGenerate())
        {
            return generateScreen(componentName, webUI, id, wrapper, response, debugMode);
        }
        else
        {
            // A result that is neither redirect nor generate gives error code 4.
            throw new TWComponentException("component.common.web", "4", new Object[0]);
        }
    }

    /**
     * Lets the component render its screen. If the component asks to continue with a page, the
     * result sends the next request to the process state; if the component wrote the response
     * itself, the result only carries the application parameters.
     */
    private WebWorkflowManagerResult generateScreen(String componentName, TWComponentWebUI webUI, Id id, LswRequestWrapper wrapper,
                                                    HttpServletResponse response, final int debugMode)
            throws AlraNoException
    {
        if (logCat.isDebugEnabled())
        {
            logCat.debug("generateScreen(...) " + webUI);
        }

        GenerateScreenResult result = null;
        try
        {
            if (logCat.isDebugEnabled())
            {
                logCat.debug("before generateScreen(...)");
            }

            // Any Throwable thrown here, including errors, is handed back to the workflow through
            // the Throwable overload instead of propagating, and that call's outcome becomes this
            // method's result.
            result = webUI.generateScreen(id, wrapper, response);

            if (logCat.isDebugEnabled())
            {
                logCat.debug("after generateScreen(...)");
            }
        }
        catch (Throwable t)
        {
            // this will always return: we always want to call back in with this state
            return callEJBWorkflowManager(id, t, wrapper, response, debugMode);
        }
        // The next request must come back with zWorkflowState "3" and this task id, so
        // processRequest routes it to processScreen for the same component.
        if (result.isContinueWithPage())
        {
            Map<String, String> parameters = result.getParameters();
            parameters.put(Z_COMPONENT_NAME, componentName);
            parameters.put(Z_TASK_ID, id.toString());
            // the next workflow state will be to process the submitted screen
            parameters.put(Z_WORKFLOW_STATE, STATE_PROCESS_SCREEN);

            WebWorkflowManagerResult wwmResult = new WebWorkflowManagerResult(WebWorkflowManagerResult.CONTINUE_WITH_PAGE, result.getNextPage(), parameters);
            copyParameter("applicationInstanceId", wrapper, wwmResult);
            copyParameter("applicationId", wrapper, wwmResult);

            return wwmResult;
        }
        else if (result.isResponseCompleted())
        {
            WebWorkflowManagerResult wwmResult = new WebWorkflowManagerResult(WebWorkflowManagerResult.RESPONSE_COMPLETED, null, new HashMap());
            copyParameter("applicationInstanceId", wrapper, wwmResult);
            copyParameter("applicationId", wrapper, wwmResult);
            return wwmResult;
        }
        else
        {
            // A result that neither continues with a page nor completed the response gives error
            // code 5.
            throw new TWComponentException("component.common.web", "5", new Object[0]);
        }
    }

    /**
     * Handles a submitted screen. preProcessScreen runs outside the try, so its exceptions reach
     * the caller, while a Throwable from processScreen goes back to the workflow.
     */
    private WebWorkflowManagerResult processScreen(String componentName, TWComponentWebUI webUI, Id id,
                                                   LswRequestWrapper wrapper, HttpServletResponse response, int debugMode)
            throws AlraNoException
    {

        if (logCat.isDebugEnabled())
        {
            logCat.debug("processScreen(...)");
        }

        webUI.preProcessScreen(id, wrapper, response, servletContext);

        ProcessScreenResult result = null;
        try
        {
            result = webUI.processScreen(id, wrapper, response, servletContext);
        }
        catch (Throwable t)
        {
            // this will always return: we always want to call back in with this state
            return callEJBWorkflowManager(id, t, wrapper, response, debugMode);
        }

        // The component wants another page before the workflow continues, so the next request
        // returns to this same state with the same task id.
        if (result.isContinueWithPage())
        {
            Map<String, String> parameters = result.getParameters();
            parameters.put(Z_COMPONENT_NAME, componentName);
            parameters.put(Z_TASK_ID, id.toString());
            // same workflow state again to process response
            parameters.put(Z_WORKFLOW_STATE, STATE_PROCESS_SCREEN);

            return new WebWorkflowManagerResult(WebWorkflowManagerResult.CONTINUE_WITH_PAGE, result.getNextPage(), parameters);
        }
        else if (result.isResponseCompleted())
        {
            // Unlike in generateScreen, this result does not get the application parameters
            // copied.
            return new WebWorkflowManagerResult(WebWorkflowManagerResult.RESPONSE_COMPLETED);
        }
        else if (result.isContinueProcessing())
        {
            // The map is passed on as a HashMap, so any other Map type is refused with an
            // IllegalStateException; null passes, and then callEJBWorkflowManager adds no system
            // variables.
            Map additionalVariables = result.getAdditionalVariables();
            if (additionalVariables != null && !(additionalVariables instanceof HashMap))
            {
                throw new IllegalStateException("WebWorkflowManager.processScreen::Excpected type of HashMap - actual type was " + additionalVariables.getClass().getName());
            }

            return callEJBWorkflowManager(id, result.getData(), (HashMap) additionalVariables, wrapper, response, debugMode, TWWebUIUtils.getDebugContext(wrapper));
        }
        // Reached when the result reports none of its three outcomes, giving error code 6.
        throw new TWComponentException("component.common.web", "6", new Object[0]);
    }

    /**
     * Resumes the task or process with worker data and variables, then maps the numeric outcome.
     * Codes 0, 1, 2, 4, 6 and 7 are end states that discard the session's delegate and the
     * component's session data; code 3 asks for user interaction and goes on to chooseScreen; code
     * 5 builds the debug page; any other value is an error.
     */
    private WebWorkflowManagerResult callEJBWorkflowManager(Id id, Object workerData, HashMap additionalVariables,
                                                            LswRequestWrapper wrapper, HttpServletResponse response, int debugMode,
                                                            DebugContext debugContext)
            throws AlraNoException
    {
        if (additionalVariables != null)
        {
            // Written into the caller's map, so that map changes in place; for example, debugMode
            // 0 is stored as "0".
            additionalVariables.put("tw_system.task_or_process_id", id.toString());
            additionalVariables.put("tw_system.debug_mode", Integer.toString(debugMode));
        }

        // For a process id this needs the entry made by getNewManager; for a task id, a missing
        // delegate is created on demand.
        EJBWorkflowManagerDelegate ejbWorkflowManager = getManagerIndex(wrapper).getManager(id);

        final UserPreference userPreference = (UserPreference) wrapper.getRequest().getSession().getAttribute("userPreference");

        EJBWorkflowManagerResult ejbResult;
        // With a TaskId, the task is resumed by its value; otherwise the delegate resumes the
        // process it was created for.
        if (id instanceof Id.TaskId)
        {
            ejbResult = ejbWorkflowManager.resumeTask(id.getValue(), workerData, additionalVariables, debugMode, debugContext, userPreference, true);
        }
        else
        {
            ejbResult = ejbWorkflowManager.resumeProcess(workerData, additionalVariables, debugMode, debugContext, userPreference, true);
        }

        WebWorkflowManagerResult result;
        // Codes map as 0 to PROCESS_ALREADY_FINISHED, 1 to PROCESS_FINISHED, 2 to
        // PROCESS_SUSPENDED, 4 to PROCESS_STOPPED, 6 to TASK_CLOSED and 7 to TASK_NOT_OWNED.
        switch (ejbResult.getResult())
        {
            case 1:
                cleanupManagerAndWebComponent(wrapper, id);
                result = new WebWorkflowManagerResult(WebWorkflowManagerResult.PROCESS_FINISHED, null, new HashMap());
                break;
            case 0:
                cleanupManagerAndWebComponent(wrapper, id);
                result = new WebWorkflowManagerResult(WebWorkflowManagerResult.PROCESS_ALREADY_FINISHED, null, new HashMap());
                break;
            // No cleanup here: the delegate must stay in the index, because the submitted screen
            // will resume the same id.
            case 3:
                WebUIInteractionData data = (WebUIInteractionData) ejbResult.getData();
                result = chooseScreen(data.getComponentName(), id, wrapper, response, data, debugMode);
                break;
            case 2:
                cleanupManagerAndWebComponent(wrapper, id);
                result = new WebWorkflowManagerResult(WebWorkflowManagerResult.PROCESS_SUSPENDED, null, new HashMap());
                break;
            // The debug case also keeps the delegate, so a later STATE_DEBUG_CONTINUE request can
            // resume it.
            case 5:
                result = makeDebugResult(id, (Element) ejbResult.getData(), debugMode, wrapper);
                break;
            case 4:
                cleanupManagerAndWebComponent(wrapper, id);
                result = new WebWorkflowManagerResult(WebWorkflowManagerResult.PROCESS_STOPPED, null, new HashMap());
                break;
            case 6:
                cleanupManagerAndWebComponent(wrapper, id);
                result = new WebWorkflowManagerResult(WebWorkflowManagerResult.TASK_CLOSED, null, new HashMap());
                break;
            case 7:
                cleanupManagerAndWebComponent(wrapper, id);
                result = new WebWorkflowManagerResult(WebWorkflowManagerResult.TASK_NOT_OWNED, null, new HashMap());
                break;
            default:
                throw new TWComponentException("component.common.web", "7",
                                               new Object[]{Integer.valueOf(ejbResult.getResult())});
        }

        // Runs for every outcome, including results returned from chooseScreen and
        // makeDebugResult, which may already have had the parameters copied.
        copyParameter("applicationInstanceId", wrapper, result);
        copyParameter("applicationId", wrapper, result);

        return result;
    }

    /**
     * Removes the delegate from the session index and calls its cleanup, then drops the
     * component's data object for this id from the session when the request names a component.
     */
    private void cleanupManagerAndWebComponent(LswRequestWrapper wrapper, Id id) throws AlraNoException
    {
        //task is finished. Remove the manager which is stored in the HttpSession instance of EjbWorkflowManagerIndex
        //and trigger its cleanup() method.
        getManagerIndex(wrapper).cleanupManager(id);

        //Also drop the data object of the web component from the session, so we don't have to wait
        //till the HttpSession expires. This only happens if the component name parameter is set.

        String componentName = wrapper.getParameter(Z_COMPONENT_NAME);
        // Without zComponentName on the request, only the delegate is cleaned up.
        if (componentName != null)
        {
            TWComponentWebUI componentWebUI = null;
            try
            {
                // A lookup that fails here is logged at debug level and ignored, so an
                // unregistered component never stops the cleanup.
                componentWebUI = getTWComponentWebUI(componentName);
            }
            catch (AlraNoException unregisteredComponentException)
            {
                //If the component doesn't exist and we get the exception, just ignore it.
                if (logCat.isDebugEnabled())
                {
                    logCat.debug("Clean up of component '" + componentName +
                                         "' was ignored because it is unregistered" +
                                         " (exception message '" + unregisteredComponentException.getMessage() + "').");
                }
            }
            if (componentWebUI != null)
            {
                // getSession(false) does not create a session; the attribute key comes from the
                // component for this id.
                wrapper.getRequest().getSession(false).removeAttribute(componentWebUI.getDataObjectSessionKey(id));
            }
        }
    }

    // resumes the task or process with the throwable raised by the web UI component
    private WebWorkflowManagerResult callEJBWorkflowManager(Id id, Throwable t, LswRequestWrapper wrapper, HttpServletResponse response, int debugMode)
            throws AlraNoException
    {
        // Same delegate lookup as in the other overload; the Throwable is passed to the workflow
        // in place of worker data, and no variable map is sent.
        EJBWorkflowManagerDelegate ejbWorkflowManager = getManagerIndex(wrapper).getManager(id);

        final UserPreference userPreference = (UserPreference) wrapper.getRequest().getSession().getAttribute("userPreference");

        EJBWorkflowManagerResult ejbResult;
        if (id instanceof Id.TaskId)
        {
            ejbResult = ejbWorkflowManager.resumeTask(id.getValue(), t, debugMode, TWWebUIUtils.getDebugContext(wrapper), userPreference, true);
        }
        else
        {
            ejbResult = ejbWorkflowManager.resumeProcess(t, debugMode, TWWebUIUtils.getDebugContext(wrapper), userPreference, true);
        }

        // Same code mapping as the other overload, but the results use the single-argument
        // constructor and the application parameters are not copied.
        switch (ejbResult.getResult())
        {
            case 1:
                cleanupManagerAndWebComponent(wrapper, id);
                return new WebWorkflowManagerResult(WebWorkflowManagerResult.PROCESS_FINISHED);
            case 0:
                cleanupManagerAndWebComponent(wrapper, id);
                return new WebWorkflowManagerResult(WebWorkflowManagerResult.PROCESS_ALREADY_FINISHED);
            case 3:
                WebUIInteractionData data = ((WebUIInteractionData) ejbResult.getData());
                return chooseScreen(data.getComponentName(), id, wrapper, response, data, debugMode);
            case 2:
                cleanupManagerAndWebComponent(wrapper, id);
                return new WebWorkflowManagerResult(WebWorkflowManagerResult.PROCESS_SUSPENDED);
            case 5:
                return makeDebugResult(id, (Element) ejbResult.getData(), debugMode, wrapper);
            case 4:
                cleanupManagerAndWebComponent(wrapper, id);
                return new WebWorkflowManagerResult(WebWorkflowManagerResult.PROCESS_STOPPED);
            case 6:
                cleanupManagerAndWebComponent(wrapper, id);
                return new WebWorkflowManagerResult(WebWorkflowManagerResult.TASK_CLOSED);
            case 7:
                cleanupManagerAndWebComponent(wrapper, id);
                return new WebWorkflowManagerResult(WebWorkflowManagerResult.TASK_NOT_OWNED);
            default:
                throw new TWComponentException("component.common.web", "7",
                                               new Object[]{Integer.valueOf(ejbResult.getResult())});
        }
    }

    /**
     * Prepares the debug page. A Debug XML element with the common header, whose continue state is
     * STATE_DEBUG_CONTINUE, is added to the request, and the execution context element is stored
     * as the request attribute EXECUTION_CONTEXT.
     */
    private WebWorkflowManagerResult makeDebugResult(Id id, Element executionContextElement, int debugMode, LswRequestWrapper wrapper)
    {
        if (logCat.isDebugEnabled())
        {
            logCat.debug("makeDebugResult(...)");
        }

        Element eDebug = new Element("Debug");

        eDebug.addContent(TWWebUIUtils.makeCommonXMLHeader(id,
                                                           ID.get(POType.Component, "46ab33d6-3cf8-4cd3-bb72-8258fbc340c6"),
                                                           "Debug",
                                                           debugMode,
                                                           STATE_DEBUG_CONTINUE));

        wrapper.getRequest().setAttribute("EXECUTION_CONTEXT", executionContextElement);

        TWWebUIUtils.addXMLToRequest(eDebug, "Debug", wrapper);

        // The result has no next page and empty parameters; the data for the debug page travels in
        // the request attributes set above.
        return new WebWorkflowManagerResult(WebWorkflowManagerResult.PROCESS_DEBUG,
                                            null, new HashMap());
    }

    /**
     * Returns the cached component for the name, or creates it through the factory for that name
     * and caches it; a failing factory lookup becomes TWComponentException with code 8 and the
     * component name.
     */
    private TWComponentWebUI getTWComponentWebUI(String componentName) throws TWComponentException
    {
        if (logCat.isDebugEnabled())
        {
            logCat.debug("getTWComponentWebUI(" + componentName + ")");
        }

        TWComponentWebUI webUI = null;
        webUI = (TWComponentWebUI) webUIComponents.get(componentName);
        if (webUI != null)
        {
            return webUI;
        }

        TWComponentWebUIFactory factory = null;
        try
        {
            factory = TWComponentWebUIFactory.getInstance(componentName);
        }
        catch (AlraNoException twe)
        {
            throw new TWComponentException("component.common.web", "8", new Object[]{componentName});
        }

        webUI = factory.createWebUI();
        webUIComponents.put(componentName, webUI);
        return webUI;
    }

    /**
     * Returns the index of the workflow manager delegates of this session, creating it if needed.
     * It is stored in the session to keep track of all managers currently managing processes.
     */
    private EjbWorkflowManagerIndex getManagerIndex(LswRequestWrapper wrapper)
    {
        // getSession() creates a session if none exists, so an index is always available.
        HttpSession session = wrapper.getRequest().getSession();

        // Locks on the session object, so concurrent requests of one session share a single index
        // instead of each storing its own.
        synchronized (session)
        {
            EjbWorkflowManagerIndex index = (EjbWorkflowManagerIndex) session.getAttribute(INDEX_SESSION_KEY);
            if (index == null)
            {
                index = new EjbWorkflowManagerIndex();
                session.setAttribute(INDEX_SESSION_KEY, index);
            }
            return index;
        }
    }

    /**
     * Per-session map from Id to ManagerEntry. As an HttpSessionBindingListener, it is told by the
     * servlet container when it is removed from the session, including when the session is
     * invalidated, and valueUnbound then cleans up every delegate.
     */
    private class EjbWorkflowManagerIndex implements HttpSessionBindingListener
    {
        private HashMap managers = new HashMap();
        /**
         * Counter for the ids of newly started processes, counting 1, 2, 3 and so on within one
         * session.
         */
        private double lastGeneratedId = 0;

        EjbWorkflowManagerIndex()
        {
        }

        public void valueBound(HttpSessionBindingEvent e)
        {
            if (logCat.isDebugEnabled())
            {
                logCat.debug("EjbWorkflowManagerIndex.valueBound(...)");
            }
        }

        // cleanup all managers stored in this index
        // called when the index is removed from the session
        public void valueUnbound(HttpSessionBindingEvent e)
        {
            if (logCat.isDebugEnabled())
            {
                logCat.debug("EjbWorkflowManagerIndex.valueUnbound(...)");
            }

            if (logCat.isDebugEnabled())
            {
                logCat.debug("managers contains " + managers.size() + " entries");
            }

            if (!managers.isEmpty())
            {
                Iterator it = managers.values().iterator();
                while (it.hasNext())
                {
                    ManagerEntry ent = (ManagerEntry) it.next();
                    try
                    {
                        // One failing cleanup is logged, and the loop goes on with the remaining
                        // entries.
                        ent.cleanup();
                    }
                    catch (AlraNoException ex)
                    {
                        logCat.error("AlraNoException in valueUnbound", ex);
                    }
                }
                // Swaps in an empty map, so the same entries are not cleaned up again if the index
                // is unbound a second time.
                managers = new HashMap();
            }
        }


        /**
         * Returns the EJBWorkflowManagerDelegate associated with this id.
         * If no delegate is known for a task id, a new delegate is created for it;
         * for a process id without a delegate an exception is thrown.
         * <p/>
         * This method uses ManagerEntry instances to wrap EJBWorkflowManagerDelegate instances.
         * This allows to associate an access time with a delegate.
         * Entries past their expiry time are cleaned up on each call.
         *
         * @param id the TaskID or ProcessId
         * @return the appropriate TW Server connection
         * @throws AlraNoException
         */
        public synchronized EJBWorkflowManagerDelegate getManager(Id id) throws AlraNoException
        {
            if (logCat.isDebugEnabled())
            {
                logCat.debug("EjbWorkflowManagerIndex.getManager(" + id + ")");
            }

            ManagerEntry ent = (ManagerEntry) managers.get(id);
            if (ent == null)
            {
                // Process ids come only from getNewManager, so once their entry is gone, through
                // cleanup or expiry, that process can no longer be resumed through this index.
                if (!(id instanceof Id.TaskId))
                {
                    //if we're not a taskid then we can't get ourself a manager in this case
                    throw new TWComponentException("component.common.process_no_longer_exists", new Object[]{id});
                }

                //looks like the manager has been lost ... we need to create
                //one for the *existing* task
                ent = new ManagerEntry((Id.TaskId) id);
                managers.put(id, ent);
            }
            else
            {
                if (logCat.isDebugEnabled())
                {
                    logCat.debug("reusing manager for " + id);
                }
            }
            // getDelegate refreshes the access time first, so the sweep below cannot remove the
            // entry that was just fetched.
            EJBWorkflowManagerDelegate del = ent.getDelegate();

            //iterate over all manager entries
            //as we're here anyway we might as well cleanup the ones that are past
            //their expiry time:
            //also we need to cleanup *this* one if it is past its expiry date,
            //so do this *after* the fetching of this delegate.
            long now = System.currentTimeMillis();
            Iterator it = managers.values().iterator();
            while (it.hasNext())
            {
                ent = (ManagerEntry) it.next();
                // An entry last fetched at time t is removed and cleaned up once now exceeds t +
                // 3,600,000 ms.
                if (ent.isExpired(now))
                {
                    // Removes through the iterator, so iterating the HashMap does not fail with a
                    // ConcurrentModificationException.
                    it.remove();
                    ent.cleanup();
                }
            }
            return del;
        }

        /**
         * clean up resources for the manager corresponding to the given Id
         */
        public synchronized void cleanupManager(Id id) throws AlraNoException
        {
            if (logCat.isDebugEnabled())
            {
                logCat.debug("EjbWorkflowManagerIndex.cleanup(" + id + ")");
            }

            // An id without an entry is ignored, so a second cleanup of the same id does nothing.
            ManagerEntry ent = (ManagerEntry) managers.remove(id);
            if (ent != null)
            {
                ent.cleanup();
            }
        }

        /**
         * Creates an entry with the next process id and a delegate bound to the snapshot context
         * and process reference, and registers it so that getManager can find it when
         * callEJBWorkflowManager runs.
         */
        private synchronized ManagerEntry getNewManager(final VersioningContext baseContext, final BasedReference<POType.TWProcess> processRef) throws AlraNoException
        {
            if (logCat.isDebugEnabled())
            {
                logCat.debug("EjbWorkflowManagerIndex.getNewManager(" + baseContext + ", " + processRef + ")");
            }

            // Pre-increment, so with lastGeneratedId at 0 the first id is 1.0, which ManagerEntry
            // turns into the BigDecimal 1.
            ManagerEntry ent = new ManagerEntry(++lastGeneratedId, baseContext, processRef);
            managers.put(ent.getId(), ent);
            return ent;
        }

        /**
         * Pairs an id with its delegate and the time that delegate was last fetched.
         */
        private class ManagerEntry
        {
            Id id = null;
            /**
             * Stays zero until getDelegate is first called, so isExpired treats an entry that was
             * never fetched as expired.
             */
            long lastAccessTime = 0;
            EJBWorkflowManagerDelegate del = null;

            ManagerEntry(Id.TaskId id) throws AlraNoException
            {
                this.id = id;
                // Task entries get a plain delegate; the task id is passed to it later through
                // resumeTask.
                del = EJBWorkflowManagerDelegateFactory.getInstance().newInstance();
            }

            ManagerEntry(double newTaskId, VersioningContext baseContext, BasedReference<POType.TWProcess> processRef) throws AlraNoException
            {
                // new BigDecimal(double) keeps the exact binary value, which for whole counts such
                // as 3.0 is simply 3.
                id = Id.getProcessId(new BigDecimal(newTaskId));
                del = EJBWorkflowManagerDelegateFactory.getInstance().newInstance(baseContext, processRef);
            }

            public Id getId()
            {
                return id;
            }

            public EJBWorkflowManagerDelegate getDelegate()
            {
                lastAccessTime = System.currentTimeMillis();
                return del;
            }

            public void cleanup() throws AlraNoException
            {
                if (logCat.isDebugEnabled())
                {
                    logCat.debug("ManagerEntry.cleanup() id " + getId());
                }

                del.cleanup();
            }

            public boolean isExpired(long now)
            {
                // Strictly greater, so an entry fetched exactly one hour earlier is still kept.
                return now - lastAccessTime > EXPIRY_TIME;
            }
        }


    } //EJBWorkflowManagerIndex class


    /**
     * Loads the task with the given primary key inside a TXCommand and returns whatever execute
     * gives back.
     */
    Task getTask(final java.math.BigDecimal taskId) throws AlraNoException
    {
        ThunderdomeMarker.todoNeedsIssue("Remove this method. Use TaskUtil.getTask(taskId) instead.");

        TXCommand<Task> command = new TXCommand<Task>()
        {
            @Override
            protected Task doInTransaction() throws AlraNoException
            {
                // Builds a Task-typed ID from the BigDecimal and looks it up through the
                // TaskFactory singleton.
                return TaskFactory.getInstance().findByPrimaryKey(ID.get(POType.Task, taskId));
            }
        };
        return command.execute();
    }
} //WebWorkflowManager
