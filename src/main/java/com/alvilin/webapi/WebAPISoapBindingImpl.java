/*
 * Maps each SOAP operation onto one or more calls to the process server's delegates. Apart from
 * testConnection, refreshGroupMembership and _NotUsedOperation, every operation begins with
 * startRequest. startRequest parses the client's header and initializes the caller's login once
 * per user name, recorded in the static initializedUsers lookup that all requests share. Ids
 * arrive as long and become BigDecimal or typed IDs before a call, and results are mapped back to
 * the service beans with dates in the client's time zone. Any exception becomes an AxisFault
 * through fault, so operations whose reply is a fixed true report failure only as a fault.
 */
package com.alvilin.webapi;

import com.alvilin.client.delegate.AuthorizationAPIFacadeDelegate;
import com.alvilin.client.delegate.AuthorizationAPIFacadeDelegateFactory;
import com.alvilin.client.delegate.BPDAPIDelegateFactory;
import com.alvilin.client.delegate.BPDInstanceAPIDelegateFactory;
import com.alvilin.client.delegate.ClientServicesDelegate;
import com.alvilin.client.delegate.ClientServicesDelegateFactory;
import com.alvilin.client.delegate.ExternalClientServicesDelegate;
import com.alvilin.client.delegate.ExternalClientServicesDelegateFactory;
import com.alvilin.client.delegate.OfficeServicesDelegate;
import com.alvilin.client.delegate.OfficeServicesDelegateFactory;
import com.alvilin.client.delegate.ProcessAPIFacadeDelegate;
import com.alvilin.client.delegate.ProcessAPIFacadeDelegateFactory;
import com.alvilin.client.delegate.RuntimeServicesDelegate;
import com.alvilin.client.delegate.RuntimeServicesDelegateFactory;
import com.alvilin.client.delegate.ScoreboardAPIDelegate;
import com.alvilin.client.delegate.ScoreboardAPIDelegateFactory;
import com.alvilin.client.delegate.SearchAPIFacadeDelegate;
import com.alvilin.client.delegate.SearchAPIFacadeDelegateFactory;
import com.alvilin.client.delegate.SecurityDelegate;
import com.alvilin.client.delegate.SecurityDelegateFactory;
import com.alvilin.client.delegate.TaskAPIFacadeDelegate;
import com.alvilin.client.delegate.TaskAPIFacadeDelegateFactory;
import com.alvilin.client.delegate.TaskDelegateFactory;
import com.alvilin.client.delegate.UserGroupAPIFacadeDelegate;
import com.alvilin.client.delegate.UserGroupAPIFacadeDelegateFactory;
import com.alvilin.client.delegate.common.FavoriteDetails;
import com.alvilin.client.delegate.common.TWTreeElement;
import com.alvilin.client.persistence.TWProcess;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.LegacyIDHelper;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.ResolvedID;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.BuildIdentifier;
import com.alvilin.core.routing.Address;
import com.alvilin.data.DocumentShell;
import com.alvilin.data.HttpRequestModel;
import com.alvilin.data.HttpRequestModelFactory;
import com.alvilin.data.TaskCreationResult;
import com.alvilin.data.TaskPriority;
import com.alvilin.data.TaskSummary;
import com.alvilin.logger.WLELoggerConstants;
import com.alvilin.bpd.model.impl.BPDBusinessProcessDiagramImpl;
import com.alvilin.psapi.data.BPD;
import com.alvilin.psapi.data.BPDInstance;
import com.alvilin.psapi.data.BusinessDataAlias;
import com.alvilin.psapi.data.Query;
import com.alvilin.psapi.data.QueryResult;
import com.alvilin.psapi.data.UserGroup;
import com.alvilin.server.api.ActionPolicy;
import com.alvilin.utility.DisabledUserException;

import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.apache.axis.AxisFault;
import org.apache.axis.MessageContext;
import org.apache.axis.transport.http.HTTPConstants;

/**
 * Server side implementation of the {@link WebAPI} service that Axis serves (see WEB-INF/server-config.wsdd).
 * Every operation runs as the caller that the servlet container authenticated: the security delegate reads
 * that identity, and the ClientInfo SOAP header of the request (see {@link ClientInfoHelper}) gives the
 * client's time zone and locale. The work is done by the process server's delegates; the beans of this
 * package are converted from and to the server's types, mostly through {@link TypeConverter}.
 */
public class WebAPISoapBindingImpl implements WebAPI {

    /**
     * Logs with the WLEPIIMessages resource bundle. This class writes only at FINE, for failed
     * operations and unreadable client headers.
     */
    private static Logger logger = Logger.getLogger(WLELoggerConstants.WEBAPI_LOGGER, "WLEPIIMessages");

    /**
     * Source class name passed to logp.
     */
    private static final String CLASS_NAME = WebAPISoapBindingImpl.class.getName();

    /**
     * Names of the users whose login (group memberships) was already initialized by this service, with
     * their user id; a user not in it gets initializeNewLogin on the first call.
     */
    private static final WebAPIUserIDLookup initializedUsers = new WebAPIUserIDLookup();

    /** Actions reported by getActionPermissions for each process instance. */
    private static final int[] INSTANCE_ACTIONS = {
        ActionPolicy.ACTION_ABORT_INSTANCE, ActionPolicy.ACTION_SUSPEND_INSTANCE,
        ActionPolicy.ACTION_RESUME_INSTANCE, ActionPolicy.ACTION_ADD_COMMENT,
        ActionPolicy.ACTION_ADD_HELP_REQUEST, ActionPolicy.ACTION_CHANGE_INSTANCE_DUEDATE };

    /** Actions reported by getActionPermissions for each task. */
    private static final int[] TASK_ACTIONS = {
        ActionPolicy.ACTION_ASSIGN_TASK, ActionPolicy.ACTION_REASSIGN_TASK,
        ActionPolicy.ACTION_REASSIGN_TASK_USER_ROLE, ActionPolicy.ACTION_CHANGE_TASK_DUEDATE,
        ActionPolicy.ACTION_CHANGE_TASK_PRIORITY, ActionPolicy.ACTION_ASSIGN_AND_RUN_TASK };

    // ------------------------------------------------------------------ CONNECTION / CACHE

    public boolean testConnection() throws RemoteException {
        // Skips startRequest, so it needs neither a ClientInfo header nor a login initialization.
        // Any reply shows the service answers.
        return true;
    }

    /**
     * Refreshes the group memberships of the current user from the user registry. The options are
     * accepted for compatibility; every refresh rebuilds all memberships.
     */
    public boolean refreshGroupMembership(int options) throws RemoteException {
        final String MODULE_NAME = "refreshGroupMembership";
        try {
            SecurityDelegate security = getSecurityDelegate();
            String userName = security.getCurrentUserName(null);
            // Removed before initializing so that, if initializeNewLogin fails, the user stays
            // unrecorded and the next startRequest tries again.
            initializedUsers.remove(userName);
            security.initializeNewLogin(null);
            // Recorded under the external form of the user id, the same entry startRequest checks,
            // so later requests skip the initialization.
            initializedUsers.add(userName, ID.toExternalString(security.getCurrentUserId(null)));
            return true;
        } catch (Exception ex) {
            throw fault(MODULE_NAME, ex);
        }
    }

    // ------------------------------------------------------------------ SECURITY / MONITOR

    public ActionPermission[] getActionPermissions(long[] processInstanceIds, long[] taskIds) throws RemoteException {
        final String MODULE_NAME = "getActionPermissions";
        try {
            startRequest();
            AuthorizationAPIFacadeDelegate authorization = AuthorizationAPIFacadeDelegateFactory.getInstance().newInstance();
            // Collects one entry per action and id: instance entries first, grouped by action in
            // INSTANCE_ACTIONS order, then task entries in TASK_ACTIONS order. With two instance
            // ids and one task id that gives 6 x 2 + 6 x 1 = 18 entries, and a repeated id is
            // reported twice.
            List<ActionPermission> permissions = new ArrayList<ActionPermission>();
            List<BigDecimal> instanceIds = TypeConverter.toBigDecimal(processInstanceIds);
            if (instanceIds != null && !instanceIds.isEmpty()) {
                for (int action : INSTANCE_ACTIONS) {
                    // One bulk authorization call per action covers all ids, instead of one call
                    // per id and action.
                    Set permitted = toIdSet(authorization.canExecuteActionBulk(action, instanceIds));
                    // toIdSet has normalized the permitted ids to scale-0 BigDecimals. That
                    // normalization is what lets this lookup with BigDecimal.valueOf(id) match,
                    // since BigDecimal equals also compares scale.
                    for (long id : processInstanceIds)
                        permissions.add(new ActionPermission(Long.valueOf(id), null, actionName(action), permitted.contains(BigDecimal.valueOf(id))));
                }
            }
            // Task entries mirror instance entries: an instance entry has the id in its first
            // field and null in its second, and a task entry the reverse.
            List<BigDecimal> tasks = TypeConverter.toBigDecimal(taskIds);
            if (tasks != null && !tasks.isEmpty()) {
                for (int action : TASK_ACTIONS) {
                    Set permitted = toIdSet(authorization.canExecuteActionBulk(action, tasks));
                    for (long id : taskIds)
                        permissions.add(new ActionPermission(null, Long.valueOf(id), actionName(action), permitted.contains(BigDecimal.valueOf(id))));
                }
            }
            return permissions.toArray(new ActionPermission[permissions.size()]);
        } catch (Exception ex) {
            throw fault(MODULE_NAME, ex);
        }
    }

    public boolean assignTask(long taskId) throws RemoteException {
        try {
            startRequest();
            // Returns true only once the delegate call has returned; any failure reaches the
            // client as a fault instead of false.
            getTaskDelegate().assignTask(toId(taskId));
            return true;
        } catch (Exception ex) {
            throw fault("assignTask", ex);
        }
    }

    public int assignTasks(long[] taskIds) throws RemoteException {
        try {
            startRequest();
            // The delegate's count is returned unchanged.
            return getTaskDelegate().assignTasks(TypeConverter.toBigDecimal(taskIds));
        } catch (Exception ex) {
            throw fault("assignTasks", ex);
        }
    }

    /**
     * autoStart is passed on as the force flag: the due date is changed even where the task would
     * otherwise refuse it.
     */
    public boolean changeTaskDueDate(long taskId, Calendar dueDate, boolean autoStart) throws RemoteException {
        try {
            startRequest();
            // toDate turns a null calendar into a null date, which is passed on as it is.
            getTaskDelegate().changeTaskDueDate(toId(taskId), toDate(dueDate), autoStart);
            return true;
        } catch (Exception ex) {
            throw fault("changeTaskDueDate", ex);
        }
    }

    public boolean changeTaskPriority(long taskId, long priorityId, boolean autoStart) throws RemoteException {
        try {
            startRequest();
            // The priority id goes as a typed Priority ID, while the task id goes as a BigDecimal.
            getTaskDelegate().changeTaskPriority(toId(taskId), ID.get(POType.Priority, priorityId));
            return true;
        } catch (Exception ex) {
            throw fault("changeTaskPriority", ex);
        }
    }

    public int changeTasksDueDate(long[] taskIds, Calendar dueDate, boolean autoStart) throws RemoteException {
        try {
            startRequest();
            // The bulk form of changeTaskDueDate; the delegate's int result is returned unchanged.
            return getTaskDelegate().changeTasksDueDate(TypeConverter.toBigDecimal(taskIds), toDate(dueDate), autoStart);
        } catch (Exception ex) {
            throw fault("changeTasksDueDate", ex);
        }
    }

    public int changeTasksPriority(long[] taskIds, long priorityId, boolean autoStart) throws RemoteException {
        try {
            startRequest();
            return getTaskDelegate().changeTasksPriority(TypeConverter.toBigDecimal(taskIds), ID.get(POType.Priority, priorityId));
        } catch (Exception ex) {
            throw fault("changeTasksPriority", ex);
        }
    }

    public boolean dueDateOkForTask(long taskId, Calendar dueDate) throws RemoteException {
        try {
            startRequest();
            // Only asks and changes nothing; unlike the task actions above, its boolean comes from
            // the delegate and may be false.
            return getTaskDelegate().dueDateOkForTask(toId(taskId), toDate(dueDate));
        } catch (Exception ex) {
            throw fault("dueDateOkForTask", ex);
        }
    }

    public boolean reassignTask(long taskId) throws RemoteException {
        try {
            startRequest();
            getTaskDelegate().reassignTask(toId(taskId));
            return true;
        } catch (Exception ex) {
            throw fault("reassignTask", ex);
        }
    }

    public int reassignTasks(long[] taskIds) throws RemoteException {
        try {
            startRequest();
            return getTaskDelegate().reassignTasks(TypeConverter.toBigDecimal(taskIds));
        } catch (Exception ex) {
            throw fault("reassignTasks", ex);
        }
    }

    public int reassignTasksToRole(long[] taskIds, long roleId) throws RemoteException {
        try {
            startRequest();
            // Role and user ids get the same BigDecimal conversion as task ids.
            return getTaskDelegate().reassignTasksToRole(TypeConverter.toBigDecimal(taskIds), toId(roleId));
        } catch (Exception ex) {
            throw fault("reassignTasksToRole", ex);
        }
    }

    public int reassignTasksToUser(long[] taskIds, long userId) throws RemoteException {
        try {
            startRequest();
            return getTaskDelegate().reassignTasksToUser(TypeConverter.toBigDecimal(taskIds), toId(userId));
        } catch (Exception ex) {
            throw fault("reassignTasksToUser", ex);
        }
    }

    public boolean reassignTaskToRole(long taskId, long roleId) throws RemoteException {
        try {
            startRequest();
            getTaskDelegate().reassignTaskToRole(toId(taskId), toId(roleId));
            return true;
        } catch (Exception ex) {
            throw fault("reassignTaskToRole", ex);
        }
    }

    public boolean reassignTaskToUser(long taskId, long userId) throws RemoteException {
        try {
            startRequest();
            getTaskDelegate().reassignTaskToUser(toId(taskId), toId(userId));
            return true;
        } catch (Exception ex) {
            throw fault("reassignTaskToUser", ex);
        }
    }

    public boolean abortProcessInstance(long processInstanceId) throws RemoteException {
        try {
            startRequest();
            // Instance actions go to the process delegate. Single ones answer true, and bulk ones
            // return the delegate's result.
            getProcessDelegate().abortInstance(toId(processInstanceId));
            return true;
        } catch (Exception ex) {
            throw fault("abortProcessInstance", ex);
        }
    }

    public int abortProcessInstances(long[] processInstanceIds) throws RemoteException {
        try {
            startRequest();
            return getProcessDelegate().abortInstances(TypeConverter.toBigDecimal(processInstanceIds));
        } catch (Exception ex) {
            throw fault("abortProcessInstances", ex);
        }
    }

    public boolean changeProcessInstanceDueDate(long processInstanceId, Calendar newDueDate) throws RemoteException {
        try {
            startRequest();
            // The calendar reaches the delegate unchanged, unlike task due dates, which toDate
            // turns into a Date.
            getProcessDelegate().changeInstanceDueDate(toId(processInstanceId), newDueDate);
            return true;
        } catch (Exception ex) {
            throw fault("changeProcessInstanceDueDate", ex);
        }
    }

    public int changeProcessInstancesDueDate(long[] processInstanceIds, Calendar newDueDate) throws RemoteException {
        try {
            startRequest();
            return getProcessDelegate().changeInstancesDueDate(TypeConverter.toBigDecimal(processInstanceIds), newDueDate);
        } catch (Exception ex) {
            throw fault("changeProcessInstancesDueDate", ex);
        }
    }

    public BusinessData[] getProcessInstancesBusinessData(long[] processInstanceIds) throws RemoteException {
        try {
            startRequest();
            List<BusinessData> result = new ArrayList<BusinessData>();
            List<BigDecimal> ids = TypeConverter.toBigDecimal(processInstanceIds);
            if (ids != null && !ids.isEmpty()) {
                // One delegate call fetches the business data of all instances. Entries keep the
                // delegate's order and null entries are skipped, so the reply can be shorter than
                // the id array.
                List internal = BPDInstanceAPIDelegateFactory.getInstance().newInstance().getBusinessData(ids);
                if (internal != null) {
                    for (Object obj : internal) {
                        com.alvilin.data.api.BusinessData data = (com.alvilin.data.api.BusinessData) obj;
                        if (data == null)
                            continue;
                        // Each value passes through toWSValue so the anyType element gets a type
                        // Axis can write; for example, a Date becomes a Calendar and an unknown
                        // object its toString text.
                        List<Variable> variables = new ArrayList<Variable>();
                        for (com.alvilin.data.api.BusinessData.Variable variable : data.getVariables())
                            variables.add(new Variable(variable.getName(), toWSValue(variable.getValue())));
                        BigDecimal instanceId = ID.getBigDecimal(data.getId());
                        // An entry whose id gives no number is reported with instance id -1.
                        result.add(new BusinessData(instanceId != null ? instanceId.longValue() : -1,
                            variables.toArray(new Variable[variables.size()])));
                    }
                }
            }
            return result.toArray(new BusinessData[result.size()]);
        } catch (Exception ex) {
            throw fault("getProcessInstancesBusinessData", ex);
        }
    }

    public boolean resumeProcessInstance(long processInstanceId) throws RemoteException {
        try {
            startRequest();
            getProcessDelegate().resumeInstance(toId(processInstanceId));
            return true;
        } catch (Exception ex) {
            throw fault("resumeProcessInstance", ex);
        }
    }

    public int resumeProcessInstances(long[] processInstanceIds) throws RemoteException {
        try {
            startRequest();
            return getProcessDelegate().resumeInstances(TypeConverter.toBigDecimal(processInstanceIds));
        } catch (Exception ex) {
            throw fault("resumeProcessInstances", ex);
        }
    }

    public boolean suspendProcessInstance(long processInstanceId) throws RemoteException {
        try {
            startRequest();
            getProcessDelegate().suspendInstance(toId(processInstanceId));
            return true;
        } catch (Exception ex) {
            throw fault("suspendProcessInstance", ex);
        }
    }

    public int suspendProcessInstances(long[] processInstanceIds) throws RemoteException {
        try {
            startRequest();
            return getProcessDelegate().suspendInstances(TypeConverter.toBigDecimal(processInstanceIds));
        } catch (Exception ex) {
            throw fault("suspendProcessInstances", ex);
        }
    }

    // ------------------------------------------------------------------ FORMS

    public ProcessInstance startProcess(Process process, Variable[] variables) throws RemoteException {
        try {
            ClientInfo clientInfo = startRequest();
            // Starts the process in the Process bean's snapshot, or the default one, with the
            // variables as its input map and the client's settings in server form.
            ID<POType.BPDInstance> instanceId = getExternalClientDelegate().startProcess(toVersioningContext(process),
                toProcessReference(process), toVariableMap(variables), null, ClientInfoHelper.toServerClientInfo(clientInfo));
            // The new instance is read back through the search delegate so the reply holds its
            // stored name, status, dates and process; if it cannot be found the reply is null.
            return toProcessInstance(ID.getBigDecimal(instanceId), clientInfo);
        } catch (Exception ex) {
            throw fault("startProcess", ex);
        }
    }

    /**
     * revisionId names the InfoPath form the data was filled in; the form's data is the XML of its root
     * schema document.
     */
    public ProcessInstance startProcessWithInfoPathForm(Process process, long revisionId, InfoPathFormData infoPathFormData)
        throws RemoteException {
        try {
            ClientInfo clientInfo = startRequest();
            OfficeServicesDelegate office = OfficeServicesDelegateFactory.getInstance().newInstance();
            // The revision id becomes a reference to an InfoPathForm, and only the root schema
            // document's XML is sent (see toFormXml).
            BigDecimal instanceId = office.startProcessWithInfoPathForm(toVersioningContext(process), toProcessReference(process),
                Reference.fromID(ID.get(POType.InfoPathForm, revisionId)), toFormXml(infoPathFormData),
                ClientInfoHelper.toServerClientInfo(clientInfo));
            return toProcessInstance(instanceId, clientInfo);
        } catch (Exception ex) {
            throw fault("startProcessWithInfoPathForm", ex);
        }
    }

    /**
     * Sends a new task to the given user, or else to the given role; with neither the task goes to the
     * current user.
     */
    public Task sendTask(SendTaskInfo sendTaskInfo) throws RemoteException {
        try {
            ClientInfo clientInfo = startRequest();
            com.alvilin.data.Task task = new com.alvilin.data.Task();
            task.setSubject(sendTaskInfo.getSubject());
            // The narrative is stored as a one-element array and stays unset when absent.
            if (sendTaskInfo.getNarrative() != null)
                task.setNarrative(new String[] { sendTaskInfo.getNarrative() });
            task.setDateDue(sendTaskInfo.getDueDate());
            // Without a priority id the task's priority is left unset.
            if (sendTaskInfo.getPriorityId() != null)
                task.setPriority(ID.get(POType.Priority, sendTaskInfo.getPriorityId().longValue()));
            String recipient = null;
            // A user id wins over a role id when both are given.
            if (sendTaskInfo.getUserId() != null) {
                com.alvilin.psapi.data.User user = getUserGroupDelegate().findUserById(toId(sendTaskInfo.getUserId().longValue()));
                // An unknown user or role id fails with IllegalArgumentException rather than
                // creating the task.
                if (user == null)
                    throw new IllegalArgumentException("No user with id " + sendTaskInfo.getUserId());
                recipient = user.getUserName();
            } else if (sendTaskInfo.getRoleId() != null) {
                UserGroup group = getUserGroupDelegate().findUserGroupById(toId(sendTaskInfo.getRoleId().longValue()));
                if (group == null)
                    throw new IllegalArgumentException("No role with id " + sendTaskInfo.getRoleId());
                // A role is addressed by its group name behind Address.GROUP_PREFIX, a user by the
                // plain user name.
                recipient = Address.GROUP_PREFIX + group.getName();
            }
            if (recipient != null)
                task.setSendTo(new String[] { recipient });
            TaskCreationResult result = TaskDelegateFactory.getInstance().newInstance().newTask(task, Boolean.TRUE, null);
            // Takes the id of the first created task, else the id of the sent task. With neither,
            // the operation answers null instead of failing.
            String newTaskId = result.getIdOfFirstTask() != null ? result.getIdOfFirstTask() : result.getIdOfSentTask();
            if (newTaskId == null)
                return null;
            // The id string is parsed as a BigDecimal, so a non-numeric id ends in a
            // NumberFormatException and a fault.
            return toTask(getSearchDelegate().findTaskById(new BigDecimal(newTaskId)), clientInfo);
        } catch (Exception ex) {
            throw fault("sendTask", ex);
        }
    }

    /**
     * Claims the task for the current user so that it can be worked on.
     */
    public boolean startTask(long taskId) throws RemoteException {
        try {
            startRequest();
            // The same delegate call as assignTask.
            getTaskDelegate().assignTask(toId(taskId));
            return true;
        } catch (Exception ex) {
            throw fault("startTask", ex);
        }
    }

    public boolean completeTask(long taskId, Variable[] variables) throws RemoteException {
        try {
            ClientInfo clientInfo = startRequest();
            // Completes the task as the current user, with the variables as its output map.
            getExternalClientDelegate().completeTask(ID.get(POType.Task, taskId), getSecurityDelegate().getCurrentUserId(null),
                toVariableMap(variables), null, ClientInfoHelper.toServerClientInfo(clientInfo));
            return true;
        } catch (Exception ex) {
            throw fault("completeTask", ex);
        }
    }

    public boolean submitInfoPathForms(long[] viewIds, InfoPathFormData forms[]) throws RemoteException {
        try {
            // Checked before startRequest, so missing or mismatched arrays fail without touching
            // the login.
            if (viewIds == null || forms == null || viewIds.length != forms.length)
                throw new IllegalArgumentException("Each form needs one view id");
            ClientInfo clientInfo = startRequest();
            // Forms are submitted one at a time in order. If form i fails, forms 0 to i - 1 stay
            // submitted and the client still gets a fault.
            for (int i = 0; i < viewIds.length; i++)
                submitForm(viewIds[i], forms[i], clientInfo);
            return true;
        } catch (Exception ex) {
            throw fault("submitInfoPathForms", ex);
        }
    }

    /**
     * The view id is the id of the task the form was opened for.
     */
    public boolean submitInfoPathForm(long viewId, InfoPathFormData form) throws RemoteException {
        try {
            ClientInfo clientInfo = startRequest();
            // A null form or one without schema documents fails in toFormXml.
            submitForm(viewId, form, clientInfo);
            return true;
        } catch (Exception ex) {
            throw fault("submitInfoPathForm", ex);
        }
    }

    // ------------------------------------------------------------------ SEARCH

    public ProcessInstance getProcessInstance(long processInstanceId) throws RemoteException {
        try {
            ClientInfo clientInfo = startRequest();
            // An id the search cannot find gives a null reply.
            return toProcessInstance(toId(processInstanceId), clientInfo);
        } catch (Exception ex) {
            throw fault("getProcessInstance", ex);
        }
    }

    public ProcessInstance[] getProcessInstancesForSavedSearch(long savedSearchId) throws RemoteException {
        try {
            ClientInfo clientInfo = startRequest();
            List<ProcessInstance> instances = new ArrayList<ProcessInstance>();
            // false asks for process instance ids, in search order. Instances that can no longer
            // be found are left out.
            for (Long id : executeSavedSearch(savedSearchId, clientInfo, false)) {
                ProcessInstance instance = toProcessInstance(toId(id.longValue()), clientInfo);
                if (instance != null)
                    instances.add(instance);
            }
            return instances.toArray(new ProcessInstance[instances.size()]);
        } catch (Exception ex) {
            throw fault("getProcessInstancesForSavedSearch", ex);
        }
    }

    public Task[] getTasksForSavedSearch(long saveSearchId) throws RemoteException {
        try {
            ClientInfo clientInfo = startRequest();
            // true asks for task ids. findTasks keeps their search order and drops tasks it cannot
            // find.
            return findTasks(executeSavedSearch(saveSearchId, clientInfo, true), clientInfo);
        } catch (Exception ex) {
            throw fault("getTasksForSavedSearch", ex);
        }
    }

    // ------------------------------------------------------------------ SERVER STATUS

    public User getCurrentUser() throws RemoteException {
        try {
            startRequest();
            return TypeConverter.fromInternalUser(getUserGroupDelegate().getCurrentUser(), true);
        } catch (Exception ex) {
            throw fault("getCurrentUser", ex);
        }
    }

    public Favorite[] getFavorites() throws RemoteException {
        try {
            startRequest();
            List<com.alvilin.client.persistence.Favorite> favorites = getRuntimeDelegate().getActiveFavoritesWithFilter(new UnaryPredicateImpl());
            List<Favorite> result = new ArrayList<Favorite>();
            if (favorites != null) {
                // Each favorite's id becomes a long (-1 when it gives none), and its item type
                // becomes an ExposedItemType value, or null for other types.
                for (com.alvilin.client.persistence.Favorite fav : favorites)
                    result.add(new Favorite(toLong(fav.getId()), fav.getDisplayName(), toExposedItemType(fav)));
            }
            return result.toArray(new Favorite[result.size()]);
        } catch (Exception ex) {
            throw fault("getFavorites", ex);
        }
    }

    /**
     * @param type one of the {@link ExposedItemType} values, or null for every type
     * @param isStartable null for all items, else only the items whose startability matches
     */
    public ExposedItem[] getExposedItems(String type, Boolean isStartable) throws RemoteException {
        try {
            startRequest();
            if (type != null)
                ExposedItemType.fromValue(type); // rejects an unknown type
            // The checked type and the startability are handed to ExposedItemFilter, which the
            // runtime delegate applies.
            List<com.alvilin.client.persistence.Favorite> favorites = getRuntimeDelegate().getActiveFavoritesWithFilter(new ExposedItemFilter(type, isStartable));
            List<ExposedItem> result = new ArrayList<ExposedItem>();
            if (favorites != null) {
                for (com.alvilin.client.persistence.Favorite fav : favorites) {
                    ExposedItem item = new ExposedItem();
                    item.setFavoriteId(toLong(fav.getId()));
                    item.setName(fav.getDisplayName());
                    item.setType(toExposedItemType(fav));
                    // Startability is worked out for each favorite by isStartable, from its
                    // exposed process or service type.
                    item.setStartable(isStartable(fav));
                    result.add(item);
                }
            }
            return result.toArray(new ExposedItem[result.size()]);
        } catch (Exception ex) {
            throw fault("getExposedItems", ex);
        }
    }

    public Task startExposedItem(long exposedItemFavoriteId) throws RemoteException {
        try {
            ClientInfo clientInfo = startRequest();
            return runFavoriteInternal(exposedItemFavoriteId, clientInfo);
        } catch (Exception ex) {
            throw fault("startExposedItem", ex);
        }
    }

    public SavedSearch[] getSavedSearches() throws RemoteException {
        try {
            startRequest();
            List<com.alvilin.psapi.data.SavedSearch> searches = getSearchDelegate().getSavedSearches();
            List<SavedSearch> result = new ArrayList<SavedSearch>();
            if (searches != null) {
                for (com.alvilin.psapi.data.SavedSearch search : searches) {
                    Search wsSearch = null;
                    // The stored query is XML text, parsed and converted into a Search bean. A
                    // search with no stored query is returned with a null Search.
                    if (search.getQuery() != null)
                        wsSearch = TypeConverter.fromInternalQuery(Query.fromXmlString(search.getQuery()));
                    result.add(new SavedSearch(search.getSearchID(), search.getName(), wsSearch));
                }
            }
            return result.toArray(new SavedSearch[result.size()]);
        } catch (Exception ex) {
            throw fault("getSavedSearches", ex);
        }
    }

    public Scoreboard[] getScoreboards() throws RemoteException {
        try {
            startRequest();
            ScoreboardAPIDelegate scoreboards = ScoreboardAPIDelegateFactory.getInstance().newInstance();
            Collection<com.alvilin.client.persistence.Favorite> favorites = scoreboards.getScoreboardFavorites();
            List<Scoreboard> result = new ArrayList<Scoreboard>();
            if (favorites != null) {
                // getScoreboardName costs one scoreboard lookup per favorite.
                for (com.alvilin.client.persistence.Favorite fav : favorites)
                    result.add(new Scoreboard(toLong(fav.getId()), getScoreboardName(scoreboards, fav)));
            }
            return result.toArray(new Scoreboard[result.size()]);
        } catch (Exception ex) {
            throw fault("getScoreboards", ex);
        }
    }

    /**
     * Renders the exposed scoreboard of that name; a snapshot name picks among scoreboards of the same
     * name exposed from several snapshots.
     */
    public ScoreboardData getScoreboardData(String scoreboardName, String snapshotName) throws RemoteException {
        try {
            startRequest();
            ScoreboardAPIDelegate scoreboards = ScoreboardAPIDelegateFactory.getInstance().newInstance();
            Collection<com.alvilin.client.persistence.Favorite> favorites = scoreboards.getScoreboardFavorites();
            if (favorites != null) {
                ClientServicesDelegate clientServices = ClientServicesDelegateFactory.getInstance().newInstance();
                for (com.alvilin.client.persistence.Favorite fav : favorites) {
                    // A null name never matches, so it ends in the exception below. The first
                    // favorite whose name, and given snapshot, match is rendered; later ones of
                    // the same name are not examined.
                    if (scoreboardName == null || !scoreboardName.equals(getScoreboardName(scoreboards, fav)))
                        continue;
                    if (snapshotName != null) {
                        // Favorite details are fetched only when a snapshot name has to be
                        // compared.
                        FavoriteDetails details = clientServices.getFavoriteDetails(fav);
                        if (details == null || !snapshotName.equals(details.getSnapshotName()))
                            continue;
                    }
                    // Rendering needs the HTTP request model, so this fails with
                    // IllegalStateException when the call did not come over HTTP.
                    String content = scoreboards.getScoreboardContent(fav.getId(), getHttpRequestModel());
                    return new ScoreboardData(scoreboardName, snapshotName, content);
                }
            }
            throw new IllegalArgumentException("No exposed scoreboard named '" + scoreboardName + "'"
                + (snapshotName != null ? " in snapshot '" + snapshotName + "'" : ""));
        } catch (Exception ex) {
            throw fault("getScoreboardData", ex);
        }
    }

    public Role[] getAllRoles() throws RemoteException {
        try {
            startRequest();
            return TypeConverter.fromInternalUserGroups(getUserGroupDelegate().getUserGroups());
        } catch (Exception ex) {
            throw fault("getAllRoles", ex);
        }
    }

    public Priority[] getPriorities() throws RemoteException {
        try {
            startRequest();
            TaskPriority[] priorities = TaskDelegateFactory.getInstance().newInstance().getAllTaskPriority();
            List<Priority> result = new ArrayList<Priority>();
            if (priorities != null) {
                // Priority ids become longs, -1 when they give none.
                for (TaskPriority priority : priorities)
                    result.add(new Priority(toLong(priority.getId()), priority.getName()));
            }
            return result.toArray(new Priority[result.size()]);
        } catch (Exception ex) {
            throw fault("getPriorities", ex);
        }
    }

    /**
     * For each saved search, tells the client which tasks of the search it lacks and which of the tasks
     * it holds are no longer in the search.
     */
    public TaskListSyncOutput[] synchronizeTaskLists(TaskListSyncInput[] taskListSyncInputs) throws RemoteException {
        try {
            ClientInfo clientInfo = startRequest();
            // A null input array gives an empty reply. A null entry inside it fails with a
            // NullPointerException that becomes a fault.
            if (taskListSyncInputs == null)
                return new TaskListSyncOutput[0];
            TaskListSyncOutput[] outputs = new TaskListSyncOutput[taskListSyncInputs.length];
            // The reply matches the input index for index. Worked example: the search now returns
            // tasks 5, 7 and 9 and the client holds 7 and 8, so the output lists new tasks 5 and 9
            // and removed id 8.
            for (int i = 0; i < taskListSyncInputs.length; i++) {
                TaskListSyncInput input = taskListSyncInputs[i];
                // A LinkedHashSet in search order, so new tasks keep that order.
                Set<Long> current = executeSavedSearch(input.getSavedSearchId(), clientInfo, true);
                // Ids the client sends twice collapse here.
                Set<Long> known = new HashSet<Long>();
                if (input.getTaskIds() != null)
                    for (long id : input.getTaskIds())
                        known.add(Long.valueOf(id));
                List<Long> newIds = new ArrayList<Long>();
                for (Long id : current)
                    if (!known.contains(id))
                        newIds.add(id);
                List<Long> removed = new ArrayList<Long>();
                // Iterates a HashSet, so removed ids come in no defined order.
                for (Long id : known)
                    if (!current.contains(id))
                        removed.add(id);
                long[] removedIds = new long[removed.size()];
                for (int j = 0; j < removedIds.length; j++)
                    removedIds[j] = removed.get(j).longValue();
                // New ids whose task can no longer be found are dropped by findTasks.
                outputs[i] = new TaskListSyncOutput(input.getSavedSearchId(), findTasks(newIds, clientInfo), removedIds);
            }
            return outputs;
        } catch (Exception ex) {
            throw fault("synchronizeTaskLists", ex);
        }
    }

    /**
     * The current user, with role memberships, and the user's attributes as preferences.
     */
    public UserConfiguration getUserConfiguration() throws RemoteException {
        try {
            startRequest();
            SecurityDelegate security = getSecurityDelegate();
            User user = TypeConverter.fromInternalUser(getUserGroupDelegate().getCurrentUser(), true);
            // The attributes are read for the current user's id and become Variables with String
            // values, in the map's iteration order; a null map gives no preferences.
            Map<String, String> attributes = security.getUserAttributes(security.getCurrentUserId(null));
            List<Variable> preferences = new ArrayList<Variable>();
            if (attributes != null)
                for (Map.Entry<String, String> entry : attributes.entrySet())
                    preferences.add(new Variable(entry.getKey(), entry.getValue()));
            return new UserConfiguration(user, preferences.toArray(new Variable[preferences.size()]));
        } catch (Exception ex) {
            throw fault("getUserConfiguration", ex);
        }
    }

    // ------------------------------------------------------------------ INTEGRATIONS

    public Task runFavorite(long favoriteId) throws RemoteException {
        try {
            ClientInfo clientInfo = startRequest();
            return runFavoriteInternal(favoriteId, clientInfo);
        } catch (Exception ex) {
            throw fault("runFavorite", ex);
        }
    }

    public ServerInfo getServerInfo() throws RemoteException {
        try {
            startRequest();
            // The runtime's default time zone wins, and the JVM default is used only when the
            // runtime reports none. The locale is always the JVM default.
            String timeZone = getRuntimeDelegate().getDefaultTimeZone();
            if (timeZone == null)
                timeZone = TimeZone.getDefault().getID();
            return new ServerInfo(BuildIdentifier.getVersion(), timeZone, Locale.getDefault().toString());
        } catch (Exception ex) {
            throw fault("getServerInfo", ex);
        }
    }

    /**
     * @param startRow first row to return, counted from 0; null for 0
     * @param maxRows most rows to return; null for all
     */
    public SearchResults executeSearch(Search search, Integer startRow, Integer maxRows) throws RemoteException {
        try {
            ClientInfo clientInfo = startRequest();
            if (search == null)
                throw new IllegalArgumentException("Search is null.");
            // The aliases are fetched once and used both to build the query and to read its
            // result, so both sides see the same business data columns.
            List<BusinessDataAlias> aliases = TypeConverter.getBusinessDataAliases();
            Query query = TypeConverter.toInternalQuery(search, aliases);
            // A null start row means 0 and null max rows means Integer.MAX_VALUE, i.e. no limit.
            // For example, startRow 20 and maxRows 10 ask for rows 20 to 29. Negative values are
            // passed on as they are.
            query.setBeginIndex(startRow != null ? startRow.intValue() : 0);
            query.setMaxRows(maxRows != null ? maxRows.intValue() : Integer.MAX_VALUE);
            QueryResult result = getSearchDelegate().executeSearch(query);
            return TypeConverter.fromInternalQueryResult(result, query, aliases, clientInfo);
        } catch (Exception ex) {
            throw fault("executeSearch", ex);
        }
    }

    /**
     * @param applicationSnapshotSystemId the snapshot, as {@link VersioningContext#toExternalString}
     *        writes it; null for the default snapshot
     * @param processSystemId the process, as {@link Reference#toExternalString} writes it
     */
    public Process getProcessBySystemId(String applicationSnapshotSystemId, String processSystemId) throws RemoteException {
        try {
            startRequest();
            // A temporary Process bean reuses the parsing of the other operations:
            // toVersioningContext falls back to the default snapshot, and toProcessReference
            // rejects an unparsable system id because the bean's numeric id is 0.
            Process process = new Process();
            process.setSnapshotSystemId(applicationSnapshotSystemId);
            process.setSystemId(processSystemId);
            VersioningContext context = toVersioningContext(process);
            Reference<POType.BPD> reference = toProcessReference(process);
            // Resolves the reference inside the snapshot to a concrete BPD id and the context it
            // lives in; that resolved context, not the requested one, is used for the lookup.
            ResolvedID<POType.BPD> resolved = Reference.resolve(context, reference);
            ID<POType.BPD> bpdId = resolved.getId();
            TWTreeElement<POType.BPD> element = ClientServicesDelegateFactory.getInstance().newInstance()
                .getTWTreeElement(resolved.getVersioningContext(), bpdId);
            // A process with no tree element gives a null reply instead of a fault.
            if (element == null)
                return null;
            process.setName(element.getName());
            // The numeric id is the legacy long form of the resolved BPD id.
            process.setId(LegacyIDHelper.toLong(bpdId));
            return process;
        } catch (Exception ex) {
            throw fault("getProcessBySystemId", ex);
        }
    }

    /**
     * Asks for help on the task's process instance; helpType names whom the request is sent to.
     */
    public void addHelpRequest(long taskId, String helpType, String helpMessage) throws RemoteException {
        try {
            startRequest();
            // The help request goes on the task's process instance, so the task is looked up
            // first; an unknown task id fails with IllegalArgumentException.
            com.alvilin.psapi.data.Task task = getSearchDelegate().findTaskById(toId(taskId));
            if (task == null)
                throw new IllegalArgumentException("No task with id " + taskId);
            getProcessDelegate().addHelpRequest(toId(task.getbpdInstanceID()), helpType, helpMessage);
        } catch (Exception ex) {
            throw fault("addHelpRequest", ex);
        }
    }

    public void replyHelpRequest(long taskId, String reply) throws RemoteException {
        try {
            startRequest();
            // Reply and ignore take the task id itself, not its instance.
            getProcessDelegate().replyHelpRequest(toId(taskId), reply);
        } catch (Exception ex) {
            throw fault("replyHelpRequest", ex);
        }
    }

    public void ignoreHelpRequest(long taskId, String reason) throws RemoteException {
        try {
            startRequest();
            getProcessDelegate().ignoreHelpRequest(toId(taskId), reason);
        } catch (Exception ex) {
            throw fault("ignoreHelpRequest", ex);
        }
    }

    public void addComment(long processInstanceId, String comment) throws RemoteException {
        try {
            startRequest();
            getProcessDelegate().addComment(toId(processInstanceId), comment);
        } catch (Exception ex) {
            throw fault("addComment", ex);
        }
    }

    public void createDocument(Document document) throws RemoteException {
        try {
            startRequest();
            getProcessDelegate().createDocument(TypeConverter.toInternalDocument(document));
        } catch (Exception ex) {
            throw fault("createDocument", ex);
        }
    }

    public void updateDocument(Document document) throws RemoteException {
        try {
            startRequest();
            getProcessDelegate().updateDocument(TypeConverter.toInternalDocument(document));
        } catch (Exception ex) {
            throw fault("updateDocument", ex);
        }
    }

    public Document getDocument(long documentId) throws RemoteException {
        try {
            startRequest();
            return TypeConverter.fromInternalDocument(getProcessDelegate().getDocumentById(toId(documentId)));
        } catch (Exception ex) {
            throw fault("getDocument", ex);
        }
    }

    public Document[] getDocumentsForProcessInstance(long processInstanceId) throws RemoteException {
        try {
            startRequest();
            Collection<DocumentShell> documents = getProcessDelegate().getDocumentsByBPDInstanceId(toId(processInstanceId));
            // A null collection from the delegate is treated as no documents.
            return TypeConverter.fromInternalDocuments(documents != null ? documents : new ArrayList<DocumentShell>());
        } catch (Exception ex) {
            throw fault("getDocumentsForProcessInstance", ex);
        }
    }

    /**
     * @param startIndex the process instance whose documents are searched
     * @param matchAll true if a document must have all the properties, false if one is enough
     * @param isPublic null for all documents, true for the documents shown in the portal, false for the
     *        hidden ones
     */
    public Document[] getDocumentsForProperties(long startIndex, DocumentProperty[] documentProperties, boolean matchAll,
        Boolean isPublic) throws RemoteException {
        try {
            startRequest();
            Map<String, String> properties = new HashMap<String, String>();
            // A repeated property name keeps the last value.
            if (documentProperties != null)
                for (DocumentProperty property : documentProperties)
                    properties.put(property.getName(), property.getValue());
            Collection<DocumentShell> documents = getProcessDelegate().getDocumentsByProperties(toId(startIndex), properties, matchAll, false);
            List<DocumentShell> selected = new ArrayList<DocumentShell>();
            if (documents != null) {
                // The portal filter compares by inequality. isPublic true keeps documents whose
                // hideInPortal is false (true != false), isPublic false keeps the hidden ones, and
                // null keeps all.
                for (DocumentShell document : documents)
                    if (isPublic == null || isPublic.booleanValue() != document.getHideInPortal())
                        selected.add(document);
            }
            return TypeConverter.fromInternalDocuments(selected);
        } catch (Exception ex) {
            throw fault("getDocumentsForProperties", ex);
        }
    }

    public void deleteDocument(long documentId) throws RemoteException {
        try {
            startRequest();
            getProcessDelegate().deleteDocument(toId(documentId));
        } catch (Exception ex) {
            throw fault("deleteDocument", ex);
        }
    }

    public User getUserByName(String userName) throws RemoteException {
        try {
            startRequest();
            return TypeConverter.fromInternalUser(getUserGroupDelegate().findUserByName(userName), true);
        } catch (Exception ex) {
            throw fault("getUserByName", ex);
        }
    }

    public Role getRoleByName(String roleName) throws RemoteException {
        try {
            startRequest();
            return TypeConverter.fromInternalUserGroup(getUserGroupDelegate().findUserGroupByName(roleName));
        } catch (Exception ex) {
            throw fault("getRoleByName", ex);
        }
    }

    public User[] getAllUsers() throws RemoteException {
        try {
            startRequest();
            return TypeConverter.fromInternalUsers(getUserGroupDelegate().getUsers());
        } catch (Exception ex) {
            throw fault("getAllUsers", ex);
        }
    }

    /**
     * Every column a search can use: the process, instance and task columns and one column for each
     * searchable business data alias.
     */
    public SearchMetaData getSearchMetaData() throws RemoteException {
        try {
            startRequest();
            // null names keep every alias.
            return new SearchMetaData(toColumnArray(TypeConverter.getBusinessDataAliases(), null));
        } catch (Exception ex) {
            throw fault("getSearchMetaData", ex);
        }
    }

    /**
     * Like {@link #getSearchMetaData()}, with only the business data aliases that the process's business
     * data uses.
     */
    public SearchMetaData getSearchMetaDataForProcess(Process process) throws RemoteException {
        try {
            startRequest();
            VersioningContext context = toVersioningContext(process);
            ResolvedID<POType.BPD> resolved = Reference.resolve(context, toProcessReference(process));
            // The lookup uses the resolved snapshot context and BPD id.
            com.alvilin.data.api.BusinessData businessData = BPDAPIDelegateFactory.getInstance().newInstance()
                .getBusinessData(resolved.getVersioningContext(), resolved.getId());
            // A process without business data gives an empty set, which leaves only the standard
            // columns. This differs from the null names that getSearchMetaData passes.
            Set<String> names = new HashSet<String>();
            if (businessData != null)
                for (com.alvilin.data.api.BusinessData.Variable variable : businessData.getVariables())
                    names.add(variable.getName());
            return new SearchMetaData(toColumnArray(TypeConverter.getBusinessDataAliases(), names));
        } catch (Exception ex) {
            throw fault("getSearchMetaDataForProcess", ex);
        }
    }

    public Task getTask(long taskId) throws RemoteException {
        try {
            ClientInfo clientInfo = startRequest();
            // A task id the search cannot find gives a null reply.
            return toTask(getSearchDelegate().findTaskById(toId(taskId)), clientInfo);
        } catch (Exception ex) {
            throw fault("getTask", ex);
        }
    }

    public void _NotUsedOperation(ProcessInstanceStatus arg1, TaskStatus arg2, SearchableType arg3,
        SearchableProcessColumn arg4, SearchableProcessInstanceColumn arg5, SearchableTaskColumn arg6,
        SearchOperator arg7, ExposedItemType arg8) throws RemoteException {
        // only here so that the enumeration types appear in the service description
    }

    // ------------------------------------------------------------------ request context

    /**
     * Reads the ClientInfo header of the current request (the server's own settings when a request has
     * none, as testConnection may) and makes sure the caller's login was initialized once, which loads the
     * caller's group memberships.
     */
    private ClientInfo startRequest() throws AlraNoException, DisabledUserException {
        ClientInfo clientInfo = null;
        MessageContext messageContext = MessageContext.getCurrentContext();
        if (messageContext != null && messageContext.getRequestMessage() != null) {
            try {
                // A header that fails to parse is logged at FINE and otherwise ignored, so the
                // request carries on with default client settings.
                clientInfo = ClientInfoHelper.parseHeader(messageContext.getRequestMessage().getSOAPHeader());
            } catch (Exception ex) {
                if (logger.isLoggable(Level.FINE))
                    logger.logp(Level.FINE, CLASS_NAME, "startRequest", "Cannot read the ClientInfo header", ex);
            }
        }
        // Defaults are used when there was no Axis context, no request message, or no readable
        // header.
        if (clientInfo == null)
            clientInfo = ClientInfoHelper.newInstance();

        SecurityDelegate security = getSecurityDelegate();
        String userName = security.getCurrentUserName(null);
        // Only a named user not yet in initializedUsers gets initialized; a null user name skips
        // this step.
        if (userName != null && initializedUsers.lookup(userName) == null) {
            security.initializeNewLogin(null);
            // Recorded only after initializeNewLogin returns, so a failure leaves the user to be
            // tried again on the next request.
            initializedUsers.add(userName, ID.toExternalString(security.getCurrentUserId(null)));
        }
        return clientInfo;
    }

    /**
     * The request as the server's scripts read it, with the caller as the logged-in user (the session
     * key the login servlet and the portal set).
     */
    private HttpRequestModel getHttpRequestModel() throws AlraNoException {
        MessageContext messageContext = MessageContext.getCurrentContext();
        // The servlet request is in the message context only when Axis was called over HTTP.
        HttpServletRequest request = messageContext != null
            ? (HttpServletRequest) messageContext.getProperty(HTTPConstants.MC_HTTP_SERVLETREQUEST) : null;
        if (request == null)
            throw new IllegalStateException("The request did not come through the HTTP transport");
        // getSession() creates a session when the request has none, so the attribute can always be
        // set; its value is the caller's id as a BigDecimal.
        request.getSession().setAttribute("com.alvilin.SESSION_UID_KEY",
            ID.getBigDecimal(getSecurityDelegate().getCurrentUserId(null)));
        return HttpRequestModelFactory.getInstance().createModel(request);
    }

    /**
     * Returns rather than throws, so each operation writes throw fault(...) and the compiler sees
     * the catch block end there.
     */
    private RemoteException fault(String operation, Exception ex) {
        // Failures are logged only at FINE, with the operation name as the source method.
        if (logger.isLoggable(Level.FINE))
            logger.logp(Level.FINE, CLASS_NAME, operation, "WebAPI operation " + operation + " failed", ex);
        // An AxisFault is returned as it is, keeping its own fault code and details.
        if (ex instanceof AxisFault)
            return (AxisFault) ex;
        // Other exceptions are wrapped, with their message as the fault string, or toString when
        // the message is null (as a bare NullPointerException has).
        String message = ex.getMessage() != null ? ex.getMessage() : ex.toString();
        return new AxisFault(message, ex);
    }

    // ------------------------------------------------------------------ delegates

    private static SecurityDelegate getSecurityDelegate() {
        // Each helper asks its factory for a delegate on every call; this class keeps no delegate.
        return SecurityDelegateFactory.getInstance().newInstance();
    }

    private static TaskAPIFacadeDelegate getTaskDelegate() {
        return TaskAPIFacadeDelegateFactory.getInstance().newInstance();
    }

    private static ProcessAPIFacadeDelegate getProcessDelegate() {
        return ProcessAPIFacadeDelegateFactory.getInstance().newInstance();
    }

    private static SearchAPIFacadeDelegate getSearchDelegate() {
        return SearchAPIFacadeDelegateFactory.getInstance().newInstance();
    }

    private static UserGroupAPIFacadeDelegate getUserGroupDelegate() {
        return UserGroupAPIFacadeDelegateFactory.getInstance().newInstance();
    }

    private static ExternalClientServicesDelegate getExternalClientDelegate() {
        return ExternalClientServicesDelegateFactory.getInstance().newInstance();
    }

    private static RuntimeServicesDelegate getRuntimeDelegate() {
        return RuntimeServicesDelegateFactory.getInstance().newInstance();
    }

    // ------------------------------------------------------------------ conversions

    private static BigDecimal toId(long id) {
        // BigDecimal.valueOf(long) gives scale 0, the same form toIdSet produces, so ids compare
        // equal.
        return BigDecimal.valueOf(id);
    }

    private static long toLong(ID<?> id) {
        BigDecimal value = ID.getBigDecimal(id);
        // -1 stands for an id that gives no number.
        return value != null ? value.longValue() : -1;
    }

    private static Date toDate(Calendar calendar) {
        return calendar != null ? calendar.getTime() : null;
    }

    /** A date as a calendar in the client's time zone when the client accepts time zones. */
    private static Calendar toCalendar(Date date, ClientInfo clientInfo) {
        if (date == null)
            return null;
        // The client's time zone is used only when the header says the client accepts time zones;
        // otherwise the server JVM's default zone applies. The instant is the same either way.
        Calendar calendar = clientInfo != null && clientInfo.isAcceptsTimeZone()
            ? Calendar.getInstance(ClientInfoHelper.getTimeZone(clientInfo)) : Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    private static Set<BigDecimal> toIdSet(Set ids) {
        Set<BigDecimal> result = new HashSet<BigDecimal>();
        if (ids != null) {
            for (Object id : ids) {
                // Every accepted form ends as a scale-0 BigDecimal. A BigDecimal 42.0 has scale 1
                // and would not equal BigDecimal.valueOf(42), so it goes through longValue first
                // and any fraction is dropped. Elements of other types are skipped, and a null set
                // gives an empty one.
                if (id instanceof BigDecimal)
                    result.add(BigDecimal.valueOf(((BigDecimal) id).longValue()));
                else if (id instanceof Number)
                    result.add(BigDecimal.valueOf(((Number) id).longValue()));
                else if (id instanceof ID)
                    result.add(BigDecimal.valueOf(toLong((ID<?>) id)));
            }
        }
        return result;
    }

    private static String actionName(int action) {
        // Gives the name of each known policy constant; any other action is reported as its number
        // in text.
        switch (action) {
            case ActionPolicy.ACTION_ABORT_INSTANCE: return "ACTION_ABORT_INSTANCE";
            case ActionPolicy.ACTION_SUSPEND_INSTANCE: return "ACTION_SUSPEND_INSTANCE";
            case ActionPolicy.ACTION_RESUME_INSTANCE: return "ACTION_RESUME_INSTANCE";
            case ActionPolicy.ACTION_ADD_COMMENT: return "ACTION_ADD_COMMENT";
            case ActionPolicy.ACTION_ADD_HELP_REQUEST: return "ACTION_ADD_HELP_REQUEST";
            case ActionPolicy.ACTION_RESPOND_HELP_REQUEST: return "ACTION_RESPOND_HELP_REQUEST";
            case ActionPolicy.ACTION_ASSIGN_TASK: return "ACTION_ASSIGN_TASK";
            case ActionPolicy.ACTION_REASSIGN_TASK: return "ACTION_REASSIGN_TASK";
            case ActionPolicy.ACTION_REASSIGN_TASK_USER_ROLE: return "ACTION_REASSIGN_TASK_USER_ROLE";
            case ActionPolicy.ACTION_CHANGE_TASK_DUEDATE: return "ACTION_CHANGE_TASK_DUEDATE";
            case ActionPolicy.ACTION_CHANGE_INSTANCE_DUEDATE: return "ACTION_CHANGE_INSTANCE_DUEDATE";
            case ActionPolicy.ACTION_CHANGE_TASK_PRIORITY: return "ACTION_CHANGE_TASK_PRIORITY";
            case ActionPolicy.ACTION_ASSIGN_AND_RUN_TASK: return "ACTION_ASSIGN_AND_RUN_TASK";
            default: return String.valueOf(action);
        }
    }

    /** Variables as the input or output map of a process or task; calendars become dates. */
    private static Map<String, Object> toVariableMap(Variable[] variables) {
        Map<String, Object> map = new HashMap<String, Object>();
        if (variables != null) {
            for (Variable variable : variables) {
                Object value = variable.getValue();
                // Calendars become Dates for the server and other values pass through. A repeated
                // name keeps the last value.
                if (value instanceof Calendar)
                    value = ((Calendar) value).getTime();
                map.put(variable.getName(), value);
            }
        }
        return map;
    }

    /** A server value as one the SOAP encoding can carry: simple values as they are, others as text. */
    private static Object toWSValue(Object value) {
        if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean
            || value instanceof Calendar)
            return value;
        // Dates become calendars through TypeConverter; any other object is sent as its toString
        // text.
        if (value instanceof Date)
            return TypeConverter.toCalendar((Date) value);
        return value.toString();
    }

    /** The snapshot of a process; without one, the default snapshot of the runtime. */
    private static VersioningContext toVersioningContext(Process process) throws AlraNoException {
        if (process == null)
            throw new IllegalArgumentException("Process is null.");
        // When the snapshot system id parses to null, the runtime's legacy default snapshot is
        // used.
        VersioningContext context = VersioningContext.fromExternalString(process.getSnapshotSystemId());
        if (context == null)
            context = getRuntimeDelegate().getLegacyDefaultVersioningContext();
        return context;
    }

    private static Reference<POType.BPD> toProcessReference(Process process) {
        if (process == null)
            throw new IllegalArgumentException("Process is null.");
        // The system id wins. A nonzero numeric id is the fallback, turned into a reference
        // through the legacy id helper, and an id of 0 counts as absent.
        Reference<POType.BPD> reference = Reference.fromExternalString(process.getSystemId());
        if (reference == null && process.getId() != 0)
            reference = Reference.fromID(LegacyIDHelper.fromLong(POType.BPD, process.getId()));
        if (reference == null)
            throw new IllegalArgumentException("Process must name its system id.");
        return reference;
    }

    /** The XML of the form's data: its root schema document. */
    private static String toFormXml(InfoPathFormData form) {
        if (form == null || form.getSchemaXmls() == null || form.getSchemaXmls().length == 0)
            throw new IllegalArgumentException("The form carries no data.");
        // The index must point into the schema list: with 3 documents, 0 to 2 are accepted and 3
        // is rejected.
        int index = form.getRootSchemaDocumentIndex();
        if (index < 0 || index >= form.getSchemaXmls().length)
            throw new IllegalArgumentException("Invalid root schema document index " + index);
        return form.getSchemaXmls()[index];
    }

    private void submitForm(long taskId, InfoPathFormData form, ClientInfo clientInfo) throws AlraNoException {
        OfficeServicesDelegate office = OfficeServicesDelegateFactory.getInstance().newInstance();
        // The form is submitted for the task id as the current user, with only the root document's
        // XML.
        office.submitInfoPathForm(toId(taskId), ID.getBigDecimal(getSecurityDelegate().getCurrentUserId(null)),
            toFormXml(form), ClientInfoHelper.toServerClientInfo(clientInfo));
    }

    private ProcessInstance toProcessInstance(BigDecimal instanceId, ClientInfo clientInfo) throws AlraNoException {
        // Null for a null id or an instance the search cannot find; callers drop or return such
        // nulls.
        if (instanceId == null)
            return null;
        SearchAPIFacadeDelegate search = getSearchDelegate();
        BPDInstance instance = search.findBPDInstanceById(instanceId);
        if (instance == null)
            return null;
        ProcessInstance wsInstance = new ProcessInstance();
        wsInstance.setId(instance.getBpdInstanceID());
        wsInstance.setName(instance.getName());
        wsInstance.setStatus(instance.getStatusName());
        wsInstance.setDueDate(toCalendar(instance.getDueDate(), clientInfo));
        wsInstance.setCreateDate(toCalendar(instance.getCreateDate(), clientInfo));
        wsInstance.setModifyDate(toCalendar(instance.getLstMdfDate(), clientInfo));
        // A second lookup fetches the instance's process; without one, the instance is returned
        // with no process.
        BPD bpd = search.findBPDByBPDInstanceId(instanceId);
        if (bpd != null) {
            Process process = new Process();
            process.setId(bpd.getBpdID());
            process.setName(bpd.getName());
            // Prefers the stored BPD reference and falls back to one built from the legacy numeric
            // id, so the system id is set either way.
            Reference<POType.BPD> reference = bpd.getBpdReference() != null ? bpd.getBpdReference()
                : Reference.fromID(LegacyIDHelper.fromLong(POType.BPD, bpd.getBpdID()));
            process.setSystemId(Reference.toExternalString(reference));
            // The snapshot system id is set only when the BPD names a snapshot.
            if (bpd.getSnapshotId() != null)
                process.setSnapshotSystemId(VersioningContext.toExternalString(VersioningContext.forSnapshot(bpd.getSnapshotId())));
            wsInstance.setProcess(process);
        }
        return wsInstance;
    }

    private Task toTask(com.alvilin.psapi.data.Task task, ClientInfo clientInfo) throws AlraNoException {
        if (task == null)
            return null;
        Task wsTask = new Task();
        wsTask.setId(task.getTaskID());
        wsTask.setProcessInstanceId(task.getbpdInstanceID());
        wsTask.setSubject(task.getSubject());
        wsTask.setActivity(task.getActivityName());
        wsTask.setStatus(task.getStatusCodeName());
        wsTask.setPriority(task.getPriorityName());
        // A group id above 0 marks a role assignment. The role's display name comes from the group
        // name, and a group that cannot be found leaves the role unset.
        if (task.getGroupID() > 0) {
            UserGroup group = getUserGroupDelegate().findUserGroupById(toId(task.getGroupID()));
            if (group != null)
                wsTask.setAssignedToRole(com.alvilin.client.persistence.UserGroup.extractDisplayNameFromGroupName(group.getName()));
        }
        // Empty names become null, so they reach the client like absent values.
        wsTask.setAssignedToUser(emptyToNull(task.getTaskUserName()));
        wsTask.setReceivedFrom(emptyToNull(task.getRcvdFromName()));
        wsTask.setClosedBy(emptyToNull(task.getClosedByName()));
        // Each date is moved into the client's time zone when the client accepts one.
        wsTask.setReceivedDate(toCalendar(task.getRcvdDateTime(), clientInfo));
        wsTask.setReadDate(toCalendar(task.getReadDateTime(), clientInfo));
        wsTask.setSentDate(toCalendar(task.getSentDateTime(), clientInfo));
        wsTask.setDueDate(toCalendar(task.getDueDate(), clientInfo));
        wsTask.setClosedDate(toCalendar(task.getCloseDateTime(), clientInfo));
        return wsTask;
    }

    private Task[] findTasks(Collection<Long> taskIds, ClientInfo clientInfo) throws AlraNoException {
        SearchAPIFacadeDelegate search = getSearchDelegate();
        List<Task> tasks = new ArrayList<Task>();
        // One lookup per id, in the collection's order; ids whose task cannot be found are
        // skipped.
        for (Long id : taskIds) {
            Task task = toTask(search.findTaskById(toId(id.longValue())), clientInfo);
            if (task != null)
                tasks.add(task);
        }
        return tasks.toArray(new Task[tasks.size()]);
    }

    private static String emptyToNull(String s) {
        return s == null || s.length() == 0 ? null : s;
    }

    /**
     * Runs the saved search for the current user and gives the ids of its rows: task ids when byTask,
     * else process instance ids, in the order of the search.
     */
    private Set<Long> executeSavedSearch(long savedSearchId, ClientInfo clientInfo, boolean byTask) throws AlraNoException {
        List<Map<String, Object>> rows = getExternalClientDelegate().executeSavedSearch(ID.get(POType.SavedSearch, savedSearchId),
            ClientInfoHelper.toServerClientInfo(clientInfo), byTask);
        // The id column depends on the mode: the task id column for task searches, the instance id
        // column otherwise.
        String key = byTask ? TypeConverter.toInternalColumnKey(TypeConverter.TaskColumns.ID)
            : TypeConverter.toInternalColumnKey(TypeConverter.ProcessInstanceColumns.ID);
        Set<Long> ids = new LinkedHashSet<Long>();
        if (rows != null) {
            for (Map<String, Object> row : rows) {
                Object value = row.get(key);
                // Numbers are taken as longs, and other values are parsed from trimmed text, so
                // non-numeric text throws NumberFormatException; null values are skipped. The
                // LinkedHashSet keeps the first position of a duplicate, so rows with ids 4, 2, 4
                // give 4, 2.
                if (value instanceof Number)
                    ids.add(Long.valueOf(((Number) value).longValue()));
                else if (value != null)
                    ids.add(Long.valueOf(value.toString().trim()));
            }
        }
        return ids;
    }

    private Task runFavoriteInternal(long favoriteId, ClientInfo clientInfo) throws AlraNoException {
        // A null summary or summary id gives a null reply; otherwise the id string is parsed and
        // the task looked up.
        TaskSummary summary = ClientServicesDelegateFactory.getInstance().newInstance().runFavorite(ID.get(POType.Favorite, favoriteId), null);
        if (summary == null || summary.getId() == null)
            return null;
        return toTask(getSearchDelegate().findTaskById(new BigDecimal(summary.getId())), clientInfo);
    }

    /**
     * Maps the favorite's item type to an ExposedItemType value, and gives null for any other
     * type.
     */
    private static String toExposedItemType(com.alvilin.client.persistence.Favorite fav) {
        if (POType.BPD.equals(fav.getItemType()))
            return ExposedItemType._Process;
        if (POType.TWProcess.equals(fav.getItemType()))
            return ExposedItemType._Service;
        if (POType.Scoreboard.equals(fav.getItemType()))
            return ExposedItemType._Scoreboard;
        if (POType.Report.equals(fav.getItemType()))
            return ExposedItemType._Report;
        if (POType.Epv.equals(fav.getItemType()))
            return ExposedItemType._EPV;
        return null;
    }

    private static boolean isStartable(com.alvilin.client.persistence.Favorite fav) {
        // Startable when either the exposed process type or the exposed service type equals its
        // startable database value. equals is called on the constant, so a null exposed type
        // counts as not startable.
        return BPDBusinessProcessDiagramImpl.ExposedType.STARTABLE_PROCESS.getDbValue().equals(fav.getExposedProcessType())
            || TWProcess.ExposedType.STARTABLE_SERVICE.getDbValue().equals(fav.getExposedServiceType());
    }

    /** The scoreboard's title, else its name, else the favorite's display name. */
    private static String getScoreboardName(ScoreboardAPIDelegate scoreboards, com.alvilin.client.persistence.Favorite fav)
        throws AlraNoException {
        com.alvilin.client.persistence.Scoreboard scoreboard = scoreboards.getScoreboardByFavoriteId(fav.getId());
        if (scoreboard == null)
            return fav.getDisplayName();
        // A title that is blank after trimming counts as absent.
        if (scoreboard.getTitle() != null && scoreboard.getTitle().trim().length() > 0)
            return scoreboard.getTitle();
        return scoreboard.getName();
    }

    /**
     * The standard columns and the business data alias columns; with names given, only the aliases of
     * those names.
     */
    private static SearchColumnMetaData[] toColumnArray(List<BusinessDataAlias> aliases, Set<String> names) {
        // Copies the shared ALL_COLUMNS_LIST so that adding aliases never changes it; alias
        // columns follow the standard ones.
        List<SearchColumnMetaData> columns = new ArrayList<SearchColumnMetaData>(TypeConverter.ALL_COLUMNS_LIST);
        if (aliases != null) {
            for (BusinessDataAlias alias : aliases) {
                // With names given, an alias is kept only if its name is among them; null names
                // keep all.
                if (names != null && !names.contains(alias.getName()))
                    continue;
                columns.add(TypeConverter.newSearchColumnMetaData("BusinessData", alias.getName(),
                    TypeConverter.businessDataTypeToQName(alias.getType()), true));
            }
        }
        return columns.toArray(new SearchColumnMetaData[columns.size()]);
    }
}
