/*
 * Exposes a stored task to Rhino scripts as a TWTask object whose properties read and write the
 * task through the task, narrative and process-instance factories and a task API delegate. An
 * instance wraps a Task supplied from Java, since script-side construction is refused, and every
 * jsGet_, jsSet_ and jsFunction_ method first checks that a task is present. Most getters reload
 * the task by id so they see changes made elsewhere, while setters either save a reloaded copy or
 * go through the delegate. Reassignment accepts users, roles, participant groups, arrays or
 * comma-separated strings and turns them into a list of names or objects. It then reassigns to one
 * principal or to a newly created temporary group. Nested static classes map status and priority
 * names to stored codes and are attached to the constructor as read-only Statuses and Priorities.
 */
package com.alvilin.core.script.js;

import com.alvilin.bpd.model.bpmn.BpmnFlowObject;
import com.alvilin.bpd.model.impl.BPDObjectIdImpl;
import com.alvilin.bpd.runtime.BPDInstanceId;
import com.alvilin.bpd.runtime.engine.BPDExecutionContext;
import com.alvilin.bpd.runtime.engine.BPDExecutionTreeNode;
import com.alvilin.bpd.runtime.engine.BPDInstanceDAO;
import com.alvilin.client.delegate.ExternalClientServicesDelegateFactory;
import com.alvilin.client.delegate.InternalGroupsDelegateFactory;
import com.alvilin.client.delegate.TaskAPIDelegate;
import com.alvilin.client.delegate.TaskAPIDelegateFactory;
import com.alvilin.client.delegate.TemporaryGroupsDelegate;
import com.alvilin.client.delegate.TemporaryGroupsDelegateFactory;
import com.alvilin.client.persistence.BPDInstance;
import com.alvilin.client.persistence.BPDInstanceFactory;
import com.alvilin.client.persistence.BPDTransferDataHelper;
import com.alvilin.client.persistence.BPDTransferDataHelperFactory;
import com.alvilin.client.persistence.Priority;
import com.alvilin.client.persistence.Task;
import com.alvilin.client.persistence.TaskFactory;
import com.alvilin.client.persistence.TaskNarrative;
import com.alvilin.client.persistence.TaskNarrativeFactory;
import com.alvilin.client.persistence.User;
import com.alvilin.client.persistence.UserFactory;
import com.alvilin.client.persistence.UserGroup;
import com.alvilin.client.persistence.UserGroupFactory;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.DAOHelper;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.script.js.helpers.JSMapperHelperRegistry;
import com.alvilin.core.script.js.objects.MapScriptable;
import com.alvilin.core.script.js.objects.ParticipantGroupScriptable;
import com.alvilin.core.script.js.objects.RoleScriptable;
import com.alvilin.core.script.js.objects.TWDateSCR;
import com.alvilin.core.script.js.objects.UserScriptable;
import com.alvilin.core.util.MessageCache;
import com.alvilin.data.Document;
import com.alvilin.server.core.TaskCore;
import com.alvilin.server.ejb.externalclient.ClientInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.FunctionObject;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class TWTaskScriptable extends AbstractTypeAwareScriptableObject {

    /**
     * Name Rhino reports for the class; it is also inserted into the refusal message thrown by
     * jsConstructor.
     */
    private static final String CLASS_NAME = "TWTask";

    /**
     * Task this object wraps; it stays null when the no-argument constructor is used, which makes
     * every script accessor fail in validateInitialization. The subject and status setters replace
     * it with the freshly loaded copy they save.
     */
    private Task task = null;

    /**
     * Rhino's defineClass needs a public no-argument constructor to build the prototype; an object
     * made this way has no task and cannot be used from scripts.
     */
    public TWTaskScriptable()
    {
    }

    public TWTaskScriptable(Task task) {
        this.task = task;
    }

    /**
     * Rhino calls this static hook after defining the class, so the Statuses and Priorities lookup
     * objects become read-only properties of the TWTask constructor, read in a script as
     * TWTask.Statuses.Closed or TWTask.Priorities.High.
     */
    static public void finishInit(Scriptable scope, FunctionObject constructor, Scriptable prototype) {
        /** initialize statuses */
        TaskStatusesScriptable statuses = new TaskStatusesScriptable();
        JSHelper.initJSObject(statuses, scope);
        constructor.defineProperty("Statuses", statuses, ScriptableObject.READONLY);

        /** initialize priorities */
        TaskPrioritiesScriptable priorities = new TaskPrioritiesScriptable();
        JSHelper.initJSObject(priorities, scope);
        constructor.defineProperty("Priorities", priorities, ScriptableObject.READONLY);        
    }

    /**
     * Guard run first by every script accessor; a missing task becomes a JavaScript runtime error
     * built from a message-cache key rather than a NullPointerException deeper in the call.
     */
    private void validateInitialization() {
        if (task == null) {
            throw Context.reportRuntimeError(MessageCache.getInstance().getMessage(
                    "bpd.runtime.engine.js.TWProcessApp.uninitialized"));
        }
    }

    /**
     * A new delegate is obtained on each call; none is kept in a field.
     */
    private TaskAPIDelegate getTaskDelegate() {
        return TaskAPIDelegateFactory.getInstance().newInstance();
    }

    public String getClassName() {
        return CLASS_NAME;
    }

    /**
     * Rhino uses this static method as the JavaScript constructor; it always throws, so scripts
     * cannot write new TWTask() and only receive instances created from Java.
     */
    public static Scriptable jsConstructor(Context cx, Object[] args, Function ctorObj, boolean inNewExpr) {
        throw Context.reportRuntimeError(MessageCache.getInstance().getMessage(
                "core.script.js.new_instance_disallowed", CLASS_NAME));
    }

    /**
     * Uses the cached task's id without a reload and converts it to its external string form.
     */
    public String jsGet_id() {
        validateInitialization();
        return ID.toExternalString(task.getId());        
    }

    /**
     * Reloads the task and returns a user object when the user id's integer value is zero or more.
     * Otherwise it returns a role object when the group type equals the role assignment type and
     * the group id is zero or more; any other combination returns null to the script.
     */
    public Scriptable jsGet_assignedTo() throws AlraNoException {
        validateInitialization();

        Task t = TaskFactory.getInstance().findByPrimaryKey(task.getId());
        Scriptable assignedTo = null;
                
        ID<POType.User> userId = null;
        ID<POType.UserGroup> groupId = null;

        // A user id below zero is treated as no user, so only then are the group fields examined;
        // a task with both a valid user and a role reports the user.
        if (ID.getBigDecimal(t.getUserId()).intValue() >= 0) {
            assignedTo = new UserScriptable();
            ((UserScriptable) assignedTo).setId(t.getUserId());
            JSHelper.initJSObject(assignedTo, this);
        } else if ((t.getGroupIdType() != null) && t.getGroupIdType().equals(TaskCore.TASK_ASSIGNED_TO_ROLE_TYPE_ID) &&
                (ID.getBigDecimal(t.getGroupId()).intValue() >= 0)) {
            assignedTo = new RoleScriptable();
            ((RoleScriptable) assignedTo).setId(t.getGroupId());
            JSHelper.initJSObject(assignedTo, this);
        }

        return assignedTo;
    }

    public String jsGet_subject() throws AlraNoException {
        validateInitialization();

        Task t = TaskFactory.getInstance().findByPrimaryKey(task.getId());
        return t.getSubject();
    }

    /**
     * Reloads the stored task before writing, so changes made through the delegate since it was
     * loaded are kept.
     */
    public void jsSet_subject(String subject) throws AlraNoException {
        validateInitialization();

        task = TaskFactory.getInstance().findByPrimaryKey(task.getId());
        task.setSubject(subject);
        TaskFactory.getInstance().save(task);
    }

    /**
     * Reads only the first narrative row found for the task and converts its bytes to a string;
     * with no rows the script gets null.
     */
    public String jsGet_narrative() throws AlraNoException {
        validateInitialization();

        List<TaskNarrative> narrativeList = TaskNarrativeFactory.getInstance().findByTaskId(task.getId());
        String narrative = null;

        if (narrativeList.size() > 0) {
            narrative = DAOHelper.byteArrayToString(narrativeList.get(0).getNarrative());
        }

        return narrative;
    }

    public void jsSet_narrative(String narrative) throws AlraNoException {
        validateInitialization();

        TaskNarrative taskNarrative = null;
        List<TaskNarrative> narrativeList = TaskNarrativeFactory.getInstance().findByTaskId(task.getId());

        // Only an existing first narrative is overwritten; when the task has none, the call
        // returns quietly and no narrative row is created.
        if (narrativeList.size() > 0) {
            taskNarrative = narrativeList.get(0);
            taskNarrative.setNarrative(DAOHelper.stringToByteArray(narrative));
            TaskNarrativeFactory.getInstance().save(taskNarrative);
        }
    }

    /**
     * Reloads the task, copies its due date into a Calendar and maps that into a TWDateSCR for the
     * script.
     */
    public Scriptable jsGet_dueDate() throws AlraNoException {
        validateInitialization();

        Task t = TaskFactory.getInstance().findByPrimaryKey(task.getId());
        // Building a new Date from the millisecond value gives a plain java.util.Date holding the
        // same instant as the stored due date.
        Date date = new Date(t.getDueDate().getTime());
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return (Scriptable) JSMapperHelperRegistry.toJSScriptable(cal, new TWDateSCR());        
    }

    /**
     * Unlike the subject setter, the change goes through the task delegate instead of saving the
     * entity directly; both boolean flags are passed as false.
     */
    public void jsSet_dueDate(TWDateSCR newDate) throws AlraNoException {
        validateInitialization();

        Date dueDate = newDate.getDate();

        getTaskDelegate().changeTaskDueDate(ID.getBigDecimal(task.getId()), dueDate, false, false);
    }

    public String jsGet_priority() throws AlraNoException {
        validateInitialization();
        
        Task t = TaskFactory.getInstance().findByPrimaryKey(task.getId());

        ID<POType.Priority> priorityId = t.getPriorityId();
        String result = TaskPrioritiesScriptable.priorityIdToValue(priorityId);
        // An unmapped priority id reads as Normal, so this getter never returns null.
        return (result != null ? result : TaskPrioritiesScriptable.NORMAL);
    }

    public void jsSet_priority(String priority) throws AlraNoException {
        validateInitialization();

        // Lookup is exact and case-sensitive: "High" maps to its id, while "high" gives null and
        // the call changes nothing.
        ID<POType.Priority> priorityId = TaskPrioritiesScriptable.valueToPriorityId(priority);

        if (priorityId != null) {
            getTaskDelegate().changeTaskPriority(ID.getBigDecimal(task.getId()), priorityId, false);
        }
    }

    public String jsGet_status() throws AlraNoException {
        validateInitialization();

        Task t = TaskFactory.getInstance().findByPrimaryKey(task.getId());

        // A status code absent from the table gives null to the script.
        return TaskStatusesScriptable.nameFromStatus(t.getStatus());
    }

    /**
     * An unknown status name maps to null and is ignored without an error.
     */
    public void jsSet_status(String status) throws AlraNoException {
        validateInitialization();

        // Same exact-match lookup as priorities: "Closed" maps to its stored code, while "closed"
        // gives null and the task is left untouched.
        String statusCode = TaskStatusesScriptable.statusFromName(status);
        if (statusCode != null) {
            task = TaskFactory.getInstance().findByPrimaryKey(task.getId());
            task.setStatus(statusCode);
            TaskFactory.getInstance().save(task);
        }
    }

    /**
     * Unlike most getters this reads the cached task, so it reflects the task as it was when
     * wrapped or last saved by this object.
     */
    public String jsGet_processActivityName() throws AlraNoException {
        validateInitialization();

        return task.getActivityName();
    }

    /**
     * Returns the documentation of the diagram flow object that created the task. It walks from
     * instance id to process instance, to the process definition loaded for that instance, to the
     * flow object; a missing link at any step yields null.
     */
    public String jsGet_processActivityDescription() throws AlraNoException {
        validateInitialization();

        ID<POType.BPDInstance> instanceId = task.getBpdInstanceId();
        if (instanceId == null) {
            return null;
        }
		
        BPDInstance bpdInstance = BPDInstanceFactory.getInstance().findByPrimaryKey(instanceId);
        BpmnFlowObject flowObject = null; 
        if (bpdInstance != null) {
            // The definition is looked up in the instance's own snapshot and tip, so the
            // documentation comes from that version of the diagram.
            VersioningContext ctx = VersioningContext.forSnapshot(bpdInstance.getSnapshotId(), bpdInstance.getTip());            
            BPDTransferDataHelper bpd = BPDTransferDataHelperFactory.getInstance().findByPrimaryKey(ctx, bpdInstance.getBpdRef());

            if (bpd != null) {
                flowObject = bpd.getDiagram().findFlowObjectById(new BPDObjectIdImpl(task.getCreatedByBpdFlowObjectId()));
            }
        }


        return (flowObject != null) ? flowObject.getDocumentation() : null;
    }

    /**
     * Returns null for a task with no process instance; otherwise a new wrapper around the
     * instance id, built without loading the instance here.
     */
    public TWProcessInstanceScriptable jsGet_processInstance() throws AlraNoException {
        validateInitialization();
		
        ID<POType.BPDInstance> bpdInstanceId = task.getBpdInstanceId();
        if (bpdInstanceId == null) {
            return null;
        }
        TWProcessInstanceScriptable result = new TWProcessInstanceScriptable(new BPDInstanceId(bpdInstanceId));
        JSHelper.initJSObject(result, this);
        return result;
    }

    /**
     * Returns step info for the execution tree node created by this task's flow object, or null
     * when the task has no process instance or the tree holds no such node.
     */
    public Scriptable jsGet_processInstanceStep() throws AlraNoException {
        validateInitialization();
        BPDExecutionTreeNode bpdExecutionTreeNode = findBpdExecutionTreeNode();
        if (bpdExecutionTreeNode == null) {
            return null;
        }
        TWProcessStepInfoScriptable step = new TWProcessStepInfoScriptable(bpdExecutionTreeNode);
        JSHelper.initJSObject(step, this);
        return step;
    }

    private BPDExecutionTreeNode findBpdExecutionTreeNode() throws AlraNoException {
        ID<POType.BPDInstance> instanceId = task.getBpdInstanceId();
        if (instanceId == null) {
            return null;
        }
        // The instance is loaded and its execution context built only to obtain the tree root,
        // where the search below starts.
        BPDInstance instance = BPDInstanceDAO.loadBPDInstance(instanceId);
        BPDExecutionContext bpdExecutionContext = BPDInstanceDAO.getBPDExecutionContext(instance);
        return findBpdExecutionTreeNode(bpdExecutionContext.getExecutionTree().getRoot());
    }

    // Depth-first search for the node created by this task's flow object
    private BPDExecutionTreeNode findBpdExecutionTreeNode(BPDExecutionTreeNode bpdExecutionTreeNode) throws AlraNoException {
        // Each child is compared before its own subtree is searched, so the first match in
        // pre-order wins; the node passed in is never compared itself, so the root can never be
        // returned.
        for (Iterator iter = bpdExecutionTreeNode.getChildren().iterator(); iter.hasNext();) {
            BPDExecutionTreeNode node = (BPDExecutionTreeNode) iter.next();
            // Matching is by the flow object id recorded on the task when it was created, compared
            // to each node's flow object id.
            if (task.getCreatedByBpdFlowObjectId().equals(node.getFlowObjectId().getObjectId())) {
                return node;
            }
            BPDExecutionTreeNode found = findBpdExecutionTreeNode(node);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Dispatches on the argument's runtime type: user, role and participant-group objects reassign
     * directly, arrays go through reassignToList, and a string is normalised, split and handed to
     * reassignTo. Any other type raises a script error.
     */
    public void jsFunction_reassignTo(Object userOrRole) throws AlraNoException {
        validateInitialization();

        if (userOrRole instanceof UserScriptable) {
            ID<POType.User> userId = ((UserScriptable) userOrRole).getId();

            getTaskDelegate().reassignTaskToUser(ID.getBigDecimal(task.getId()), ID.getBigDecimal(userId), false);
        } else if (userOrRole instanceof RoleScriptable) {
            ID<POType.UserGroup> roleId = ((RoleScriptable) userOrRole).getId();

            getTaskDelegate().reassignTaskToRole(ID.getBigDecimal(task.getId()), ID.getBigDecimal(roleId), false);
        } else if (userOrRole instanceof ParticipantGroupScriptable) {
            // A participant group is not assigned as itself; the task goes to the role associated
            // with it.
            ID<POType.UserGroup> roleId = ((ParticipantGroupScriptable) userOrRole).jsGet_associatedRole().getId();
            getTaskDelegate().reassignTaskToRole(ID.getBigDecimal(task.getId()), ID.getBigDecimal(roleId), false);
        } else if (userOrRole instanceof ArrayScriptable) {
            Iterator iter = ((ArrayScriptable) userOrRole).getArrayList().iterator();
            reassignToList(iter);
        } else if (userOrRole instanceof NativeArray) {
            // A plain JavaScript array arrives as a NativeArray and is walked with
            // Utilities.NativeArrayIterator, while ArrayScriptable exposes its Java list directly.
            Iterator iter = new Utilities.NativeArrayIterator<Object>((NativeArray) userOrRole);
            reassignToList(iter);
        } else if (userOrRole instanceof String) {
            // Lowercasing happens before splitting, so names reach the lookups in lower case:
            // "Role:Managers, role:Auditors" becomes "role:managers, role:auditors" and splits
            // into two entries that are both typed role.
            String value = ((String) userOrRole).toLowerCase().trim();

            // The three patterns describe comma-separated lists of names with an optional user:,
            // role: or pg: prefix, one pattern per kind.
            Utilities.validateString(value, false,
                    "(?i)((user\\s*:\\s*)?\\w+\\s*,\\s*)+((user\\s*:\\s*)?\\w+)*",
                    "(?i)((role\\s*:\\s*)?\\w+\\s*,\\s*)+((role\\s*:\\s*)?\\w+)*",
                    "(?i)((pg\\s*:\\s*)?\\w+\\s*,\\s*)+((pg\\s*:\\s*)?\\w+)*");

            List<Object> userOrRoleNames = new ArrayList<Object>();
            userOrRoleNames.addAll(Arrays.asList(value.split(RoleMembershipHelper.REGEX_COMMA_WITH_WHITESPACE)));
            reassignTo(userOrRoleNames);
        } else {
            throw Context.reportRuntimeError(
                    "Unrecognized type: " + userOrRole.getClass().getSimpleName() +
                            " Expected UserScriptable, RoleScriptable, Array, or String");
        }
    }

    /**
     * Classifies one entry for reassignTo. Strings are classified by prefix alone, so any text
     * starting with "role" is a role, any starting with "pg" is a participant group, and
     * everything else, including an unprefixed name, is a user. Script objects map by class; other
     * types raise a script error.
     */
    private String getReassignToInputType(Object o) {
        String type = null;

        if (o instanceof String) {
            String tempName = ((String) o).toLowerCase().trim();
            if (tempName.startsWith("role")) {
                type = "role";
            } else if (tempName.startsWith("pg")) {
                type = "pg";
            } else {
                type = "user";
            }
        } else if (o instanceof UserScriptable) {
            type = "user";
        } else if (o instanceof RoleScriptable) {
            type = "role";
        } else if (o instanceof ParticipantGroupScriptable) {
            type = "pg";
        } else {
            throw Context.reportRuntimeError("Invalid Type " + o.getClass().getSimpleName());
        }

        return type;
    }

    /**
     * Each string element must hold a single name, with an optional "user:", "role:" or "pg:"
     * prefix. Scriptable users add their names; roles and participant groups are kept as objects.
     */
    private void reassignToList(Iterator i) throws AlraNoException {
        // Collects entries of mixed forms into one list so reassignTo can treat arrays the same
        // way as split strings.
        List<Object> names = new ArrayList<Object>();

        while(i.hasNext()) {
            Object object = i.next();

            if (object instanceof String) {
                String token = (String) object;

                Utilities.validateString(token, false,
                        "(?i)(user\\s*:\\s*)?\\w+",
                        "(?i)(role\\s*:\\s*)?\\w+",
                        "(?i)(pg\\s*:\\s*)?\\w+");
                // Array strings are only trimmed, not lowercased as on the plain string path, so
                // their case reaches the name lookups unchanged.
                names.addAll(Arrays.asList(token.trim().split(RoleMembershipHelper.REGEX_COMMA_WITH_WHITESPACE)));
            } else if (object instanceof UserScriptable) {
                UserScriptable user = (UserScriptable) object;
                // A user object contributes its name as a string, so reassignTo classifies it with
                // the same prefix rule as any other string.
                names.add(user.getName());
            } else if (object instanceof RoleScriptable) {
                RoleScriptable role = (RoleScriptable) object;
                names.add(role);
            } else if (object instanceof ParticipantGroupScriptable) {
                names.add(object);
            } else {
                throw Context.reportRuntimeError("Invalid Type: " + object.getClass().getSimpleName());
            }
        }

        reassignTo(names);
    }

    /**
     * The type comes from the first entry only; later entries are not classified. One entry is
     * looked up by name and the task reassigned to that user or group. Several users become
     * members of a new temporary group, several roles or participant groups are nested into a new
     * empty temporary group, and an empty list does nothing.
     */
    private void reassignTo(List<Object> names) throws AlraNoException {
        String type = null;

        if (names.size() > 0) {
            type = getReassignToInputType(names.get(0));
        }

        if (names.size() == 1) {
            if (type.equals("user")) {
                ID<POType.User> userId = UserFactory.getInstance().findByName(nameOf(names.get(0))).getId();

                getTaskDelegate().reassignTaskToUser(ID.getBigDecimal(task.getId()), ID.getBigDecimal(userId), false);
            } else if (type.equals("role") || type.equals("pg")) {
                ID<POType.UserGroup> roleId = UserGroupFactory.getInstance().findByName(nameOf(names.get(0))).getId();

                getTaskDelegate().reassignTaskToRole(ID.getBigDecimal(task.getId()), ID.getBigDecimal(roleId), false);
            }
        } else if (names.size() > 1){
            if (type.equals("user")) {
                // Each call creates a new group; the delegate returns the stored group, and its id
                // is what the task is reassigned to.
                UserGroup group = new UserGroup();
                group.setName("Temporary Group");
                group.setDisplayName(group.getName());
                group.setDescription("Auto created");
                TemporaryGroupsDelegate delegate = TemporaryGroupsDelegateFactory.getInstance().newInstance();
                List<Object> userNames = new ArrayList<Object>();
                for (Object name : names)
                    userNames.add(nameOf(name));
                group = delegate.createTemporaryGroup(group, userNames);

                getTaskDelegate().reassignTaskToRole(ID.getBigDecimal(task.getId()), ID.getBigDecimal(group.getId()),
                        false);
            } else if (type.equals("role") || type.equals("pg")) {
                // For several roles or participant groups, the named groups are added to a new
                // empty temporary group, and the task is reassigned to that group.
                UserGroup group = new UserGroup();
                group.setName("Temporary Group");
                group.setDisplayName(group.getName());
                group.setDescription("Auto created");
                TemporaryGroupsDelegate delegate = TemporaryGroupsDelegateFactory.getInstance().newInstance();
                // Created with no members first so it has an id before the named groups are added
                // to it one by one.
                group = delegate.createTemporaryGroup(group, Collections.EMPTY_LIST);

                for (int i=0; i<names.size(); i++) {
                    UserGroup groupToAdd = UserGroupFactory.getInstance().findByName(nameOf(names.get(i)));
                    // A fresh internal-groups delegate is obtained for each group added.
                    InternalGroupsDelegateFactory.getInstance().newInstance().addGroupToInternalGroup(groupToAdd.getId(), group.getId());
                }

                getTaskDelegate().reassignTaskToRole(ID.getBigDecimal(task.getId()), ID.getBigDecimal(group.getId()),
                        false);
            }
        }
    }

    /**
     * Reduces one entry to a plain name: a role object gives its name, a participant group gives
     * its associated role's name, and anything else is treated as a string from which the first
     * name parsed by RoleMembershipHelper is used.
     */
    private String nameOf(Object o) throws AlraNoException {
        if (o instanceof RoleScriptable) {
            return ((RoleScriptable) o).getName();
        } else if (o instanceof ParticipantGroupScriptable) {
            return ((ParticipantGroupScriptable) o).jsGet_associatedRole().getName();
        }
        return RoleMembershipHelper.getNamesFromCSVColonDelimitedString((String) o).get(0);
    }

    public void jsFunction_reassignBackToRole() throws AlraNoException {
        validateInitialization();

        // Only the task id is sent; which role receives the task is decided by the delegate.
        getTaskDelegate().reassignTask(ID.getBigDecimal(task.getId()), false);
    }

    /**
     * Completes the task through the external client services delegate as the given user, passing
     * the script map's values as outputs, no documents, and client info built from the server's
     * default locale and time zone with time-zone acceptance turned off.
     */
    public void jsFunction_complete(UserScriptable user, MapScriptable outputValues) throws AlraNoException {
        validateInitialization();

        Map<String, Object> valueMap = outputValues.map;
        List<Document> documentList = null;

        ClientInfo clientInfo = new ClientInfo();
        clientInfo.setAcceptsTimeZone(false);
        clientInfo.setLocale(Locale.getDefault());
        clientInfo.setTimeZone(TimeZone.getDefault());

        ExternalClientServicesDelegateFactory.getInstance().newInstance().completeTask(task.getId(), user.getId(),
                valueMap, documentList, clientInfo);
    }

    /**
     * Read-only lookup object for status names, with two maps that mirror each other so names and
     * stored codes convert in both directions. A script reading a property named after a known
     * status gets the name itself, so TWTask.Statuses.Closed is "Closed", which jsSet_status
     * accepts.
     */
    public static class TaskStatusesScriptable extends ScriptableObject {
        public static final String NEW = "New";
        public static final String RECEIVED = "Received";
        public static final String REPLIED = "Replied";
        public static final String FORWARDED = "Forwarded";
        public static final String SENT = "Sent";
        public static final String ACTIONED = "Actioned";
        public static final String CLOSED = "Closed";
        public static final String SPECIAL = "Special";
        public static final String DELETED = "Deleted";

        /**
         * Both maps must be edited together; a status entered in only one would convert in one
         * direction and read or write as null in the other.
         */
        private static final Map<String, String> namesToStatuses;
        private static final Map<String, String> statusesToNames;

        static {
            namesToStatuses = new HashMap<String, String>();
            namesToStatuses.put(NEW, "11");
            namesToStatuses.put(RECEIVED, "12");
            namesToStatuses.put(REPLIED, "13");
            namesToStatuses.put(FORWARDED, "14");
            namesToStatuses.put(SENT, "21");
            namesToStatuses.put(ACTIONED, "31");
            namesToStatuses.put(CLOSED, "32");
            namesToStatuses.put(SPECIAL, "41");
            namesToStatuses.put(DELETED, "91");

            statusesToNames = new HashMap<String, String>();
            statusesToNames.put("11", NEW);
            statusesToNames.put("12", RECEIVED);
            statusesToNames.put("13", REPLIED);
            statusesToNames.put("14", FORWARDED);
            statusesToNames.put("21", SENT);
            statusesToNames.put("31", ACTIONED);
            statusesToNames.put("32", CLOSED);
            statusesToNames.put("41", SPECIAL);
            statusesToNames.put("91", DELETED);
        }

        /**
         * Exact, case-sensitive lookup; an unknown or null name gives null, which jsSet_status
         * treats as no change.
         */
        public static String statusFromName(String name) {
            if (namesToStatuses.containsKey(name)) {
                return namesToStatuses.get(name);
            }

            return null;
        }

        public static String nameFromStatus(String status) {
            if (statusesToNames.containsKey(status)) {
                return statusesToNames.get(status);
            }

            return null;
        }

        public String getClassName() {
            return "TWTaskStatuses";
        }

        /**
         * Known status names resolve to themselves; any other name falls back to the ordinary
         * property lookup.
         */
        public Object get(String name, Scriptable start) {
            return (namesToStatuses.containsKey(name) ? name : super.get(name, start));
        }
    }

    /**
     * Same scheme as the statuses, keyed by the Priority id constants, so TWTask.Priorities.High
     * yields "High", which jsSet_priority accepts.
     */
    public static class TaskPrioritiesScriptable extends ScriptableObject {

        private static final Map<ID<POType.Priority>, String> idsToValues;
        private static final Map<String, ID<POType.Priority>> valuesToIds;

        public static final String HIGHEST = "Highest";
        public static final String HIGH = "High";
        public static final String NORMAL = "Normal";
        public static final String LOW = "Low";
        public static final String LOWEST = "Lowest";

        static {
            idsToValues = new HashMap<ID<POType.Priority>, String>();
            idsToValues.put(Priority.PRIORITY_ID_HIGHEST, HIGHEST);
            idsToValues.put(Priority.PRIORITY_ID_HIGH, HIGH);
            idsToValues.put(Priority.PRIORITY_ID_NORMAL, NORMAL);
            idsToValues.put(Priority.PRIORITY_ID_LOW, LOW);
            idsToValues.put(Priority.PRIORITY_ID_LOWEST, LOWEST);

            valuesToIds = new HashMap<String, ID<POType.Priority>>();
            valuesToIds.put(HIGHEST, Priority.PRIORITY_ID_HIGHEST);
            valuesToIds.put(HIGH, Priority.PRIORITY_ID_HIGH);
            valuesToIds.put(NORMAL, Priority.PRIORITY_ID_NORMAL);
            valuesToIds.put(LOW, Priority.PRIORITY_ID_LOW);
            valuesToIds.put(LOWEST, Priority.PRIORITY_ID_LOWEST);
        }

        public String getClassName() {
            return "TWTaskPriorities";
        }

        public static ID<POType.Priority> valueToPriorityId(String priority) {
            if (valuesToIds.containsKey(priority)) {
                return valuesToIds.get(priority);
            }

            return null;
        }

        /**
         * Returns null for an unmapped id; jsGet_priority turns that into Normal.
         */
        public static String priorityIdToValue(ID<POType.Priority> priorityId) {
            if (idsToValues.containsKey(priorityId)) {
                return idsToValues.get(priorityId);
            }

            return null;
        }

        /**
         * Known priority names resolve to themselves; any other name falls back to the ordinary
         * property lookup.
         */
        public Object get(String name, Scriptable start) {
            return (valuesToIds.containsKey(name) ? name : super.get(name, start));
        }

    }

}
