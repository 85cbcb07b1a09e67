/*
 * Exposes the server-side TWSystem object to Rhino scripts, turning each script call into a lookup
 * or action against process, task, document, service, variable-type and calendar data. Most
 * methods read the thread's JSExecutionContext to find the current versioning context or process
 * instance, call a factory or delegate, then wrap the Java result in a scriptable before returning
 * it. Failures are usually rethrown through Context.reportRuntimeError so they surface as script
 * errors. Subclasses supply the symbol map and the abstract script functions. Calendar methods
 * first set the thread versioning context on alrano.TWObjectFactory and then convert schedules
 * between persistence objects and TWObject values.
 */
package com.alvilin.core.script.js;

import com.alvilin.bpd.runtime.BPDInstanceId;
import com.alvilin.client.delegate.BPDEngineServicesDelegateFactory;
import com.alvilin.client.delegate.BPDInstanceDocumentAPIDelegate;
import com.alvilin.client.delegate.BPDInstanceDocumentAPIDelegateFactory;
import com.alvilin.client.delegate.RuntimeServicesDelegateFactory;
import com.alvilin.client.delegate.SecurityDelegateFactory;
import com.alvilin.client.persistence.BPDInstance;
import com.alvilin.client.persistence.BPDInstanceFactory;
import com.alvilin.client.persistence.BPDTransferDataHelper;
import com.alvilin.client.persistence.BPDTransferDataHelperFactory;
import com.alvilin.client.persistence.HolidaySchedule;
import com.alvilin.client.persistence.HolidayScheduleFactory;
import com.alvilin.client.persistence.TWClass;
import com.alvilin.client.persistence.TWProcess;
import com.alvilin.client.persistence.TWProcessFactory;
import com.alvilin.client.persistence.Task;
import com.alvilin.client.persistence.TimePeriod;
import com.alvilin.client.persistence.TimePeriodFactory;
import com.alvilin.client.persistence.TimeSchedule;
import com.alvilin.client.persistence.TimeScheduleFactory;
import com.alvilin.client.persistence.common.BasedReference;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.ReferenceHelper;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.component.common.workflow.EJBWorkflowManagerDelegate;
import com.alvilin.component.common.workflow.EJBWorkflowManagerDelegateFactory;
import com.alvilin.component.common.workflow.EJBWorkflowManagerResult;
import com.alvilin.component.common.workflow.ExecutionContext;
import com.alvilin.component.common.workflow.ExecutionContextRegistry;
import com.alvilin.core.BuildIdentifier;
import com.alvilin.core.StringEscapeUtilities;
import com.alvilin.core.TWObject;
import com.alvilin.core.TWObjectFactory;
import com.alvilin.core.AlraNoCallable;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.UserPreference;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.core.script.js.helpers.JSMapperHelperRegistry;
import com.alvilin.core.script.js.objects.MapScriptable;
import com.alvilin.core.script.js.objects.TWDateSCR;
import com.alvilin.core.util.MessageCache;
import com.alvilin.core.validation.Validator;
import com.alvilin.data.Document;
import com.alvilin.server.calendar.MultiCalendarUtils;
import com.alvilin.server.core.TaskUtil;
import com.alvilin.utility.ThunderdomeMarker;
import com.alvilin.utility.spring.ProgrammaticTransactionSupport;

import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.log4j.Logger;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;
import org.springframework.transaction.annotation.Propagation;

/**
 * Creates a scriptable for the JavaScript TWSystem system object
 * alrano.TWSystem.
 *
 */
public abstract class AbstractTWSystemScriptable extends TWScriptableObject {
    /**
     * Shared by the static and instance script functions; debug output is guarded so messages are
     * only built when debug logging is on.
     */
    private static final Logger logger = Logger.getLogger(AbstractTWSystemScriptable.class);
	
    @Override
    public void registerNamespaces() {
        registerNamespace("org", OrgScriptable.class);
        registerNamespace("serializer", SerializerScriptable.class);
        registerNamespace("model", ModelNamespaceScriptable.class);
        registerNamespace("install", TWInstallScriptable.class);
    }

    /**
     * Returns the symbol map associated with this JavaScript system object.
     */
    protected abstract JavascriptSymbolMapInterface getSymbolMap();

    @Override
    protected Object getPropertyValue(String name, Scriptable start) {
        Object result = null;
        if (getSymbolMap() != null) {
            result = getSymbolMap().get(name, start);
        }
        return result;
    }

    /**
     * Scripts may not construct this object with new: the constructor always raises a script
     * runtime error built from a localized message that names TWSystem.
     */
    public static Scriptable jsConstructor(Context cx, Object[] args,
            Function ctorObj, boolean inNewExpr) {
        throw Context.reportRuntimeError(MessageCache.getInstance().getMessage(
                "core.script.js.new_instance_disallowed", "TWSystem"));
    }

    /**
     * Uses Rhino's variadic signature so any number of query parameters can follow the three fixed
     * string arguments: variable type name, JNDI name and SQL text.
     */
    public static Scriptable jsFunction_createFromSql(Context cx, Scriptable thisObj,
            Object[] args, Function funObj)  {
        try {
            JSExecutionContext execContext = JSExecutionContext.ThreadExecutionContext.getContext();
            VersioningContext context = execContext.getCurrentVersioningContext();
            ArrayList<Object> params = new ArrayList<Object>();
            // Fewer than three arguments fail with a plain RuntimeException rather than a script
            // error from reportRuntimeError.
            if (args.length < 3) {
                throw new RuntimeException("createFromSQL requires at least 3 arguments (variableType, jndiName, sqlQuery, data .. )");
            }
            
            // These casts assume string arguments. A non-string value from the script raises a
            // ClassCastException, which the AlraNoException handler does not catch.
            String variableTypeName = (String) args[0];
            String jndiName = (String) args[1];
            String sqlQuery = (String) args[2];
            // Everything after the SQL text becomes positional query data; for example five
            // arguments yield a parameter list holding args[3] and args[4], and exactly three
            // yield an empty list.
            if (args.length > 3) {
                for (int i = 3; i < args.length; i++) {
                    params.add(args[i]);
                }
            }
            // The object is created under the current versioning context of the thread, so the
            // variable type name is resolved against the snapshot the script is running in.
            TWObject data = TWObjectFactory.createFromSql(context, variableTypeName, jndiName, sqlQuery,
                    params);
            TWObjectScriptable scr = new TWObjectScriptable();
            scr.setTWObject(data);
            return scr;
        } catch (AlraNoException e) {
            throw Context.reportRuntimeError(e.getMessage());
        }
    }

    /**
     * Read-only script property returning the build version string.
     */
    public String jsGet_version() {
        return BuildIdentifier.getVersion();
    }

    /**
     * Returns the type name of a fully qualified variable, or an empty string when no class is
     * found for it.
     */
    public static String jsFunction_variableTypeForVariable(String fullyQualifiedVariableName) {
        try {
            TWClass clazz = Utilities.classForVariable(fullyQualifiedVariableName);
            if (clazz == null) {
                return "";
            }
            return clazz.getName();
        } catch (AlraNoException e) {
            throw Context.reportRuntimeError(e.getMessage());
        }
    }

    /**
     * Builds a typed object from a wrapped XML element under the thread's current versioning
     * context and hands it back as a TWObjectScriptable.
     */
    public Scriptable jsFunction_createFromXmlElement(String variableTypeName,
            TWDElement xml) {
        try {
            JSExecutionContext execContext = JSExecutionContext.ThreadExecutionContext.getContext();
            VersioningContext context = execContext.getCurrentVersioningContext();

            TWObject data = TWObjectFactory.createFromXmlElement(context, variableTypeName,
                    xml.getElement());
            TWObjectScriptable scr = new TWObjectScriptable();
            scr.setTWObject(data);
            return scr;
        } catch (AlraNoException e) {
            throw Context.reportRuntimeError(e.getMessage());
        }
    }

    /**
     * Script functions whose behaviour depends on the concrete system object; each subclass
     * provides them.
     */
    public abstract NativeArray jsFunction_allVars();
    public abstract void jsFunction_cancelStep(final int result)
        throws AlraNoException;
    public abstract void jsFunction_reassignTask(String pi, String stepID,
            boolean force);
    public abstract void jsFunction_rescheduleTimer(String pi, Object t)
        throws AlraNoException;
    public abstract void jsFunction_touchVariable(String str);
    public abstract Scriptable jsFunction_createFromPointySql(
        String variableTypeName,
        String jndiName,
        String sqlQuery,
        Object data);

	
    /**
     * Answers false, not an error, when the variable has no resolvable class.
     */
    public boolean jsFunction_isBaseTypeDate(String fullyQualifiedVariableName) {
        try {
            TWClass clazz = Utilities.classForVariable(fullyQualifiedVariableName);
            if (clazz == null) {
                return false;
            }
            return clazz.isBaseTypeDate();
        } catch (AlraNoException e) {
            throw Context.reportRuntimeError(e.getMessage());
        }
    }

    public boolean jsFunction_isBaseTypeTime(String fullyQualifiedVariableName) {
        try {
            TWClass clazz = Utilities.classForVariable(fullyQualifiedVariableName);
            if (clazz == null) {
                return false;
            }
            return clazz.isBaseTypeTime();
        } catch (AlraNoException e) {
            throw Context.reportRuntimeError(e.getMessage());
        }
    }

    /**
     * Treats both integer and decimal base types as numbers, so a variable of either kind returns
     * true.
     */
    public boolean jsFunction_isBaseTypeNumber(String fullyQualifiedVariableName) {
        try {
            TWClass clazz = Utilities.classForVariable(fullyQualifiedVariableName);
            if (clazz == null) {
                return false;
            }
            return clazz.isBaseTypeInteger() || clazz.isBaseTypeDecimal();
        } catch (AlraNoException e) {
            throw Context.reportRuntimeError(e.getMessage());
        }
    }

    /**
     * Returns a base type label for simple types only; complex types and unknown variables give
     * null.
     */
    public String jsFunction_getBaseType(String fullyQualifiedVariableName) {
        try {
            TWClass clazz = Utilities.classForVariable(fullyQualifiedVariableName);
            if (clazz == null) {
                return null;
            }
            if (!clazz.isSimpleType()) {
                return null;
            }
            // Checks run in a fixed order and the first match wins, so a Boolean class returns
            // "Boolean" before any later test is reached; a simple type matching none of them, not
            // even Selection, returns null.
            if (clazz.isBaseTypeBoolean()) {
                return "Boolean";
            }
            if (clazz.isBaseTypeString()) {
                return "String";
            }
            if (clazz.isBaseTypeInteger()) {
                return "Integer";
            }
            if (clazz.isBaseTypeDecimal()) {
                return "Decimal";
            }
            if (clazz.isBaseTypeDate()) {
                return "Date";
            }
            if (clazz.isBaseTypeTime()) {
                return "Time";
            }
            if (!clazz.isBaseTypeSelection()) {
                return null;
            }
            return "Selection";
        } catch (AlraNoException e) {
            throw Context.reportRuntimeError(e.getMessage());
        }
    }

    /**
     * Only date and time variables have a format; any other or unknown variable gives an empty
     * string.
     */
    public String jsFunction_dateFormatForVariable(String fullyQualifiedVariableName) {
        try {
            TWClass clazz = Utilities.classForVariable(fullyQualifiedVariableName);
            if ((clazz == null) ||
                    ((!clazz.isBaseTypeDate()) && (!clazz.isBaseTypeTime()))) {
                return "";
            }
            // The format comes from the validator's configuration data for the variable's class.
            Validator validator = clazz.getValidator();
            return validator.toConfigData().getFormat();
        } catch (AlraNoException e) {
            throw Context.reportRuntimeError(e.getMessage());
        }
    }

    /**
     * This method returns a string which it obtains from escaping the string
     * passed in such that any characters which are considered to be HTML reserved 
     * characters are replaced by character entities.
     */
    public String jsFunction_escapeHtml(String str) {
        // The Commons Lang escape returns null for null input, so a null string passes through
        // unchanged.
        return StringEscapeUtils.escapeHtml(str);
    }

    /**
     * This method returns a string which it obtains from escaping the string
     * passed in such that any characters which are considered to be HTML reserved 
     * characters are replaced by character entities.<br>
     * 
     *  The state of the server configuration's escapeUserInput setting
     *  determines whether user input escaping is applied; no XML escaping
     *  is performed.
     */
    public String jsFunction_escapeHtmlInternal(String str) {
        // The configuration flag is read on every call, so a change to the server setting takes
        // effect without reloading this object.
        boolean isUserInputEscaped = TWConfiguration.getInstance().
        getServer().isEscapeUserInput();
        return StringEscapeUtilities.escapeHtml(str,
                isUserInputEscaped,
                false);
    }
    
    /**
     * Gives the validator's error message for the variable, with a generic fallback when the
     * message is null or only whitespace, and an empty string when the variable has no class.
     */
    public String jsFunction_validationMessageFor(String fullyQualifiedVariableName) {
        try {
            TWClass clazz = Utilities.classForVariable(fullyQualifiedVariableName);
            if (clazz == null) {
                return "";
            }
            String msg = clazz.getValidator().getErrorMessage();
            if (msg == null || msg.trim().length() == 0) {
                return "Value is not valid";
            }
            return msg;
        } catch (AlraNoException e) {
            throw Context.reportRuntimeError(e.getMessage());
        }
    }

    /**
     * Returns the validator's JavaScript as text, or an empty string when the variable cannot be
     * resolved to a class.
     */
    public String jsFunction_validationScriptFor(String fullyQualifiedVariableName) {
        if (logger.isDebugEnabled()) {
            logger.debug("jsFunction_validationScriptFor("
                    +fullyQualifiedVariableName+")");
        }
        String script = "";
        try {
            TWClass clazz = Utilities.classForVariable(fullyQualifiedVariableName);
            if (clazz != null) {
                script = clazz.getValidator().getValidateJavaScript().toString();
            }
        } catch (AlraNoException e) {
            throw Context.reportRuntimeError(e.getMessage());
        }
	if (logger.isDebugEnabled()) {
            logger.debug("jsFunction_validationScriptFor("
                    +fullyQualifiedVariableName+") script "+script);
	}
        return script;
    }
    
    public abstract boolean jsFunction_isUserInRole(String roles);
    public abstract Object jsFunction_toString();
    
    /**
     * Yields null when the script is not running inside a process instance, because the thread
     * context then carries no instance id.
     */
    public TWProcessInstanceScriptable jsGet_currentProcessInstance()
        throws AlraNoException {
        JSExecutionContext execCtxt = JSExecutionContext.ThreadExecutionContext.getContext();
        BPDInstanceId bpdInstanceId = execCtxt.getBPDInstanceId();
        TWProcessInstanceScriptable result = null;
        if (bpdInstanceId != null) {
            // The engine's instance id is converted to a typed persistence ID before the instance
            // is loaded.
            ID<POType.BPDInstance> instanceId = ID.get(POType.BPDInstance, bpdInstanceId.getData());
            BPDInstance instance = BPDInstanceFactory.getInstance().findByPrimaryKey(instanceId);
            result = new TWProcessInstanceScriptable(instance);
            // The new scriptable is tied to this object through JSHelper before scripts can use
            // it.
            JSHelper.initJSObject(result, this);
        }
        return result;
    }

    /**
     * Gives the current instance id as text, or null outside a process instance, without loading
     * the instance itself.
     */
    public String jsGet_currentProcessInstanceID() throws AlraNoException {
      BPDInstanceId bpdInstanceId = JSExecutionContext.ThreadExecutionContext.getContext().getBPDInstanceId();
      return (bpdInstanceId != null)? bpdInstanceId.getData().toString() : null;
    }

    /**
     * Loads the instance to find which process definition it runs, then builds a scriptable
     * describing that definition.
     */
    public TWProcessScriptable jsGet_currentProcess()
        throws AlraNoException {
        JSExecutionContext execCtxt = JSExecutionContext.ThreadExecutionContext.getContext();
        BPDInstanceId bpdInstanceId = execCtxt.getBPDInstanceId();
        TWProcessScriptable result = null;
        if (bpdInstanceId != null) {
            ID<POType.BPDInstance> instanceId = ID.get(POType.BPDInstance, bpdInstanceId.getData());
            BPDInstance bpdInstance = BPDInstanceFactory.getInstance().findByPrimaryKey(instanceId);
            // The versioning context is built from the instance's own snapshot and tip, so the
            // definition is read as the instance sees it rather than as the calling script's
            // context does.
            VersioningContext versioningContext = VersioningContext.forRuntime(
                        bpdInstance.getSnapshotId(), bpdInstance.getTip());
            BPDTransferDataHelper bpd = BPDTransferDataHelperFactory.getInstance().findByPrimaryKey(versioningContext, bpdInstance.getBpdRef());
            result = new TWProcessScriptable(bpd.getId().toString(),
                bpd.getName(), bpd.getDescription(), versioningContext);
            JSHelper.initJSObject(result, this);
        }
        return result;
    }

    /**
     * Parses the string id into a numeric instance ID, loads the instance and wraps it.
     */
    public TWProcessInstanceScriptable
    jsFunction_findProcessInstanceByID(String processInstanceId) throws AlraNoException {
      ID<POType.BPDInstance> instanceId = Utilities.getNumericIDFromString(POType.BPDInstance, processInstanceId);
      BPDInstance instance = BPDInstanceFactory.getInstance().findByPrimaryKey(instanceId);
        TWProcessInstanceScriptable result = new TWProcessInstanceScriptable(instance);
      JSHelper.initJSObject(result, this);
      return result;
    }

    /**
     * Resolves the task through TaskUtil using a numeric task ID parsed from the string argument.
     */
    public TWTaskScriptable
      jsFunction_findTaskByID(String taskId) throws AlraNoException {
      Task task = TaskUtil.getTask(Utilities.getNumericIDFromString(POType.Task, taskId));
        TWTaskScriptable result = new TWTaskScriptable(task);
        JSHelper.initJSObject(result, this);
        return result;
    }

    public TWDocumentScriptable jsFunction_findDocumentByID(String documentId) throws AlraNoException {
      long docLongId;
      try {
        // Document IDs must be plain decimal longs. A parse failure is wrapped in a
        // AlraNoException.
        docLongId = Long.parseLong(documentId);
      }
      catch (NumberFormatException e) {
        ThunderdomeMarker.todo("THU-1894");
        throw new AlraNoException("Bad long value as document Id", e);
      }
        // A fresh document delegate is created for each lookup.
        BPDInstanceDocumentAPIDelegate documentDelegate = BPDInstanceDocumentAPIDelegateFactory.getInstance().newInstance();
        Document doc = documentDelegate.getDocumentById(docLongId);
        TWDocumentScriptable result = new TWDocumentScriptable(doc);
        JSHelper.initJSObject(result, this);
        return result;
    }

    /**
     * Only tasks whose status string is one of three specific codes count as help requests; any
     * other status is rejected with an exception.
     */
    public TWHelpRequestScriptable jsFunction_findHelpRequestByID(String requestId) throws AlraNoException {
      Task task = TaskUtil.getTask(Utilities.getNumericIDFromString(POType.Task, requestId));
      if (!"62".equals(task.getStatus()) && !"65".equals(task.getStatus()) && !"66".equals(task.getStatus())) {
        throw new AlraNoException("Task with provided ID is not a help request");
      }
        TWHelpRequestScriptable result = new TWHelpRequestScriptable(task.getId());
        JSHelper.initJSObject(result, this);
        return result;
    }

    /**
     * Starts a process by name; the first argument is the name and an optional second
     * MapScriptable supplies input values.
     */
    public static TWProcessInstanceScriptable jsFunction_startProcessByName(
        Context cx, Scriptable object, Object[] args, Function funObj)
        throws AlraNoException  {
        logger.info("startProcessByName");

        String bpdName = null;
        Map<String, Object> inputParams = null;
        if (args.length > 0) {
            bpdName = (String) args[0];
            if (args.length > 1 && args[1] != null) {
                // A null second argument is skipped, leaving inputs empty; a non-null value must
                // be a MapScriptable.
                inputParams = ((MapScriptable) args[1]).map;
            }

            VersioningContext context = JSExecutionContext.ThreadExecutionContext.getThreadCurrentVersioningContext();
            Reference<POType.BPD> bpdRef = ReferenceHelper.getBPDByName(context, bpdName);

            // When the name is not found in the current versioning context, the lookup is repeated
            // in the root context, and a miss there raises an exception.
            if (bpdRef == null && !context.equals(JSExecutionContext.ThreadExecutionContext.getThreadRootVersioningContext())) {
                context = JSExecutionContext.ThreadExecutionContext.getThreadRootVersioningContext();
                bpdRef = ReferenceHelper.getBPDByName(context, bpdName);
                if (bpdRef == null)
                    throw new AlraNoException("Unknown BPD with name=" + bpdName);
            }

            Map<String, Object> inputParamMap = null;
            if (inputParams != null) {
                inputParamMap = new HashMap<String, Object>();
                // Each input key gets a "local." prefix and its value is converted to Java form;
                // for example an entry amount with value 5 is passed on as local.amount.
                for (String key : inputParams.keySet()) {
                    inputParamMap.put("local." + key, JSMapperHelperRegistry.fromJSScriptable(inputParams.get(key)));
                }
            }

            UserPreference preference = new UserPreference();
            preference.setAssumeName(SecurityDelegateFactory.getInstance().newInstance().getCurrentUserName(null));
            // The thread's execution context is captured before the process starts and put back
            // straight after startBPD returns.
            ExecutionContext oldExecContext = ExecutionContextRegistry.getExecutionContext();
            BPDInstanceId instanceId = BPDEngineServicesDelegateFactory.getInstance().newInstance().startBPD(context, bpdRef, inputParamMap);
            ExecutionContextRegistry.setExecutionContext(oldExecContext);
            logger.debug("Started instance: " + instanceId);
            ID<POType.BPDInstance> id = ID.get(POType.BPDInstance, instanceId.getData());
            BPDInstance bpdInstance = BPDInstanceFactory.getInstance().findByPrimaryKey(id);
            // The returned scriptable is created through JSHelper with the calling object and then
            // given the newly loaded instance.
            TWProcessInstanceScriptable result = JSHelper.newClass(
                TWProcessInstanceScriptable.class, object);
            result.setBpdInstance(bpdInstance);

            return result;
        } else {
            // Calling with no arguments raises a plain RuntimeException naming the required
            // argument.
            throw new RuntimeException("startProcessByName requires at least 1 argument (bpdName)");
        }
    }
    

    /**
     * Runs a non-human service by name and returns its output data to the script as a scriptable.
     */
    public static Scriptable jsFunction_executeServiceByName(Context cx, Scriptable object, Object[] args, Function funObj)
            throws AlraNoException {
        logger.info("Executing Service by Name");

        String serviceName = null;
        MapScriptable inputParams = null;
        Map<String, Object> inputs = null;
        if (args.length > 0) {
            serviceName = (String) args[0];
            if (args.length > 1) {
                // A null or undefined second argument is treated as no inputs, so inputParams
                // stays null.
                if(args[1] != null && !(args[1] instanceof Undefined))
                inputParams = (MapScriptable) args[1];
            }
            //check args
            if(inputParams!=null){
                // The whole input object is converted first; only a java.util.Map result continues
                // on to the workflow manager.
                Object obj=JSMapperHelperRegistry.fromJSScriptable(inputParams);
                inputs=null;
                // After conversion the inputs must be a java.util.Map. Anything else is rejected
                // with a AlraNoException instead of being passed to the workflow manager.
                if(obj instanceof Map){
                    inputs=(Map)obj;
                }else{
                    throw new AlraNoException("inputParams must be a MapScriptable");
                }
            }

        } else {
            throw new RuntimeException("executeServiceByName requires at least 1 argument (serviceName)");
        }

        VersioningContext context = JSExecutionContext.ThreadExecutionContext.getThreadCurrentVersioningContext();
        Reference<POType.TWProcess> serviceRef = ReferenceHelper.getServiceByName(context, serviceName);
        // Same fallback as startProcessByName: a miss in the current context is retried in the
        // root context before failing.
        if (serviceRef == null && !context.equals(JSExecutionContext.ThreadExecutionContext.getThreadRootVersioningContext())) {
            // try looking in the root versioning context
            context = JSExecutionContext.ThreadExecutionContext.getThreadRootVersioningContext();
            serviceRef = ReferenceHelper.getServiceByName(context, serviceName);
            if (serviceRef == null)
                throw new AlraNoException("Unknown Service with name=" + serviceName);
        }
        
        TWProcess service = TWProcessFactory.getInstance().findByPrimaryKey(context, serviceRef);
        // AJAX and human services, and a service that cannot be loaded, are all refused with the
        // same exception.
        if ((service == null) || (service.getProcessType() == TWProcess.ServiceType.AJAX.getType()) || (service.getProcessType() == TWProcess.ServiceType.HUMAN.getType())) {
            throw new AlraNoException("Execution of human services is not allowed in executeServiceByName");
        }
        
        EJBWorkflowManagerResult results = null;
        EJBWorkflowManagerDelegate workflowManager = EJBWorkflowManagerDelegateFactory.getInstance().newInstance();
        try {
            HashMap<String, Object> inputParamMap = new HashMap<String, Object>();
            if (inputParams != null) {
                // Keys of the converted map get the "local." prefix, and each value is converted
                // again through the mapper registry.
                for (String key : inputs.keySet()) {
                    inputParamMap.put("local."+key, JSMapperHelperRegistry.fromJSScriptable(inputs.get(key)));
                }
            }

            UserPreference preference = new UserPreference();
            preference.setAssumeName(SecurityDelegateFactory.getInstance().newInstance().getCurrentUserName(null));
            
            // The inner finally restores the captured execution context even when runProcess
            // throws.
            ExecutionContext oldExecContext = ExecutionContextRegistry.getExecutionContext();
            try {
                BasedReference<POType.TWProcess> basedServiceRef = BasedReference.get(context, serviceRef);
                results = workflowManager.runProcess(context, basedServiceRef, inputParamMap, preference, false);
                logger.debug("Got results: " + results);
            } finally {
                ExecutionContextRegistry.setExecutionContext(oldExecContext);
            }
        } finally {
            // The outer finally makes sure the workflow manager delegate is cleaned up on every
            // path, including failures while preparing inputs.
            workflowManager.cleanup();
        }
        // The service output is mapped back into a JavaScript value scoped to the calling object
        // and cast to Scriptable.
        return (Scriptable) JSMapperHelperRegistry.toJSScriptable((Serializable) results.getData(), object);
    }

    /**
     * Sets the thread versioning context on alrano.TWObjectFactory before converting, so the
     * result is built under the script's current context.
     */
    public Scriptable jsGet_defaultTimeSchedule() throws Exception {
        VersioningContext context = JSExecutionContext.ThreadExecutionContext
                .getContext().getCurrentVersioningContext();
        alrano.TWObjectFactory
                .setThreadVersioningContext(context);
        TimeSchedule defaultTimeSchedule = MultiCalendarUtils
                .getDefaultTimeSchedule();
        TWObject result = MultiCalendarUtils.convertTimeScheduleToTWObject(context,
                defaultTimeSchedule);
        return toTWObjectScriptable(result);
    }

    /**
     * Same steps as the time schedule getter, applied to the default holiday schedule.
     */
    public Scriptable jsGet_defaultHolidaySchedule() throws Exception {
        VersioningContext context = JSExecutionContext.ThreadExecutionContext
                .getContext().getCurrentVersioningContext();
        alrano.TWObjectFactory.setThreadVersioningContext(context);
        HolidaySchedule defaultHolidaySchedule = MultiCalendarUtils
                .getDefaultHolidaySchedule();
        TWObject result = MultiCalendarUtils.convertHolidayScheduleToTWObject(context,
                defaultHolidaySchedule);
        return toTWObjectScriptable(result);
    }
    /**
     * Returns the default time zone as reported by MultiCalendarUtils.
     */
    public String jsGet_defaultTimeZone() throws Exception
    {
        return MultiCalendarUtils.getDefaultTimezone();
    }

    /**
     * Collects every stored time schedule into a list typed TWTimeSchedule, converting each
     * schedule in turn under the thread's versioning context.
     */
    public Scriptable jsGet_timeSchedules() throws Exception
    {
        VersioningContext context = JSExecutionContext.ThreadExecutionContext.getContext().getCurrentVersioningContext();
        alrano.TWObjectFactory.setThreadVersioningContext(context);
        List<TimeSchedule> timeSchedules = TimeScheduleFactory.getInstance().findAll();
        TWObject result = (TWObject) alrano.TWObjectFactory.createList("TWTimeSchedule");
        for (final TimeSchedule timeSchedule : timeSchedules) {
        result.addArrayData(MultiCalendarUtils.convertTimeScheduleToTWObject(context, timeSchedule));
        }
        return toTWObjectScriptable(result);
    }

    /**
     * Converts the script object to a time schedule and rejects it when the name is null or empty.
     */
    public boolean jsFunction_addTimeSchedule(TWObjectScriptable scriptable)throws AlraNoException
    {
    TWObject twTimeSchedule = scriptable.getTWObject();
    final TimeSchedule timeSchedule = MultiCalendarUtils.convertTWObjectToTimeSchedule(twTimeSchedule);
    if (timeSchedule.getName() == null || "".equals(timeSchedule.getName()))
    {
        throw new AlraNoException("TWTimeSchedule object must have a valid name property.");
    }
    // The save runs in its own REQUIRES_NEW transaction: the schedule is stored first, then its
    // periods, and then each period is linked to the schedule.
    ID<POType.TimeSchedule> id = ProgrammaticTransactionSupport.get().execute(
    		Propagation.REQUIRES_NEW,
    		new AlraNoCallable<ID<POType.TimeSchedule>, AlraNoException>()
    {
        @Override
        public ID<POType.TimeSchedule> call() throws AlraNoException
        {
        // A save failure is logged and turned into a null id, which makes the method return false
        // instead of throwing.
        try {
                TimeScheduleFactory.getInstance().save(timeSchedule);
                TimePeriodFactory.getInstance().save(timeSchedule.getTimePeriodList());
            } catch (AlraNoException e) {
                logger.error(e);
                return null;
            }

            // Linking needs the generated ids of both the schedule and its periods, so it can only
            // happen after both saves.
            for (TimePeriod timePeriod : timeSchedule.getTimePeriodList()) {
                RuntimeServicesDelegateFactory.getInstance().newInstance().addTimePeriodToTimeSchedule(timePeriod.getId(), timeSchedule.getId());
            }
            return timeSchedule.getId();
        }
    });
    if (id == null) {
        return false;
    }
    // On success the stored id is written back into the caller's object in external string form,
    // so the script sees the new id.
    twTimeSchedule.setPropertyValue("id", ID.toExternalString(id));
    return true;
    }


    /**
     * Maps a TWObject to its scriptable form scoped to this object; the cast assumes the mapper
     * returns a TWObjectScriptable.
     */
    private TWObjectScriptable toTWObjectScriptable(TWObject twObject) {
        return (TWObjectScriptable) JSMapperHelperRegistry.toJSScriptable(twObject, this);
    }

    /**
     * Returns null when no time schedule has the given name; otherwise converts the schedule and
     * attaches the scriptable to this object.
     */
    public TWObjectScriptable jsFunction_findTimeScheduleByName(String name) throws AlraNoException
    {
    TimeSchedule timeSchedule = TimeScheduleFactory.getInstance().findByName(name);
    if (timeSchedule == null) {
        return null;
    }
    VersioningContext context = JSExecutionContext.ThreadExecutionContext.getContext().getCurrentVersioningContext();
    TWObject twResult = MultiCalendarUtils.convertTimeScheduleToTWObject(context, timeSchedule);
    TWObjectScriptable result = toTWObjectScriptable(twResult);
    JSHelper.initJSObject(result, this);
    return result;
    }

    /**
     * Removal order matters: each period is first unlinked through the runtime services delegate
     * and deleted, and the schedule is removed only after all its periods are gone.
     */
    public boolean jsFunction_removeTimeSchedule(String id) throws AlraNoException
    {
    // Uses the quiet lookup, so an unknown id gives false rather than an exception.
    TimeSchedule timeSchedule = TimeScheduleFactory.getInstance().findQuietlyByPrimaryKey(ID.fromExternalString(id));
    if (timeSchedule == null) {
        return false;
    }
    for (TimePeriod timePeriod : timeSchedule.getTimePeriodList(true)) {
        RuntimeServicesDelegateFactory.getInstance().newInstance().removeTimePeriod(timePeriod.getId(), timeSchedule.getId());
        TimePeriodFactory.getInstance().remove(timePeriod);
    }
    TimeScheduleFactory.getInstance().remove(timeSchedule);
    return true;
    }

    /**
     * Builds a TWHolidaySchedule list from all stored holiday schedules under the thread's
     * versioning context.
     */
    public Scriptable jsGet_holidaySchedules() throws Exception {
        VersioningContext context = JSExecutionContext.ThreadExecutionContext
                .getContext().getCurrentVersioningContext();
        alrano.TWObjectFactory.setThreadVersioningContext(context);
        List<HolidaySchedule> holidaySchedules = HolidayScheduleFactory
                .getInstance().findAll();
        TWObject result = (TWObject) alrano.TWObjectFactory
                .createList("TWHolidaySchedule");
        for (final HolidaySchedule holidaySchedule : holidaySchedules) {
        result.addArrayData(MultiCalendarUtils.convertHolidayScheduleToTWObject(context, holidaySchedule));
        }
        return toTWObjectScriptable(result);
    }

    /**
     * Unlike time schedules there are no child periods to link, so one save with no separate
     * transaction is enough.
     */
    public boolean jsFunction_addHolidaySchedule(TWObjectScriptable scriptable) throws AlraNoException
    {
    TWObject twHolidaySchedule = scriptable.getTWObject();
    final HolidaySchedule holidaySchedule = MultiCalendarUtils.convertTWObjectToHolidaySchedule(twHolidaySchedule);
    
    if (holidaySchedule.getName() == null || "".equals(holidaySchedule.getName()))
    {
        throw new AlraNoException("TWHolidaySchedule object must have a valid name property.");
    }
    
	try {
        // A failed save is logged and reported to the script as false.
        HolidayScheduleFactory.getInstance().save(holidaySchedule);
    } catch (AlraNoException e) {
        logger.error(e);
        return false;
    }
    
    // The saved schedule's id is copied back into the script object in external form.
    twHolidaySchedule.setPropertyValue("id", ID.toExternalString(holidaySchedule.getId()));
    return true;
    }

    /**
     * Returns null for an unknown name; otherwise converts and attaches the schedule to this
     * object.
     */
    public TWObjectScriptable jsFunction_findHolidayScheduleByName(String name) throws AlraNoException
    {
    HolidaySchedule holidaySchedule = HolidayScheduleFactory.getInstance().findByName(name);
    if (holidaySchedule == null) {
        return null;
    }
    VersioningContext context = JSExecutionContext.ThreadExecutionContext.getContext().getCurrentVersioningContext();
    TWObject twResult = MultiCalendarUtils.convertHolidayScheduleToTWObject(context, holidaySchedule);
    TWObjectScriptable result = toTWObjectScriptable(twResult);
    JSHelper.initJSObject(result, this);
    return result;
    }

    /**
     * Quiet lookup by external id; an unknown id returns false and nothing is removed.
     */
    public boolean jsFunction_removeHolidaySchedule(String id) throws AlraNoException
    {
    HolidaySchedule holidaySchedule = HolidayScheduleFactory.getInstance().findQuietlyByPrimaryKey(ID.fromExternalString(id));
    if (holidaySchedule == null) {
        return false;
    }
    HolidayScheduleFactory.getInstance().remove(holidaySchedule);
    return true;
    }

    /**
     * Parses an external id string and returns its database value as a string.
     */
    public static String jsFunction_convertIDToDB(String externalId) throws AlraNoException
    {
        ID id = ID.fromExternalString(externalId);
        return ID.getDBValue(id).toString();
    }
    /**
     * Maps each unit name a script may pass to the id string that doCalculate expects.
     */
    private enum Units { Minute("4","Minute"), Hour("3","Hour"),Day("2","Day") ,Month("1","Month");
    private String id;
    private Units(String id,String name){
        this.id = id;
    }
    }
    /**
     * Reads the time zone, time schedule and holiday schedule from the work schedule object and
     * converts both schedules before calculating.
     */
    public TWDateSCR jsFunction_calculateBusinessDate(final TWDateSCR originalDate, final int delta,
            final String units, TWObjectScriptable workScheduleScriptable)
            throws AlraNoException, ParseException {
        TWObject workSchedule = workScheduleScriptable.getTWObject();
        String timeZone = (String) workSchedule.getPropertyValue("timeZone");
        TWObject twTimeSchedule =
            (TWObject) workSchedule.getPropertyValue("timeSchedule");
        TimeSchedule timeSchedule = MultiCalendarUtils.convertTWObjectToTimeSchedule(twTimeSchedule);
        TWObject twHolidaySchedule =
            (TWObject) workSchedule.getPropertyValue("holidaySchedule");
        HolidaySchedule holidaySchedule = MultiCalendarUtils.convertTWObjectToHolidaySchedule(twHolidaySchedule);
        // The units string must match an enum constant exactly, so "Day" works while "day" makes
        // valueOf throw IllegalArgumentException; delta is passed through as given.
        Calendar dueDate = MultiCalendarUtils.doCalculate(timeSchedule, holidaySchedule, timeZone,
                originalDate.getCalendar(), Units.valueOf(units).id, delta);
        // A new date scriptable scoped to this object receives the calculated calendar, so the
        // original date argument is left untouched.
        TWDateSCR result = JSHelper.newClass(TWDateSCR.class, this);
        result.setCalendar(dueDate);
        return result;
    }
    /**
     * Get location of temporary directory, as configured.
     */
    public String jsGet_temporary_directory() {
        return TWConfiguration.getInstance().getCommon().getTemporaryDirectory();
    }
}
