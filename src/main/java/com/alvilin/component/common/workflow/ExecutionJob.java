/*
 * Runs one process item of a workflow process inside an ExecutionContext. The constructor resolves
 * the process and item, fixes the timing level and creates a worker for the item's component. Each
 * doJob call then runs, in order: pre-assignment scripts, a trace message, an optional debug stop,
 * the worker, and post-assignment scripts. The flags isPreAssignmentDone, isTraceMessageDone and
 * debugInfoDisplayed live on the job across calls, so a job run again (for example after a debug
 * stop, which returns null) skips steps that already finished. Other methods report save
 * behaviour, render the job as text or XML, and rebind it to a new process reference.
 */
package com.alvilin.component.common.workflow;

import com.alvilin.client.PsRegistryConstants;
import com.alvilin.client.event.DebugEvent;
import com.alvilin.client.event.EventAdapter;
import com.alvilin.client.persistence.Breakpoint;
import com.alvilin.client.persistence.TWProcess;
import com.alvilin.client.persistence.TWProcessFactory;
import com.alvilin.client.persistence.TWProcessItem;
import com.alvilin.client.persistence.TWProcessItemPrePost;
import com.alvilin.client.persistence.Task;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.component.common.worker.TWComponentWorker;
import com.alvilin.component.common.worker.TWComponentWorkerContext;
import com.alvilin.component.common.worker.TWComponentWorkerException;
import com.alvilin.component.common.worker.TWComponentWorkerFactory;
import com.alvilin.component.common.worker.TWComponentWorkerResult;
import com.alvilin.component.common.workflow.action.WebUIInteractionWMAction;
import com.alvilin.core.ExceptionHandler;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.AlraNoRuntimeException;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.core.config.common.ProcessItemComponentConfig;
import com.alvilin.core.script.js.JSScript;
import com.alvilin.core.script.js.AlraNoJavaScriptException;
import com.alvilin.core.util.MessageCache;
import com.alvilin.server.core.LocatableException;
import com.alvilin.server.core.SymbolTableNamespaceImpl;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;
import org.jdom.Element;
import org.mozilla.javascript.Script;

public class ExecutionJob implements Serializable
{
    /**
     * Values returned by getSaveExecutionContextBehaviour; toString maps each back to its name.
     */
    public static final int EXECUTION_CONTEXT_SAVE = 1;
    public static final int EXECUTION_CONTEXT_DO_NOT_SAVE = 2;
    public static final int EXECUTION_CONTEXT_SAVE_ONLY_IF_LAST_ON_THE_STACK =  3;

    /**
     * Root logger category for trace output; traceMessage appends the item's own category,
     * lower-cased, after a dot.
     */
    private static final String TRACE_ROOT_CATEGORY = "twtrace";
    static final long serialVersionUID = -1333274556371538455L;

    private static final Category logCat = Logger.getLogger(ExecutionJob.class);   

    /**
     * Filled once at class load from the server's execution-logger settings and indexed by the
     * three constants below.
     */
    private static boolean[] logThisLocation = new boolean[3];
    private static final int afterDoPreAssignmentLocation = 0;
    private static final int afterDoJob = 1;
    private static final int afterDoPostAssignmentLocation = 2;

    /**
     * Created once in the constructor from the item's component factory and reused by every doJob
     * call on this job.
     */
    TWComponentWorker worker;
    /**
     * Context given at construction; getSaveExecutionContextBehaviour, toXML,
     * getRootVersioningContext and fixProcessRefFromRoot use it, while doJob uses the context
     * passed to it.
     */
    ExecutionContext execContext;
    Reference<POType.TWProcess> processRefFromRoot;
    ID<POType.ProcessItem> processItemId;
    /**
     * The constructor always replaces this default, from either the process or the context.
     */
    char processTiming = 'N';
    /**
     * Set only after pre-assignment succeeds, so a later doJob on the same job skips it; after a
     * failure it stays false and a retry runs the scripts again.
     */
    boolean isPreAssignmentDone;
    /**
     * Keeps the trace message to at most one per job, even when doJob runs more than once.
     */
    boolean isTraceMessageDone;
    /**
     * Set when the job stops for debug and also when it passes the check without stopping, so each
     * job stops for debug at most once.
     */
    boolean debugInfoDisplayed;

    static {
        // Read only here, so a settings change after the class loads is not seen.
        logThisLocation[afterDoPreAssignmentLocation] =
            TWConfiguration.getInstance().getServer().getExecutionLogger().isLogAfterDoPreAssignment();
        logThisLocation[afterDoJob] =
            TWConfiguration.getInstance().getServer().getExecutionLogger().isLogAfterDoJob();
        logThisLocation[afterDoPostAssignmentLocation] =
            TWConfiguration.getInstance().getServer().getExecutionLogger().isLogAfterDoPostAssignment();
    }

    /**
     * Needs a non-null processItemId; the process is looked up through execContext and the stored
     * reference, and any lookup failure propagates as AlraNoException.
     */
    public ExecutionJob(ExecutionContext execContext, Reference<POType.TWProcess> processRefFromRoot, ID<POType.ProcessItem> processItemId)
        throws AlraNoException
    {
        if (logCat.isDebugEnabled()) {
            logCat.debug("BEGIN: ExecutionJob(), " +
                         "processId = " + processRefFromRoot + ", " +
                         "processItemId = " + processItemId);
        }

        // Checked before any field is set, so a job without an item is never built.
        if (processItemId == null) {
            throw new WorkflowManagerException(MessageCache.getInstance().getMessage("component.common.workflow.ExecutionJob.cannot_create_execution_job_process_item_id_is_null"));
        }
        this.execContext = execContext;
        this.processRefFromRoot = processRefFromRoot;
        this.processItemId = processItemId;

        TWProcess process = this.getProcess(execContext);
        TWProcessItem processItem = process.getItemById(processItemId);

        if (logCat.isDebugEnabled()) {
            logCat.debug("ExecutionJob(), process = " + process);
            logCat.debug("ExecutionJob(), processItem = " + processItem);
        }

        // The process's own timing wins unless it is null, empty or starts with 'I'; in those
        // cases the context's current timing is inherited. For example "D" gives 'D', while "I"
        // gives execContext.getCurrentProcessTiming().
        String timing = process.getProcessTimingLevel();
        if (timing != null &&
            timing.length() >= 1 &&
            timing.charAt(0) != 'I')
        {
            this.processTiming = timing.charAt(0);
        } else {
            this.processTiming = execContext.getCurrentProcessTiming();
        }

        // The factory is chosen by component name; the worker is then told which component id it
        // serves.
        TWComponentWorkerFactory workerFactory =
            TWComponentWorkerFactory.getInstance(processItem.getTWComponentName());
        this.worker = workerFactory.createWorker();
        worker.setTWComponentId(processItem.getTWComponentId());

        this.isPreAssignmentDone = false;
        this.isTraceMessageDone = false;
        this.debugInfoDisplayed = false;
    }

    public TWComponentWorker getWorker()
    {
        return worker;
    }

    // return the ID of the process item so it can be fetched directly using process.getItemById(pi.id)
    public ID<POType.ProcessItem> getProcessItemId()
    {
        return processItemId;
    }

    public char getProcessTiming()
    {
        return processTiming;
    }

    /**
     * Precedence: a missing item or a component that always saves gives SAVE. Otherwise the
     * component's "saveBehaviour" parameter decides when it is NEVER_SAVE or
     * SAVE_ONLY_IF_LAST_ON_THE_EXECUTION_STACK. Any other value, or none, falls back to the item's
     * own flag. For example, no parameter and getSaveExecutionContext() false give
     * EXECUTION_CONTEXT_DO_NOT_SAVE.
     */
    public int getSaveExecutionContextBehaviour()
        throws WorkflowManagerException
    {
        int result;

        TWProcess process;
        TWProcessItem processItem;
        // Any failure resolving the process or item is rethrown as WorkflowManagerException.
        try {
            process = this.getProcess(execContext);
            processItem = process.getItemById(getProcessItemId());
        } catch (Exception e) {
            throw WorkflowManagerException.asWorkflowManagerException(e);
        }

        if (processItem == null) {
            result = EXECUTION_CONTEXT_SAVE;
        } else if (processItem.getTWComponentPO().shouldAlwaysSaveExecutionContext()) {
            result = EXECUTION_CONTEXT_SAVE;
        } else {
            ProcessItemComponentConfig componentConfig =
                TWConfiguration.getInstance().getCommon().getProcessItemComponents().getComponentByName(
                    processItem.getTWComponentName());
            String saveBehaviour =
                componentConfig.getWorkerFactory().getParameterValue("saveBehaviour");
            // The component parameter overrides the item's own save flag.
            if ("NEVER_SAVE".equals(saveBehaviour)) {
                result = EXECUTION_CONTEXT_DO_NOT_SAVE;
            } else if ("SAVE_ONLY_IF_LAST_ON_THE_EXECUTION_STACK".equals(saveBehaviour)) {
                result = EXECUTION_CONTEXT_SAVE_ONLY_IF_LAST_ON_THE_STACK;
            } else {
                result = processItem.getSaveExecutionContext() ? EXECUTION_CONTEXT_SAVE : EXECUTION_CONTEXT_DO_NOT_SAVE;
            }
        }

        return result;
    }

    /**
     * Resolves the current processRefFromRoot, which fixProcessRefFromRoot may have replaced,
     * within the given context.
     */
    public TWProcess getProcess(ExecutionContext execContext) throws AlraNoException
    {
        return execContext.findProcessByRef(getProcessRefFromRoot());
    }

    /**
     * Resolves through the context's quiet lookup; fixProcessRefFromRoot treats a null result as
     * having no process or item.
     */
    public TWProcess getProcessQuietly(ExecutionContext execContext) throws AlraNoException
    {
        return execContext.findProcessQuietylByRef(getProcessRefFromRoot());
    }

    /**
     * In mode 2, breakpoints for other items are skipped. A conditional breakpoint whose condition
     * is false does not end the scan, so another breakpoint on the same item can still stop it;
     * the first match returns true. Any exception, including a failed condition evaluation, is
     * rethrown as WorkflowManagerException.
     */
    private boolean shouldStopForDebug(ExecutionContext execContext, TWProcessItem processItem)
        throws WorkflowManagerException
    {
        try {
            // debug mode 2: run until a breakpoint is hit
            if (execContext.getDebugMode() == 2) {
                // Check if we should stop at this breakpoint
                Iterator breakpoints = execContext.getBreakpoints().iterator();
                while (breakpoints.hasNext()) {
                    Breakpoint current = (Breakpoint)breakpoints.next();
                    if (processItem.getId().equals(current.getProcessItemId())) {
                        // This breakpoint applies to this process item; check its condition
                        if (!current.getIsConditionInUse()) {
                            if (logCat.isDebugEnabled()) {
                                logCat.debug("shouldStopForDebug(), "+
                                             "debugMode is DEBUG_MODE_RUN_TILL_BREAKPOINT, " +
                                             "returning true, getIsConditionInUse() = false");
                            }
                            return true;
                        }
                        // The message names the process item, so a bad breakpoint condition can be
                        // traced to where it was set.
                        String onErrorMessage = MessageCache.getInstance().getMessage("component.common.workflow.ExecutionJob.breakpoint_bad_condition", new Object[] { processItem.getName() });
                        if (execContext.evalCondition(current.getCondition(), onErrorMessage)) {
                            if (logCat.isDebugEnabled()) {
                                logCat.debug("shouldStopForDebug(), " +
                                             "debugMode is DEBUG_MODE_RUN_TILL_BREAKPOINT, " +
                                             "returning true, condition = " + current.getCondition());
                            }
                            return true;
                        }
                    }
                }
                
                if (logCat.isDebugEnabled()) {
                    logCat.debug("shouldStopForDebug(), debugMode is DEBUG_MODE_RUN_TILL_BREAKPOINT, returning false");
                }
                return false;
            } else {
                // Otherwise stop only in regular debug mode (1)
                return (execContext.getDebugMode() == 1);
            }
        } catch (Exception e) {
            throw WorkflowManagerException.asWorkflowManagerException(e);
        }
    }

    /**
     * Names the task by id and subject when the context has one; otherwise it names the item's
     * parent process.
     */
    private String getDebugCaption(ExecutionContext execContext, TWProcessItem processItem)
        throws WorkflowManagerException
    {
        String debugCaption;
        if (execContext.hasTask()) {
            debugCaption =  MessageCache.getInstance().getMessage("component.common.workflow.ExecutionJob.debug_caption_task", new Object[] { execContext.getTask().getTaskId(), execContext.getTask().getSubject() });
        } else
        {
            debugCaption =  MessageCache.getInstance().getMessage("component.common.workflow.ExecutionJob.debug_caption_process", new Object[] { processItem.getParent().getName() });
        }
        return debugCaption;
    }

    /**
     * Returns the worker's result, or null when the job stops for debug. Each stage is followed by
     * an interrupt check, and each stage's failure is wrapped as a WorkflowProcessItemException
     * typed PRE, ITEM or POST. The item's location is attached to the lowest locatable cause
     * first.
     */
    public TWComponentWorkerResult doJob(ExecutionContext execContext)
        throws TWComponentWorkerException, WorkflowManagerException, WorkflowProcessItemException
    {
        TWComponentWorkerResult workerResult = null;
        TWProcess process = null;
        TWProcessItem processItem = null;
        try {
            process = this.getProcess(execContext);
            processItem = process.getItemById(this.getProcessItemId());
        } catch (Exception e) {
            throw WorkflowManagerException.asWorkflowManagerException(e);
        }

        // Thread.interrupted() clears the thread's interrupt flag while it checks; an interrupted
        // job fails with an unchecked exception instead of going on to the next stage.
        if (Thread.interrupted()) {
            throw(new RuntimeException("Execution Job has been interrupted by peer."));
        }

        try {
            // Published before pre-assignment, so the parameter is already set when the scripts
            // and the worker run.
            execContext.setParameter(
                "tw_system.component_id",
                ID.toExternalString(processItem.getTWComponentPO().getId()));
        } catch (AlraNoException e) {
            throw new TWComponentWorkerException(e);
        }

        if (!isPreAssignmentDone)
        {
            try
            {
                this.doPreAssignment(execContext,processItem);
            }
            catch (Throwable t)
            {
                // The process and item names plus TYPE_PRE are attached to the cause found by
                // ExceptionHandler.findLowestLocatable. A JavaScript exception gets them as one
                // string, for example "Process: 'P' ProcessItem: 'I' Type: '<TYPE_PRE>'".
                Throwable t1 = ExceptionHandler.findLowestLocatable(t);
                if(t1 instanceof LocatableException)
                    ((LocatableException) t1).setLocation(process.getName(),processItem.getName(),WorkflowProcessItemException.TYPE_PRE);
                if(t1 instanceof AlraNoJavaScriptException)
                    ((AlraNoJavaScriptException) t1).setLocation("Process: '"+process.getName()+"' ProcessItem: '"+processItem.getName()+"'"+" Type: '"+WorkflowProcessItemException.TYPE_PRE +"'");
                throw new WorkflowProcessItemException(WorkflowProcessItemException.TYPE_PRE,t1);
            }
            // Reached only when doPreAssignment returned normally.
            this.isPreAssignmentDone = true;
        }

        if (Thread.interrupted()) {
            throw(new RuntimeException("Execution Job has been interrupted by peer."));
        }

        // The trace text is substituted through the context, so it can include runtime values;
        // tracing of the context itself is optional and follows the message.
        if (!this.isTraceMessageDone && processItem.getIsTraceEnabled())
        {
            String substitutedMessage = execContext.parseComponentValue(processItem.precompiled,
                                                                        processItem.getTraceMessage(),
                                                                        "traceMessage");
            traceMessage(processItem,execContext,substitutedMessage);
            if (processItem.getIsExecutionContextTraced())
            {
                traceMessage(processItem,execContext,"ExecutionContext: " + execContext);
            }
            this.isTraceMessageDone = true;
        }

        if (execContext.getWebUIException() != null) {
            // Rethrow a pending WebUI failure from here, so we can associate a process/process-item with it
            Throwable t = execContext.getWebUIException();
            // Cleared before the throw, so the same WebUI failure is not raised again on the next
            // call.
            execContext.setWebUIException(null);
            throw new WorkflowProcessItemException(WorkflowProcessItemException.TYPE_ITEM, t);
        }

        if (execContext.isInDebugMode() && !this.debugInfoDisplayed
            && shouldStopForDebug(execContext, processItem))
        {
            // Set before the result is built, so a later doJob on this job goes on to the worker
            // without stopping.
            this.debugInfoDisplayed = true;
            // Stop here: hand back a debug result carrying a snapshot of the execution context
            EJBWorkflowManagerResult workflowManagerResult = new EJBWorkflowManagerResult(5, execContext.toXML());
            execContext.setRequstedWorkflowManagerResult(workflowManagerResult);
    
            try {
                // Without distributed events, the stop is signalled only through the requested
                // result stored in the context.
                if (TWConfiguration.getInstance().getServer().isDistributedEventsEnabled())
                {
                    String debugCaption = getDebugCaption(execContext, processItem);
                    // Log event about debug
                    Reference<POType.TWProcess> rootProcessId = execContext.getStartingProcessRef();
    
                    DebugEvent event = new DebugEvent(execContext.getExecutionContextGUID(), execContext.getDebugContext(), debugCaption,
                                                      execContext.getUserName(), this.getProcessRefFromRoot(), processItemId,
                                                      execContext.getEJBWorkflowManagerInterface());
                    event.setRootVersioningContext(execContext.getRootContext());
                    event.setRootProcessRef(rootProcessId);
                    event.setUserId(execContext.getUserId());
                    // The BPD instance id is added only when the context holds a token snapshot.
                    if (execContext.getBPDTokenSnapshot() != null)
                        event.setBpdInstanceId(execContext.getBPDTokenSnapshot().getBpdInstanceId().getData());
                    event.setDescriptor(execContext.describe());

                    sendEvent(event);
                }
                // Returns null instead of a worker result; the worker does not run on this call.
                return null;
            } catch (Exception e) {
                throw WorkflowManagerException.asWorkflowManagerException(e);
            }
        }
        // Reached when no stop happens; it also stops any later call on this job from pausing.
        this.debugInfoDisplayed = true;

        // A fresh worker context is built on each call from the context passed in and the item
        // just resolved.
        worker.setWorkerContext(new TWComponentWorkerContext(execContext, processItem));

        try {
            workerResult = worker.doJob(processItem.getTWComponentPO());
        } catch (Throwable t) {
            // Same tagging as pre-assignment, but with TYPE_ITEM.
            Throwable t1 = ExceptionHandler.findLowestLocatable(t);
            if(t1 instanceof LocatableException)
                ((LocatableException) t1).setLocation(process.getName(),processItem.getName(),WorkflowProcessItemException.TYPE_ITEM);
            if(t1 instanceof AlraNoJavaScriptException)
                ((AlraNoJavaScriptException) t1).setLocation("Process: '"+process.getName()+"' ProcessItem: '"+processItem.getName()+"'"+" Type: '"+WorkflowProcessItemException.TYPE_ITEM +"'");
            throw new WorkflowProcessItemException(WorkflowProcessItemException.TYPE_ITEM, t1);
        }

        if (Thread.interrupted()) {
            throw(new RuntimeException("Execution Job has been interrupted by peer."));
        }

        // Post-assignments are not run here for WebUI interactions or when the worker asks to skip them
        if (!(workerResult.getWorkflowManagerAction() instanceof WebUIInteractionWMAction) &&
                workerResult.isDoPostAssignments())
        {
            try {
                // Post-assignment failures are tagged TYPE_POST, so they can be told apart from
                // errors in the item itself.
                this.doPostAssignment(execContext,processItem);
            } catch (Throwable t) {

                Throwable t1 = ExceptionHandler.findLowestLocatable(t);
                if(t1 instanceof LocatableException)
                    ((LocatableException) t1).setLocation(process.getName(),processItem.getName(),WorkflowProcessItemException.TYPE_POST);
                if(t1 instanceof AlraNoJavaScriptException)
                    ((AlraNoJavaScriptException) t1).setLocation("Process: '"+process.getName()+"' ProcessItem: '"+processItem.getName()+"'"+" Type: '"+WorkflowProcessItemException.TYPE_POST +"'");
                throw new WorkflowProcessItemException(WorkflowProcessItemException.TYPE_POST,t1);
            }

            if (Thread.interrupted()) {
                throw(new RuntimeException("Execution Job has been interrupted by peer."));
            }
        } else {

            // The interrupt check also runs on this branch, so skipping post-assignment does not
            // skip it.
            if (Thread.interrupted()) {
                throw(new RuntimeException("Execution Job has been interrupted by peer."));
            }

            try {
                // When post-assignment is skipped, a debug event is still sent in debug mode with
                // distributed events on, but no stop or requested result is set and the worker
                // result is returned.
                if (execContext.isInDebugMode() && TWConfiguration.getInstance().getServer().isDistributedEventsEnabled()) {
                    String debugCaption = getDebugCaption(execContext, processItem);

                    DebugEvent debugEvent = new DebugEvent(execContext.getExecutionContextGUID(), execContext.getDebugContext(), debugCaption,
                                                           execContext.getUserName(), this.getProcessRefFromRoot(), processItemId,
                                                           execContext.getEJBWorkflowManagerInterface());
                    debugEvent.setRootVersioningContext(execContext.getRootContext());
                    debugEvent.setRootProcessRef(execContext.getStartingProcessRef());
                    debugEvent.setUserId(execContext.getUserId());
                    if (execContext.getBPDTokenSnapshot() != null)
                        debugEvent.setBpdInstanceId(execContext.getBPDTokenSnapshot().getBpdInstanceId().getData());
                    debugEvent.setDescriptor(execContext.describe());

                    sendEvent(debugEvent);
                }
            } catch (Exception e) {
                throw WorkflowManagerException.asWorkflowManagerException(e);
            }
        }
        return workerResult;
    }

    /**
     * The event adapter is looked up in the Registry on each send.
     */
    private void sendEvent(Serializable event) throws AlraNoException
    {
        EventAdapter eventAdapter = Registry.getInstance().getObject(PsRegistryConstants.EVENT_ADAPTER);
        eventAdapter.sendEvent(event);
    }

    @Override
    public String toString()
    {
        // Includes the worker's own string form and the save behaviour, which needs the stored
        // context to resolve the process.
        StringBuffer buf = new StringBuffer();
        buf.append("ExecutionJob(");
        buf.append("worker("+this.worker+")");
        buf.append(", processItemId = " + processItemId);
        buf.append(", processTiming = " + processTiming);
        buf.append(", saveExecutionContextBehaviour = ");
        try {
            // Resolves the process again, so toString can throw AlraNoRuntimeException when the
            // process cannot be found.
            switch (getSaveExecutionContextBehaviour())
            {
            case EXECUTION_CONTEXT_SAVE:
                buf.append("EXECUTION_CONTEXT_SAVE");
                break;
            case EXECUTION_CONTEXT_DO_NOT_SAVE:
                buf.append("EXECUTION_CONTEXT_DO_NOT_SAVE");
                break;
            case EXECUTION_CONTEXT_SAVE_ONLY_IF_LAST_ON_THE_STACK:
                buf.append("EXECUTION_CONTEXT_SAVE_ONLY_IF_LAST_ON_THE_STACK");
                break;
            // getSaveExecutionContextBehaviour returns only the three constants above, so this
            // branch is not taken by the shown code.
            default:
                buf.append("UNKNOWN");
                break;
            }
        } catch (Exception e) {
            throw AlraNoRuntimeException.asAlraNoRuntimeException(e);
        }
        buf.append(")");
        return buf.toString();
    }

    /**
     * Builds an execution-job element holding a process-item element (process-name, component-name
     * and name attributes), then the worker's XML. The process is found through TWProcessFactory
     * with the root versioning context, not through the execution context, and any failure becomes
     * an AlraNoRuntimeException.
     */
    public Element toXML()
    {
        Element result = new Element("execution-job");

        Element processItemElement = new Element("process-item");
        result.addContent(processItemElement);
        try {
            VersioningContext context = getRootVersioningContext();
            TWProcess process = TWProcessFactory.getInstance().findByPrimaryKey(context, this.getProcessRefFromRoot());
            processItemElement.setAttribute("process-name", process.getName());
            TWProcessItem processItem = process.getItemById(getProcessItemId());
            processItemElement.setAttribute("component-name", processItem.getTWComponentName());
            processItemElement.setAttribute("name", processItem.getName());
        } catch (Exception e) {
            throw AlraNoRuntimeException.asAlraNoRuntimeException(e);
        }

        result.addContent(worker.toXML());
        return result;
    }
    
    public Reference<POType.TWProcess> getProcessRefFromRoot() {
        return processRefFromRoot;
    }
    
    /**
     * Read from the stored execution context, not from any context passed to doJob.
     */
    public VersioningContext getRootVersioningContext() {
        return execContext.getRootContext();
    }

    // ---------------------------------
    // Assignment related "stuff" below here
    // ---------------------------------
    private void doPreAssignment(ExecutionContext execContext, TWProcessItem processItem)
        throws WorkflowManagerException
    {
        // Trace symbol table if tracing
        if (processItem.getIsTraceEnabled() &&
            processItem.getTraceSymbolTableBeforePreAssignment())
        {
            traceSymbolTable(processItem,"Before PreAssignment",execContext);
        }

        execContext.getSymbolTable();
        try {
            // Scripts run only if the item has them. LocatableException and
            // AlraNoJavaScriptException are rethrown unchanged, so doJob can attach the location
            // to them; any other exception is wrapped as WorkflowManagerException.
            if (processItem.hasPreAssignmentScript()) {
                doJSPreAssignment(execContext,processItem);
            }
        }  catch (Exception e) {
            if(e instanceof LocatableException)
                throw (LocatableException) e;
            else
            {
                if(e instanceof AlraNoJavaScriptException)
                {
                    throw (AlraNoJavaScriptException) e;
                }
            }
            throw WorkflowManagerException.asWorkflowManagerException(e);
        }


        // Trace symbol table if tracing
        if (processItem.getIsTraceEnabled() &&
            processItem.getTraceSymbolTableAfterPreAssignment())
        {
            traceSymbolTable(processItem,"After PreAssignment",execContext);
        }
    }

    private void doPostAssignment(ExecutionContext execContext, TWProcessItem processItem)
        throws WorkflowManagerException
    {
        // Trace symbol table if tracing
        if (processItem.getIsTraceEnabled() &&
            processItem.getTraceSymbolTableBeforePostAssignment())
        {
            traceSymbolTable(processItem,"Before PostAssignment",execContext);
        }

        execContext.getSymbolTable();
        try {
            // Mirrors doPreAssignment, but uses the post-assignment scripts and the before/after
            // post-assignment trace switches.
            if (processItem.hasPostAssignmentScript()) {
                doJSPostAssignment(execContext,processItem);
            }
        }  catch (Exception e) {
            if(e instanceof LocatableException)
                throw (LocatableException) e;
            else
            {
                if(e instanceof AlraNoJavaScriptException)
                    throw (AlraNoJavaScriptException) e;
            }
            throw WorkflowManagerException.asWorkflowManagerException(e);
        }


        // Trace symbol table if tracing
        if (processItem.getIsTraceEnabled() &&
            processItem.getTraceSymbolTableAfterPostAssignment())
        {
            traceSymbolTable(processItem,"After PostAssignment",execContext);
        }
    }

    /**
     * Prefixes the symbol table's string form with a label, for example "Before PreAssignment,
     * SymbolTable: ...".
     */
    private void traceSymbolTable(TWProcessItem processItem,
                                  String traceMessage,
                                  ExecutionContext execContext)
        throws WorkflowManagerException
    {
        traceMessage(processItem,execContext,traceMessage+", SymbolTable: "+execContext.getSymbolTable());
    }

    private void traceMessage(TWProcessItem processItem,
                              ExecutionContext execContext,
                              String message)
        throws WorkflowManagerException
    {
        String traceCategory;
        // A null or empty item category logs under the root. Otherwise the substituted category is
        // lower-cased and appended, so "Orders" logs under "twtrace.orders".
        if (processItem.getTraceCategory() != null && processItem.getTraceCategory().length() != 0 )
        {
            String substitutedCategory = execContext.parseComponentValue(processItem.precompiled,
                                                                         processItem.getTraceCategory(),
                                                                         "traceCategory");
            traceCategory = TRACE_ROOT_CATEGORY + "." + substitutedCategory.toLowerCase();
        } else {
            traceCategory = TRACE_ROOT_CATEGORY;
        }

        // Now log the message
        BigDecimal traceLevel = processItem.getTraceLevel();
        Category traceCat = Logger.getLogger(traceCategory);
        // Stays empty when there is no task, giving "user, message"; with task 42 the text becomes
        // "user, taskId = 42, message".
        String s = "";
        // if it is a user task
        if ( execContext.hasTask() )
        {
            Task task = execContext.getTask();
            s = ", taskId = "+task.getTaskId();
        }
        message = execContext.getUserName() + s  + ", " + message;
        // Debug, info and warning levels map to their log4j methods; any other level, including
        // null, logs as error.
        if (TWProcessItem.TRACE_LEVEL_DEBUG.equals(traceLevel))
            traceCat.debug(message);
        else if (TWProcessItem.TRACE_LEVEL_INFO.equals(traceLevel))
            traceCat.info(message);
        else if(TWProcessItem.TRACE_LEVEL_WARNING.equals(traceLevel))
            traceCat.warn(message);
        else
            traceCat.error(message);
    }

    /**
     * The compiled script is cached on the process item, so it is compiled once for that item
     * object and shared by every job that runs it. The evaluation label is "Pre " plus the item
     * id.
     */
    private void doJSPreAssignment(ExecutionContext execContext, TWProcessItem pi)
            throws AlraNoException {
        // compile the script held by pi, if it hasn't already been
        if (pi.getCompiledPreAssignment() == null) {
            pi.setCompiledPreAssignment(compileAssignments(pi.getPreAssignmentScripts()));
        }

        execContext.evalScript(pi.getCompiledPreAssignment(), "Pre "+this.getProcessItemId());
    }

    // Runs the post-assignment scripts of the process item, compiling them first if needed.
    private void doJSPostAssignment(ExecutionContext execContext, TWProcessItem pi)
        throws AlraNoException
    {
        // compile the script held by pi, if it hasn't already been
        if (pi.getCompiledPostAssignment() == null) {
            // Cached the same way as the pre-assignment script, and labelled "Post " plus the item
            // id.
            pi.setCompiledPostAssignment(compileAssignments(pi.getPostAssignmentScripts()));
        }

        execContext.evalScript(pi.getCompiledPostAssignment(), "Post "+this.getProcessItemId());
    }

    /**
     * Joins the scripts in list order after a one-line header, with nothing inserted between them.
     * For example, "a=1;" and "b=2;" give "// Assignment script\na=1;b=2;". An empty list gives
     * only the header. Each element must be a TWProcessItemPrePost, or the cast throws.
     */
    public Script compileAssignments(List assignmentScripts)
    {
        StringBuffer script = new StringBuffer("// Assignment script\n");
        Iterator i = assignmentScripts.iterator();
        while (i.hasNext()) {
            TWProcessItemPrePost prePost = (TWProcessItemPrePost)i.next();
            script.append(prePost.getScript());
        }
        if (logCat.isDebugEnabled()) {
            logCat.debug("Script from "+assignmentScripts+" is:\n" + script);
        }
        return new JSScript(script.toString());
    }

    public Reference<POType.TWProcess> fixProcessRefFromRoot(Reference<POType.TWProcess> newProcessRefFromRoot) throws AlraNoException {
        // Stored first, so the quiet lookup below resolves the process through the new reference.
        this.processRefFromRoot = newProcessRefFromRoot;
        
    	TWProcess process = getProcessQuietly(execContext);
        TWProcessItem item = process == null ? null : process.getItemById(getProcessItemId());
        // The worker may return its own replacement reference. That reference is returned, but the
        // field keeps newProcessRefFromRoot.
        Reference<POType.TWProcess> updatedRefFromRoot = worker.fixProcessRefFromRoot(getRootVersioningContext(), newProcessRefFromRoot, process, item);
        return updatedRefFromRoot != null ? updatedRefFromRoot : processRefFromRoot;
    }
    
    /**
     * Does nothing when the worker has no local symbol table. Otherwise it rebinds the table to
     * the root versioning context and the dependency path of the current processRefFromRoot, so a
     * reference changed by fixProcessRefFromRoot reaches the table only if this runs afterwards.
     */
    public void refreshSymbolTable()
    {
    	SymbolTableNamespaceImpl table = (SymbolTableNamespaceImpl) worker.getLocalSymbolTable();
    	if (table != null) 
    	{
    		table.updateRootVersioningContext(getRootVersioningContext(), processRefFromRoot.getDependencyPath());
    	}
    }
}
