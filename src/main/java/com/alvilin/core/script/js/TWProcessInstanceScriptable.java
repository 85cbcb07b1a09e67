/*
 * Exposes one process instance to server-side JavaScript through Rhino, which maps methods
 * prefixed jsGet_, jsSet_ and jsFunction_ to script properties and functions. Most members first
 * check that a BPDInstance is held. They then read it directly or pass its id to persistence
 * factories and API delegates. Setters change the held instance and save it at once, while abort,
 * suspend and resume call the engine delegate and then reload the instance so later reads see the
 * new status. Related objects such as the process, snapshot, tasks, documents and ad hoc starting
 * points are wrapped in their own scriptables and bound to this object's scope, and finishInit
 * attaches three nested constant holders to the script constructor.
 */
package com.alvilin.core.script.js;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.bpd.component.flowcomponent.event.model.BPDEventImpl;
import com.alvilin.bpd.model.impl.BPDBusinessProcessDiagramFactory;
import com.alvilin.bpd.model.runtime.BPDBusinessProcessDiagram;
import com.alvilin.bpd.runtime.BPDInstanceId;
import com.alvilin.bpd.runtime.engine.BPDDAO;
import com.alvilin.bpd.runtime.engine.BPDExecutionContext;
import com.alvilin.bpd.runtime.engine.BPDInstanceDAO;
import com.alvilin.client.LocaleUtils;
import com.alvilin.client.delegate.BPDEngineServicesDelegate;
import com.alvilin.client.delegate.BPDEngineServicesDelegateFactory;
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
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.StringEscapeUtilities;
import com.alvilin.core.AlraNoCallable;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.UserInfo;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.core.script.js.helpers.JSMapperHelperRegistry;
import com.alvilin.core.script.js.objects.MapScriptable;
import com.alvilin.core.script.js.objects.TWDateSCR;
import com.alvilin.core.script.js.objects.UserScriptable;
import com.alvilin.data.DocumentHelper;
import com.alvilin.data.DocumentShell;
import com.alvilin.data.api.BusinessData;
import com.alvilin.logger.WLELoggerConstants;
import com.alvilin.server.core.Messages;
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
import java.util.logging.Level;
import java.util.logging.Logger;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.FunctionObject;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.springframework.transaction.annotation.Propagation;

public class TWProcessInstanceScriptable extends AbstractTypeAwareScriptableObject
{
  private static final long serialVersionUID = -7391770764591286551L;
  /**
   * Used only for fine-level tracing; each log call is guarded by isLoggable, so the message
   * string is not built when fine logging is off.
   */
  private static Logger logger = Logger.getLogger(WLELoggerConstants.WLE_LOGGER, "WLEPIIMessages");
  
  /**
   * Passed to logp as the source class of each trace record.
   */
  private static final String CLASS_NAME = TWProcessInstanceScriptable.class.getName();
  
  /**
   * The wrapped instance. It is null until set by a constructor or setBpdInstance, and it is
   * replaced by a freshly loaded copy after each lifecycle call. Members that call
   * validateInitialization report a script error while it is null.
   */
  private BPDInstance bpdInstance = null;
  
  /**
   * Set only when the engine hands this object an execution context. While it stays null,
   * selectedConditionalActivities cannot be assigned and its getter derives a context from the
   * instance instead.
   */
  private BPDExecutionContext bpdExecutionContext;
  
  /**
   * Cache for the selectedConditionalActivities getter; filled on the first read and cleared by
   * the setter, so the next read rebuilds it from the updated context.
   */
  private TWObjectScriptable selectedConditionalActivities = null;
  
  /**
   * Leaves the instance null, so setBpdInstance must be called before members that validate
   * initialization can work.
   */
  public TWProcessInstanceScriptable()
  {
  }
  
  public TWProcessInstanceScriptable(BPDInstance bpdInstance)
  {
    this.bpdInstance = bpdInstance;
  }
  
  /**
   * Loads the instance by turning the engine id's numeric data into a persistence ID of type
   * BPDInstance; a failed lookup surfaces as AlraNoException from the factory.
   */
  public TWProcessInstanceScriptable(BPDInstanceId instanceId) throws AlraNoException
  {
    bpdInstance = BPDInstanceFactory.getInstance().findByPrimaryKey(ID.get(POType.BPDInstance, instanceId.getData()));
  }
  
  public void setBpdExecutionContext(BPDExecutionContext bpdExecutionContext)
  {
    String METHOD_NAME = "setBpdExecutionContext";
    if (logger.isLoggable(Level.FINE)) {
      logger.logp(Level.FINE, CLASS_NAME, METHOD_NAME, "BEGIN: setBpdExecutionContext(), bpdExecutionContext = " + bpdExecutionContext);
    }
    
    this.bpdExecutionContext = bpdExecutionContext;
  }
  
  public String getClassName()
  {
    return "TWProcessInstance";
  }
  
  /**
   * Adds fine-level tracing of the requested property name only; the lookup itself is left to the
   * superclass.
   */
  public Object get(String name, Scriptable start)
  {
    String METHOD_NAME = "get";
    if (logger.isLoggable(Level.FINE)) {
      logger.logp(Level.FINE, CLASS_NAME, METHOD_NAME, "BEGIN: get(), name = " + name);
    }
    
    return super.get(name, start);
  }
  
  /**
   * Rhino calls this static method for a script-side new expression. It always raises a localized
   * script error, so scripts can only receive instances created in Java code.
   */
  public static Scriptable jsConstructor(Context cx, Object[] args, Function ctorObj, boolean inNewExpr) {
    throw Context.reportRuntimeError(Messages.getMessage(LocaleUtils.getCurrentUserLocale(), "core.script.js.new_instance_disallowed", "TWProcessInstance", new Object[0]));
  }
  
  /**
   * Rhino calls finishInit once the constructor and prototype are defined. Each constant holder is
   * initialized in the given scope and attached read-only to the constructor, so scripts can read
   * values such as TWProcessInstance.Statuses.Active but cannot replace the holders.
   */
  public static void finishInit(Scriptable scope, FunctionObject constructor, Scriptable prototype)
  {
    Statuses statuses = new Statuses();
    JSHelper.initJSObject(statuses, scope);
    constructor.defineProperty("Statuses", statuses, ScriptableObject.READONLY);
    DocumentSearchTypes dstypes = new DocumentSearchTypes();
    JSHelper.initJSObject(dstypes, scope);
    constructor.defineProperty("DocumentSearchTypes",dstypes,ScriptableObject.READONLY);
    TimelinessStatusesScriptable tstatuses = new TimelinessStatusesScriptable();
    JSHelper.initJSObject(tstatuses,scope);
    constructor.defineProperty("TimelinessStatuses",tstatuses,ScriptableObject.READONLY);
  }
  
  public void setBpdInstance(BPDInstance bpdInstance) {
    this.bpdInstance = bpdInstance;
  }
  
  /**
   * Guard run first by most script members; it raises a localized Rhino error instead of letting a
   * null instance cause a NullPointerException further down.
   */
  private void validateInitialization() {
    if (bpdInstance == null)
    {
      throw Context.reportRuntimeError(Messages.getMessage("bpd.runtime.engine.js.TWProcessInstance.uninitialized", LocaleUtils
              .getCurrentUserLocale(), new Object[0]));
    }
  }
  
  /**
   * Does no validation itself; callers such as the lifecycle functions run validateInitialization
   * first.
   */
  public BPDInstanceId getBPDInstanceId()
  {
    return new BPDInstanceId(bpdInstance.getId());
  }
  
  /**
   * Converts the persistence ID to a long for document APIs that take a numeric instance id;
   * longValue drops any fraction and wraps values beyond the long range.
   */
  private long getBPDInstanceIdAsLong()
  {
    return ID.getBigDecimal(bpdInstance.getId()).longValue();
  }
  
  /**
   * Persists immediately; every script setter calls it, so each assignment from script is its own
   * save.
   */
  private void saveBpdInstance() throws AlraNoException {
    BPDInstanceFactory.getInstance().save(bpdInstance);
  }
  
  /**
   * Creates a new delegate on each call; no delegate is kept in a field.
   */
  private BPDEngineServicesDelegate getDelegate() {
    return BPDEngineServicesDelegateFactory.getInstance().newInstance();
  }
  
  private BPDInstanceCommentAPIDelegate getCommentDelegate() {
    return BPDInstanceCommentAPIDelegateFactory.getInstance().newInstance();
  }
  
  /**
   * Returns the external string form of the ID, which is the form scripts see instead of the
   * internal value.
   */
  public String jsGet_id() {
    validateInitialization();
    return ID.toExternalString(bpdInstance.getId());
  }
  
  public String jsGet_name() {
    validateInitialization();
    return bpdInstance.getInstanceName();
  }
  
  public void jsSet_name(String name) throws AlraNoException {
    validateInitialization();
    bpdInstance.setInstanceName(name);
    saveBpdInstance();
  }
  
  /**
   * Reads the process definition in a versioning context built from the instance's snapshot id and
   * tip flag, so the name, GUID and description come from the version that context selects.
   */
  public TWProcessScriptable jsGet_process() throws AlraNoException
  {
    validateInitialization();
    
    VersioningContext versioningContext = VersioningContext.forRuntime(bpdInstance.getSnapshotId(), bpdInstance.getTip());
    BPDTransferDataHelper bpd = BPDTransferDataHelperFactory.getInstance().findByPrimaryKey(versioningContext,
            bpdInstance.getBpdRef());
    TWProcessScriptable process = new TWProcessScriptable(bpdInstance.getBpdRef(), bpd.getGuid(), bpd.getName(), bpd
            .getDescription(), versioningContext);
    JSHelper.initJSObject(process, this);
    
    return process;
  }
  
  /**
   * Returns the diagram object itself rather than a scriptable wrapper, looked up with the same
   * snapshot-and-tip context as jsGet_process.
   */
  public Object jsGet_processDiagram() throws AlraNoException
  {
    validateInitialization();
    
    VersioningContext versioningContext = VersioningContext.forRuntime(bpdInstance.getSnapshotId(),bpdInstance.getTip());
    return BPDBusinessProcessDiagramFactory.getInstance().findByPrimaryKey(versioningContext,bpdInstance.getBpdRef());
  }
  
  /**
   * Walks from snapshot to project: the instance's snapshot id finds the snapshot, and the
   * snapshot's project id finds the project that is wrapped for scripts.
   */
  public TWProcessAppScriptable jsGet_processApp() throws AlraNoException {
    validateInitialization();
    
    ID<POType.Snapshot> snapshotId = bpdInstance.getSnapshotId();
    Snapshot snapshot = SnapshotFactory.getInstance().findByPrimaryKey(snapshotId);
    ID<POType.Project> projectId = snapshot.getProjectId();
    Project project = ProjectFactory.getInstance().findByPrimaryKey(projectId);
    TWProcessAppScriptable result = new TWProcessAppScriptable(project);
    JSHelper.initJSObject(result, this);
    return result;
  }
  
    /**
     * Follows the same path as jsGet_processApp but stops at the snapshot and wraps it.
     */
    public TWProcessAppSnapshotScriptable jsGet_snapshot() throws AlraNoException {
    validateInitialization();
    
    ID<POType.Snapshot> snapshotId = bpdInstance.getSnapshotId();
    Snapshot snapshot = SnapshotFactory.getInstance().findByPrimaryKey(snapshotId);
    TWProcessAppSnapshotScriptable result = new TWProcessAppSnapshotScriptable(snapshot);
    JSHelper.initJSObject(result, this);
    return result;
  }

  /**
   * Returns the due date of this process instance as a Date object.
   * @return Due date of this process instance
   */
  public Scriptable jsGet_dueDate() {
    validateInitialization();

    // Copies the Timestamp's millisecond value into a Date and then a Calendar, the form the
    // mapper registry turns into a TWDate script object; the stored due date must be non-null
    // here.
    Date date = new Date(bpdInstance.getDueDate().getTime());

    Calendar cal = Calendar.getInstance();
    cal.setTime(date);

    return (Scriptable) JSMapperHelperRegistry.toJSScriptable(cal, new TWDateSCR());
  }
  
  /**
   * Converts the script value back to Java through the mapper registry. Any result other than a
   * Date, null included, raises AlraNoException; a Date is stored as a Timestamp with the same
   * milliseconds and saved.
   */
  public void jsSet_dueDate(Object object) throws AlraNoException {
    validateInitialization();
    Object javaObject = JSMapperHelperRegistry.fromJSScriptable(object);
    if (!(javaObject instanceof Date)) {
      ThunderdomeMarker.todo("THU-1894");
      throw new AlraNoException("expected a Date object");
    } else {
      bpdInstance.setDueDate(new Timestamp(((Date)javaObject).getTime()));
      saveBpdInstance();
    }
  }

  /**
   * Maps the numeric execution status through Statuses.nameFromStatus. For example, code 6 gives
   * Suspended, code 5 gives the display text Did not Start, and a code not in that map gives null.
   */
  public String jsGet_status() {
    validateInitialization();
    
    BigDecimal status = bpdInstance.getExecutionStatus();
    String result = null;
    result = Statuses.nameFromStatus(status.intValue());
    return result;
  }
  
  /**
   * Uses the same code-to-name pairs as Statuses except that code 5 is not listed, so code 5 and
   * any other unlisted code return null.
   */
  public String jsGet_timelinessstatuses()
  {
    validateInitialization();
    
    BigDecimal status = bpdInstance.getExecutionStatus();
    String result = null;
    if ( status.intValue() == 1 ) {
    	result= "Active";
    } else if (status.intValue() == 2 ) {
    	result= "Completed";
    } else if (status.intValue() == 3) { 
    	result ="Failed";
    } else if (status.intValue() == 6) { 
    	result ="Suspended";
    } else if (status.intValue() == 4) {
    	result= "Terminated";
    }
    return result;
    
  }

  /**
   * Asks the instance API for business data for a one-element id list. Each Serializable variable
   * value is converted to a script object, and then the whole name-to-value map is converted
   * again, so scripts get an object keyed by variable name. A null entry or a null variable list
   * gives an empty object.
   */
  public Object jsGet_businessData() throws AlraNoException {
    Map<String, Object> result = CollectionsFactory.newHashMap();
    List businessDataList = BPDInstanceAPIDelegateFactory.getInstance().newInstance()
            .getBusinessData(Arrays.asList(ID.getBigDecimal(bpdInstance.getBpdInstanceId())));
    // Only one id was requested, so this reads entry zero of the reply.
    BusinessData businessData = (BusinessData) businessDataList.get(0);
    if (businessData != null) {
	  Collection<BusinessData.Variable> variables = businessData.getVariables();
      if (variables != null) {
        for (BusinessData.Variable variable : variables) {          
          Object value = variable.getValue();
          if (value instanceof Serializable) {
            value = JSMapperHelperRegistry.toJSScriptable((Serializable) value, this); 
          }        
          result.put(variable.getName(), value);      
        }	
      }	
    }
    return JSMapperHelperRegistry.toJSScriptable((Serializable) result, this);
  }

  /**
   * Each task found for the instance is wrapped in a TWTaskScriptable bound to this scope and
   * returned in a native script array.
   */
  public NativeArray jsGet_tasks() throws AlraNoException
  {
    validateInitialization();
    
    List<Task> tasks = TaskFactory.getInstance().findByBpdInstance(bpdInstance.getId());
    return JSHelper.collectionToJSArray(convertTasksToTWTasks(tasks), this);
  }
  
  /**
   * A null list yields an empty list rather than an error; the wrappers keep the factory's order.
   */
  private List<TWTaskScriptable> convertTasksToTWTasks(List<Task> tasks)
  {
    List<TWTaskScriptable> result = CollectionsFactory.newArrayList();
    if (tasks != null) {
      for (Object element : tasks) {
        Task task = (Task) element;
        TWTaskScriptable scriptable = new TWTaskScriptable(task);
        JSHelper.initJSObject(scriptable, this);
        result.add(scriptable);
      }
    }
    return result;
  }
  
  /**
   * The true flag is passed straight to the document delegate, and TWDocumentScriptable turns the
   * returned shells into script document objects.
   */
  public NativeArray jsGet_documents() throws AlraNoException
  {
    validateInitialization();
    
    BPDInstanceDocumentAPIDelegate docDelegate = BPDInstanceDocumentAPIDelegateFactory.getInstance().newInstance();
    List<DocumentShell> shells = docDelegate.getDocumentsByInstance(getBPDInstanceId().getData().longValue(), true);
    
    return TWDocumentScriptable.docListToJavascriptList(shells, this);
  }

  /**
   * Ad hoc start events come from the diagram at the root of the instance's execution tree, so
   * only events of that diagram are listed.
   */
  public NativeArray jsGet_adhocStartingPoints() throws AlraNoException
  {
    validateInitialization();
    
    BPDBusinessProcessDiagram diagram = BPDInstanceDAO.getRootBPDExecutionTreeNodeDiagram(bpdInstance);
    List<BPDEventImpl> events = BPDDAO.findAdhocStartEvents(diagram);
    return JSHelper.collectionToJSArray(convertEventsToTWEvents(events), this);
  }
  
  /**
   * All starting points share one versioning context taken from the instance's snapshot and tip,
   * and each one carries its event's BPMN object id and name. A null event list yields an empty
   * list.
   */
  private List<TWAdhocStartingPointScriptable> convertEventsToTWEvents(List<BPDEventImpl> events)
  {
    validateInitialization();
    
    VersioningContext versioningContext = VersioningContext.forRuntime(bpdInstance.getSnapshotId(), bpdInstance.getTip());
    List<TWAdhocStartingPointScriptable> result = CollectionsFactory.newArrayList();
    if (events != null) {
      for (Object element : events) {
        BPDEventImpl event = (BPDEventImpl) element;
        TWAdhocStartingPointScriptable scriptable = new TWAdhocStartingPointScriptable(event.getFlowObject().getBpmnId().getObjectId(),
                event.getFlowObject().getName(), versioningContext);
        JSHelper.initJSObject(scriptable, this);
        result.add(scriptable);
      }
    }
    return result;
  }
  
  public String jsGet_sharepointSiteURL() {
    validateInitialization();
    
    return bpdInstance.getSharepointSiteUrl();
  }

  public void jsSet_sharepointSiteURL(String url) throws AlraNoException {
    validateInitialization();
    
    bpdInstance.setSharepointSiteUrl(url);
    saveBpdInstance();
  }

  /**
   * Terminates through the engine delegate and then reloads the instance by primary key, so the
   * held copy shows the new status instead of the one read before the call.
   */
  public void jsFunction_abort() throws AlraNoException {
    validateInitialization();
    
    getDelegate().terminateInstance(getBPDInstanceId());
    bpdInstance = BPDInstanceFactory.getInstance().findByPrimaryKey(bpdInstance.getBpdInstanceId());
  }

  /**
   * Follows the same order as abort: the engine call comes first and the reload second.
   */
  public void jsFunction_suspend() throws AlraNoException {
    validateInitialization();
    
    getDelegate().suspendInstance(getBPDInstanceId());
    bpdInstance = BPDInstanceFactory.getInstance().findByPrimaryKey(bpdInstance.getBpdInstanceId());
  }

  public void jsFunction_resume() throws AlraNoException {
    validateInitialization();
    
	// Status 3 is Failed in the Statuses map. A failed instance goes through resumeFailedInstance,
	// and every other status, such as 6 for Suspended, goes through resumeInstance.
	Integer status = bpdInstance.getExecutionStatus().intValue();
	if (status.equals(3)){
	    getDelegate().resumeFailedInstance(getBPDInstanceId());
	} else
	    getDelegate().resumeInstance(getBPDInstanceId());
    bpdInstance = BPDInstanceFactory.getInstance().findByPrimaryKey(bpdInstance.getBpdInstanceId());
  }

  /**
   * The false flag is passed unchanged to the comment delegate, in the same way as for help
   * requests below.
   */
  public void jsFunction_addComment(String comment) throws AlraNoException {
    validateInitialization();
    
    getCommentDelegate().addComment(comment, ID.getBigDecimal(bpdInstance.getId()), false);
  }

  public void jsFunction_sendHelpRequest(String sendTo, String description) throws AlraNoException {
    validateInitialization();
    
    getCommentDelegate().addHelpRequest(sendTo, description, ID.getBigDecimal(bpdInstance.getId()), false);
  }

  /**
   * Uses Rhino's variable-argument form, so a script can pass four to six arguments. The first
   * three must be strings and the fourth must be a boolean or a script object convertible to one.
   * The optional fifth and sixth arguments are checked before the call reaches the instance method
   * addDocument.
   */
  public static Scriptable jsFunction_addDocument(Context cx, Scriptable thisObj, Object[] args, Function funObj)
          throws AlraNoException {
    // The function can be called with a different this object, so the type is checked before the
    // cast at the end.
    if (!(thisObj instanceof TWProcessInstanceScriptable)) {
      throw new AlraNoException("thisObj must be a TWProcessInstanceScriptable");
    }
    if (args.length < 4) {
      throw new AlraNoException("addDocument requires at least 4 arguments");
    }
    String type = null;
    String name = null;
    String fileLocation = null;
    Boolean hideInPortal = null;
    UserScriptable user = null;
    Map properties = null;

    if (!(args[0] instanceof String)) {
      throw new AlraNoException("type argument must be a String");
    }
    type = (String)args[0];

    if (!(args[1] instanceof String)) {
      throw new AlraNoException("name argument must be a String");
    }
    name = (String)args[1];
    
    if (!(args[2] instanceof String)) {
      throw new AlraNoException("fileLocation argument must be a String");
    }
    fileLocation = (String)args[2];

    // A JavaScript Boolean object arrives as a Scriptable and is unwrapped with getDefaultValue,
    // while a primitive arrives as java.lang.Boolean.
    if (args[3] instanceof Scriptable) {
      hideInPortal = (Boolean)((Scriptable)args[3]).getDefaultValue(ScriptRuntime.BooleanClass);
    } else if (args[3] instanceof Boolean) { 
      hideInPortal = (Boolean)Context.javaToJS(args[3], thisObj);
    } else { 
      throw new AlraNoException("hideInPortal argument must be a Boolean");
    }
    
    // Optional trailing arguments: the fifth may be a user or a properties map, the sixth a properties map.
    if (args.length > 4) {
      // Null and undefined are both skipped here. For example, addDocument(t, n, f, false,
      // undefined, props) leaves user null and takes properties from the sixth argument, while
      // addDocument(t, n, f, false, props) takes them from the fifth.
      if (args[4] != null && args[4] instanceof UserScriptable) {
        user = (UserScriptable)args[4];
      } else if (args[4] != null && args[4] instanceof MapScriptable) {
        properties = (Map) JSMapperHelperRegistry.fromJSScriptable(args[4]);
      } else if (args[4] != null && args[4] != Undefined.instance) {
        throw new AlraNoException("Unrecognized argument type");
      }
    }
    if (args.length > 5) {
      // A map given here replaces any map already taken from the fifth argument.
      if (args[5] != null && args[5] instanceof MapScriptable) {
        properties = (Map) JSMapperHelperRegistry.fromJSScriptable(args[5]);
      } else if (args[5] != null && args[5] != Undefined.instance) {
        throw new AlraNoException("Unrecognized argument type");
      }
    }
    return ((TWProcessInstanceScriptable)thisObj).addDocument(type, name, fileLocation, hideInPortal, user, properties);
  }

  /**
   * Builds the document record, loads file data from the given location, and sets content type and
   * author. It then hands the record to the document delegate to create, and the returned
   * scriptable wraps that same record.
   */
  protected TWDocumentScriptable addDocument(String type, String name, String fileLocation, Boolean hideInPortal, UserScriptable createdBy, Map properties)
          throws AlraNoException {
    validateInitialization();
    
    // Send the name through xss escaping if so configured
    if (TWConfiguration.getInstance().getServer().isEscapeUserInput()) {
    	name = StringEscapeUtilities.xssEscapeString(name);
    	// Truncation happens only when escaping is on, and only after escaping. For example, a
    	// 60-character escaped name keeps its first 50 characters, while with escaping off a name
    	// of any length is kept.
    	if (name.length() > 50) {
    		name = name.substring(0, 50);
    	}
    }
    
    com.alvilin.data.Document document = new com.alvilin.data.Document();
    document.setDocName(name);
    // TWDocumentScriptable.Types converts the script-facing type string to the integer file type.
    document.setFileType(TWDocumentScriptable.Types.getIntType(type));
    document.setHideInPortal(hideInPortal);
    document.setBpdInstanceID(getBPDInstanceIdAsLong());
    if (properties != null) {
      document.setProperties(properties);
    }
    document.setFileName(fileLocation);
    document.loadFileData();
    
    // Send the file name through xss escaping if so configured
    if (TWConfiguration.getInstance().getServer().isEscapeUserInput()) {
    	// This escaping comes after loadFileData, so the data is read using the unescaped location
    	// and only the stored name is escaped.
    	document.setFileName(StringEscapeUtilities.xssEscapeString(document.getFileName()));
    }
    
    // The content type is derived only after the file data and final name are set on the document.
    document.setContentType(DocumentHelper.getContentType(document));
    UserInfo author = new UserInfo();
    ID<POType.User> userId = null;
    // Without a creating user, the author is the current user from the security delegate.
    if (createdBy == null) {
      userId = SecurityDelegateFactory.getInstance().newInstance().getCurrentUserId(null);
    } else {
      userId = createdBy.getId();
    }
    author.setUserId(userId);
    document.setAuthor(author);
    
    BPDInstanceDocumentAPIDelegate documentDelegate = BPDInstanceDocumentAPIDelegateFactory.getInstance().newInstance();
    documentDelegate.createDocument(document);
    
    TWDocumentScriptable result = new TWDocumentScriptable(document);
    JSHelper.initJSObject(result, this);
    return result;
  }

  public NativeArray jsFunction_findDocuments(Scriptable properties, String searchType) throws AlraNoException {
    Object javaObject = JSMapperHelperRegistry.fromJSScriptable(properties);
    if (!(javaObject instanceof Map)) {
      ThunderdomeMarker.todo("THU-1894");
      throw new AlraNoException("expected a Map object");
    } else {
      Map<String, String> propertiesMap = (Map<String, String>)javaObject;
      // Any search type other than the All value "all", including "any" or null, makes the search
      // match any property instead of all of them.
      boolean matchAllProperties = DocumentSearchTypes.All.equals(searchType);

      BPDInstanceDocumentAPIDelegate documentDelegate = BPDInstanceDocumentAPIDelegateFactory.getInstance().newInstance();
      List<DocumentShell> docs = documentDelegate.getDocumentsByProperties(getBPDInstanceIdAsLong(),
              propertiesMap,matchAllProperties, false);
      return TWDocumentScriptable.docListToJavascriptList(docs, this);
    }
  }
  
  /**
   * Searches the root diagram's ad hoc events for the first whose BPMN object id equals the
   * argument and returns it wrapped. With no match it returns Rhino's NOT_FOUND marker instead of
   * null.
   */
  public Object jsFunction_findAdhocStartingPointByID(String adhocStartingPointID) throws AlraNoException {
    validateInitialization();
    
    VersioningContext versioningContext = VersioningContext.forRuntime(bpdInstance.getSnapshotId(), bpdInstance.getTip());
    BPDBusinessProcessDiagram diagram = BPDInstanceDAO.getRootBPDExecutionTreeNodeDiagram(bpdInstance);
    List<BPDEventImpl> events = BPDDAO.findAdhocStartEvents(diagram);
    if (events != null) {
      for (BPDEventImpl event : events) {
        if (event.getFlowObject().getBpmnId().getObjectId().equals(adhocStartingPointID)) {
          TWAdhocStartingPointScriptable scriptable = new TWAdhocStartingPointScriptable(event.getFlowObject().getBpmnId().getObjectId(),
                  event.getFlowObject().getName(), versioningContext);
          JSHelper.initJSObject(scriptable, this);
          return scriptable;
        }
      }
    }
    return ScriptableObject.NOT_FOUND;
  }

  /**
   * Performs the same search as by ID but compares event names, so when names repeat the first
   * event in list order is returned.
   */
  public Object jsFunction_findAdhocStartingPointByName(String adhocStartingPointName) throws AlraNoException {
    validateInitialization();
    
    VersioningContext versioningContext = VersioningContext.forRuntime(bpdInstance.getSnapshotId(), bpdInstance.getTip());
    BPDBusinessProcessDiagram diagram = BPDInstanceDAO.getRootBPDExecutionTreeNodeDiagram(bpdInstance);
    List<BPDEventImpl> events = BPDDAO.findAdhocStartEvents(diagram);
    if (events != null) {
      for (BPDEventImpl event : events) {
        if (event.getFlowObject().getName().equals(adhocStartingPointName)) {
          TWAdhocStartingPointScriptable scriptable = new TWAdhocStartingPointScriptable(event.getFlowObject().getBpmnId().getObjectId(),
                  event.getFlowObject().getName(), versioningContext);
          JSHelper.initJSObject(scriptable, this);
          return scriptable;
        }
      }
    }
    return ScriptableObject.NOT_FOUND;
  }

  public Scriptable jsFunction_validateMigrationTo(TWProcessAppSnapshotScriptable snapshot) {
    ThunderdomeMarker.todo("THU-1635");
    return null;
  }

  public void jsFunction_migrateTo(TWProcessAppSnapshotScriptable snapshot) throws AlraNoException {
    // Runs the migration in a programmatic transaction with REQUIRED propagation, so it joins a
    // transaction already in progress or starts a new one. The callable reads the held instance
    // and the snapshot argument when it runs.
    ProgrammaticTransactionSupport.get().execute(Propagation.REQUIRED, new AlraNoCallable<Void, AlraNoException>() {
      public Void call() throws AlraNoException {
        BPDInstanceDAO.migrateToNewSnapshot(bpdInstance, snapshot.getSnapshot().getId());
        return null;
      }
    });
  }

  /**
   * Prefers the engine-supplied context and otherwise derives one from the instance through
   * BPDInstanceDAO. The result is built once and cached until the setter clears it.
   */
  public TWObjectScriptable jsGet_selectedConditionalActivities() throws AlraNoException {
    if (selectedConditionalActivities == null) {
      // Set up an execution context based on whether we were set by the engine or service
      BPDExecutionContext ec = bpdExecutionContext;
      if (ec == null) {
        ec = BPDInstanceDAO.getBPDExecutionContext(bpdInstance);
      }

      selectedConditionalActivities = Utilities.getSelectedConditionalActivities(ec, this);
    }
    return selectedConditionalActivities;
  }

  public void jsSet_selectedConditionalActivities(Object caList) throws AlraNoException {
    String METHOD_NAME = "jsSet_selectedConditionalActivities";
    
    // Assignments are stored into the engine-supplied context, so an object without one rejects
    // them with a RuntimeException.
    if (bpdExecutionContext == null) {
      throw new RuntimeException("selectedConditionalActivities is read-only in Service context");
    }

    // Accepts a String, a JavaScript array of Strings or a Alrano array of Strings. Any other
    // value makes the conversion return null and is rejected below.
    List list = Utilities.nativeCA2List(caList);
    if (list == null) {
      throw new RuntimeException("selectedConditionalActivities can only be set to a String, " +
              "JavaScript array of Strings or Alrano array of Strings");
    }

    if (logger.isLoggable(Level.FINE)) {
      logger.logp(Level.FINE, CLASS_NAME, METHOD_NAME, "Selected conditional activities set to: " + list);
    }

    // The new list goes into the execution context before the cache is dropped, so a later read
    // rebuilds from this list instead of returning the value built earlier.
    bpdExecutionContext.setSelectedConditionalActivities(list);
    selectedConditionalActivities = null;    // Force refresh next time it's read
  }
  
  /**
   * Constant holder exposed as TWProcessInstance.Statuses. Each name in the set returns itself as
   * a property, except DidNotStart, which returns the display text Did not Start so that it
   * compares equal to what jsGet_status returns.
   */
  public static class Statuses extends ScriptableObject {
    public static final String Active = "Active";
    public static final String Suspended = "Suspended";
    public static final String Completed = "Completed";
    public static final String Failed = "Failed";
    public static final String Terminated = "Terminated";
    public static final String DidNotStart = "DidNotStart";
    public static final String DidNotStart_Representation = "Did not Start";

    /**
     * Names answered by get; any other name falls through to normal property lookup.
     */
    private static final Set<String> statuses = new HashSet<String>();
    static {
      statuses.addAll(Arrays.asList(Active, Suspended, Completed, Failed, Terminated, DidNotStart));
    }
    // Maps execution status codes to status names
    private static final Map<Integer, String> statusesToNames = new HashMap<Integer, String>();
    static {
      statusesToNames.put(1, Active);
      statusesToNames.put(2, Completed);
      statusesToNames.put(5, DidNotStart);
      statusesToNames.put(3, Failed);
      statusesToNames.put(6, Suspended);
      statusesToNames.put(4, Terminated);
    }
    /**
     * Returns null for codes not in the map, such as 0 or 7; code 5 returns the display text
     * instead of the constant name.
     */
    public static String nameFromStatus(Integer status) {
      if (statusesToNames.containsKey(status)) {
        String statusName = statusesToNames.get(status);
        return (statusName.equals(DidNotStart)) ? DidNotStart_Representation : statusName;
      }
      return null;
    }

    public String getClassName() {
      return "TWProcessInstanceStatuses";
    }

    public Object get(String name, Scriptable start) {
      if (statuses.contains(name)) {
        return (name.equals(DidNotStart)) ? DidNotStart_Representation : name;
      }
      return super.get(name, start);
    }
  }

  /**
   * Exposed as TWProcessInstance.DocumentSearchTypes. The capitalized property names map to the
   * lower-case values that findDocuments compares against, so DocumentSearchTypes.All yields
   * "all".
   */
  public static class DocumentSearchTypes extends ScriptableObject {
    public static final String All = "all";
    public static final String Any = "any";

    private static final Map<String, String> namesToValues = new HashMap<String, String>();
    static {
      namesToValues.put("All", All);
      namesToValues.put("Any", Any);
    }

    public String getClassName() {
      return "TWDocumentSearchTypes";
    }
    @Override
    public Object get(String name, Scriptable start) {
      if (namesToValues.containsKey(name)) {
        return namesToValues.get(name);
      }
      return super.get(name, start);
    }

  }
  

  /**
   * Exposed as TWProcessInstance.TimelinessStatuses. Property names without spaces map to display
   * values, so AtRisk yields At Risk, while Overdue maps to itself.
   */
  public static class TimelinessStatusesScriptable extends ScriptableObject {
    public static final  String ONTIME_VALUE = "On Time";
    public static final  String ATRISK_VALUE = "At Risk";
    public static final  String OVERDUE_VALUE = "Overdue";
    public static final  String ONTIME = "OnTime";
    public static final  String ATRISK = "AtRisk";
    public static final  String OVERDUE = "Overdue";

    private static final Map<String, String> namesToStatuses = new HashMap<String, String>();
    static {
      namesToStatuses.put(ONTIME, ONTIME_VALUE);
      namesToStatuses.put(ATRISK, ATRISK_VALUE);
      namesToStatuses.put(OVERDUE, OVERDUE_VALUE);
    }

    public String getClassName() {
      return "TimelinessStatuses";
    }
    @Override
    public Object get(String name, Scriptable start) {
      if (namesToStatuses.containsKey(name)) {
        return namesToStatuses.get(name);
      }
      return super.get(name, start);
    }

  }

}
