/*
 * Holds the running state of one service execution: a stack of execution jobs whose top is the
 * current process item, a symbol table of variables, the root versioning context that process
 * references resolve against, and per-request transient data such as the script runner,
 * breakpoints, task and user. The process-reference constructor looks up the starting process and
 * runs a ContinueWithProcessItemWMAction against this context for its start item. Every script
 * entry point goes through one lazily created JavaScriptRunner that is rebound to this symbol
 * table on each use, with extra variables set around a single call by doWithParams. init copies
 * tw_system entries, sets the EPV assign date and then resolves parameter and variable defaults,
 * in that order. After deserialization, restoreAfterDeserialization must be called, and
 * setRootContext rebases the stacked job references before refreshing the symbol tables.
 */
package com.alvilin.component.common.workflow;

import com.alvilin.bpd.runtime.BPDInstanceId;
import com.alvilin.bpd.runtime.engine.BPDExecutionTreeNode;
import com.alvilin.bpd.runtime.engine.BPDInstanceDAO;
import com.alvilin.bpd.runtime.engine.BPDTokenSnapshot;
import com.alvilin.client.delegate.SecurityDelegateFactory;
import com.alvilin.client.delegate.common.ServiceLocator;
import com.alvilin.client.persistence.BPDInstance;
import com.alvilin.client.persistence.BPDInstanceFactory;
import com.alvilin.client.persistence.Breakpoint;
import com.alvilin.client.persistence.BreakpointFactory;
import com.alvilin.client.persistence.ParameterMapping;
import com.alvilin.client.persistence.Project;
import com.alvilin.client.persistence.ProjectFactory;
import com.alvilin.client.persistence.Snapshot;
import com.alvilin.client.persistence.SnapshotFactory;
import com.alvilin.client.persistence.TWProcess;
import com.alvilin.client.persistence.TWProcessFactory;
import com.alvilin.client.persistence.TWProcessItem;
import com.alvilin.client.persistence.TWProcessParameter;
import com.alvilin.client.persistence.TWProcessVariable;
import com.alvilin.client.persistence.Task;
import com.alvilin.client.persistence.common.BasedReference;
import com.alvilin.client.persistence.common.DependencyPath;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.component.common.workflow.action.ContinueWithProcessItemWMAction;
import com.alvilin.component.common.workflow.action.WMAction;
import com.alvilin.core.GUID;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.AlraNoRuntimeException;
import com.alvilin.core.UserPreference;
import com.alvilin.core.UtilityAllCore;
import com.alvilin.core.script.JavaScriptContext;
import com.alvilin.core.script.ScriptRunnerInterface;
import com.alvilin.core.script.js.EmbededJScript;
import com.alvilin.core.script.js.JSExecutionContext;
import com.alvilin.core.script.js.JSScript;
import com.alvilin.core.script.js.JavaScriptRunner;
import com.alvilin.core.script.js.ScriptCache;
import com.alvilin.core.script.js.helpers.JSMapperHelperRegistry;
import com.alvilin.core.util.MessageCache;
import com.alvilin.data.RuntimeError;
import com.alvilin.instrumentation.ProcessServerInstrumentations;
import com.alvilin.server.core.Limits;
import com.alvilin.server.core.LimitsImpl;
import com.alvilin.server.core.SymbolTable;
import com.alvilin.server.core.SymbolTableNamespace;
import com.alvilin.server.core.SymbolTableNamespaceImpl;
import com.alvilin.server.ejb.workflow.DebugContext;
import com.alvilin.server.ejb.workflow.EJBWorkflowManagerInterface;
import com.alvilin.server.ejb.workflow.ServiceInstanceDescriptor;
import com.alvilin.server.ejb.workflow.ServiceInstanceNodeDescriptor;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.concurrent.Callable;

import javax.naming.NamingException;
import javax.transaction.UserTransaction;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;
import org.jdom.Element;
import org.mozilla.javascript.Script;

/**
 * Transient fields are lost when the context is serialized: script runner, breakpoints and locale
 * are rebuilt lazily on next use, debugMode comes back as 0, and task, shared data and the
 * workflow manager reference must be set again by the caller.
 */
public class ExecutionContext implements Serializable, JSExecutionContext {

    /**
     * Fixed so that stored contexts keep deserializing; changing it makes previously serialized
     * contexts unreadable.
     */
    static final long serialVersionUID = 4826252976183514985L;

    private static final Category logCat = Logger.getLogger(ExecutionContext.class.getName());

    /**
     * @serialField rootContext should store a non-null VersioningContext.
     * After deserialization, restoreAfterDeserialization() must be invoked.
     */
    VersioningContext rootContext;

    /**
     * The top of the stack is the current job; peek and pop throw EmptyStackException when it is
     * empty, so callers check hasJobs first.
     */
    Stack<ExecutionJob> executionStack;
    /**
     * The same table is handed to the script runner on every getScriptRunner call, so scripts read
     * and write these variables directly.
     */
    SymbolTable symbolTable;

    /**
     * @serialField rootLocalNamespace should store a non-null SymbolTableNamespace.
     * After deserialization, restoreAfterDeserialization() must be invoked.
     */
    SymbolTableNamespace rootLocalNamespace;
    Timestamp lastLoggedDateTime;
    ID<POType.ProcessItem> lastLoggedProcessItemId;
    /**
     * @serialField startingProcessRef is initialized when this object is created and may be replaced
     * in setRootContext().
     */
    Reference<POType.TWProcess> startingProcessRef;
    /**
     * Set only by the process-reference constructor; contexts built from a bare symbol table leave
     * it null.
     */
    Timestamp creationTime;
    /**
     * Never generated here; it stays null until a caller sets it.
     */
    String executionContextId;

    boolean debugInfoDisplayed;
    boolean isProcessHalted;
    
    boolean neverSaveExecutionContext = false;

    /**
     * Read-once: getSharedData hands the value out and clears it.
     */
    transient Object sharedData;
    transient EJBWorkflowManagerResult requestedWorkflowManagerResult;
    transient Task task;
    BigDecimal userId;
    String userName;
    /**
     * Cached per user; setUserId clears it so the next getUserLocale call looks it up again.
     */
    private transient Locale userLocale;
    transient Throwable webUIException;
    /**
     * Any non-zero value counts as debug mode; being transient, it reads 0 after deserialization.
     */
    transient int debugMode;
    private transient DebugContext debugContext;
    transient UserPreference userPreference;

    /**
     * Created on first use by getScriptRunner and disposed by clearScriptRunners, so a fresh
     * runner is built for each workflow manager call.
     */
    transient ScriptRunnerInterface scriptRunner = null;

    /**
     * Loaded for the current user on first getBreakpoints call and dropped before resuming or
     * leaving the workflow manager, so edits made in between are picked up.
     */
    transient Collection<Breakpoint> breakpoints;

    transient EJBWorkflowManagerInterface ejbWorkflowManagerInterface;

    private static final BigDecimal JAVA_SCRIPT_RUNNER_ID = BigDecimal.valueOf(2);

    /**
     * Null when the context does not run for a BPD token; getTreeGuid and getBPDInstanceId return
     * null in that case.
     */
    private BPDTokenSnapshot bpdTokenSnapshot;
    /**
     * Copied from the starting process at construction and not refreshed afterwards.
     */
    private boolean isTrackingEnabled;

    /**
     * Generated once and serialized with the context, so the same value survives save and restore.
     */
    private String executionContextGUID;

    private boolean resolveInitialDefaultValues = false;

    private boolean hasStepCounter = true;

    /**
     * Only ever incremented, through incrementStepCounter; nothing in this class resets it.
     */
    private int stepCounter = 0;

    /**
     * Leaves rootContext, startingProcessRef and creationTime null, so refreshSymbolTables does
     * nothing and getCurrentProcessRefFromRoot on an empty stack returns null.
     */
    public ExecutionContext() {
        this(new SymbolTable());
    }

    /**
     * rootLocalNamespace is captured here once; refreshSymbolTables later casts it to
     * SymbolTableNamespaceImpl to rebase it.
     */
    public ExecutionContext(SymbolTable symbolTable) {
        executionStack = new Stack();
        this.symbolTable = symbolTable;
        rootLocalNamespace = symbolTable.getLocalNamespace();
        debugMode = 0;
        debugInfoDisplayed = false;
    }

    public ExecutionContext(VersioningContext rootContext, BasedReference<POType.TWProcess> processId) throws AlraNoException {
        this(rootContext, processId, new SymbolTable(), null);
    }

    public ExecutionContext(VersioningContext rootContext, BasedReference<POType.TWProcess> processId, BPDTokenSnapshot bpdTokenSnapshot) throws AlraNoException {
        this(rootContext, processId, new SymbolTable(), bpdTokenSnapshot);
    }

    /**
     * Fails before any field is set when processRef is null; a lookup failure or a start item
     * without an id also throws, so no half-built context is handed out.
     */
    public ExecutionContext(VersioningContext rootContext, BasedReference<POType.TWProcess> processRef, SymbolTable symbolTable, BPDTokenSnapshot bpdTokenSnapshot) throws AlraNoException {
        if (processRef == null) {
            throw new AlraNoException(MessageCache.getInstance().getMessage("component.common.ExecutionContext.process_id_is_null"));
        }                
        this.bpdTokenSnapshot = bpdTokenSnapshot;
        // Stack, symbol table and root context must be in place before the first action runs,
        // because that action works on this partly built context.
        executionStack = new Stack();
        this.symbolTable = symbolTable;
        rootLocalNamespace = symbolTable.getLocalNamespace();
        this.rootContext = rootContext;
        BasedReference.check(rootContext, processRef);
        // Keeps the reference without a dependency path, so the starting process is addressed
        // directly from the root context.
        startingProcessRef = processRef.rawReference(); // Reference<> returned by rawReference() has no dependencyPath.
        creationTime = UtilityAllCore.getCurrentTimestamp();

        TWProcess process = TWProcessFactory.getInstance().findByPrimaryKey(rootContext, processRef);

        if (process.getStartProcessItem() == null || process.getStartProcessItem().getProcessItemId() == null ) {
            throw new AlraNoException(MessageCache.getInstance().getMessage("component.common.ExecutionContext.starting_process_item_is_null"));
        }
        ID<POType.ProcessItem> startingProcessItemId = process.getStartProcessItem().getProcessItemId();
        WMAction firstAction = new ContinueWithProcessItemWMAction(1, processRef, startingProcessItemId);
        // Runs the start action against this context for the process's start item, with the fields
        // it may read already set.
        firstAction.performAction(this);
        debugMode = 0;
        debugInfoDisplayed = false;
        isProcessHalted = false;
        isTrackingEnabled = process.getIsTrackingEnabled();
    }

    public boolean isTrackingEnabled() {
        return isTrackingEnabled;
    }

    /**
     * Forces breakpoints to be reloaded from storage on the next getBreakpoints call.
     */
    public void beforeResumeProcess() {
        breakpoints = null;
    }

    /**
     * Drops per-call caches before leaving the workflow manager; the script runner is disposed so
     * it is not kept across requests.
     */
    public void beforeExitEJBWorkflowManager() {
        breakpoints = null;
        clearScriptRunners();
    }

    /**
     * Same clean-up as the no-argument overload; the exception is not used.
     */
    public void beforeExitEJBWorkflowManager(Throwable e) {
        breakpoints = null;
        clearScriptRunners();
    }

    public void clearScriptRunners() {
        if (scriptRunner != null) {
            scriptRunner.dispose();
            scriptRunner = null;
        }
    }

    /**
     * Pushing makes the job current: getCurrentProcessItemId, getCurrentProcessRefFromRoot and
     * getCurrentProcessTiming all read the new top.
     */
    public void pushJob(ExecutionJob execJob) {
        if (logCat.isDebugEnabled()) {
            logCat.debug("pushJob, execJob = " + execJob);
        }
        executionStack.push(execJob);
    }

    /**
     * Throws EmptyStackException when no job is left.
     */
    public ExecutionJob popJob() {
        if (logCat.isDebugEnabled()) {
            logCat.debug("popJob, jobs = " + executionStack.size());
        }
        return executionStack.pop();
    }

    public ExecutionJob peekJob() {
        if (logCat.isDebugEnabled()) {
            logCat.debug("peekJob, jobs = " + executionStack.size());
        }
        return executionStack.peek();
    }

    /**
     * Resolves the top job's process through its root-relative reference, then finds its item by
     * id and returns that item's component name; an empty stack throws EmptyStackException.
     */
    public String getComponentOnTopOfStack() throws WorkflowManagerException, AlraNoException {
        ExecutionJob job = peekJob();
        TWProcess process = findProcessByRef(job.getProcessRefFromRoot());
        TWProcessItem processItem = process.getItemById(job.getProcessItemId());
        return processItem.getTWComponentName();
    }

    public boolean hasJobs() {
        boolean result = !(executionStack.isEmpty());
        if (logCat.isDebugEnabled()) {
            logCat.debug("hasJobs = " + result);
        }
        return result;
    }

    /**
     * Requires a non-empty stack; unlike getCurrentProcessRefFromRoot it has no fallback.
     */
    public ID<POType.ProcessItem> getCurrentProcessItemId() {
        return executionStack.peek().getProcessItemId();
    }

    /**
    * When the execution stack is empty, the starting process reference is returned.
    */
    public Reference<POType.TWProcess> getCurrentProcessRefFromRoot() {
        if (hasJobs()) {
            return executionStack.peek().getProcessRefFromRoot();
        } else {
            return getStartingProcessRef();
        }
    }

    @Override
    public VersioningContext getCurrentVersioningContext() {
        // Scripts see the versioning context of the process currently on top of the stack, not the
        // root one.
        return getCurrentProcessVersioningContext();
    }

    @Override
    public DependencyPath getDependencyPathFromRoot() {
        return getCurrentProcessRefFromRoot().getDependencyPath();
    }

    /**
     * Resolves the current process's dependency path against the root context; with an empty stack
     * that is the starting process's path.
     */
    public VersioningContext getCurrentProcessVersioningContext() {
        return Reference.resolve( getRootContext(), getCurrentProcessRefFromRoot().getDependencyPath());
    }

    public char getCurrentProcessTiming() {
        // 'N' is returned for an empty stack instead of throwing.
        if (executionStack.size() <= 0) {
            return 'N';
        }
        return executionStack.peek().getProcessTiming();
    }    

    public int getStepCounter() {
        return stepCounter;
    }

    public void incrementStepCounter() {
        ++stepCounter;
    }

    public boolean hasStepCounter() {
        return hasStepCounter;
    }
    
    /**
     * The cast holds because getScriptRunner creates a JavaScriptRunner when none is set.
     */
    private JavaScriptRunner getJSScriptRunner() {
        return (JavaScriptRunner) getScriptRunner();
    }    

    public Object newScriptableObject(Class<?> c) {
        return getJSScriptRunner().newJSObject(c);
    }

    /**
     * The symbol table is reassigned on every call, so a runner always works on this context's
     * current table.
     */
    private ScriptRunnerInterface getScriptRunner() {
        if (scriptRunner == null) {
            scriptRunner = new JavaScriptRunner();
        }
        scriptRunner.setSymbolTable(symbolTable);
        return scriptRunner;
    }

    public void evalScript(final Object script, final String name) {
        evalScript(script, name, null);
    }

    /**
     * key-value pairs in additionalVariables are set as properties of the script runner before eval
     * @param script
     * @param name
     * @param additionalVariables key-value pairs to set before evaluation
     */
    public void evalScript(final Object script, final String name, final Map<String, Object> additionalVariables) {
        // The runner evaluates with this context passed in, so the script can reach the context's
        // data; the extra variables exist only for this call.
        final ScriptRunnerInterface jsRunner = getScriptRunner();
        doWithParams(jsRunner, additionalVariables, new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                jsRunner.evalScript(script, name, ExecutionContext.this);
                return null;
            }
        });
    }

    public boolean evalCondition(Object script, String name) {
        return evalCondition(script, name, null);
    }

    /**
     * Unboxes the Boolean the runner returns; a null result would fail at booleanValue.
     */
    public boolean evalCondition(final Object script, final String name, final Map<String, Object> additionalVariables) {
        final ScriptRunnerInterface jsRunner = getScriptRunner();
        return doWithParams(jsRunner, additionalVariables, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return jsRunner.evalCondition(script, name, ExecutionContext.this);
            }
        }).booleanValue();
    }

    /**
     * Compiles without caching; the caching overloads call it only on a cache miss.
     */
    public Script compileJSScript(String script, int optimizationLevel) {
        return new JSScript(script, optimizationLevel);
    }
    
    /**
     * The runner is asked for a string result, so the cast holds; null or empty script text
     * returns null.
     */
    public String evaluateJSScript(ScriptCache scriptCache, String scriptKey, String script) {
        return (String) evaluateJSScript(scriptCache, scriptKey, script, null, true);
    }

    public String evaluateJSScript(ScriptCache scriptCache, String scriptKey, String script, Map<String, Object> additionalVariables) {
        return (String) evaluateJSScript(scriptCache, scriptKey, script, additionalVariables, true);
    }

    /**
     * Returns the raw evaluation result rather than a string.
     */
    public Object executeJSScript(ScriptCache scriptCache, String scriptKey, String script) {
        return evaluateJSScript(scriptCache, scriptKey, script, null, false);
    }

    public Object executeJSScript(ScriptCache scriptCache, String scriptKey, String script, Map<String, Object> additionalVariables) {
        return evaluateJSScript(scriptCache, scriptKey, script, additionalVariables, false);
    }

    /**
     * No cache is passed, so the script is compiled again on every call with the default
     * optimization level.
     */
    public Object executeJSScript(String script, String name, Map<String, Object> additionalVariables) {
        return evaluateJSScript(null, name, script, additionalVariables, false);
    }

    public Object executeJSScript(String script, String name) {       
        return executeJSScript(script, name, null);
    }

    /**
     * Shared end of all cached and uncached JS overloads once a compiled Script exists.
     */
    private Object evaluateJSScript(final Script script, final String name, final Map<String, Object> additionalVariables, final boolean asString) {
        final JavaScriptRunner jsRunner = getJSScriptRunner();
        return doWithParams(jsRunner, additionalVariables, new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                return jsRunner.evalExpression(script, name, asString, ExecutionContext.this);
            }
        });
    }

    private Object evaluateJSScript(ScriptCache scriptCache, String scriptKey, String script, Map<String, Object> additionalVariables, boolean asString) {        
        // Null or empty script text yields null without compiling or touching the runner.
        if (script == null || script.length() == 0) {
            return null;
        }
        Script compiledScript = null;
        if (scriptCache != null) {
            // The cache is keyed by scriptKey, not by the text: once a key is filled, later calls
            // under that key reuse the stored Script whatever text they pass. Callers in this
            // class use the expression text itself as key, so equal texts share one compiled
            // script.
            compiledScript = scriptCache.get(scriptKey);
            if (compiledScript == null) {
                compiledScript = compileJSScript(script, scriptCache.getOptimizationLevel());
                scriptCache.put(scriptKey, compiledScript);
            }
        } else {
            // in cases, where script cache is not present, just execute the script without caching
            compiledScript = compileJSScript(script, JavaScriptContext.getDefaultOptimizationLevel());
        }
        return evaluateJSScript(compiledScript, scriptKey, additionalVariables, asString);
    }
    
    public String evalExpression(Object script, String name) {
        return evalExpression(script, name, null);
    }

    /**
     * Returns the runner's string result for the script; extra variables are scoped to this call.
     */
    public String evalExpression(final Object script, final String name, final Map<String, Object> additionalVariables) {
        final ScriptRunnerInterface jsRunner = getScriptRunner();
        return doWithParams(jsRunner, additionalVariables, new Callable<String>() {
            @Override
            public String call() throws Exception {
                return jsRunner.evalExpression(script, name, ExecutionContext.this);
            }
        });
    }

    /**
     * Sets each extra variable as a property on the runner, runs the callable, then deletes the
     * same keys. A checked exception from the callable is rethrown wrapped as an
     * AlraNoRuntimeException.
     */
    private <T> T doWithParams(ScriptRunnerInterface runner, Map<String, Object> additionalVariables, Callable<T> callable) {
        if (additionalVariables != null) {
            for (Map.Entry<String, Object> param : additionalVariables.entrySet()) {
                runner.putProperty(param.getKey(), param.getValue());
            }
        }
        T o = null;
        try {
            o = callable.call();
        } catch (Exception e) {
            throw AlraNoRuntimeException.asAlraNoRuntimeException(e);
        }
        if (additionalVariables != null) {
            for (String param : additionalVariables.keySet()) {
                runner.deleteProperty(param);
            }
        }
        return o;
    }
    
    /**
     * The cast holds because the string flag is passed, and null or empty text is returned
     * unchanged.
     */
    public String parseComponentValue(ScriptCache scriptCache, String text, String fieldname) {
        return (String) parseComponentValue(scriptCache, text, fieldname, true);
    }

    public Object parseComponentValue(ScriptCache scriptCache, String text, String fieldname, boolean returnResultAsString) {
        // Null or empty text is returned as is without evaluation.
        if (text == null || text.equals("")) {
            return text;
        }
        return parseComponentValue(scriptCache, text, fieldname, returnResultAsString, null);
    }

    /**
     * @param contextParams  entries of this map are set in the "system" namespace of the symbol table.
     */
    public Object parseComponentValue(ScriptCache scriptCache, String text, String fieldname, boolean returnResultAsString, Map<String, Object> contextParams) {
        // The timing period is closed in finally so it also ends when parsing throws.
        int period = ProcessServerInstrumentations.icParseComponentValue.begin();
        try {
            return parseJSValue(scriptCache, text, fieldname, returnResultAsString, contextParams);
        } finally {
            ProcessServerInstrumentations.icParseComponentValue.end(period);
        }
    }
    
    /**
     * Evaluates the text as an embedded JavaScript expression; the compiled script is cached under the field name.
     */
    public Object parseJSValue(ScriptCache scriptCache, String text, String fieldname, boolean returnResultAsString, Map<String, Object> contextParams) {
        // The cache is keyed by the field name, so the text is compiled only the first time a
        // field is seen; later text for the same field is ignored while the entry exists.
        // scriptCache must not be null here.
        Script d = scriptCache.get(fieldname);
        JavaScriptRunner javaScriptRunner= getJSScriptRunner();
        // Context params go into the system namespace of the runner's table, which is this
        // context's table since getScriptRunner just rebound it; they stay in the table after the
        // call.
        if (contextParams != null && !contextParams.isEmpty()) {
            SymbolTable symbolTable = javaScriptRunner.getSymbolTable();
            Iterator<Map.Entry<String, Object>> it = contextParams.entrySet().iterator();
            while(it.hasNext()){
                Map.Entry<String, Object> entry = it.next();
                symbolTable.set("system", entry.getKey(), entry.getValue());
            }

        }
        if (d != null) {
            // Cache hit: the stored script is evaluated and its result converted from a JS object
            // to a Java value.
            Object jsObject = javaScriptRunner.evalExpression(d, fieldname, returnResultAsString, this);
            return JSMapperHelperRegistry.fromJSScriptable(jsObject);
        }
        // On a compile failure the error and the script text are logged and rethrown, and nothing
        // is cached for the field.
        try {                                
            EmbededJScript ret = new EmbededJScript(text, scriptCache.getOptimizationLevel());                            
            d = ret;                            
            scriptCache.put(fieldname, d);
        } catch( Exception e ) {
            logCat.error("Error compiling expression" + e );
            logCat.error("Script: " + text);
            throw AlraNoRuntimeException.asAlraNoRuntimeException(e);
        }                
        Object jsObject = javaScriptRunner.evalExpression(d, fieldname, returnResultAsString, this);        
        return JSMapperHelperRegistry.fromJSScriptable(jsObject );            
    }

    public Object getParameter(String name) {
        if (logCat.isDebugEnabled()) {
            logCat.debug("ExecutionContext.getParameter(), name = " + name);
        }
        return symbolTable.get(name);
    }

    public  void setParameter(String name, Object value) throws AlraNoException {
        if (logCat.isDebugEnabled()) {
            logCat.debug("ExecutionContext.setParameter(), name = " + name + ", value = " + value);
        }
        symbolTable.set(name, value);
    }

    /**
     * The NamingException from the lookup is rethrown as an AlraNoException.
     */
    public UserTransaction getUserTransaction()  throws AlraNoException {
        try {
            return ServiceLocator.getDefaultInstance().getUserTransaction();
        } catch (NamingException e) {
            throw AlraNoException.asAlraNoException(e);
        }
    }

    public EJBWorkflowManagerResult getRequstedWorkflowManagerResult() {
        return requestedWorkflowManagerResult;
    }

    public void setRequstedWorkflowManagerResult(EJBWorkflowManagerResult requestedWorkflowManagerResult) {
        this.requestedWorkflowManagerResult = requestedWorkflowManagerResult;
    }

    /**
     * A second call without a new setSharedData returns null.
     */
    public Object getSharedData() {
        Object temp = sharedData;
        sharedData = null;
        return temp;
    }

    public void setSharedData(Object sharedData) {
        this.sharedData = sharedData;
    }

    public SymbolTable getSymbolTable() {
        return symbolTable;
    }

    public Stack<ExecutionJob> getStack() {
        return executionStack;
    }

    public boolean hasTask() {
        return task != null;
    }

    /**
     * Throws rather than returning null; callers that can run without a task check hasTask first.
     */
    @Override
    public Task getTask() throws WorkflowManagerException {
        if (task == null) {
            throw new WorkflowManagerException(MessageCache.getInstance().getMessage("component.common.ExecutionContext.task_is_null"));
        }else {
            return task;
        }
    }

    public void setTask(Task task) {
        this.task = task;
    }

    public Timestamp getLastLoggedDateTime() {
        return lastLoggedDateTime;
    }

    public void setLastLoggedDateTime(Timestamp lastLoggedDateTime) {
        this.lastLoggedDateTime = lastLoggedDateTime;
    }

    public ID<POType.ProcessItem> getLastLoggedProcessItemId() {
        return lastLoggedProcessItemId;
    }

    public void setLastLoggedProcessItemId(ID<POType.ProcessItem> lastLoggedProcessItemId) {
        this.lastLoggedProcessItemId = lastLoggedProcessItemId;
    }

    public BigDecimal getUserId() {
        return userId;
    }

    /**
     * Synchronized so that one lookup fills the cache. The locale is read from the user's Locale
     * attribute; if the lookup fails the error is logged and the empty initial string is passed to
     * parseLocale.
     */
    public synchronized Locale getUserLocale() {
        if (userLocale == null) {
            String locale = "";

            try {
                final Map userAttributes = SecurityDelegateFactory.getInstance().newInstance().getUserAttributes(ID.get((POType.WithNumericID) POType.User, userId));
                locale = (String)userAttributes.get("Locale");

                if (logCat.isDebugEnabled()) {
                    logCat.debug(">> locale for user is " + locale);
                }
            } catch (AlraNoException e) {
                logCat.error("Exception in getUserLocale", e);
            }

            userLocale = ExecutionContextUtils.parseLocale(locale);
        }

        return userLocale;
    }

    public void setUserLocale(Locale locale) {
        this.userLocale = locale;
    }

    /**
     * Clearing the cached locale makes the next getUserLocale call look it up for the new user.
     */
    public void setUserId(BigDecimal userId) {
        this.userId = userId;
        this.userLocale = null;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Any non-zero debugMode counts as debug mode.
     */
    public boolean isInDebugMode() {
        return debugMode != 0;
    }

    public int getDebugMode() {
        return debugMode;
    }

    public void setDebugMode(int debugMode) {
        this.debugMode = debugMode;
    }

    public boolean isDebugInfoDisplayed() {
        return debugInfoDisplayed;
    }

    public void setDebugInfoDisplayed(boolean debugInfoDisplayed) {
        this.debugInfoDisplayed = debugInfoDisplayed;
    }

    public boolean isProcessHalted() {
        return isProcessHalted;
    }

    public void setProcessHalted(boolean isProcessHalted) {
        this.isProcessHalted = isProcessHalted;
    }

    public Throwable getWebUIException() {
        return webUIException;
    }

    public void setWebUIException(Throwable webUIException) {
        this.webUIException = webUIException;
    }

    /**
     * All lookups resolve against the root context, so the reference must be root-relative, as the
     * stacked jobs' references are.
     */
    public TWProcess findProcessByRef(Reference<POType.TWProcess> processRef) throws AlraNoException {
        return TWProcessFactory.getInstance().findByPrimaryKey(getRootContext(), processRef);
    }

    /**
     * The quiet lookup is used where a missing process is tolerated; callers in this class treat a
     * null result as not found.
     */
    public TWProcess findProcessQuietylByRef(Reference<POType.TWProcess> processRef) throws AlraNoException {
        return TWProcessFactory.getInstance().findQuietlyByPrimaryKey(getRootContext(), processRef);
    }

    public TWProcess getCurrentProcess() throws WorkflowManagerException, AlraNoException {
        return findProcessByRef(getCurrentProcessRefFromRoot());
    }

    /**
     * Loaded by user id and cached until beforeResumeProcess or beforeExitEJBWorkflowManager
     * clears it.
     */
    public Collection<Breakpoint> getBreakpoints() throws AlraNoException {
        if (breakpoints == null) {
            breakpoints = BreakpointFactory.getInstance().findByUserId(ID.get((POType.WithNumericID) POType.User, userId));
        }
        return breakpoints;
    }

    public EJBWorkflowManagerInterface getEJBWorkflowManagerInterface() {
        return ejbWorkflowManagerInterface;
    }

    public void setEJBWorkflowManagerInterface(EJBWorkflowManagerInterface ejbWorkflowManagerInterface) {
        this.ejbWorkflowManagerInterface = ejbWorkflowManagerInterface;
    }

    @Override
    public String toString() {
        // Lists jobs from the bottom of the stack to the top, which is the order Stack iterates
        // in.
        StringBuffer buf = new StringBuffer();
        buf.append("ExecutionStack(");
        Iterator<ExecutionJob> stackIterator = executionStack.iterator();
        boolean isFirst = true;
        while (stackIterator.hasNext()) {
            if (isFirst) {
                isFirst = false;
            } else {
                buf.append(", ");
            }
            buf.append(stackIterator.next());
        }
        buf.append(")");
        buf.append(", SymbolTable(" + symbolTable + ")");
        buf.append(", sharedData = " + sharedData);
        return buf.toString();
    }

    /**
     * The top component is looked up only when jobs exist; a lookup failure is rethrown as a
     * runtime exception.
     */
    public Element toXML() {
        Element result = new Element("execution-context");
        if (hasJobs()) {
            String componentOnTopOfTheStack;
            try {
                componentOnTopOfTheStack = getComponentOnTopOfStack();
            } catch (Exception e) {
                throw AlraNoRuntimeException.asAlraNoRuntimeException(e);
            }
            result.setAttribute("component-on-top-of-stack", componentOnTopOfTheStack);
        }
        Iterator<ExecutionJob> stackIterator = executionStack.iterator();
        Element execStack = new Element("execution-stack");
        result.addContent(execStack);
        List<Element> stackElements = new LinkedList();
        // Inserting each job at index 0 reverses the stack's bottom-to-top order: a stack A, B, C
        // with C on top yields C, B, A, so the current job comes first.
        while (stackIterator.hasNext()) {
            ExecutionJob execJob = stackIterator.next();
            stackElements.add(0, execJob.toXML());
        }
        execStack.setContent(stackElements);
        // The symbol table is skipped when null.
        if (symbolTable != null) {
            result.addContent(symbolTable.toXML());
        }
        return result;
    }

    public Limits getLimits() {
        return LimitsImpl.getInstance();
    }

    public boolean isResolveInitialDefaultValues() {
        return resolveInitialDefaultValues;
    }

    public void setResolveInitialDefaultValues( boolean b ) {
        this.resolveInitialDefaultValues = b;
    }    

    public Reference<POType.TWProcess> getStartingProcessRef() {
        return startingProcessRef;
    }

    public Timestamp getCreationTime() {
        return creationTime;
    }

    public String getExecutionContextId() {
        return executionContextId;
    }

    public void setExecutionContextId(String executionContextId) {
        this.executionContextId = executionContextId;
    }

    public UserPreference getUserPreference() {
        return userPreference;
    }

    public void setUserPreference(UserPreference userPreference) {
        this.userPreference = userPreference;
    }

    public BPDTokenSnapshot getBPDTokenSnapshot() {
        return bpdTokenSnapshot;
    }

    /**
     * The key of the BPD activity this context runs for: the activity's flow object id, then the
     * ids of the sub-process activities around it, innermost first, each after a "!" (activity A
     * in sub-process S1 inside S2 gives "A!S1!S2"). The chain comes from the instance's execution
     * tree; a token no longer in the tree gives the bare flow object id. Null when the context
     * runs for no BPD token.
     */
    public String getTreeGuid() throws AlraNoException {
        if (bpdTokenSnapshot == null) {
            return null;
        }
        StringBuilder treeGuid = new StringBuilder(bpdTokenSnapshot.getLocationId().getObjectId());
        // The quiet lookup means a missing instance also yields the bare flow object id.
        BPDInstance instance = BPDInstanceFactory.getInstance().findQuietlyByPrimaryKey(
                ID.get(POType.BPDInstance, bpdTokenSnapshot.getBpdInstanceId().getData()));
        if (instance != null) {
            BPDExecutionTreeNode node = BPDInstanceDAO.getBPDExecutionContext(instance).getExecutionTree()
                    .findNodeHavingToken(bpdTokenSnapshot.getToken());
            // The root node has no flow object; every node below it stands for an activity.
            for (node = (node == null) ? null : node.getParent(); node != null && node.getFlowObjectId() != null; node = node.getParent()) {
                treeGuid.append('!').append(node.getFlowObjectId().getObjectId());
            }
        }
        return treeGuid.toString();
    }

    /**
     * Resolves the initial values of the starting process's parameters and variables.
     * @param parameterMappings
     * @throws AlraNoException
     */
    public void resolveDefaultValues(Map<String, Object> additionalVariables, Collection<ParameterMapping> parameterMappings) throws AlraNoException {
        // reversed map parameter id -> parameter mapping object
        HashMap<ID<POType.ProcessParameter>, ParameterMapping> parameterIdToParameterMapping = new HashMap();

        // Builds a parameter id to mapping index; if two mappings share a parameter id, the later
        // one in iteration order wins.
        if (parameterMappings != null) {
            Iterator<ParameterMapping> it = parameterMappings.iterator();
            while(it.hasNext()) {
                ParameterMapping current = it.next();
                parameterIdToParameterMapping.put(current.getParameterId(), current);
            }
        }

        // Defaults come from the starting process, not from whatever job is currently on top of
        // the stack.
        TWProcess process = TWProcessFactory.getInstance().findByPrimaryKey(getRootContext(), getStartingProcessRef());
        // temporary set for all parameter names
        Set<String> parameterNamesSet = new HashSet();

        // process input parameters first
        Iterator<TWProcessParameter> it = process.getProcessParameters().iterator();
        // Input parameters are resolved first and their names recorded, so an output parameter
        // with the same name is skipped afterwards.
        while(it.hasNext()) {
            TWProcessParameter processParameter = it.next();
            if (processParameter.isInputParameter()) {
                resolveDefaultInputParameterValue(process, processParameter, parameterIdToParameterMapping, additionalVariables);
                // add it to the parameter names set
                parameterNamesSet.add(processParameter.getName());
            }
        }

        // now process output parameters (only non-overriden ones though)
        Iterator<TWProcessParameter> it1 = process.getProcessParameters().iterator();
        // Output parameters whose name is already in the set are skipped; for example an input x
        // and an output x leave local.x with the input value, while an output-only y gets local.y
        // set to null. A repeated output name is handled once.
        while(it1.hasNext()) {
            TWProcessParameter processParameter = it1.next();
            if (!processParameter.isInputParameter()) {
                // add parameter name to the set and process
                if (parameterNamesSet.add(processParameter.getName())) {
                    resolveDefaultOutputParameterValue(process, processParameter);
                }
            }
        }

        // Process variables
        resolveVariablesDefaultValues(process);
    }

    /**
     * Chooses the value in this order: a mapping with useDefault false is evaluated as a script;
     * else a local.name key present in additionalVariables is used, even when its value is null;
     * else the declared default is evaluated; else null. For example, with no mapping and
     * additionalVariables holding local.x mapped to 5, local.x becomes 5 even if x has a default.
     */
    private void resolveDefaultInputParameterValue(TWProcess process, TWProcessParameter processParameter, Map<ID<POType.ProcessParameter>, ParameterMapping> parameterIdToParameterMapping, Map<String, Object> additionalVariables) throws AlraNoException {
        String defaultValue = processParameter.getDefaultValue();
        ParameterMapping parameterMapping = null;
        if (parameterIdToParameterMapping != null) {
            parameterMapping = parameterIdToParameterMapping.get(processParameter.getId());
        }        
        Object valueFromAdditionalVariables = null;
        boolean isValueSpecifiedInAdditionalVariables = false;
        if (additionalVariables != null) {
            valueFromAdditionalVariables = additionalVariables.get("local." + processParameter.getName());
            isValueSpecifiedInAdditionalVariables = additionalVariables.containsKey("local." + processParameter.getName());
        }
        Object calculatedValue = null;
        if (parameterMapping != null && !parameterMapping.getUseDefault()) {
            String parameterMappingValue = parameterMapping.getValue();
            // The mapping text serves as both cache key and script, so identical expressions share
            // one compiled script in the process's cache.
            calculatedValue = JSMapperHelperRegistry.fromJSScriptable(
                 executeJSScript(process.getParameterAndVariableExpressionsCache(), parameterMappingValue, parameterMappingValue)
            );            
        } else if (isValueSpecifiedInAdditionalVariables) {
            calculatedValue = valueFromAdditionalVariables;
        } else {
            if (processParameter.getHasDefault()) {
                calculatedValue = JSMapperHelperRegistry.fromJSScriptable(executeJSScript(process.getParameterAndVariableExpressionsCache(), defaultValue, defaultValue));
            }
        }
        setParameter("local." + processParameter.getName(), calculatedValue);
    }

    /**
     * Output parameters only get their local name declared with a null value; nothing is
     * evaluated.
     */
    private void resolveDefaultOutputParameterValue(TWProcess process, TWProcessParameter processParameter) throws AlraNoException {
        Object calculatedValue = null;
        setParameter("local." + processParameter.getName(), calculatedValue);
    }

    /**
     * Only variables with a default are set; others are left as the table already holds them.
     */
    public void resolveVariablesDefaultValues(TWProcess process) throws AlraNoException {
        Iterator<TWProcessVariable> processVariableterator = process.getProcessVariables().iterator();
        while (processVariableterator.hasNext()) {
            TWProcessVariable processVariable = processVariableterator.next();
            if (processVariable.getHasDefault()) {
                String defaultValue = processVariable.getDefaultValue();
                Object calculatedValue = JSMapperHelperRegistry.fromJSScriptable(executeJSScript(process.getParameterAndVariableExpressionsCache(), defaultValue, defaultValue));
                setParameter("local." + processVariable.getName(), calculatedValue);
            }
        }
    }

    /**
     * The declaration check is turned off so epv.assigndate can be written without a declaration,
     * and turned back on in finally even if the get or set throws. An existing value is kept, so
     * only the first call stores the date.
     */
    public void assignEpvVariables( Calendar current) throws AlraNoException {
        SymbolTable symbolTable = getSymbolTable();        
        symbolTable.enableVariableDeclarationCheck(false);       
        try {          
            Object assignDate = symbolTable.get("epv.assigndate");
            if ( assignDate == null) {
                symbolTable.set("epv.assigndate", current);
            }
        }
        finally {
            symbolTable.enableVariableDeclarationCheck(true);
        }
    }

    // Copies the tw_system.* entries of additionalVariables into the symbol table,
    // assigns the EPV variables and then resolves the default values
    // (expressions may use the EPV variables).
    public void init(Map<String, Object> additionalVariables, Collection<ParameterMapping> parameterMappings) throws AlraNoException {
        // Code reached during init that reads ExecutionContextRegistry sees this context; the
        // previous context is put back in finally. additionalVariables must be non-null here
        // because its key set is read directly.
        final ExecutionContext oldExecutionContext = ExecutionContextRegistry.getExecutionContext();
        ExecutionContextRegistry.setExecutionContext(this);

        try {
            Iterator<String> iterator = additionalVariables.keySet().iterator();
            while(iterator.hasNext()) {
                String key = iterator.next();
                // Only keys starting with tw_system. are copied; local.* keys are handled later by
                // the input parameter resolution.
                if (key.startsWith("tw_system.")) {
                    Object value = additionalVariables.get(key);
                    setParameter(key, value);
                }
            }
            // The EPV date is set before defaults are resolved so default expressions can read it.
            Calendar curDateTime = UtilityAllCore.getCurrentCalendar();
            assignEpvVariables(curDateTime);
            resolveDefaultValues(additionalVariables, parameterMappings);
        } finally {
            ExecutionContextRegistry.setExecutionContext(oldExecutionContext);
        }
    }

    public DebugContext getDebugContext() {
        return debugContext;
    }

    public void setDebugContext(DebugContext debugContext) {
        this.debugContext = debugContext;
    }

    /**
     * Builds a descriptor tree with two children of the root node: one listing the local
     * namespace's variable names, and one listing each stacked job, bottom to top, labelled by its
     * item's component type and name and carrying its process reference and item id.
     */
    public ServiceInstanceDescriptor describe() throws AlraNoException {
        ServiceInstanceDescriptor result = new ServiceInstanceDescriptor();
        ServiceInstanceNodeDescriptor nodeExecContext = result.getRootNode();
        // ...Local namespace
        ServiceInstanceNodeDescriptor nodeLocalVars = nodeExecContext.createChild(MessageCache.getInstance().getMessage("server.ejb.workflow.ServiceInstanceDescriptor.localNamespaceLabel"),
            4, null);
        // The local node stays empty when the namespace or its key set is null.
        if (symbolTable.getLocalNamespace() != null && symbolTable.getLocalNamespace().getKeys() != null) {
            Iterator<String> iterator = symbolTable.getLocalNamespace().getKeys().iterator();
            while(iterator.hasNext()) {
                String name = iterator.next();
                nodeLocalVars.createChild(name, 6, null);
            }
        }
        // ...Local namespace
        // ...Execution Stack
        ServiceInstanceNodeDescriptor nodeExecStack = nodeExecContext.createChild(MessageCache.getInstance().getMessage("server.ejb.workflow.ServiceInstanceDescriptor.executionStackLabel"),
            2, null);
        Iterator<ExecutionJob> iterator1 = executionStack.iterator() ;
        int i = 0;
        while(iterator1.hasNext()) {
            ExecutionJob currentJob = iterator1.next();
            TWProcess jobProcess = currentJob.getProcess(this);
            TWProcessItem jobItem = jobProcess.getItemById(currentJob.getProcessItemId());
            String itemTypeLabel = MessageCache.getInstance().getMessage("server.ejb.workflow.ServiceInstanceDescriptor.component." + jobItem.getTWComponentName());
            ServiceInstanceNodeDescriptor nodeExecStackNode = nodeExecStack.createChild(i, itemTypeLabel + " (" + jobItem.getName() + ")",
                3, null);
            nodeExecStackNode.setProcessRef(currentJob.getProcessRefFromRoot());
            nodeExecStackNode.setProcessItemId(currentJob.getProcessItemId());
        }
        // ...Execution stack
        return result;
    }

    /**
     * Generated on first request and kept for the life of the context, including across
     * serialization.
     */
    public String getExecutionContextGUID() {
        if (executionContextGUID == null) {
            executionContextGUID = GUID.generateGUID();
        }
        return executionContextGUID;
    }

    public boolean isNeverSaveExecutionContext() {
        return neverSaveExecutionContext;
    }

    public void setNeverSaveExecutionContext(boolean neverSaveExecutionContext) {
        this.neverSaveExecutionContext = neverSaveExecutionContext;
    }

    /**
     * One trace line per job, bottom to top; a process the quiet lookup cannot find gives a line
     * named Unknown with null context and id.
     */
    public List<RuntimeError.TwTraceLine> getTwTrace() throws AlraNoException {
        Stack<ExecutionJob> stack = getStack();
        List<RuntimeError.TwTraceLine> trace = new LinkedList();
        for (ExecutionJob item : stack) {
            VersioningContext context = null;
            ID<POType.TWProcess> id = null;
            String name = "Unknown";
            TWProcess process = TWProcessFactory.getInstance().findQuietlyByPrimaryKey(getRootContext(), item.getProcessRefFromRoot());
            if (process != null) {
                context = process.getVersioningContext();
                id = process.getId();
                name = process.getName();
            }
            trace.add(new RuntimeError.TwTraceLine(context, id, name));
        }
        return trace;
    }

    @Override
    public VersioningContext getRootVersioningContext() {
        return getRootContext();
    }

    public VersioningContext getRootContext() {
        return rootContext;
    }

    /**
     * @param rootContext Never null
     * @param newStartingProcessRef may be null, in which case the current starting process reference is kept
     */
    public void setRootContext(VersioningContext rootContext, Reference<POType.TWProcess> newStartingProcessRef) throws AlraNoException {
        // Nothing happens when the new context equals the current one; rootContext must not be
        // null because equals is called on it.
        if ( !rootContext.equals( this.rootContext ) )
        {
            this.rootContext = rootContext;
            if ( newStartingProcessRef != null )
                this.startingProcessRef = newStartingProcessRef;
            if ( this.startingProcessRef != null )
            {
                // Walks the stack bottom to top, each job rebasing its own reference from the one
                // returned for the job below it, starting from the starting process reference; so
                // job 2 is fixed relative to job 1's result, which was fixed relative to the
                // starting reference.
                Reference<POType.TWProcess> processRefFromRoot = startingProcessRef;
                for ( ExecutionJob job : executionStack )
                    processRefFromRoot = job.fixProcessRefFromRoot( processRefFromRoot );
            }
            // Symbol tables are refreshed after the references are rebased, so they pick up the
            // new versioning context.
            refreshSymbolTables();
        }
    }

    /**
     * Rebinds the namespaces to the deserialized root context and starting process; required
     * before the context is used again after deserialization.
     */
    public void restoreAfterDeserialization() throws AlraNoException {
        refreshSymbolTables();
    }

    /**
     * Does nothing unless both the starting reference and the root context are set, as with
     * contexts built from a bare symbol table. The root namespace is rebased first, then every
     * stacked job refreshes its own table.
     */
    protected void refreshSymbolTables() throws AlraNoException  {
        Reference<POType.TWProcess> processRefFromRoot = this.getStartingProcessRef();
        VersioningContext rootContext = this.getRootContext();
        if ( processRefFromRoot != null && rootContext != null )
        {
            ((SymbolTableNamespaceImpl) rootLocalNamespace).updateRootVersioningContext( rootContext, processRefFromRoot.getDependencyPath() );
            for ( ExecutionJob job : executionStack )
                job.refreshSymbolTable();
        }
    }

    /**
     * Returns the project of the snapshot of the root versioning context.
     */
    public Project getRootProject() throws AlraNoException {
        // Goes from the root context's snapshot id to the snapshot, then to its project id and the
        // project; each lookup may throw.
        ID<POType.Snapshot> snapshotId = getRootContext().getSnapshotId();
        Snapshot snapshot = SnapshotFactory.getInstance().findByPrimaryKey(snapshotId);
        ID<POType.Project> projectId = snapshot.getProjectId();
        return ProjectFactory.getInstance().findByPrimaryKey(projectId);
    }

    @Override
    public BPDInstanceId getBPDInstanceId() {
        // Null when the context does not run for a BPD token.
        if( bpdTokenSnapshot != null ) {
            return bpdTokenSnapshot.getBpdInstanceId();
        }
        return null;
    }




}
