/*
 * Handles GET requests that either report whether task-reassignment actions are permitted or carry
 * out reassignment or token rerouting on one or more process instances, answering with an XML
 * fragment rendered by a JSP. doGet picks checkActionPermissions or doActions from the "authorize"
 * parameter, and both parse the repeated bpdInstanceId parameter the same way, stripping an
 * optional prefix. The public static helpers work apart from the request path: each loads an
 * instance's execution context and lists token locations, activities or ad-hoc start events. The
 * last two return entries ordered by name through sortHashMapByValues. The only state the class
 * holds is its logger.
 */
package com.alvilin.portal.servlet;

import com.alvilin.bpd.component.flowcomponent.activity.model.BPDActivityImpl;
import com.alvilin.bpd.component.flowcomponent.event.model.BPDEventImpl;
import com.alvilin.bpd.model.impl.BPDBusinessProcessDiagramImpl;
import com.alvilin.bpd.model.impl.BPDFlowObjectImpl;
import com.alvilin.bpd.model.runtime.BPDBusinessProcessDiagram;
import com.alvilin.bpd.runtime.BPDInstanceId;
import com.alvilin.bpd.runtime.engine.BPDDAO;
import com.alvilin.bpd.runtime.engine.BPDExecutionContext;
import com.alvilin.bpd.runtime.engine.BPDExecutionTree;
import com.alvilin.bpd.runtime.engine.BPDInstanceDAO;
import com.alvilin.bpd.runtime.engine.BPDToken;
import com.alvilin.bpd.runtime.engine.NetState;
import com.alvilin.client.delegate.RoutingAPIFacadeDelegate;
import com.alvilin.client.delegate.RoutingAPIFacadeDelegateFactory;
import com.alvilin.client.delegate.TaskServicesDelegateFactory;
import com.alvilin.client.persistence.BPDInstance;
import com.alvilin.client.persistence.BPDInstanceFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.AlraNoException;
import com.alvilin.data.TaskSummary;
import com.alvilin.portal.helpers.AuthorizationAPIHelper;
import com.alvilin.portal.service.TaskReassignmentException;
import com.alvilin.portal.service.TaskReassignmentService;
import com.alvilin.server.ejb.taskservices.TaskFilter;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * Manages the requests to route tokens from current places to selected places.
 *
 */
public class InjectServlet extends HttpServlet {

    private static final Logger log = Logger.getLogger(InjectServlet.class);

    /**
     * Values of the "action" request parameter, matched in both doActions and
     * checkActionPermissions.
     */
    public static final String REASSIGN_TASK_BACK_TO_ROLE = "reassign_task_back_to_role";
    public static final String REASSIGN_TASK_TO_A_USER_OR_ROLE = "reassign_task_to_a_user_or_role";

    /**
     * Gets the flow objects on which tokens are present in any of the given instances
     *
     * @param bpdInstanceIds instance IDs to get token locations from
     * @return set of flow object IDs where tokens currently are
     */
    public static Set<String> getActivityIdWithTokens(BigDecimal... bpdInstanceIds) {
    	// Token locations from every instance are merged into one set, so the same flow object
    	// seen in two instances appears once; an instance that fails to load is logged and
    	// skipped, and an empty argument list gives an empty set.
    	Set<String> set = new HashSet<String>();
        for (int i = 0; i < bpdInstanceIds.length; i++) {
        	BigDecimal bpdInstanceId = bpdInstanceIds[i];
            try {
                BPDInstance instance = BPDInstanceFactory.getInstance().findByPrimaryKey(ID.get(POType.BPDInstance, bpdInstanceId));
                BPDExecutionContext executionContext = BPDInstanceDAO.getBPDExecutionContext(instance);
                BPDExecutionTree treeNode = executionContext.getExecutionTree();
                // Only the net state found from the root of the execution tree is read.
                NetState netState = treeNode.getRoot().findNetState();
                for (Iterator it = netState.getTokens().iterator(); it.hasNext();) {
                    BPDToken token = (BPDToken) it.next();
                    set.add(token.getLocationId().getObjectId());
                }
            } catch (AlraNoException e) {
                log.error("Could not gather start injection events.", e);
            }
        }
        return set;
    }

    /**
     * Gets an Set of activities to which you can reroute a token and the corresponding
     * activitiy name.
     *
     * @param bpdInstanceIds instance IDs to get injection points from
     * @return Map of flow objects ID which you can inject a token and it's corresponding activity name
     */
    public static Map<String, String> getActivities(BigDecimal[] bpdInstanceIds) {
        // Keyed by flow object id, so when two instances share an id, the name from the later
        // instance wins.
        Map<String, String> map = new HashMap<String, String>();
        for (BigDecimal bpdInstanceId : bpdInstanceIds) {
            try {
                BPDInstance instance = BPDInstanceFactory.getInstance().findByPrimaryKey(ID.get(POType.BPDInstance, bpdInstanceId));
                BPDExecutionContext executionContext = BPDInstanceDAO.getBPDExecutionContext(instance);
                BPDExecutionTree treeNode = executionContext.getExecutionTree();
                // A missing diagram is tolerated; that instance then adds nothing to the map.
                BPDBusinessProcessDiagramImpl diagram = (BPDBusinessProcessDiagramImpl) treeNode.getRoot().getDiagramQuietly();
                if (diagram != null) {
                    List flowObjs = diagram.getAllFlowObjects();
                    for (Object flowObj : flowObjs) {
                        BPDFlowObjectImpl flowObject = (BPDFlowObjectImpl) flowObj;
                        // Only flow objects whose component is an activity are offered as reroute
                        // targets, so events and other components are left out.
                        if (flowObject.getComponent() instanceof BPDActivityImpl) {
                            map.put(flowObject.getBpmnId().getObjectId(), flowObject.getName());
                        }
                    }
                }
            } catch (AlraNoException e) {
                log.error("Could not gather start injection events.", e);
            }
        }
        // The result is an insertion-ordered map sorted by activity name, and the local map is
        // emptied by the sort.
        return sortHashMapByValues(map, true);
    }

    /**
     * Returns the entries of the given map ordered by value. Matched entries are
     * removed from the passed map.
     */
    public static Map<String, String> sortHashMapByValues(Map<String, String> passedMap, boolean ascending) {
        // Both lists are sorted so that each value is matched to the first unused key in key
        // order, which keeps the result stable when names repeat.
        List<String> mapKeys = new ArrayList<String>(passedMap.keySet());
        List<String> mapValues = new ArrayList<String>(passedMap.values());
        Collections.sort(mapValues);
        Collections.sort(mapKeys);

        // Only the values are reversed; tied names are still given keys in ascending key order.
        if (!ascending) {
            Collections.reverse(mapValues);
        }

        // LinkedHashMap keeps entries in the order they are added, which is the sorted value
        // order.
        Map someMap = new LinkedHashMap();

        // Example: {b:"X", a:"X", c:"A"} gives values [A, X, X] and keys [a, b, c], so A takes c,
        // the first X takes a, the second X takes b, and the result is {c:A, a:X, b:X}.
        for (Object value : mapValues) {
            for (Object key : mapKeys) {
                if (passedMap.get(key).equals(value)) {
                    // Removing the key from both the map and the key list stops a later equal
                    // value from matching it again.
                    passedMap.remove(key);
                    mapKeys.remove(key);
                    someMap.put(key, value);
                    // The break is required because mapKeys was just changed inside its own
                    // for-each loop, and going on iterating would throw
                    // ConcurrentModificationException.
                    break;
                }
            }
        }

        return someMap;
    }


 /**
     * Gets an Set of activities to which you can start a new ad-hoc flow and the correponding
     * activitiy name.
     *
     * @param bpdInstanceIds instance IDs to get injection points from
     * @return Map of flow objects ID which you can inject a token and it's corresponding activity name
     */
    public static Map<String, String> getStartInjectionEvents(BigDecimal[] bpdInstanceIds) {
        Map<String, String> map = new HashMap<String, String>();

        for (BigDecimal bpdInstanceId : bpdInstanceIds) {
            try {
                BPDInstance instance = BPDInstanceFactory.getInstance().findByPrimaryKey(ID.get(POType.BPDInstance, bpdInstanceId));

                // Ad-hoc start events are looked up on the diagram of the root execution tree node
                // only.
                BPDBusinessProcessDiagram diagram = BPDInstanceDAO.getRootBPDExecutionTreeNodeDiagram(instance);
                List<BPDEventImpl> events = BPDDAO.findAdhocStartEvents(diagram);
                for (BPDEventImpl event : events) {
                    BPDFlowObjectImpl flowObject = event.getFlowObject();
                    // Keyed by flow object id like getActivities, so ids repeated across instances
                    // collapse into one entry.
                    map.put(flowObject.getBpmnId().getObjectId(), flowObject.getName());
                }
            } catch (AlraNoException e) {
                log.error("Could not gather start injection events.", e);
            }
        }
        // Sorted by event name, ascending.
        return sortHashMapByValues(map, true);
    }

    /**
     * Invoked by the server.
     *
     */
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // Only the exact value "true" asks for a permission report; any other value, or no
        // parameter, performs the requested actions.
        String authorizeParamStr = request.getParameter("authorize");
        String result;
        if (authorizeParamStr != null && authorizeParamStr.equals("true")) {
            result = checkActionPermissions(request);
        } else {
            result = doActions(request);
        }

        // The XML built by either path is passed to the JSP as the "xmlResponse" request
        // attribute.
        request.setAttribute("xmlResponse", result);
        request.getRequestDispatcher("/jsp/xmlresponse.jsp").forward(request, response);
    }

    private String doActions(HttpServletRequest request) throws IOException {
        // Each instance overwrites this status, so the caller sees only the result for the last
        // instance in the request.
        String lastStatus = "<TOKEN>UNKNOWN</TOKEN>";
        String[] bpdInstances = request.getParameterValues("bpdInstanceId");
        for (String rawBpdInstance : bpdInstances) {
            String bpdInstance = rawBpdInstance;
            String bpdInstanceIdStr = "bpdInstanceId";
            // Strips the prefix plus one separator character, so "bpdInstanceId=123" becomes
            // "123", while a bare "123" is used as is.
            if (bpdInstance.startsWith(bpdInstanceIdStr)) {
                bpdInstance = bpdInstance.substring(bpdInstanceIdStr.length() + 1);
            }
            // A value that is not numeric after stripping makes the BigDecimal constructor throw
            // NumberFormatException.
            BPDInstanceId bpdInstanceId = new BPDInstanceId(new BigDecimal(bpdInstance));
            // These parameters are read again on each pass, but they are the same for every
            // instance, so every instance gets the same action and target.
            String action = request.getParameter("action");
            String participant = request.getParameter("participant");
            String flowObjId = request.getParameter("flowObjId");
            String flowObjIdFrom = request.getParameter("flowObjIdFrom");
            if (REASSIGN_TASK_BACK_TO_ROLE.equals(action)) {
                lastStatus = reassignTaskBackToRole(bpdInstanceId, flowObjId);
            } else if (REASSIGN_TASK_TO_A_USER_OR_ROLE.equals(action)) {
                lastStatus = reassignTaskToAUserOrRole(bpdInstanceId, flowObjId, participant);
            } else {
                // Any action other than the two reassignment values, including no action at all,
                // reroutes tokens, with the "move" parameter choosing the routing code.
                lastStatus = rerouteTokens(getRerouteAction(request), bpdInstanceId, flowObjId, flowObjIdFrom);
            }
        }

        return lastStatus;
    }


    private String checkActionPermissions(HttpServletRequest request) {
        // Several actions may be asked about in one request; each recognised one produces its own
        // ACTION element.
        String[] actions = request.getParameterValues("action");
        String flowObjectId = request.getParameter("flowObjId");
        String[] bpdInstanceIdStrings = request.getParameterValues("bpdInstanceId");
        // Instance ids are parsed the same way as in doActions, prefix stripping included.
        Collection<BPDInstanceId> bpdInstanceIds = new ArrayList<BPDInstanceId>(bpdInstanceIdStrings.length);

        StringBuffer result = new StringBuffer();

        for (String rawBpdInstance : bpdInstanceIdStrings) {
            String bpdInstanceStr = rawBpdInstance;

            String bpdInstanceIdStr = "bpdInstanceId";
            if (bpdInstanceStr.startsWith(bpdInstanceIdStr)) {
                bpdInstanceStr = bpdInstanceStr.substring(bpdInstanceIdStr.length() + 1);
            }
            bpdInstanceIds.add(new BPDInstanceId(new BigDecimal(bpdInstanceStr)));
        }

        // Task ids from all instances are united into one set, so each permission is judged for
        // the whole set of tasks at the given flow object rather than per instance.
        Set<BigDecimal> tasksIds = new HashSet<BigDecimal>();
        for (Iterator i = bpdInstanceIds.iterator(); i.hasNext();) {
            BPDInstanceId bpdInstanceId = (BPDInstanceId) i.next();
            tasksIds.addAll(findAllTasksForFlowObjectOnInstance(bpdInstanceId, flowObjectId));
        }

        result.append("<AUTHORIZATION-DATA>");

        // Unrecognised action names are skipped silently, so the reply can be an empty
        // AUTHORIZATION-DATA element.
        for (int i = 0; i < actions.length; i++) {
            String action = actions[i];

            if (REASSIGN_TASK_BACK_TO_ROLE.equals(action)) {
                // The numeric codes 8 and 9 are the action ids passed to the authorization helper
                // for the two reassignment actions.
                appendActionInfo(result, REASSIGN_TASK_BACK_TO_ROLE, canExecuteAction(tasksIds, 8));
            } else if (REASSIGN_TASK_TO_A_USER_OR_ROLE.equals(action)) {
                appendActionInfo(result, REASSIGN_TASK_TO_A_USER_OR_ROLE, canExecuteAction(tasksIds, 9));
            }

        }

        result.append("</AUTHORIZATION-DATA>");
        return result.toString();
    }

    /**
     * Produces for example
     * <ACTION><NAME>reassign_task_back_to_role</NAME><PERMITTED>false</PERMITTED></ACTION>.
     */
    private void appendActionInfo(StringBuffer result, final String actionName, boolean isPermitted) {
        result.append("<ACTION>");
        result.append("<NAME>").append(actionName).append("</NAME>");
        result.append("<PERMITTED>").append(isPermitted).append("</PERMITTED>");
        result.append("</ACTION>");
    }

    private boolean canExecuteAction(Collection ids, int actionId) {
        // Any exception from the helper is logged and reported as false, so a failed check reads
        // as a denial.
        try {
            return AuthorizationAPIHelper.getInstance().canExecutesAction(actionId, ids);
        } catch (Exception e) {
            log.error("Failed to execute verfiyAction for action=" + actionId, e);
            return false;
        }
    }

    private Set<BigDecimal> findAllTasksForFlowObjectOnInstance(BPDInstanceId bpdInstanceId, String flowObjId) {
        // A failed task lookup is logged and yields an empty set, which is then what the
        // permission check receives.
        Set<BigDecimal> tasksIds = new HashSet<BigDecimal>();
        TaskFilter filter = new TaskFilter();
        filter.setBpdInstanceId(bpdInstanceId);
        filter.setFlowObjectId(flowObjId);
        try {
            List<TaskSummary> tasks = TaskServicesDelegateFactory.getInstance().newInstance().findTasks(filter);
            for (TaskSummary taskSummary : tasks) {
                BigDecimal taskId = new BigDecimal(taskSummary.getId());
                tasksIds.add(taskId);
            }
        } catch (AlraNoException e) {
            log.error("Could not gather tasks.", e);
        }
        return tasksIds;

    }

    private String reassignTaskToAUserOrRole(BPDInstanceId bpdInstanceId, String flowObjId, String participant) {
        // The reply stays empty when reassignment succeeds; only a TaskReassignmentException adds
        // an ERROR element.
        StringBuffer response = new StringBuffer();

        try {
            TaskReassignmentService.getInstance().
                    reassignTasksToUserOrRole(bpdInstanceId, flowObjId, participant);
        } catch (TaskReassignmentException ex) {

            // The two known error codes are reported by message key with an empty body, and any
            // other code carries the exception message.
            if (ex.getErrorCode() == TaskReassignmentException.ErrorCode.USER_OR_GROUP_NOT_AUTHORIZED) {
                response.append("<ERROR code='reassign.task.user-or-role.not-authorized'>").append(
                        "").append("</ERROR>");
            } else if (ex.getErrorCode() == TaskReassignmentException.ErrorCode.USER_OR_GROUP_NOT_FOUND) {
                response.append("<ERROR code='reassign.task.user-or-role.not-found'>").append("</ERROR>");
            } else {
                response.append("<ERROR>").append(ex.getMessage()).append("</ERROR>");
            }

        } catch (AlraNoException ex) {
            // This failure is only logged, so the caller gets the same empty string as on success.
            log.error("An exception occured: " + ex, ex);
        }

        return response.toString();
    }

    private String reassignTaskBackToRole(BPDInstanceId bpdInstanceId, String flowObjId) {
        StringBuffer response = new StringBuffer();

        try {
            TaskReassignmentService.getInstance().
                    reassignTasksBackToRole(bpdInstanceId, flowObjId);
        } catch (TaskReassignmentException ex) {
            // Unlike reassignTaskToAUserOrRole, a not-found code is not singled out here and falls
            // through to the plain message branch.
            if (ex.getErrorCode() == TaskReassignmentException.ErrorCode.USER_OR_GROUP_NOT_AUTHORIZED) {

                response.append("<ERROR code='reassign.task.user-or-role.not-authorized'>").append(
                        "").append("</ERROR>");
            } else {
                response.append("<ERROR>").append(ex.getMessage()).append("</ERROR>");
            }

        } catch (AlraNoException ex) {
            // As in the other reassignment method, this failure is logged and an empty reply is
            // returned.
            log.error("An exception occured: " + ex, ex);
        }

        return response.toString();
    }

    private String rerouteTokens(int tokenAction, BPDInstanceId bpdInstanceId, String targetFlowObjectId, String sourceFlowObjectId) throws IOException {
        StringBuffer response = new StringBuffer();
        try {
            // A new routing delegate is obtained on every call.
            RoutingAPIFacadeDelegate routingAPIFacadeDelegate = RoutingAPIFacadeDelegateFactory.getInstance().newInstance();

            // The routing call returns the ids of tasks, which are cast to String below.
            List taskIds = routingAPIFacadeDelegate.routeToken(tokenAction, bpdInstanceId, targetFlowObjectId, sourceFlowObjectId);

            // A success reads for example as <TOKEN>SUCCEED<TASKID>42</TASKID></TOKEN>, one TASKID
            // element per returned id.
            response.append("SUCCEED");
            for (Object taskId : taskIds) {
                String taskid = (String) taskId;
                response.append("<TASKID>").append(taskid).append("</TASKID>");
            }

        } catch (AlraNoException e) {
            // Failure gives no task ids, only the word FAILED, and the exception itself is not
            // logged.
            response.append("FAILED");
        }

        // Wrapping after the try block puts the TOKEN element around both the success and the
        // failure reply.
        response.insert(0, "<TOKEN>").append("</TOKEN>");

        return response.toString();
    }


    private int getRerouteAction(HttpServletRequest request) {
        // "t" in either case gives routing code 14; any other value, or a missing "move"
        // parameter, gives 15.
        return ("t".equalsIgnoreCase(request.getParameter("move"))) ? 14 : 15;
    }

   
}
