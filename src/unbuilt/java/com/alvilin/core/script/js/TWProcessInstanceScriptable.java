/*
 * Exposes one process instance to Rhino scripts as the JavaScript class TWProcessInstance. Each
 * property or function resolves the wrapped BPDInstance, then reads it, saves a change to it, or
 * asks a delegate, factory or DAO for related snapshots, tasks, documents, comments or ad hoc
 * start events. Related objects are built as scriptables and tied to this object's scope before
 * they are returned. Scripts cannot construct the class, so Java code must supply the instance
 * through a constructor or setBpdInstance before any checked member is used. Two read-only
 * constant holders, Statuses and DocumentSearchTypes, are hung off the constructor so scripts can
 * compare against the strings that jsGet_status and findDocuments use.
 */
package com.alvilin.core.script.js;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.bpd.component.flowcomponent.event.model.BPDEventImpl;
import com.alvilin.bpd.model.impl.BPDBusinessProcessDiagramFactory;
import com.alvilin.bpd.model.runtime.BPDBusinessProcessDiagram;
import com.alvilin.bpd.runtime.BPDInstanceId;
import com.alvilin.bpd.runtime.engine.BPDDAO;
import com.alvilin.bpd.runtime.engine.BPDInstanceDAO;
import com.alvilin.client.delegate.BPDEngineServicesDelegate;
import com.alvilin.client.delegate.BPDEngineServicesDelegateFactory;
import com.alvilin.client.delegate.BPDInstanceAPIDelegate;
import com.alvilin.client.delegate.BPDInstanceAPIDelegateFactory;
import com.alvilin.client.delegate.BPDInstanceCommentAPIDelegate;
import com.alvilin.client.delegate.BPDInstanceCommentAPIDelegateFactory;
import com.alvilin.client.delegate.BPDInstanceDocumentAPIDelegate;
import com.alvilin.client.delegate.BPDInstanceDocumentAPIDelegateFactory;
import com.alvilin.client.delegate.SecurityDelegateFactory;
import com.alvilin.client.persistence.BPDInstance;
import com.alvilin.client.persistence.BPDInstanceFactory;
import com.alvilin.client.persistence.BPDTransferDataHelper;
import com.alvilin.client.persistence.BPDTransferDataHelperFactory;
import com.alvilin.client.persistence.Project;
import com.alvilin.client.persistence.ProjectFactory;
import com.alvilin.client.persistence.Snapshot;
import com.alvilin.client.persistence.SnapshotFactory;
import com.alvilin.client.persistence.Task;
import com.alvilin.client.persistence.TaskFactory;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoCallable;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.UserInfo;
import com.alvilin.core.script.js.helpers.JSMapperHelperRegistry;
import com.alvilin.core.script.js.objects.MapScriptable;
import com.alvilin.core.script.js.objects.TWDateSCR;
import com.alvilin.core.script.js.objects.UserScriptable;
import com.alvilin.core.util.MessageCache;
import com.alvilin.data.Document;
import com.alvilin.data.DocumentHelper;
import com.alvilin.data.DocumentShell;
import com.alvilin.data.api.BusinessData;
import com.alvilin.utility.ThunderdomeMarker;
import com.alvilin.utility.spring.ProgrammaticTransactionSupport;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.FunctionObject;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.springframework.transaction.annotation.Propagation;

/**
 * Rhino maps jsGet_/jsSet_ methods to properties and jsFunction_ methods to callable functions;
 * all of them share the single bpdInstance field as their only per-object state.
 */
public class TWProcessInstanceScriptable extends AbstractTypeAwareScriptableObject
{
    private static final long serialVersionUID = -7391770764591286551L;

    // get our logger
    private static final Logger logger = Logger.getLogger(TWProcessInstanceScriptable.class.getName());

    //////////////////////////////////////////////////////////////////////
    // Member variables
    //////////////////////////////////////////////////////////////////////

    // The bpdInstance we're wrapping
    private BPDInstance bpdInstance = null;

    //////////////////////////////////////////////////////////////////////
    // Constructors
    //////////////////////////////////////////////////////////////////////

    public TWProcessInstanceScriptable()
    {
    }

    /**
     * Wraps an instance already loaded by the caller; no lookup or persistence happens here.
     */
    public TWProcessInstanceScriptable(BPDInstance bpdInstance)
    {
        this.bpdInstance = bpdInstance;
    }

    /**
     * Loads the instance by turning the engine's BPDInstanceId data into a persistence ID of type
     * BPDInstance and finding it by primary key.
     */
    public TWProcessInstanceScriptable(BPDInstanceId instanceId) throws AlraNoException
    {
        bpdInstance = (BPDInstance)BPDInstanceFactory.getInstance().findByPrimaryKey(
                ID.get(POType.BPDInstance, instanceId.getData()));
    }

    //////////////////////////////////////////////////////////////////////
    // Overridden ScriptableObject methods
    //////////////////////////////////////////////////////////////////////
    // A little debugging of the core ScriptableObject methods
    //////////////////////////////////////////////////////////////////////

    public String getClassName()
    {
        // The name scripts see for this class; the messages and nested constant objects also refer
        // to it as TWProcessInstance.
        return "TWProcessInstance";
    }

    /**
     * Only adds debug logging of each property name requested, then does the normal Rhino lookup,
     * so behaviour is unchanged when debug is off.
     */
    @Override
    public Object get(String name, Scriptable start)
    {
        if (logger.isDebugEnabled())
        {
            logger.debug("BEGIN: get(), name = " + name);
        }

        return super.get(name, start);
    }

    /**
     * Rhino calls jsConstructor for `new TWProcessInstance(...)` in a script; it always throws, so
     * script code can only receive instances handed to it from Java.
     */
    @SuppressWarnings("unchecked")
    public static Scriptable jsConstructor(Context cx, Object[] args, Function ctorObj, boolean inNewExpr)
    {
        throw Context.reportRuntimeError(
            MessageCache.getInstance().getMessage("core.script.js.new_instance_disallowed", "TWProcessInstance"));
    }

    //////////////////////////////////////////////////////////////////////
    // Class-owned Statuses object
    //////////////////////////////////////////////////////////////////////

    public static class Statuses extends ScriptableObject
    {
        /**
         * The values are the same as the field names, which lets the get override below return the
         * requested name itself as the value.
         */
        public static final String Active       = "Active";
        public static final String Suspended    = "Suspended";
        public static final String Completed    = "Completed";
        public static final String Failed       = "Failed";
        public static final String Terminated   = "Terminated";
        public static final String DidNotStart  = "DidNotStart";
        public static final String DidNotStart_Representation = "Did not Start";

        /**
         * Holds the six names scripts may read as properties of TWProcessInstance.Statuses.
         */
        private static final Set<String> statuses;
        /**
         * Maps the numeric execution status stored on an instance to a status name; 3 maps to
         * Failed, which jsFunction_resume also relies on.
         */
        private static final Map<Integer, String> statusesToNames;

        static {
            statuses = new HashSet<String>();
            statuses.addAll(Arrays.asList(Active, Suspended, Completed, Failed, Terminated, DidNotStart));

            statusesToNames = new HashMap<Integer, String>();
            statusesToNames.put(1, Active);
            statusesToNames.put(2, Completed);
            statusesToNames.put(5, DidNotStart);
            statusesToNames.put(3, Failed);
            statusesToNames.put(6, Suspended);
            statusesToNames.put(4, Terminated);
        }

        /**
         * Returns null for any code not in the map, such as 0 or 7.
         */
        public static String nameFromStatus(Integer status)
        {
            if (statusesToNames.containsKey(status))
            {
                String statusName = statusesToNames.get(status);
                // DidNotStart is turned into its display text, so code 5 yields "Did not Start"
                // while code 6 yields "Suspended".
                return statusName.equals(DidNotStart) ? DidNotStart_Representation : statusName;
            }
            else
            {
                return null;
            }
        }

        /**
         * Class name used for the object published as the Statuses property of the constructor.
         */
        @Override
        public String getClassName()
        {
            return "TWProcessInstanceStatuses";
        }

        @Override
        public Object get(String name, Scriptable start)
        {
            // A script reading Statuses.DidNotStart gets "Did not Start", the same string
            // jsGet_status returns for code 5, so direct string comparison between the two works.
            if (statuses.contains(name))
            {
                // Every other known name returns itself, e.g. Statuses.Failed yields "Failed".
                return name.equals(DidNotStart) ? DidNotStart_Representation : name;
            }
            else
            {
                // fall back to the normal property lookup
                return super.get(name, start);
            }
        }
    }

    //////////////////////////////////////////////////////////////////////
    // Class-owned DocumentSearchTypes object
    //////////////////////////////////////////////////////////////////////

    public static class DocumentSearchTypes extends ScriptableObject
    {
        /**
         * These lowercase values are what scripts receive; findDocuments compares its searchType
         * argument against All.
         */
        public static final String All        = "all";
        public static final String Any        = "any";

        /**
         * Keys are the capitalised property names scripts use, e.g. DocumentSearchTypes.All maps
         * to "all".
         */
        private static final Map<String, String> namesToValues = new HashMap<String, String>();

        static
        {
            namesToValues.put("All", All);
            namesToValues.put("Any", Any);
        }

        @Override
        public String getClassName()
        {
            return "TWDocumentSearchTypes";
        }

        /**
         * Known names come from the map; anything else goes to the normal ScriptableObject lookup.
         */
        @Override
        public Object get(String name, Scriptable start)
        {
            if (namesToValues.containsKey(name))
            {
                return namesToValues.get(name);
            }
            else
            {
                // fall back to the normal property lookup
                return super.get(name, start);
            }
        }
    }

    //////////////////////////////////////////////////////////////////////
    // FunctionObject framework methods
    //////////////////////////////////////////////////////////////////////


    public static void finishInit(Scriptable scope, FunctionObject constructor, Scriptable prototype)
    {
        // Rhino calls finishInit once the class is defined; each constant holder is first tied to
        // the scope so it can be used from scripts.
        Statuses statuses = new Statuses();
        JSHelper.initJSObject(statuses, scope);
        // READONLY means scripts cannot replace the Statuses object on the constructor.
        constructor.defineProperty("Statuses", statuses, ScriptableObject.READONLY);

        DocumentSearchTypes dstypes = new DocumentSearchTypes();
        JSHelper.initJSObject(dstypes, scope);
        constructor.defineProperty("DocumentSearchTypes", dstypes, ScriptableObject.READONLY);
    }

    //////////////////////////////////////////////////////////////////////
    // "Hidden" JS methods
    //////////////////////////////////////////////////////////////////////

    public void setBpdInstance(BPDInstance bpdInstance)
    {
        // Used when the object was made with the no-argument constructor; until it is called,
        // every member that runs validateInitialization throws a script error.
        this.bpdInstance = bpdInstance;
    }

    /**
     * Turns a missing instance into a JavaScript runtime error with a localised message, instead
     * of letting a null dereference surface deeper down.
     */
    private void validateInitialization()
    {
        if (bpdInstance == null)
        {
            throw Context.reportRuntimeError(
                MessageCache.getInstance().getMessage("bpd.runtime.engine.js.TWProcessInstance.uninitialized"));
        }
    }

    /**
     * Wraps the persistence ID in the engine's BPDInstanceId type, which the engine delegates and
     * the documents lookup take.
     */
    public BPDInstanceId getBPDInstanceId()
    {
        return new BPDInstanceId(bpdInstance.getId());
    }

    /**
     * Converts the ID to a long through its BigDecimal form, the shape the document API expects
     * for an instance id.
     */
    private long getBPDInstanceIdAsLong()
    {
        return ID.getBigDecimal(bpdInstance.getId()).longValue();
    }

    /**
     * Each setter persists at once through this call, so a script assignment is saved without a
     * separate commit step.
     */
    private void saveBpdInstance() throws AlraNoException
    {
        BPDInstanceFactory.getInstance().save((AbstractPO)bpdInstance);
    }

    // returns the BPDEngineServicesDelegates
    private BPDEngineServicesDelegate getDelegate()
    {
        // A fresh engine delegate is obtained on each call; nothing is cached on the object.
        return BPDEngineServicesDelegateFactory.getInstance().newInstance();
    }

    // returns the InstanceCommentDelegate
    private BPDInstanceCommentAPIDelegate getCommentDelegate()
    {
        // Same per-call pattern for the comment delegate.
        return BPDInstanceCommentAPIDelegateFactory.getInstance().newInstance();
    }

    //////////////////////////////////////////////////////////////////////
    // Our own JS notion of an ID
    //////////////////////////////////////////////////////////////////////

    public String jsGet_id()
    {
        // The id exposed to scripts is the external string form of the persistence ID, not the raw
        // numeric value.
        validateInitialization();
        return ID.toExternalString(bpdInstance.getId());
    }

    //////////////////////////////////////////////////////////////////////
    // Property "name"
    //////////////////////////////////////////////////////////////////////

    public String jsGet_name()
    {
        validateInitialization();
        return bpdInstance.getInstanceName();
    }

    /**
     * Renames the instance and saves it straight away.
     */
    public void jsSet_name(String name) throws AlraNoException
    {
        validateInitialization();
        bpdInstance.setInstanceName(name);
        saveBpdInstance();
    }

    //////////////////////////////////////////////////////////////////////
    // Property "process"
    //////////////////////////////////////////////////////////////////////

    public TWProcessScriptable jsGet_process() throws AlraNoException
    {
        validateInitialization();
        // Resolution of the process definition is bound to the snapshot the instance runs on,
        // together with the instance's tip value, so the process returned matches what the
        // instance was started from.
        VersioningContext versioningContext =
                VersioningContext.forRuntime(bpdInstance.getSnapshotId(), bpdInstance.getTip());

        // Looks up the process definition named by the instance's bpdRef within that versioning
        // context.
        BPDTransferDataHelper bpd = (BPDTransferDataHelper)BPDTransferDataHelperFactory.getInstance().findByPrimaryKey(
                versioningContext, bpdInstance.getBpdRef());

        // The process scriptable keeps the versioning context so its own lookups resolve within
        // the same snapshot.
        TWProcessScriptable process = new TWProcessScriptable(
            bpd.getId().toString(), bpd.getName(), bpd.getDescription(), versioningContext);

        // Each returned scriptable is tied to this object's scope so it can be used from the
        // calling script.
        JSHelper.initJSObject(process, this);
        return process;
    }

    //////////////////////////////////////////////////////////////////////
    // Property "processDiagram"
    //////////////////////////////////////////////////////////////////////

    public Object jsGet_processDiagram() throws AlraNoException
    {
        validateInitialization();
        VersioningContext versioningContext =
            VersioningContext.forRuntime(bpdInstance.getSnapshotId(), bpdInstance.getTip());

        // Returns the Java diagram object as is, without wrapping it in a scriptable.
        return BPDBusinessProcessDiagramFactory.getInstance().findByPrimaryKey(
                versioningContext, bpdInstance.getBpdRef());
    }

    //////////////////////////////////////////////////////////////////////
    // Property "processApp"
    //////////////////////////////////////////////////////////////////////

    public TWProcessAppScriptable jsGet_processApp() throws AlraNoException {
        validateInitialization();

        // Two lookups in a row: the instance's snapshot gives the project id, and the project
        // becomes the returned process app.
        ID<POType.Snapshot> snapshotId = bpdInstance.getSnapshotId();
        Snapshot snapshot = (Snapshot) SnapshotFactory.getInstance().findByPrimaryKey(snapshotId);

        ID<POType.Project> projectId = snapshot.getProjectId();
        Project project = (Project) ProjectFactory.getInstance().findByPrimaryKey(projectId);

        TWProcessAppScriptable result = new TWProcessAppScriptable(project);
        JSHelper.initJSObject(result, this);
        return result;
    }

    //////////////////////////////////////////////////////////////////////
    // Property "snapshot"
    //////////////////////////////////////////////////////////////////////

    public TWProcessAppSnapshotScriptable jsGet_snapshot() throws AlraNoException {
        validateInitialization();

        // Resolves the instance's snapshot by its ID and wraps it for scripts.
        ID<POType.Snapshot> snapshotId = bpdInstance.getSnapshotId();
        Snapshot snapshot = (Snapshot) SnapshotFactory.getInstance().findByPrimaryKey(snapshotId);

        TWProcessAppSnapshotScriptable result = new TWProcessAppSnapshotScriptable(snapshot);
        JSHelper.initJSObject(result, this);
        return result;
    }

    //////////////////////////////////////////////////////////////////////
    // Property "dueDate"
    //////////////////////////////////////////////////////////////////////

    public Scriptable jsGet_dueDate()
    {
        validateInitialization();
        // Copies the stored timestamp's millisecond value into a plain Date, then a Calendar,
        // which the mapper converts into a script date object.
        Date date = new Date(bpdInstance.getDueDate().getTime());
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return (Scriptable)JSMapperHelperRegistry.toJSScriptable(cal, new TWDateSCR());
    }

    /**
     * Accepts any script value the mapper can turn into a java.util.Date; anything else, including
     * values that map to other types, throws.
     */
    public void jsSet_dueDate(Object object) throws AlraNoException
    {
        validateInitialization();
        Object javaObject = JSMapperHelperRegistry.fromJSScriptable(object);
        if (!(javaObject instanceof Date))
        {
            ThunderdomeMarker.todo("THU-1894");
            throw new AlraNoException("expected a Date object");
        }
        // Stored as a Timestamp with the same millisecond value, then saved at once.
        bpdInstance.setDueDate(new Timestamp(((Date)javaObject).getTime()));
        saveBpdInstance();
    }

    //////////////////////////////////////////////////////////////////////
    // Property "status"
    //////////////////////////////////////////////////////////////////////

    public String jsGet_status()
    {
        validateInitialization();
        // The execution status is stored as a BigDecimal; its integer value picks the name, e.g. 1
        // becomes "Active" and an unmapped code gives null.
        BigDecimal status = bpdInstance.getExecutionStatus();
        String result = null;
        result = Statuses.nameFromStatus(status.intValue());
        return result;
    }

    //////////////////////////////////////////////////////////////////////
    // Property "businessData"
    //////////////////////////////////////////////////////////////////////
   
    @SuppressWarnings("unchecked")
    public Object jsGet_businessData() throws AlraNoException
    {
        // Collects variable name to value pairs, then converts the whole map for scripts.
        Map<String,Object> result = CollectionsFactory.newHashMap();
        BPDInstanceAPIDelegate delegate = BPDInstanceAPIDelegateFactory.getInstance().newInstance();
        // The delegate takes a list of instance ids; a one-element list is passed and the first
        // result is the data for this instance.
        List businessDataList = delegate.getBusinessData(Arrays.asList(ID.getBigDecimal(bpdInstance.getBpdInstanceId())));
        BusinessData businessData = (BusinessData) businessDataList.get(0);

        // A null entry leaves the map empty, so scripts receive an empty object rather than an
        // error.
        if (businessData != null)
        {
            Collection<BusinessData.Variable> variables = businessData.getVariables();
            if (variables != null)
            {
                for (BusinessData.Variable variable: variables)
                {
                    Object value = variable.getValue();
                    // Serializable values are converted one by one into script objects; other
                    // values are stored unchanged.
                    if (value instanceof Serializable)
                    {
                        value = JSMapperHelperRegistry.toJSScriptable((Serializable)value, this);
                    }
                    // If two variables share a name, the later one in the collection overwrites
                    // the earlier.
                    result.put(variable.getName(),value);
                }
            }
        }
        // The outer conversion turns the HashMap, which is Serializable, into a script object, so
        // the values converted above end up nested within it.
        return  JSMapperHelperRegistry.toJSScriptable((Serializable)result, this);
    }

    //////////////////////////////////////////////////////////////////////
    // Property "tasks"
    //////////////////////////////////////////////////////////////////////

    public NativeArray jsGet_tasks() throws AlraNoException
    {
        validateInitialization();
        // Finds every task linked to this instance id and returns them as a script array of task
        // scriptables.
        List<Task> tasks = TaskFactory.getInstance().findByBpdInstance(bpdInstance.getId());
        return JSHelper.collectionToJSArray(convertTasksToTWTasks(tasks), this);
    }

    /**
     * A null task list becomes an empty list, so jsGet_tasks returns an empty array rather than
     * failing.
     */
    private List<TWTaskScriptable> convertTasksToTWTasks(List<Task> tasks)
    {
        List<TWTaskScriptable> result = CollectionsFactory.newArrayList();
        if (tasks == null){
            return result;
        }
        for (Task task : tasks) {
            TWTaskScriptable scriptable = new TWTaskScriptable(task);
            // Each task wrapper is tied to this object's scope before it is collected.
            JSHelper.initJSObject(scriptable, this);
            result.add(scriptable);
        }
        return result;
    }

    //////////////////////////////////////////////////////////////////////
    // Property "documents"
    //////////////////////////////////////////////////////////////////////

    public NativeArray jsGet_documents() throws AlraNoException
    {
        validateInitialization();
        BPDInstanceDocumentAPIDelegate docDelegate =
            BPDInstanceDocumentAPIDelegateFactory.getInstance().newInstance();

        // Fetches the document shells for this instance by its long id, then converts them with
        // the same helper findDocuments uses.
        List<DocumentShell> shells = docDelegate.getDocumentsByInstance(getBPDInstanceId().getData().longValue(), true);
        return TWDocumentScriptable.docListToJavascriptList(shells, this);
    }

    //////////////////////////////////////////////////////////////////////
    // Property "adhocStartingPoints"
    //////////////////////////////////////////////////////////////////////

    public NativeArray jsGet_adhocStartingPoints() throws AlraNoException
    {
        validateInitialization();
        // Ad hoc start events are read from the diagram of the instance's root execution tree
        // node.
        BPDBusinessProcessDiagram diagram =
            BPDInstanceDAO.getRootBPDExecutionTreeNodeDiagram(bpdInstance);
        
        // The events are then wrapped as starting-point scriptables in list order.
        List<BPDEventImpl> events = BPDDAO.findAdhocStartEvents(diagram);
        return JSHelper.collectionToJSArray(convertEventsToTWEvents(events), this);
    }

    /**
     * Shared by jsGet_adhocStartingPoints; each wrapper carries the instance's versioning context
     * so later lookups resolve in the same snapshot.
     */
    private List<TWAdhocStartingPointScriptable> convertEventsToTWEvents(List<BPDEventImpl> events)
    {
        // Checked again because the versioning context below reads from bpdInstance.
        validateInitialization();
        VersioningContext versioningContext =
            VersioningContext.forRuntime(bpdInstance.getSnapshotId(), bpdInstance.getTip());

        List<TWAdhocStartingPointScriptable> result = CollectionsFactory.newArrayList();
        // A null event list yields an empty list, which becomes an empty script array.
        if (events == null){
            return result;
        }
        for (BPDEventImpl event : events) {
            // A starting point is identified by the object id of its flow object's BPMN id and
            // labelled with the flow object's name.
            TWAdhocStartingPointScriptable scriptable = new TWAdhocStartingPointScriptable(
                event.getFlowObject().getBpmnId().getObjectId(), event.getFlowObject().getName(), versioningContext);
            JSHelper.initJSObject(scriptable, this);
            result.add(scriptable);
        }
        return result;
    }

    //////////////////////////////////////////////////////////////////////
    // Property "sharepointSiteURL"
    //////////////////////////////////////////////////////////////////////

    public String jsGet_sharepointSiteURL()
    {
        validateInitialization();
        return bpdInstance.getSharepointSiteUrl();
    }

    public void jsSet_sharepointSiteURL(String url) throws AlraNoException
    {
        validateInitialization();
        // Stores the URL and saves the instance straight away, as the other setters do.
        bpdInstance.setSharepointSiteUrl(url);
        saveBpdInstance();
    }

    //////////////////////////////////////////////////////////////////////
    // Method "abort"
    //////////////////////////////////////////////////////////////////////

    public void jsFunction_abort() throws AlraNoException
    {
        validateInitialization();
        // Terminates through the engine, then reloads the instance so later reads such as status
        // show the state after termination rather than the old copy.
        getDelegate().terminateInstance(getBPDInstanceId());
        bpdInstance = (BPDInstance)BPDInstanceFactory.getInstance().findByPrimaryKey(bpdInstance.getBpdInstanceId());
    }

    //////////////////////////////////////////////////////////////////////
    // Method "suspend"
    //////////////////////////////////////////////////////////////////////

    public void jsFunction_suspend() throws AlraNoException
    {
        validateInitialization();
        // Suspends through the engine and reloads the instance for the same reason as abort.
        getDelegate().suspendInstance(getBPDInstanceId());
        bpdInstance = (BPDInstance)BPDInstanceFactory.getInstance().findByPrimaryKey(bpdInstance.getBpdInstanceId());
    }

    //////////////////////////////////////////////////////////////////////
    // Method "resume"
    //////////////////////////////////////////////////////////////////////

    public void jsFunction_resume() throws AlraNoException
    {
        validateInitialization();
        // Code 3 picks the engine call for failed instances; any other status, including an
        // already active one, goes to the normal resume call.
        BigDecimal status = bpdInstance.getExecutionStatus();
        // 3 is the "Failed" execution status
        if (status.intValue() == 3)
        {
            getDelegate().resumeFailedInstance(getBPDInstanceId());
        }
        else
        {
            getDelegate().resumeInstance(getBPDInstanceId());
        }
        // Reloaded after either resume path so the wrapped copy reflects the engine's new state.
        bpdInstance = (BPDInstance)BPDInstanceFactory.getInstance().findByPrimaryKey(bpdInstance.getBpdInstanceId());
    }

    //////////////////////////////////////////////////////////////////////
    // Method "addComment"
    //////////////////////////////////////////////////////////////////////

    public void jsFunction_addComment(String comment) throws AlraNoException
    {
        validateInitialization();
        // Adds the text as a comment keyed by the instance's numeric id; the final false is passed
        // through to the delegate unchanged.
        getCommentDelegate().addComment(comment, ID.getBigDecimal(bpdInstance.getId()), false);
    }

    //////////////////////////////////////////////////////////////////////
    // Method "sendHelpRequest"
    //////////////////////////////////////////////////////////////////////

    public void jsFunction_sendHelpRequest(String sendTo, String description) throws AlraNoException
    {
        validateInitialization();
        // Sends a help request to the given recipient through the same comment delegate and
        // instance id as addComment.
        getCommentDelegate().addHelpRequest(sendTo, description, ID.getBigDecimal(bpdInstance.getId()), false);
    }

    //////////////////////////////////////////////////////////////////////
    // Method "addDocument"
    //////////////////////////////////////////////////////////////////////

    @SuppressWarnings("unchecked")
    public static Scriptable jsFunction_addDocument(
            Context cx, Scriptable thisObj, Object[] args, Function funObj) throws AlraNoException
    {
        // check the arguments
        if (!(thisObj instanceof TWProcessInstanceScriptable))
        {
            // This static varargs form is Rhino's convention for functions with optional
            // arguments; thisObj is the object the script called it on, so anything other than a
            // process instance is refused.
            throw new AlraNoException("thisObj must be a TWProcessInstanceScriptable");
        }
        // The first four arguments are required: type, name, file location and the hideInPortal
        // flag.
        if (args.length < 4)
        {
            throw new AlraNoException("addDocument requires at least 4 arguments");
        }
        String type = null;
        String name = null;
        String fileLocation = null;
        Boolean hideInPortal = null;
        UserScriptable user = null;
        Map properties = null;

        // check the types
        if (!(args[0] instanceof String))
        {
            throw new AlraNoException("type argument must be a String");
        }
        type = (String)args[0];

        if (!(args[1] instanceof String))
        {
            throw new AlraNoException("name argument must be a String");
        }
        name = (String)args[1];

        if (!(args[2] instanceof String))
        {
            throw new AlraNoException("fileLocation argument must be a String");
        }
        fileLocation = (String)args[2];

        // A wrapped JavaScript Boolean is unwrapped by asking Rhino for its Boolean default value.
        if (args[3] instanceof Scriptable)
        {
            // E.g. `new Boolean(true)` in a script arrives as a Scriptable and becomes
            // Boolean.TRUE here.
            hideInPortal = (Boolean)((Scriptable) args[3]).getDefaultValue(ScriptRuntime.BooleanClass);
        }
        else if (args[3] instanceof Boolean)
        {
            // A primitive true or false arrives as java.lang.Boolean, which Context.javaToJS hands
            // back as a Boolean, so the cast holds.
            hideInPortal = (Boolean)Context.javaToJS(args[3], thisObj);
        }
        else
        {
            throw new AlraNoException("hideInPortal argument must be a Boolean");
        }

        // The fifth argument is either the creating user or the properties map; null is skipped
        // and any other type throws.
        if (args.length > 4)
        {
            // E.g. addDocument(type, name, path, false, user) sets only the author, while
            // addDocument(type, name, path, false, map) sets only the properties.
            if (args[4]!=null && args[4] instanceof UserScriptable)
            {
               user = (UserScriptable)args[4];
            }
            else if (args[4]!=null && args[4] instanceof MapScriptable)
            {
                properties = (Map)JSMapperHelperRegistry.fromJSScriptable(args[4]);
            }
            else if (args[4]!=null)
            {
               throw new AlraNoException("Unrecognized argument type");
            }

        }

        // A sixth argument may only be a properties map; when both the fifth and sixth are maps,
        // the sixth overrides the fifth.
        if (args.length > 5)
        {
            if (args[5]!=null && args[5] instanceof MapScriptable)
            {
                properties = (Map)JSMapperHelperRegistry.fromJSScriptable(args[5]);
            }
            else if (args[5]!=null)
            {
               throw new AlraNoException("Unrecognized argument type");
            }
        }

        // Once the arguments are checked, the instance method below does the work and returns the
        // new document scriptable.
        return ((TWProcessInstanceScriptable)thisObj).addDocument(type, name, fileLocation, hideInPortal,user,properties);
    }

    // does the work for "addDocument()"
    @SuppressWarnings("unchecked")
    protected TWDocumentScriptable addDocument(String type, String name, String fileLocation, Boolean hideInPortal,
                                               UserScriptable createdBy, Map properties) throws AlraNoException
    {
        // Builds a Document from the arguments, loads its file, stamps the author, creates it
        // through the document delegate and returns it wrapped.
        validateInitialization();

        // pkg up the data
        Document document = new Document();
        document.setDocName(name);
        // The script-facing type string is translated to the numeric file type by the document
        // scriptable's Types helper.
        document.setFileType(TWDocumentScriptable.Types.getIntType(type));
        document.setHideInPortal(hideInPortal);
        // Links the new document to this instance through its numeric id.
        document.setBpdInstanceID(getBPDInstanceIdAsLong());
        // Properties stay unset when none were given, leaving the Document's default in place.
        if (properties != null)
            document.setProperties(properties);

        // point the document at the given file and load its data
        document.setFileName(fileLocation);
        // The file name must be set before this call, since the file's data is loaded from that
        // location.
        document.loadFileData();

        // determine the content type from the document
        document.setContentType(DocumentHelper.getContentType(document));

        // Content type is worked out after the data is loaded; the author comes next.
        UserInfo author = new UserInfo();
        ID<POType.User> userId = null;
        // Without an explicit user, the author is whoever the security delegate reports as the
        // current user.
        if (createdBy==null)
        {
            userId = SecurityDelegateFactory.getInstance().newInstance().getCurrentUserId(null);
        }
        else
        {
            userId = createdBy.getId();
        }
        author.setUserId(userId);
        document.setAuthor(author);

        // do it
        BPDInstanceDocumentAPIDelegate documentDelegate =
            BPDInstanceDocumentAPIDelegateFactory.getInstance().newInstance();

        // Persists the document; the same Document object is then wrapped and returned to the
        // script.
        documentDelegate.createDocument(document);

        // pass it back
        TWDocumentScriptable result = new TWDocumentScriptable(document);
        // Tied to this object's scope like the other returned wrappers.
        JSHelper.initJSObject(result, this);
        return result;
    }

    //////////////////////////////////////////////////////////////////////
    // Method "findDocuments"
    //////////////////////////////////////////////////////////////////////

    @SuppressWarnings("unchecked")
    public NativeArray jsFunction_findDocuments(Scriptable properties, String searchType) throws AlraNoException
    {
        // do some type-checking
        Object javaObject = JSMapperHelperRegistry.fromJSScriptable(properties);
        // The script properties object is converted to Java first; anything that does not become a
        // Map throws.
        if (!(javaObject instanceof Map))
        {
            ThunderdomeMarker.todo("THU-1894");
            throw new AlraNoException("expected a Map object");
        }
        // Treated as a map from property name to value, which is what the document search takes.
        Map<String, String> propertiesMap = (Map<String, String>)javaObject;

        // do it
        boolean matchAllProperties = DocumentSearchTypes.All.equals(searchType);
        // Only the exact string "all" selects match-all; "any", null or any other value gives a
        // search where any property may match.
        BPDInstanceDocumentAPIDelegate documentDelegate =
            BPDInstanceDocumentAPIDelegateFactory.getInstance().newInstance();
        // Searches this instance's documents by the given properties; the final false is passed
        // through to the delegate unchanged.
        List<DocumentShell> docs = documentDelegate.getDocumentsByProperties(
            getBPDInstanceIdAsLong(), propertiesMap, matchAllProperties, false);

        // convert it from Java to JS
        return TWDocumentScriptable.docListToJavascriptList(docs, this);
    }

    //////////////////////////////////////////////////////////////////////
    // Method "findAdhocStartingPointByID"
    //////////////////////////////////////////////////////////////////////

    public Object jsFunction_findAdhocStartingPointByID(String adhocStartingPointID) throws AlraNoException
    {
        validateInitialization();
        // Resolves the same ad hoc start events as jsGet_adhocStartingPoints, but returns just
        // one.
        VersioningContext versioningContext =
            VersioningContext.forRuntime(bpdInstance.getSnapshotId(), bpdInstance.getTip());

        // The diagram is that of the instance's root execution tree node.
        BPDBusinessProcessDiagram diagram =
            BPDInstanceDAO.getRootBPDExecutionTreeNodeDiagram(bpdInstance);

        // A null list is treated as holding no events.
        List<BPDEventImpl> events = BPDDAO.findAdhocStartEvents(diagram);
        if (events != null){
            for (BPDEventImpl event : events) {
                // Linear scan that stops at the first event whose BPMN object id equals the given
                // id.
                if (event.getFlowObject().getBpmnId().getObjectId().equals(adhocStartingPointID))
                {
                    TWAdhocStartingPointScriptable scriptable = new TWAdhocStartingPointScriptable(
                        event.getFlowObject().getBpmnId().getObjectId(), event.getFlowObject().getName(), versioningContext);
                    JSHelper.initJSObject(scriptable, this);
                    return scriptable;
                }
            }
        }
        // Rhino's NOT_FOUND sentinel is returned when nothing matches, instead of null.
        return ScriptableObject.NOT_FOUND;
    }

    //////////////////////////////////////////////////////////////////////
    // Method "findAdhocStartingPointByName"
    //////////////////////////////////////////////////////////////////////

    public Object jsFunction_findAdhocStartingPointByName(String adhocStartingPointName) throws AlraNoException
    {
        validateInitialization();

        // Same lookup as the ID variant, but matched on the flow object's display name.
        VersioningContext versioningContext =
            VersioningContext.forRuntime(bpdInstance.getSnapshotId(), bpdInstance.getTip());

        BPDBusinessProcessDiagram diagram =
            BPDInstanceDAO.getRootBPDExecutionTreeNodeDiagram(bpdInstance);

        List<BPDEventImpl> events = BPDDAO.findAdhocStartEvents(diagram);
        if (events != null){
            for (BPDEventImpl event : events) {
                // When several start events share a name, the first in list order wins.
                if (event.getFlowObject().getName().equals(adhocStartingPointName))
                {
                    TWAdhocStartingPointScriptable scriptable = new TWAdhocStartingPointScriptable(
                        event.getFlowObject().getBpmnId().getObjectId(), event.getFlowObject().getName(), versioningContext);
                    JSHelper.initJSObject(scriptable, this);
                    return scriptable;
                }
            }
        }
        // No match gives Rhino's NOT_FOUND sentinel, as the ID variant does.
        return ScriptableObject.NOT_FOUND;
    }

    //////////////////////////////////////////////////////////////////////
    // Method "validateMigrationTo"
    //////////////////////////////////////////////////////////////////////

    public Scriptable jsFunction_validateMigrationTo(TWProcessAppSnapshotScriptable snapshot)
    {
        ThunderdomeMarker.todo("THU-1635");
        return null;
    }

    //////////////////////////////////////////////////////////////////////
    // Method "migrateTo"
    //////////////////////////////////////////////////////////////////////
    
    public void jsFunction_migrateTo(final TWProcessAppSnapshotScriptable snapshot) throws AlraNoException
    {
        // REQUIRED propagation joins a transaction already in progress or starts a new one, so the
        // migration commits or rolls back as one unit with the caller's work.
        ProgrammaticTransactionSupport.get().execute(Propagation.REQUIRED, new AlraNoCallable<Void, AlraNoException>() {

            @Override
            public Void call() throws AlraNoException
            {
                // Moves the wrapped instance onto the target snapshot's ID; the anonymous class
                // reads bpdInstance from the enclosing object when it runs.
                BPDInstanceDAO.migrateToNewSnapshot(bpdInstance, snapshot.getSnapshot().getId());
                return null;
            }
        });
    }
}
