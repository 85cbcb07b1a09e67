/*
 * Runs a service workflow engine as a stateful session bean. Each resume call loads or creates an
 * ExecutionContext, loads the caller's variables and the current user into it, and then runs the
 * job on top of the context's stack. Each job's worker may return a workflow action, and the loop
 * applies it and repeats until no jobs remain or a job requests a result. Task-based runs reload
 * the Task and the stored context and save them back through TXCommand transactions.
 * Standalone-process and UCA runs instead keep the context in the bean between calls, so they need
 * the two-argument ejbCreate first. A failed step is routed to the nearest error handler on the
 * job stack, or else reported as a BPD activity exception or a WorkflowManagerException.
 */
package com.alvilin.server.ejb.workflow;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.bpd.runtime.engine.BPDToken;
import com.alvilin.bpd.runtime.engine.BPDTokenSnapshot;
import com.alvilin.client.delegate.RuntimeErrorAPIDelegateFactory;
import com.alvilin.client.delegate.RuntimeServicesDelegateFactory;
import com.alvilin.client.delegate.SecurityDelegateFactory;
import com.alvilin.client.persistence.BPDTransferDataHelper;
import com.alvilin.client.persistence.BPDTransferDataHelperFactory;
import com.alvilin.client.persistence.TWProcess;
import com.alvilin.client.persistence.TWProcessItem;
import com.alvilin.client.persistence.TWProcessParameter;
import com.alvilin.client.persistence.Task;
import com.alvilin.client.persistence.TaskFactory;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.BasedReference;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.ResolvedID;
import com.alvilin.client.persistence.common.versioning.ReferenceFixerHelper;
import com.alvilin.client.persistence.common.versioning.ReferenceHelper;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.component.common.worker.TWComponentWorkerContext;
import com.alvilin.component.common.worker.TWComponentWorkerResult;
import com.alvilin.component.common.workflow.EJBWorkflowManagerResult;
import com.alvilin.component.common.workflow.ExecutionContext;
import com.alvilin.component.common.workflow.ExecutionContextHelper;
import com.alvilin.component.common.workflow.ExecutionContextRegistry;
import com.alvilin.component.common.workflow.ExecutionJob;
import com.alvilin.component.common.workflow.WorkflowManagerException;
import com.alvilin.component.common.workflow.WorkflowProcessItemException;
import com.alvilin.component.common.workflow.action.ContinueWithProcessItemWMAction;
import com.alvilin.component.common.workflow.action.WMAction;
import com.alvilin.component.subprocess.worker.SubProcessWorker;
import com.alvilin.component.trackingpoint.worker.TrackedValuesRecord;
import com.alvilin.core.ExceptionHandler;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.UserInfo;
import com.alvilin.core.UserPreference;
import com.alvilin.core.UtilityAllCore;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.core.util.MessageCache;
import com.alvilin.data.RuntimeError;
import com.alvilin.errors.RuntimeErrorUtils;
import com.alvilin.instrumentation.ProcessServerInstrumentations;
import com.alvilin.server.core.ExceptionMapper;
import com.alvilin.server.core.PKGenerator;
import com.alvilin.server.core.PKGeneratorSingleton;
import com.alvilin.server.core.SymbolTable;
import com.alvilin.server.core.TXCommand;
import com.alvilin.server.core.TaskCore;
import com.alvilin.server.core.TaskUtil;
import com.alvilin.server.core.UserCore;
import com.alvilin.server.ejb.bpd.BPDEngineServicesCore;
import com.alvilin.server.processmonitor.mon.ServiceMon;
import com.alvilin.server.queue.TransferQueue;
import com.alvilin.userorg.UserOrgModule;
import com.alvilin.utility.ThunderdomeMarker;
import com.alvilin.utility.spring.ProgrammaticTransactionSupport;

import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;
import java.util.TimeZone;
import java.util.WeakHashMap;

import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.rmi.PortableRemoteObject;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;
import org.jdom.Element;

/**
 * The fields below carry state from one resume call to the next. The container serializes calls to
 * a stateful bean, so the fields are read and written without locking.
 */
public class EJBWorkflowManagerBean
    implements SessionBean
{
    private static final Category logger = Logger.getLogger(EJBWorkflowManagerBean.class);

    /**
     * These values double as indexes into engineBehaviorStrings for debug logging, so each must
     * stay between 0 and 2 and match its position in that array.
     */
    private static final int ENGINE_BEHAVIOR_USE_TASK = 0;
    private static final int ENGINE_BEHAVIOR_STANDALONE_PROCESS = 1;
    private static final int ENGINE_BEHAVIOR_UCA = 2;

    /**
     * The order must follow the numeric constants above; doResumeWorkflowEngine indexes this array
     * with the engineBehavior argument.
     */
    private static final String[] engineBehaviorStrings = {
            "ENGINE_BEHAVIOR_USE_TASK",
            "ENGINE_BEHAVIOR_STANDALONE_PROCESS",
            "ENGINE_BEHAVIOR_UCA"
    };

    /**
     * This will track "in-flight" beans; It is only populated if the environment property
     * "alrano.monitoring.thread" is set to "true."  Otherwise, new beans are ignored.
     */
    private static final Map<EJBWorkflowManagerBean, Object> currentWorkflowBeans = Collections.synchronizedMap( new WeakHashMap<EJBWorkflowManagerBean, Object>() );

    /**
     * Set by the container through setSessionContext. It is used both to read the caller's
     * principal name and to obtain this bean's own EJB object, which workers use to call back into
     * the manager.
     */
    private SessionContext sessionContext = null;
    /**
     * Overwritten at the start of every doResumeWorkflowEngine call, so it holds null after a
     * standalone or UCA resume even if a task-based call came before.
     */
    private BigDecimal taskId;
    /**
     * Cached between calls. Task-based beans set it to null on passivation, activation and
     * failure, which forces the next resume to reload it from task storage. Standalone and UCA
     * beans keep it for their whole life.
     */
    private ExecutionContext execContext;
    /**
     * Only the two-argument ejbCreate and the standalone/UCA branch of a resume set this field.
     * Task-based resumes build a local root context from the task instead and never touch it.
     */
    private VersioningContext rootContext;
    /**
     * The starting process for standalone and UCA runs. updateProcessRef may replace it when the
     * runtime root context changes and the old reference no longer resolves.
     */
    private BasedReference<POType.TWProcess> initialProcessRef;

    /**
     * Starts as the behaviour chosen by ejbCreate and is then overwritten by every resume. It
     * decides whether passivation drops the context, and whether the GUID and expression helpers
     * load the task.
     */
    private int engineType;
    /**
     * Exposed together with lastResumeTime through getters for the in-flight bean monitoring list.
     */
    private Date beanCreation = null;
    private Date lastResumeTime = null;

    private static final TimeZone defaultTimezone = TimeZone.getDefault();

    public static final String fileVersion = "#%#Id#%#";

    static {
        // intialize IBMJCE Provider
        try {
            // Loads the JCE provider class by name, instantiates it and appends it to the JVM
            // provider list. Any failure, including a missing class, is only logged, so class
            // initialization still succeeds.
            Security.addProvider( (Provider) Class.forName( "com.ibm.crypto.provider.IBMJCE" ).newInstance() );
        }
        catch ( Exception e ) {
            logger.error( "Exception initializing IBMJCE Crypto Provider: WS-Security may not work correctly", e );
        }
    }

    /**
     * Maps a principal name to its user id through UserOrgModule and converts that id to a
     * BigDecimal. Resumes use it for ownership checks and for the tw_system.user_id variable.
     */
    private BigDecimal getCurrentUserId(String username, UserPreference userPreference) throws AlraNoException
    {

        return ID.getBigDecimal(UserOrgModule.getInstance().getIdFromPrincipalName(username, userPreference));
    }

    /**
     * Starts from the container's principal, resolves it to a user id, and then returns the
     * username stored for that id rather than the raw principal string.
     */
    private String getCurrentUserName(UserPreference userPreference) throws AlraNoException
    {
        String username = UserOrgModule.getInstance().getCurrentUsername(sessionContext);
        BigDecimal id = getCurrentUserId(username, userPreference);
        return UserCore.getUsername(id);
    }


    /**
     * Sets task-based behaviour. rootContext and initialProcessRef stay null, so only the
     * task-based resumeTask entry points can run on a bean created this way.
     */
    public void ejbCreate()
    {

        engineType = ENGINE_BEHAVIOR_USE_TASK;
        beanCreation = Calendar.getInstance().getTime();

        // The bean registers itself only when the system property is exactly "true". The registry
        // holds its keys weakly, so a collected bean disappears from it even if ejbRemove never
        // runs.
        if (System.getProperty("alrano.monitoring.thread") != null && System.getProperty("alrano.monitoring.thread").equals("true")) {
            currentWorkflowBeans.put(this, null);
        }
    }

    /**
     * Prepares a bean for standalone runs of one process. The stored snapshot form of the context
     * is compared later in doResumeWorkflowEngine to detect that the runtime context has moved on.
     */
    public void ejbCreate( VersioningContext rootContext, BasedReference<POType.TWProcess> processRef )
    {


        // The field keeps the result of toSnapshot rather than the caller's context, and later
        // resumes rebuild a runtime context from its snapshot id and tip flag.
        this.rootContext = VersioningContext.toSnapshot( rootContext );
        this.initialProcessRef = processRef;
        engineType = ENGINE_BEHAVIOR_STANDALONE_PROCESS;
        beanCreation = Calendar.getInstance().getTime();

        if (System.getProperty("alrano.monitoring.thread") != null && System.getProperty("alrano.monitoring.thread").equals("true")) {
            currentWorkflowBeans.put(this, null);
        }
    }

    /**
     * Copies the keys while holding the map's own monitor, which a synchronizedMap needs for safe
     * iteration, and then returns that copy. When the property is not "true" it throws a
     * RuntimeException instead of returning an empty list.
     */
    public static Collection getCurrentWorkflowBeans()
    {
        if (System.getProperty("alrano.monitoring.thread") != null && System.getProperty("alrano.monitoring.thread").equals("true")) {
            ArrayList list;
            synchronized (currentWorkflowBeans) {
                list = CollectionsFactory.newArrayList(currentWorkflowBeans.keySet() );
            }
            return list;
        } else {
            throw new RuntimeException("In order to see this, start the server with \"-Dteamworks.monitoring.thread=true\"");
        }
    }

    public ExecutionContext getExecutionContext()
    {
        return execContext;
    }

    public BigDecimal getTaskId()
    {
        return taskId;
    }

    public Date getBeanCreation()
    {
        return beanCreation;
    }

    public Date getLastResumeTime()
    {
        // Stamped at the very start of every doResumeWorkflowEngine call, so it also changes for
        // calls that return early or fail.
        return lastResumeTime;
    }

    /**
     * Resume task with hashmap of variables
     *
     * @param taskId              Task Id of Task returned
     * @param workerData          Worker sharable data
     * @param additionalVariables HashMap (String, DataObject)
     * of parameters to be assigned
     *
     */
    public EJBWorkflowManagerResult resumeTask( BigDecimal taskId, Object workerData, HashMap additionalVariables, UserPreference userPreference, boolean userInitiated )
        throws AlraNoException
    {
        // Delegates with debug mode 0 and no debug context.
        return resumeTask( taskId, workerData, additionalVariables,
            0, null, userPreference, userInitiated );
    }

    /**
     * Resume task with WebUI exception
     *
     * @param taskId          Task Id of Task returned
     * @param webUIException  An exception object thrown by the webUI framework
     *
     */
    public EJBWorkflowManagerResult resumeTask( BigDecimal taskId,
                                                Throwable webUIException,
                                                int debugEngineMode, DebugContext debugContext, UserPreference userPreference, boolean userInitiated )
        throws AlraNoException
    {
        // Only the UI exception is passed, with no worker data and no variables.
        // doResumeWorkflowEngine sets this exception on the context before any job runs.
        return doResumeWorkflowEngine( ENGINE_BEHAVIOR_USE_TASK,
            taskId,
            webUIException,
            null,
            null,
            debugEngineMode,
            debugContext, userPreference, null, userInitiated );
    }

    /**
     * Resume task with object variables
     *
     * @param taskId               Task Id of Task returned
     * @param workerData           Worker sharable data
     * @param additionalVariables  HashMap (String, DataObject)
     * of parameters to be assigned
     * @param debugEngineMode      debug mode
     * @param debugContext         debug context
     */
    public EJBWorkflowManagerResult resumeTask( BigDecimal taskId,
                                                Object workerData,
                                                HashMap additionalVariables,
                                                int debugEngineMode, DebugContext debugContext, UserPreference userPreference, boolean userInitiated )
        throws AlraNoException
    {

        // The worker data becomes the context's shared data for this resume. The variables are
        // written into the symbol table, and keys already present are overwritten.
        return doResumeWorkflowEngine( ENGINE_BEHAVIOR_USE_TASK,
            taskId,
            null,
            workerData,
            additionalVariables,
            debugEngineMode,
            debugContext, userPreference, null, userInitiated );
    }


    public EJBWorkflowManagerResult resumeProcess( Object workerData, HashMap additionalVariables, UserPreference userPreference, boolean userInitiated )
        throws AlraNoException
    {
        // Delegates with debug mode 0 and no debug context, mirroring the task-based overload.
        return resumeProcess(
            workerData,
            additionalVariables,
            0, null, userPreference, userInitiated );
    }

    public EJBWorkflowManagerResult resumeProcess( Throwable webUIException,
                                                   int debugEngineMode, DebugContext debugContext, UserPreference userPreference, boolean userInitiated )
        throws AlraNoException
    {
        // Standalone resume with no task id. The stored root context and initialProcessRef from
        // the two-argument ejbCreate are required.
        return doResumeWorkflowEngine( ENGINE_BEHAVIOR_STANDALONE_PROCESS,
            null,
            webUIException,
            null,
            null,
            debugEngineMode,
            debugContext, userPreference, null, userInitiated );
    }

    /**
     * Resume process with object variables
     *
     * @param workerData           Worker sharable data
     * @param additionalVariables  HashMap (String, DataObject)
     * of parameters to be assigned
     * @param debugEngineMode      debug mode
     * @param debugContext         debug context
     */
    public EJBWorkflowManagerResult resumeProcess( Object workerData,
                                                   HashMap additionalVariables,
                                                   int debugEngineMode, DebugContext debugContext, UserPreference userPreference, boolean userInitiated )
        throws AlraNoException
    {

        // taskId is passed as null, so the stored root context and initialProcessRef drive process
        // lookup.
        return doResumeWorkflowEngine( ENGINE_BEHAVIOR_STANDALONE_PROCESS,
            null,
            null,
            workerData,
            additionalVariables,
            debugEngineMode,
            debugContext, userPreference, null, userInitiated );
    }

    /**
     * If no context is cached, it is loaded from task storage for the current taskId. It is then
     * registered in ExecutionContextRegistry for the duration of the lookup, and both the registry
     * and the script runners are cleared in finally even when the lookup throws.
     */
    public String getExecutionContextGUID()
        throws AlraNoException
    {
        try {
            Task task = null;
            // In task mode the task is loaded before the cache is checked, so a null taskId fails
            // in getTask even when a context is already cached.
            if( this.engineType == ENGINE_BEHAVIOR_USE_TASK ) {
                task = getTask( taskId );
            }

            if( execContext == null ) {
                execContext = ExecutionContextHelper.getExecutionContextOfTask( taskId );
                if( this.engineType == ENGINE_BEHAVIOR_USE_TASK ) {
                    execContext.setTask( task );
                }
            }

            // The helper may return null when nothing has been stored for the task, which ends up
            // here as an AlraNoException.
            if( execContext == null ) {
                throw new AlraNoException( "Cannot perfrom getExecutionContextGUID() operation. The execution context is null" );
            }

            ExecutionContextRegistry.setExecutionContext( execContext );
            try {
                return execContext.getExecutionContextGUID();
            } finally {
                ExecutionContextRegistry.clearExecutionContext();
                execContext.clearScriptRunners();
            }

        }
        catch (Throwable e) {
            // Every throwable, including runtime errors, leaves as an AlraNoException.
            throw AlraNoException.asAlraNoException( e );
        }
    }

    public VersioningContext getRootVersioningContext()
        throws AlraNoException
    {
        // Unlike the GUID and expression helpers, this does not load a context and returns null
        // when none is cached.
        return (this.execContext != null
                ? execContext.getRootVersioningContext()
                : null);

    }

    public VersioningContext getCurrentVersioningContext()
        throws AlraNoException
    {
        return (this.execContext != null
                ? execContext.getCurrentVersioningContext()
                : null);

    }

    /**
     * Evaluate given expression
     *
     * @param expression  Expression String
     * @return Evaluated value
     */
    public String evaluateExpression( String expression )
        throws AlraNoException
    {
        // Uses the same lazy-load, register and clear sequence as getExecutionContextGUID, so the
        // expression is evaluated with the context bound to the thread.
        if ( logger.isDebugEnabled() ) logger.debug( "BEGIN: evaluateExpression, expression = " + expression );

        try {
            Task task = null;
            if( this.engineType == ENGINE_BEHAVIOR_USE_TASK ) {
                task = getTask( taskId );
            }

            // Loading is skipped when a context is cached, so the expression sees the in-memory
            // state of the last resume rather than the stored copy.
            if( execContext == null ) {
                execContext = ExecutionContextHelper.getExecutionContextOfTask( taskId );
                if( this.engineType == ENGINE_BEHAVIOR_USE_TASK ) {
                    execContext.setTask( task );
                }
            }

            if( execContext == null ) {
                throw new AlraNoException(
                    MessageCache.getInstance().getMessage( "server.ejb.workflow.impl.EJBWorkflowBean.eval_expr_execution_context_is_null" ) );
            }

            ExecutionContextRegistry.setExecutionContext( execContext );
            try {
                String result = execContext.evalExpression( expression, "Error" );
                if ( logger.isDebugEnabled() ) logger.debug( "END: evaluateExpression, result = " + result );
                return result;
            } finally {
                // Clearing in finally keeps a failing evaluation from leaving this context bound
                // to the thread or keeping its script runners.
                ExecutionContextRegistry.clearExecutionContext();
                execContext.clearScriptRunners();
            }

        }
        catch (Throwable e) {
            throw AlraNoException.asAlraNoException( e );
        }
    }

    public EJBWorkflowManagerResult executeProcessByUCA( HashMap additionalVariables )
        throws AlraNoException
    {
        // UCA runs pass no user preference, no debug context and userInitiated false. The current
        // user is still resolved inside doResumeWorkflowEngine from the session principal.
        return doResumeWorkflowEngine( ENGINE_BEHAVIOR_UCA,
            null,
            null,
            null,
            additionalVariables,
            0, (DebugContext) null,
            null, null, false );
    }

    /**
     * The parameter mappings reach ExecutionContext.init only when a new context is created. A
     * bean that already holds a context ignores them.
     */
    public EJBWorkflowManagerResult executeProcessByUCA( Collection parameterMappings )
        throws AlraNoException
    {
        return doResumeWorkflowEngine( ENGINE_BEHAVIOR_UCA,
            null,
            null,
            null,
            null,
            0, (DebugContext) null,
            null, parameterMappings, false );
    }

    /**
     * Adds the caller's id, login name, full name and temporary directory to the variables. A
     * non-null map is changed in place, so the caller sees these keys afterwards.
     */
    public EJBWorkflowManagerResult runProcess( HashMap additionalVariables, UserPreference userPreference, boolean userInitiated )
        throws AlraNoException
    {
        try {
            if (additionalVariables == null) {
                additionalVariables = new HashMap();
            }
            String userName = getCurrentUserName(userPreference);
            // Because these keys are now present, doResumeWorkflowEngine rewrites user_id and
            // user_loginName from the session again, and setUserDetails copies them onto the
            // context.
            additionalVariables.put( "tw_system.user_id", getCurrentUserId(userName, userPreference).toString() );
            additionalVariables.put( "tw_system.user_loginName", userName );
            additionalVariables.put( "tw_system.user_fullName", UserOrgModule.getInstance().getPrincipalDescription( userName ) );
            additionalVariables.put("tw_system.temporary_directory", TWConfiguration.getInstance().getCommon().getTemporaryDirectory());
            return doResumeWorkflowEngine( ENGINE_BEHAVIOR_STANDALONE_PROCESS,
                null,
                null,
                null,
                additionalVariables,
                0, (DebugContext) null,
                userPreference, null, userInitiated );
        }
        catch( AlraNoException e ) {
            // AlraNoException passes through unchanged so concurrency failures keep their original
            // type. Anything else is wrapped.
            throw e;
        }
        catch( Exception e ) {
            throw AlraNoException.asAlraNoException( e );
        }
    }

    public EJBWorkflowManagerResult runProcessInTX(final HashMap additionalVariables, final UserPreference userPreference, final boolean userInitiated )
         throws AlraNoException
     {
         // Runs the whole standalone run inside a transaction that retries on deadlock. Each retry
         // calls runProcess again with the same map, which by then already holds the tw_system
         // keys added by the earlier attempt.
         return (EJBWorkflowManagerResult) new TXCommand() {
             protected Object doInTransaction() throws AlraNoException {
                 return runProcess(additionalVariables, userPreference, userInitiated);
             }
         }.executeInDeadlockRetryLoop();
     }


    /**
     * Creates a fresh execution context for the given task, assigns the
     * additional variables to it and saves it.
     *
     * @param taskId
     * @param additionalVariables
     * @throws AlraNoException
     */
    public void setupTaskExecutionContext( BigDecimal taskId, HashMap additionalVariables )
        throws AlraNoException
    {
        // Builds a brand-new context for the task and replaces any context cached on this bean. It
        // assigns the variables with the context registered, and then stores it against the task
        // id without running any jobs.
        if ( logger.isDebugEnabled() ) {
            logger.debug( "BEGIN: setupTaskExecutionContext(), taskId = " + taskId +
                ", additionalVariables = " + additionalVariables );
        }
        try {
            Task task = getTask(taskId);
            // The runtime root comes from the task's snapshot id and tip flag, and the start
            // process reference is resolved against that root.
            VersioningContext rootContext = VersioningContext.forRuntime(
                    task.getSnapshotId(), task.getTip() );
            BasedReference<POType.TWProcess> processRef =
                BasedReference.get( rootContext, task.getStartProcessRef() );
            // The variables go to init here and are also assigned to the symbol table just below,
            // so every key ends up set through both paths.
            doCreateExecutionContext(rootContext, processRef, additionalVariables, null, task, null);
            ExecutionContextRegistry.setExecutionContext( execContext );
            try {
                assignAdditionalParameters( execContext, additionalVariables );
            } finally {
                // Only the registry is cleared here; the context stays cached on the bean for
                // later calls.
                ExecutionContextRegistry.clearExecutionContext();
            }

            // The save happens in the caller's transaction; no TXCommand is used in this method.
            ExecutionContextHelper.saveTaskExecutionContext( taskId, execContext );

            if ( logger.isDebugEnabled() ) {
                logger.debug( "END: setupTaskExecutionContext(), taskId = " + taskId +
                    ", additionalVariables = " + additionalVariables );
            }
        }
        catch (Throwable e) {
            throw AlraNoException.asAlraNoException( e );
        }
    }

    /**
     * Replaces the bean's cached context. The task is set before init so the context already holds
     * it when init runs with the variables and mappings.
     */
    private void doCreateExecutionContext( VersioningContext rootContext,
                                           BasedReference<POType.TWProcess> processRef, HashMap additionalVariables,
                                           Collection parameterMappings, Task task, BPDTokenSnapshot bpdTokenSnapshot )
        throws AlraNoException
    {
        this.execContext = new ExecutionContext( rootContext, processRef, bpdTokenSnapshot );
        this.execContext.setTask( task );
        this.execContext.init( additionalVariables, parameterMappings );
    }

    /**
     * Core engine loop behind every public resume and run method. It settles the root context and
     * loads or creates the execution context, applies user details and variables, and then runs
     * jobs until the stack empties or a job requests a result. Integer result codes come back from
     * early exits and failures, and a normal finish returns output parameters. The context is
     * bound to ExecutionContextRegistry for the call and always unbound in finally.
     */
    protected EJBWorkflowManagerResult doResumeWorkflowEngine( int engineBehavior,
                                                               BigDecimal taskId,
                                                               Throwable webUIException,
                                                               Object workerData,
                                                               HashMap additionalVariables,
                                                               int debugEngineMode,
                                                               DebugContext debugContext, UserPreference userPreference, Collection parameterMappings, boolean userInitiated )
        throws AlraNoException
    {
        TWComponentWorkerResult workerResult = null;
        // The period is ended in the outer finally, so every early return and exception is timed
        // as well.
        int period = ProcessServerInstrumentations.workflowEngineResume.begin();

        Task task=null;
        VersioningContext rootContext = null;
        Reference<POType.TWProcess> newStartProcessRef = null;

        // Recorded for the process monitor and reported through serviceExit in finally. If the
        // registry still holds a context at that point, its GUID takes precedence.
        String contextGUID = null;

        try {
            if ( logger.isDebugEnabled() ) {
                // engineBehavior is used as an array index here, so a value outside 0 to 2 fails
                // even before any work starts when debug logging is on.
                logger.debug( "doResumeWorkflowEngine, engineBehavior = " + engineBehaviorStrings[engineBehavior] +
                    ", taskId = " + taskId +
                    ", webUIException = " + webUIException +
                    ", workerData = " + workerData +
                    ", additionalVariables = " + additionalVariables +
                    ", debug = " + debugEngineMode +
                    ", parameterMappings = " + parameterMappings
                );
            }

            lastResumeTime = new Date();

            // Both fields are overwritten first, so later getter calls, passivation and the GUID
            // helpers reflect this call, even if it fails.
            engineType = engineBehavior;
            this.taskId = taskId;

            boolean isTaskModified = false;
            boolean isExecutionContextModified = false;

            // One timestamp serves for the new context's log time, the EPV assignment and the
            // task's first read time, so all three match.
            Calendar curDateTime = UtilityAllCore.getCurrentCalendar();
            if( engineBehavior == ENGINE_BEHAVIOR_USE_TASK ) {
                task = getTask( taskId );
                // Tasks without a snapshot id leave rootContext null, and the later context calls
                // receive that null.
                if (task.getSnapshotId() != null) {
                    rootContext = VersioningContext.forRuntime(task.getSnapshotId(), task.getTip());
                    /* if we restored the default
                     * context, then snapshotId will not match what is in the database, and we should update the match process ref
                     */
                    ID<POType.Snapshot> newSnapshotId = rootContext.getSnapshotId();
                    // forRuntime can return a context whose snapshot id differs from the stored
                    // one. In that case the process reference is re-resolved against the new root
                    // before the task's snapshot id is replaced, and the task is saved in its own
                    // transaction.
                    if (!newSnapshotId.equals(task.getSnapshotId())) {
                        updateProcessRef(rootContext, engineBehavior, task);
                        task.setSnapshotId(newSnapshotId);
                        final Task finalTask = task;
                        new TXCommand(){
                            protected Object doInTransaction() throws AlraNoException {
                                saveTask(finalTask);
                                return null;
                            }
                        }.execute();
                    }
                }

                // A cached context from an earlier call on this bean is reused. Otherwise it is
                // read from storage inside its own transaction.
                if ( execContext == null ) {
                    execContext = new TXCommand<ExecutionContext>(){
                        protected ExecutionContext doInTransaction() throws AlraNoException {
                            return ExecutionContextHelper.getExecutionContextOfTask( taskId );
                        }
                    }.execute();
                }

                // Whether cached or freshly loaded, the context is re-pointed at the current root
                // and at the task's start process, which may have just been updated.
                if (execContext != null) {
                    execContext.setRootContext(rootContext, findProcessRef(engineBehavior, task));
                }

                String taskStatus = task.getStatus();

                // Returns result code 6 without running jobs when there is no worker data, the
                // debug mode is not 1, and the task status string is "32" or "31".
                if( workerData == null && debugEngineMode != 1
                    && (taskStatus.equals( "32" )
                    || taskStatus.equals( "31" )) ) {
                    return new EJBWorkflowManagerResult(6);
                }
            }
            else {
                //engineBehavior = ENGINE_BEHAVIOR_STANDALONE_PROCESS or ENGINE_BEHAVIOR_UCA
                rootContext = VersioningContext.forRuntime(this.rootContext.getSnapshotId(), this.rootContext.isTip());
                if (!rootContext.equals(this.rootContext)) {
                    updateProcessRef(rootContext, engineBehavior, task);
                    this.rootContext = rootContext;
                    if (execContext != null) {
                        execContext.setRootContext(rootContext, findProcessRef(engineBehavior, task));
                    }
                }
            }

            // The active status is set on every resume that gets this far, before the context is
            // created or checked for jobs.
            RuntimeServicesDelegateFactory.getInstance().newInstance().setActiveStatus(
                rootContext, findProcessRef(engineBehavior, task));

            // With no context available, a new one is created for the resolved start process, and
            // both modified flags are raised so that task mode saves the task and the context
            // later in this call.
            if ( execContext == null ) {
                /*
                 *  create new context
                 */
                BasedReference<POType.TWProcess> processRef = BasedReference.get(
                    rootContext, findProcessRef( engineBehavior, task ) );

                if ( logger.isDebugEnabled() ) {
                    logger.debug( "ExecutionContext doesn't exist! Creating new ExecutionContext, " +
                        "processId = " + processRef );
                }
                doCreateExecutionContext(rootContext, processRef, additionalVariables, parameterMappings, task, null);

                ExecutionContextRegistry.setExecutionContext( execContext );
                execContext.setLastLoggedDateTime( UtilityAllCore.toTimestamp( curDateTime ) );
                if( engineBehavior != ENGINE_BEHAVIOR_USE_TASK ) {
                    PKGenerator pkGenerator = PKGeneratorSingleton.getInstance();
                    // Only non-task runs get an id here, built from a database sequence. For
                    // example, a next key of 42 gives "X42".
                    int nextId = pkGenerator.getNextPK( "EXECUTION_CONTEXT_ID" ).intValue();
                    execContext.setExecutionContextId( "X" + Integer.toString( nextId ) );
                }

                isTaskModified = true;
                isExecutionContextModified = true;

            }
            else {
                // The context is registered before the early returns below, so the finally block
                // still finds it and clears it.
                ExecutionContextRegistry.setExecutionContext( execContext );
                if ( logger.isDebugEnabled() ) {
                    logger.debug( "ExecutionContext exists, execContext = " + execContext );
                }

                // An existing context with an empty stack returns result code 0 with no outputs
                // and runs nothing.
                if ( execContext.hasJobs() == false ) {
                    return new EJBWorkflowManagerResult(0, null);
                }

                // The log line names code 4 as the halt result; the same code is also returned
                // when the process monitor halts the loop.
                if ( execContext.isProcessHalted() ) {
                    if ( logger.isDebugEnabled() ) {
                        logger.debug(
                            "The Process has been halted! Returning EJBWorkflowManagerResult.RESULT_HALT" );
                    }
                    return new EJBWorkflowManagerResult(4, null);
                }

                if( engineBehavior == ENGINE_BEHAVIOR_USE_TASK ) {
                    execContext.setTask( task );
                }
            }

            // Debug settings come from each call, so a non-debug resume turns debug mode off again
            // on a reused context.
            execContext.setDebugContext( debugContext );
            execContext.setDebugMode( debugEngineMode );

            String userName = getCurrentUserName(userPreference);
            // Only keys the caller already supplied are overwritten with the authenticated user's
            // id and login name. Absent keys are not added, and the context then keeps whatever
            // user it held before.
            if (additionalVariables != null) {
                if (additionalVariables.containsKey("tw_system.user_id")) {
                    additionalVariables.put("tw_system.user_id", getCurrentUserId(userName, userPreference).toString());
                }
                if (additionalVariables.containsKey("tw_system.user_loginName")) {
                    additionalVariables.put("tw_system.user_loginName", userName);
                }
            }
            // The user id read back here feeds the user information lookup, the task read tracking
            // and the final BPD completion call.
            setUserDetails(execContext, additionalVariables);
            BigDecimal userId = execContext.getUserId();
            execContext.setUserPreference(userPreference);

            execContext.setSharedData( workerData );
            // Clearing the requested result keeps a result left over from the previous call from
            // ending the loop after the first job.
            execContext.setRequstedWorkflowManagerResult( null );
            execContext.setWebUIException( webUIException );

            // The ownership check runs before any variables are assigned. A failure is caught
            // below and turned into result code 7.
            if( engineBehavior == ENGINE_BEHAVIOR_USE_TASK ) {
                if( !TaskCore.isOwner( ID.getBigDecimal(task.getUserId()),
                    ID.getBigDecimal(task.getGroupId()), getCurrentUserId(userName, userPreference) ) ) {
                    throw new OwnerShipException();
                }
            }


            UserInfo userInfo = SecurityDelegateFactory.getInstance().newInstance().getUserInformation(
                ID.get(POType.User, userId), userPreference );
            // From here on the map is never null, although an empty map still leaves the context
            // unmodified.
            if (additionalVariables == null) {
                additionalVariables = new HashMap();
            }
            // The bean's own remote interface is narrowed and handed to the context so that jobs
            // can call back through the container.
            EJBWorkflowManagerInterface workflowManagerInterface = (EJBWorkflowManagerInterface) PortableRemoteObject.narrow(
                sessionContext.getEJBObject(), EJBWorkflowManagerInterface.class);
            execContext.setEJBWorkflowManagerInterface( workflowManagerInterface );

            execContext.beforeResumeProcess();

            // Any non-empty map marks the context as modified, even if the values are unchanged.
            if (assignAdditionalParameters(execContext, additionalVariables)) {
                isExecutionContextModified = true;
            }

            execContext.assignEpvVariables( curDateTime );

            if( engineBehavior == ENGINE_BEHAVIOR_USE_TASK ) {
                // The first resume of a task stamps its read time, and only that resume handles
                // the claim and the assignment tracking below.
                if( task.getReadDatetime() == null ) {
                    task.setReadDatetime( UtilityAllCore.toTimestamp( curDateTime ) );
                    isTaskModified = true;

                    // When the stored user id is -1, the task is claimed for the caller and the
                    // group id is negated, so for example group 12 becomes -12.
                    if ( ID.getBigDecimal(task.getUserId()).intValue() == -1 ) {
                        task.setUserId( userInfo.getUserId() );
                        task.setGroupId( ID.get(POType.UserGroup, ID.getBigDecimal(task.getGroupId()).negate() ) );
                        task.setGroupIdType( TaskCore.TASK_NO_ROLE_TYPE_ID );
                    }

                    // Tasks created by a BPD queue a tracking record for the assignment when
                    // tracking and performance server communication are both on. The record's task
                    // id gets an "a" suffix, so task 1234 becomes "1234a".
                    if (task.getCreatedByBpdRef() != null) {
                        if (execContext.isTrackingEnabled() && TWConfiguration.getInstance().getCommon().getPerformanceServerCommunication().isEnabled()) {
                            // we need to set things pertaining to task assign
                            TrackedValuesRecord tvr = new TrackedValuesRecord(execContext, ID.getBigDecimal(userInfo.getUserId()));
                            tvr.setTaskId(taskId + "a");
                            tvr.setStartTime(task.getReadDatetime());
                            tvr.setParentTaskId( ID.getBigDecimal(task.getBpdInstanceId()));
                            //bpdRow's name
                            tvr.setBpdName( getBpdNameByRef( rootContext, task.getCreatedByBpdRef()));
                            //bpd guid (if null set as "unknown")
                            tvr.setStartingProcessGuid( getBpdGuidByRef( rootContext, task.getCreatedByBpdRef()));
                            VersioningContext context = Reference.resolveQuietly(
                                rootContext, task.getCreatedByBpdRef().getDependencyPath() );
                            tvr.setStartingProcessContext( context );

                            new TransferQueue().queueForTransfer(tvr, 0L);
                        }
                    }
                }
            }

            // The task is saved in its own transaction before any job runs, and the flag is reset
            // so this save is not repeated.
            if( engineBehavior == ENGINE_BEHAVIOR_USE_TASK && isTaskModified == true ) {
                final Task taskFinal = task;
                new TXCommand(){
                    protected Object doInTransaction() throws AlraNoException {
                        saveTask( taskFinal );
                        return null;
                    }
                }.execute();
                isTaskModified = false;
            }

            // Ownership is checked again after the possible claim above, so a claimed task is
            // checked against its new owner.
            if( engineBehavior == ENGINE_BEHAVIOR_USE_TASK ) {
                if( !TaskCore.isOwner( ID.getBigDecimal(task.getUserId()),
                    ID.getBigDecimal(task.getGroupId()), getCurrentUserId(userName, userPreference) ) ) {
                    throw new OwnerShipException();
                }
            }

            // Default values are resolved once per context. The flag is then turned off and the
            // context is marked for saving.
            if( execContext.isResolveInitialDefaultValues() == true ) {
                if ( logger.isDebugEnabled() ) {
                    logger.debug(
                        "execContext.isResolveInitialDefaultValues() is true. " +
                            "Resolving the default values of local and global variables." );
                }
                execContext.resolveVariablesDefaultValues( execContext.getCurrentProcess() );

                execContext.setResolveInitialDefaultValues( false );
                isExecutionContextModified = true;
            }

            // Only task-based runs store the context here; standalone and UCA contexts live only
            // in the bean.
            if( engineBehavior == ENGINE_BEHAVIOR_USE_TASK &&
                isExecutionContextModified == true ) {
                new TXCommand(){
                    protected Object doInTransaction() throws AlraNoException {
                        ExecutionContextHelper.saveTaskExecutionContext( taskId, execContext );
                        return null;
                    }
                }.execute();
                isExecutionContextModified = false;
            }

            // Reports entry to the monitor under this context's GUID, with the parent BPD instance
            // when the context came from a BPD token.
            if (ProcessServerInstrumentations.processMonitor.isEnabled()) {
                BPDTokenSnapshot bpdTokenSnapshot = execContext.getBPDTokenSnapshot();

                BigDecimal parentProcessId = null;
                if (bpdTokenSnapshot != null) {
                    parentProcessId = bpdTokenSnapshot.getBpdInstanceId().getData();
                }
                contextGUID = execContext.getExecutionContextGUID();
                VersioningContext context = execContext.getRootVersioningContext();
                ResolvedID<POType.TWProcess> resolvedId = Reference.resolve(context, execContext.getCurrentProcessRefFromRoot());
                ProcessServerInstrumentations.processMonitor.serviceEnter(contextGUID, parentProcessId, resolvedId);
            }

            TWProcess lastProcess = null;

            // A step counter of 0 means no job has run yet on this context, so a process that
            // changed since the context was stored can still be restarted cleanly.
            if (execContext.hasJobs() && execContext.hasStepCounter() && execContext.getStepCounter() == 0) {
                // Before the first step, make sure the current item still exists and is
                // still the start item; otherwise restart the service at the start item.
                ID<POType.ProcessItem> currentItemId = execContext.getCurrentProcessItemId();
                TWProcess process = execContext.getCurrentProcess();
                Reference<POType.TWProcess> processRef = execContext.getCurrentProcessRefFromRoot();

                TWProcessItem currentItem = process.getItemById(currentItemId );
                ID<POType.ProcessItem> newStartItemId = process.getStartProcessItem().getId();
                if (currentItem == null || !currentItemId.equals(newStartItemId)) {
                    if (currentItem == null) {
                        logger.warn("Task " + execContext.getTask().getTaskId() + " for service " + processRef
                            + " was pointing at item " + currentItemId + ", which no longer exists.  "
                            + "Rewriting execution context to start at item " + newStartItemId  + ".");
                    } else {
                        logger.warn("Task " + execContext.getTask().getTaskId() + " for service " + processRef
                           + " was pointing at item " + currentItemId + ", which is no longer the first "
                            + "item.  Rewriting execution context to start at item " + newStartItemId + ".");
                    }


                    // The whole stack is discarded and rebuilt from the start item by the action
                    // below, so nothing from the old position is kept.
                    execContext.getStack().clear();

                    WMAction firstAction = new ContinueWithProcessItemWMAction(
                            1, processRef, newStartItemId );
                    firstAction.performAction(execContext);
                }
            }
            // Each pass runs the top job once. The job's action is what pushes or pops stack
            // entries, so the loop ends only through an empty stack, a requested result or an
            // exception.
            while ( execContext.hasJobs() ) {
               /* periodiaclly check if the monitor told us to halt */
               if (ProcessServerInstrumentations.processMonitor.isEnabled()) {
                 ServiceMon mon = ProcessServerInstrumentations.processMonitor.getServiceMon(execContext.getExecutionContextGUID());
                 if (mon != null) {
                  // A supervisor halt is checked before every job, and the ServiceHaltedException
                  // it raises is turned into result code 4 in the catch below.
                  if (mon.isHaltedBySupervisor()) {
                   throw new ServiceHaltedException("Service Workflow Engine halted by Process Monitor supervisor");
                  }
                 }
               }

                // The job is peeked, not popped. The returned action decides how the stack
                // changes.
                ExecutionJob execJob = execContext.peekJob();
                // Keeps the process of the last job run, whose output parameters are collected
                // when the stack empties.
                lastProcess = execJob.getProcess(execContext);

                if ( logger.isDebugEnabled() ) {
                    logger.debug( "execJob = " + execJob );
                }

                String workflowUnitId = null;
                if (ProcessServerInstrumentations.processMonitor.isEnabled()) {
                    ResolvedID<POType.TWProcess> diagramId = null;
                    if (execJob.getProcessRefFromRoot() != null) {
                        TWProcess process = execContext.getCurrentProcess();
                        VersioningContext context = execContext.getRootVersioningContext();
                        diagramId = Reference.resolve(context, execJob.getProcessRefFromRoot());
                        if (execJob.getProcessItemId() != null) {
                            TWProcessItem item = process.getItemById(execJob.getProcessItemId());
                            workflowUnitId = item.getGuid();
                        }
                    }
                    ProcessServerInstrumentations.processMonitor.serviceWorkflowUnitEnter(
                        execContext.getExecutionContextGUID(),
                        workflowUnitId, diagramId);
                }

                int jobPeriod = ProcessServerInstrumentations.workflowEngineDoJob.begin(
                    execJob.getWorker().getClass().getName());

                try {
                    // The step counter is incremented only after the job returns, so a job that
                    // throws does not count as a step. A null result applies no action.
                    workerResult = execJob.doJob(execContext);
                    execContext.incrementStepCounter();
                    if (workerResult != null) {
                        WMAction action = workerResult.getWorkflowManagerAction();
                        action.performAction(execContext);
                    }
                } catch (WorkflowProcessItemException wpie) {
                    workerResult = getErrorHandlerResult(execContext, wpie);
                    workerResult.getWorkflowManagerAction().performAction(execContext);
                } finally {
                    // Runs even when the job or its error handling throws, so every unit entered
                    // is also exited on the monitor.
                    ProcessServerInstrumentations.workflowEngineDoJob.end(jobPeriod);
                    if (ProcessServerInstrumentations.processMonitor.isEnabled()) {
                        ProcessServerInstrumentations.processMonitor.serviceWorkflowUnitExit(
                            execContext.getExecutionContextGUID(),
                            workflowUnitId);
                    }
                }

                if( engineBehavior == ENGINE_BEHAVIOR_USE_TASK ) {
                    // A requested result reloads the task and copies the result code into its
                    // execution status unless the stored status is already 1 or 4. The save runs
                    // in its own transaction.
                    if( execContext.getRequstedWorkflowManagerResult() != null ) {
                        task = getTask( taskId );
                        if( task.getExecutionStatus() == null ||
                            ( task.getExecutionStatus().intValue() != 1 &&
                                task.getExecutionStatus().intValue() != 4 ) ) {
                            task.setExecutionStatus(
                                BigDecimal.valueOf(
                                    execContext.getRequstedWorkflowManagerResult().getResult() )
                            );

                            final Task taskFinal = task;
                            new TXCommand(){
                                protected Object doInTransaction() throws AlraNoException {
                                    saveTask( taskFinal );
                                    return null;
                                }
                            }.execute();

                        }
                    }
                    else if( !execContext.hasJobs() ) {
                        task.setExecutionStatus(
                            BigDecimal.valueOf( 1L )
                        );
                        Task taskFinal = task;
                        saveTask( taskFinal );

                    }

                    // Each job decides when the context is stored. Debug mode always saves, and
                    // the never-save flag skips every kind of save.
                    int saveExecutionContextBehaviour = execJob.getSaveExecutionContextBehaviour();

                    if ( logger.isDebugEnabled() ) {
                        logger.debug( "Checking whether to save the Execution context, " +
                            "execJob.getSaveExecutionContextBehaviour() = " + saveExecutionContextBehaviour +
                            ", neverSaveExecContext = " + execContext.isNeverSaveExecutionContext()
                        );
                    }

                    if( execContext.isInDebugMode() ) {
                        if ( logger.isDebugEnabled() )
                            logger.debug( "in debug mode so saving execution context" );

                        ExecutionContextHelper.saveTaskExecutionContext( taskId, execContext );
                    }
                    else if( !execContext.isNeverSaveExecutionContext() ) {
                        switch ( saveExecutionContextBehaviour ) {

                            case ExecutionJob.EXECUTION_CONTEXT_DO_NOT_SAVE:
                                if ( logger.isDebugEnabled() ) {
                                    logger.debug(
                                        "Skipping saveExecutionContext(), execJob = " + execJob );
                                }
                                break;

                            // Saving is deferred until this job is the last on the stack. For
                            // example, with two jobs left after it the save is skipped.
                            case ExecutionJob.EXECUTION_CONTEXT_SAVE_ONLY_IF_LAST_ON_THE_STACK:
                                if ( execContext.hasJobs() ) {
                                    if ( logger.isDebugEnabled() ) {
                                        logger.debug(
                                            "Skipping saveTask. There are " +
                                                "more jobs on the stack , execJob = " + execJob
                                        );
                                    }
                                    break;
                                }

                                new TXCommand(){
                                    protected Object doInTransaction() throws AlraNoException {
                                        ExecutionContextHelper.saveTaskExecutionContext( taskId, execContext );
                                        return null;
                                    }
                                }.execute();
                                break;

                            // Any other behaviour value saves after every job, in the current
                            // transaction.
                            default:
                                ExecutionContextHelper.saveTaskExecutionContext( taskId, execContext );
                                break;
                        }
                    }
                    else {
                        if ( logger.isDebugEnabled() ) {
                            logger.debug(
                                "Skipping saveExecutionContext(), neverSaveExecContext = true" );
                        }
                    }
                }

                // A requested result stops the loop even if jobs remain. Those jobs stay on the
                // stack for the next resume of this context.
                if( execContext.getRequstedWorkflowManagerResult() != null ) {
                    break;
                }

                execContext.setDebugInfoDisplayed( false );
            }

            EJBWorkflowManagerResult result;
            // An empty stack means the service finished. Its result is code 1 with every output
            // parameter of the last process, each read from the symbol table under "local." plus
            // its name.
            if ( execContext.hasJobs() == false ) {
                HashMap outputParameters = null;

                /* Collect the output parameters of the last process into a map.
                 */
                outputParameters = new HashMap();
                Iterator iterator = lastProcess.getProcessParameters().iterator();
                while (iterator.hasNext()) {
                    TWProcessParameter current = (TWProcessParameter) iterator.next();
                    if (logger.isDebugEnabled()) {
                        logger.debug("processing parameter = " + current.getName());
                    }
                    if (current.isOutputParameter()) {
                        // For example, an output parameter named total is read from local.total;
                        // an unset variable is stored as whatever the symbol table returns for it.
                        Object value = execContext.getSymbolTable().get("local." + current.getName());
                        ThunderdomeMarker.todo( "THU-1790");
                        outputParameters.put(current.getName(), value);
                    }
                }
                result = new EJBWorkflowManagerResult( 1, outputParameters );
                // Standalone and UCA runs close their service timing record here; task runs close
                // it in the BPD branch below.
                if (engineBehavior != ENGINE_BEHAVIOR_USE_TASK && execContext.isTrackingEnabled() &&
                    TWConfiguration.getInstance().getCommon().getPerformanceServerCommunication().isEnabled() ) {
                    TrackedValuesRecord trackedValuesRecord = new TrackedValuesRecord(execContext, getCurrentUserId(userName, userPreference));
                    //finish timing the service
                    trackedValuesRecord.setEndTime(UtilityAllCore.getCurrentTimestamp());
                    new TransferQueue().queueForTransfer(trackedValuesRecord, 0L);
                }

                BPDTokenSnapshot bpdTokenSnapshot = execContext.getBPDTokenSnapshot();
                if (logger.isDebugEnabled()) {
                    logger.debug("task completed. bpdToken = " + bpdTokenSnapshot);
                }
                // A context started from a BPD token hands the outputs back to the BPD engine. The
                // same transaction also changes the task status to "32" and saves the task,
                // retried on deadlock.
                if (bpdTokenSnapshot != null) {
                    // this is for bpd service
                    // now, we need to close the task and then return the bpd the output params
                    // this will resume the bpd engine in the original bpd's context

                    final TWProcess lastProcessFinal = lastProcess;
                    final HashMap outputParametersFinal = outputParameters;
                    final Task taskFinal = task;
                    new TXCommand<Task>() {
                        protected Task doInTransaction() throws AlraNoException {
                            BPDToken token = bpdTokenSnapshot.getToken();
                            // The completion call gets the user id resolved earlier in this call,
                            // the id of the last process run, and the task's first read time.
                            BPDEngineServicesCore.getInstance().activityExecutionCompleted( token,
                                execContext.getUserId(),
                                lastProcessFinal.getId(),
                                outputParametersFinal, taskId, userInitiated, taskFinal.getReadDatetime(), UtilityAllCore.getCurrentTimestamp() );
                            if ( logger.isDebugEnabled() ) logger.debug( "The task is executed as part of a BPD" );
                            TaskCore.changeTaskStatus( "32", taskFinal, userId );
                            TaskUtil.saveTask(taskFinal);
                            if ( logger.isDebugEnabled() ) {
                                logger.debug( "The task is closed. taskId = " + taskFinal.getTaskId() );
                            }
                            return null;
                        }
                    }.executeInDeadlockRetryLoop();

                    if (execContext.isTrackingEnabled() &&
                        TWConfiguration.getInstance().getCommon().getPerformanceServerCommunication().isEnabled() ) {
                        TrackedValuesRecord trackedValuesRecord = new TrackedValuesRecord(execContext, execContext.getUserId());
                        trackedValuesRecord.setTaskId(taskId + "a");
                        // The end time is taken from the task's close time, so this record follows
                        // the status change committed just above.
                        trackedValuesRecord.setEndTime(task.getCloseDatetime());
                        if (execContext.getBPDTokenSnapshot() != null) {
                            ThunderdomeMarker.todoNeedsIssue("why does this need to be set here?");
                            trackedValuesRecord.setStartingProcessGuid(getBpdGuidByRef(rootContext, task.getCreatedByBpdRef()));
                            VersioningContext context = Reference.resolveQuietly(
                                rootContext, task.getCreatedByBpdRef().getDependencyPath());
                            trackedValuesRecord.setStartingProcessContext(context);
                        }
                        new TransferQueue().queueForTransfer(trackedValuesRecord, 0L);
                    }
                }
            }
            else {
                // The loop ended early, so the caller gets the result the job requested rather
                // than output parameters.
                result = execContext.getRequstedWorkflowManagerResult();
            }


            if ( logger.isDebugEnabled() ) {
                logger.debug( "result = " + result );
            }
            // Only the success path reaches this hook; the error path calls its overload with the
            // exception.
            execContext.beforeExitEJBWorkflowManager();

            return result;

        }
        catch (Throwable e) {
            logger.error( "Exception occurred, e = " + e, e );

            // The monitor halt and the ownership failure become result codes 4 and 7. Neither runs
            // the exit hook nor records an error.
            if (e instanceof ServiceHaltedException) {
                return new EJBWorkflowManagerResult(4);
            } else

            if (e instanceof OwnerShipException) {
                return new EJBWorkflowManagerResult(7);
            } else

            if (ProgrammaticTransactionSupport.isConcurrencyFailure(e)) {
                if (e instanceof AlraNoException) {
                    throw ((AlraNoException)e);
                }
                throw AlraNoException.asAlraNoException( e );
            } else {
                if ( execContext != null ) {

                    execContext.beforeExitEJBWorkflowManager(e);
                }
                String message =
                    MessageCache.getInstance().getMessage( "server.ejb.workflow.impl.EJBWorkflowManagerBean.exception" );
                // The registry still holds the context here because the finally block has not run
                // yet, so the logged message can include it.
                ExecutionContext ec = ExecutionContextRegistry.getExecutionContext();
                if (ec != null) {
                    message = message + " " + ec.toString();
                }
                logger.error(message );

                // add the error to the database
                BPDToken bpdToken = null;
                BigDecimal userId = null;
                // The context may be null if the failure happened before it was loaded or created,
                // and then no BPD token or user is known.
                if (execContext != null) {
                    // The engine might have failed early in the seqeunce
                    bpdToken = (execContext.getBPDTokenSnapshot() == null ? null : execContext.getBPDTokenSnapshot().getToken());
                    userId = execContext.getUserId();
                    contextGUID = execContext.getExecutionContextGUID();
                }
                if ( logger.isDebugEnabled() ) {
                    logger.debug( "Exception caught. bpdToken = " + bpdToken );
                }
                // A runtime error row is written only for contexts that belong to a BPD instance.
                // Failures while writing it are logged and do not change the result.
                if ((bpdToken != null) && (bpdToken.getBpdInstanceId() != null)) {
                    try {
                        RuntimeError err = new RuntimeError();
                        err.setTwTrace(RuntimeErrorUtils.traceForToken(bpdToken));
                        err.appendTwTrace(execContext.getTwTrace() );
                        err.setErrorMessage(e.getMessage());
                        err.setInstanceId(ID.get(POType.BPDInstance, bpdToken.getBpdInstanceId().getData()));
                        err.setTaskId( execContext.getTask().getTaskId() );
                        err.setJavaTrace(e);
                        VersioningContext versioningContext = execContext.getRootContext();
                        err.setTip(versioningContext.isTip());
                        err.setSnapshotId(versioningContext.getSnapshotId());
                        err.setProcessRef(execContext.getCurrentProcessRefFromRoot());

                        RuntimeErrorAPIDelegateFactory.getInstance().newInstance().insertError(err);
                    } catch (Exception ex2) {
                        logger.error( "Unable to save error details: " + ex2 );
                    }

                }

                // A task-based bean drops its in-memory context after a failure, so the next
                // resume reloads the last stored state. Standalone contexts stay as they are.
                if( engineBehavior == ENGINE_BEHAVIOR_USE_TASK ) {
                    execContext = null;
                }

                // When a BPD owns the context, the lowest cause is sent to it as XML and the call
                // returns code 1 instead of throwing. Otherwise the caller gets a
                // WorkflowManagerException.
                if( bpdToken != null )  {
                    BPDEngineServicesCore.getInstance().activityExecutionException( bpdToken,
                            userId,
                            ExceptionMapper.toXML(ExceptionHandler.findLowestThrowable(e)),
                            userInitiated,
                            task == null ? null : task.getReadDatetime(),
                            UtilityAllCore.getCurrentTimestamp() );
                    return new EJBWorkflowManagerResult( 1 );
                }
                else {
                    throw WorkflowManagerException.asWorkflowManagerException( e );
                }
            }
        }
        finally {
            // Always runs: it ends the timing period, reports the monitor exit and unbinds the
            // context from the thread, including on early returns.
            ProcessServerInstrumentations.workflowEngineResume.end(period);

            if (ProcessServerInstrumentations.processMonitor.isEnabled()) {
                if (ExecutionContextRegistry.getExecutionContext() != null)
                    contextGUID = ExecutionContextRegistry.getExecutionContext().getExecutionContextGUID();
                ProcessServerInstrumentations.processMonitor.serviceExit(contextGUID);
            }

            ExecutionContextRegistry.clearExecutionContext();
        }
    }

    /**
     * Returns "unknown" when the BPD is not found or the lookup fails, so tracking records always
     * carry a value.
     */
    private String getBpdGuidByRef(VersioningContext context, Reference<POType.BPD> bpdRef) {
        String guid = "unknown";
        try {
            BPDTransferDataHelper bpd = BPDTransferDataHelperFactory.getInstance().findQuietlyByPrimaryKey(context, bpdRef);
            if (bpd != null) {
                guid = bpd.getGuid();
            }
        } catch (AlraNoException e) {
            // keep "unknown"
        }
        return guid;
    }

    /**
     * Returns null rather than throwing when the BPD is missing or cannot be read.
     */
    private String getBpdNameByRef(VersioningContext context, Reference<POType.BPD> bpdRef) {
        try {
            BPDTransferDataHelper bpd = BPDTransferDataHelperFactory.getInstance().findQuietlyByPrimaryKey(context, bpdRef);
            if (bpd == null) return null;
            return bpd.getDisplayName();
        } catch (AlraNoException bde) {
            return null;
        }
    }

    /**
     * Copies the user id and login name variables onto the context. Values must be strings, and an
     * id that is not a number, such as "abc", is only logged, so the context keeps its earlier id.
     */
    private void setUserDetails(ExecutionContext ctx, Map additionalVariables)
    {
        if ( additionalVariables != null ) {
            String userIdStr = (String) additionalVariables.get("tw_system.user_id");
            if( userIdStr != null ) {
                logger.debug("Setting userId on context to: '"+userIdStr+"'.");
                try{
                    ctx.setUserId(new BigDecimal(userIdStr));
                }catch(NumberFormatException e){
                    logger.error("Error setting userID with userIdString = '"+userIdStr+"'.",e);
                }

            }


            String userName = (String) additionalVariables.get("tw_system.user_loginName");
            if( userName != null ) {
                ctx.setUserName(userName);
            }
        }
    }

    /**
     * Task mode takes the task's start process and needs a non-null task. Standalone and UCA take
     * the stored initial reference. Any other value gives null.
     */
    private Reference<POType.TWProcess> findProcessRef (int engineBehavior, Task task) {
        Reference<POType.TWProcess> processRef = null;
        switch( engineBehavior ) {
        case ENGINE_BEHAVIOR_USE_TASK:
            processRef = task.getStartProcessRef();
            break;
        case ENGINE_BEHAVIOR_STANDALONE_PROCESS:
        case ENGINE_BEHAVIOR_UCA:
            processRef = initialProcessRef.rawReference();
            break;
        }
        return processRef;
    }

    /**
     * Does nothing while the current reference still resolves in the new root. Otherwise it
     * searches the new root breadth-first by the reference's target id and stores the first match
     * on the task or on the bean. If nothing matches, the old reference is kept.
     */
    private void updateProcessRef (VersioningContext rootContext, int engineBehavior, Task task) {
        Reference<POType.TWProcess> processRef = findProcessRef(engineBehavior, task);
        if (!ReferenceFixerHelper.resolvesToExistingObject(rootContext, processRef)) {
            Reference<POType.TWProcess> newProcessRef = ReferenceHelper.breadthFirstIdSearch(rootContext, Reference.getTargetId(processRef));
            if (newProcessRef != null) {
                if (logger.isDebugEnabled()) {
                    logger.debug("Task " + (task != null ? task.getId() : null) + " on new context " +
                        rootContext + " replaced procss ref " + processRef + " with " + newProcessRef);
                }
                switch( engineBehavior ) {
                case ENGINE_BEHAVIOR_USE_TASK:
                    task.setStartProcessRef(newProcessRef);
                    break;
                case ENGINE_BEHAVIOR_STANDALONE_PROCESS:
                case ENGINE_BEHAVIOR_UCA:
                    this.initialProcessRef =
                        BasedReference.get(rootContext, newProcessRef);
                    break;
                }
            } else {
                if (logger.isDebugEnabled()) {
                    logger.debug("Task " + (task != null ? task.getId() : null) + " on new context " +
                        rootContext + " cannot find process ref " + processRef +
                        " not updating");
                }
            }
        }
    }

    /**
     * Writes every map entry into the context's symbol table under its key. It returns true when
     * at least one entry was written, so an empty or null map reports no change.
     */
    private boolean assignAdditionalParameters(ExecutionContext execContext, HashMap additionalVariables) {
        boolean isExecContextModified = false;
        if (additionalVariables != null) {
            Iterator iterator = additionalVariables.keySet().iterator();
            SymbolTable symbolTable = execContext.getSymbolTable();

            while( iterator.hasNext() ) {
                String variableName = (String)iterator.next();
                Object value = additionalVariables.get(variableName);
                symbolTable.set(variableName, value);
                if ( logger.isDebugEnabled() ) {
                    logger.debug("call symbolTable.setDataObject (" + variableName + ", " + value );
                }
                isExecContextModified = true;
            }
        }
        return isExecContextModified;
    }

    /**
     * Sets the session context.
     *
     * @param sessionContext set the session context to the given session context.
     * @throws javax.ejb.EJBException
     * @throws java.rmi.RemoteException
     */
    public void setSessionContext( SessionContext sessionContext ) throws EJBException, RemoteException
    {
        this.sessionContext = sessionContext;
    }

    public void ejbRemove()
        throws EJBException
    {

        if (System.getProperty("alrano.monitoring.thread") != null && System.getProperty("alrano.monitoring.thread").equals("true")) {
            currentWorkflowBeans.remove( this );
        }
    }

    public void ejbPassivate()
        throws EJBException
    {
        if ( logger.isDebugEnabled() ) {
            logger.debug( "ejbPassivate()" );
        }
        // Task-based beans drop their context before passivation so it is reloaded from storage.
        // The case falls into the empty default, and other modes keep theirs.
        switch (engineType) {
        case ENGINE_BEHAVIOR_USE_TASK:
            execContext = null;
        default:
        }
    }

    /**
     * Task based beans drop their execution context on activation; it is
     * reloaded from the task on the next resume.
     *
     * @throws javax.ejb.EJBException
     */
    public void ejbActivate()
        throws EJBException
    {
        if ( logger.isDebugEnabled() ) {
            logger.debug( "BEGIN: ejbActivate()" );
        }
        // Same rule as passivation; the next task resume reloads the context through its own
        // transaction.
        switch (engineType) {
        case ENGINE_BEHAVIOR_USE_TASK:
            execContext = null;
        default:
        }
    }

    /**
     * A null id throws an AlraNoException whose text is looked up from the message cache by the
     * given key.
     */
    private void assertNotNull( BigDecimal id, String messageKey )
        throws AlraNoException
    {
        if ( id == null ) {
            throw new AlraNoException( MessageCache.getInstance().getMessage( messageKey ) );
        }
    }

    /**
     * The null check runs before timing starts. The lookup runs in its own transaction, and the
     * time spent in that transaction is recorded even when the lookup fails.
     */
    private Task getTask( BigDecimal taskId )
        throws AlraNoException
    {
        assertNotNull( taskId, "server.ejb.workflow.impl.EJBWorkflowBean.task_id_is_null" );

        int period = ProcessServerInstrumentations.workflowEngineLoadTask.begin();
        try {
            TXCommand<Task> command = new TXCommand<Task>() {
                protected Task doInTransaction() throws AlraNoException {
                    return (TaskFactory.getInstance().findByPrimaryKey( ID.get(POType.Task, taskId ) ));
                }
            };

            Task task = command.execute();

            if ( logger.isDebugEnabled() ) {
                logger.debug( "task = " + task );
            }
            return task;
        }
        finally {
            ProcessServerInstrumentations.workflowEngineLoadTask.end(period);
        }
    }

    /**
     * Starts no transaction of its own; callers wrap it in a TXCommand where a separate commit is
     * needed.
     */
    private void saveTask( Task task )
        throws AlraNoException
    {
        if ( logger.isDebugEnabled() ) {
            logger.debug( "saveTaskMap(...)" );
        }

        int period = ProcessServerInstrumentations.workflowEngineSaveTaskMap.begin();
        try {
            TaskFactory.getInstance().save( task );
        }
        finally {
            ProcessServerInstrumentations.workflowEngineSaveTaskMap.end(period);
        }
    }

    /**
     * Searches the job stack from top to bottom, and for each job checks the item's own error
     * handler before the process-level one, stopping at the first match. Jobs above the match are
     * popped and the error variables are set. The result is an action that continues at the
     * handler item. Without a handler the original exception is rethrown as a
     * WorkflowManagerException.
     */
    private TWComponentWorkerResult getErrorHandlerResult
        ( ExecutionContext execContext, WorkflowProcessItemException wpie )
        throws WorkflowManagerException
    {
        TWComponentWorkerResult workerResult = null;
        Reference<POType.TWProcess> errorHandlerProcessRef = null;
        ID<POType.ProcessItem> errorHandlerItemId = null;
        try {
            /*
             * Walk down the execution stack until
             * either no more jobs exist or an error handling
             * id is found for a process item or a process
             */
            Stack execStack = execContext.getStack();
            int sizeStack = execStack.size();
            int pos = sizeStack - 1;
            for ( ; pos >= 0; pos-- ) {
                ExecutionJob currentExecJob = (ExecutionJob)execStack.get( pos );
                ID<POType.ProcessItem> currentProcessItemId = currentExecJob.getProcessItemId();
                TWProcess currentProcess = currentExecJob.getProcess(execContext);
                TWProcessItem currentProcessItem =
                    currentProcess.getItemById( currentProcessItemId );
                // An enabled handler with no handler item is a configuration error and fails at
                // once rather than moving on to lower jobs.
                if ( currentProcessItem.getIsErrorHandlerEnabled() ) {
                    if ( currentProcessItem.getErrorHandlerItem() == null ) {
                        throw new WorkflowManagerException(
                            MessageCache.getInstance().getMessage(
                                "component.common.workflow.ExecutionJob.error_handler_item_id_is_null",
                                currentProcessItem.getName() ) );
                    }
                    errorHandlerProcessRef = currentExecJob.getProcessRefFromRoot();
                    errorHandlerItemId = currentProcessItem.getErrorHandlerItem().getId();
                    if ( logger.isDebugEnabled() ) {
                        logger.debug( "Found process item error handler" +
                            " processId = " + errorHandlerProcessRef +
                            " errorHandlerId = " + errorHandlerItemId
                        );
                    }
                    break;
                }
                else if ( currentProcess.getIsErrorHandlerEnabled() ) {
                    if ( currentProcess.getErrorHandlerItem() == null ) {
                        throw new WorkflowManagerException(
                            MessageCache.getInstance().getMessage(
                                "component.common.workflow.ExecutionJob.error_handler_item_id_is_null",
                                currentProcess.getName() ) );
                    }
                    errorHandlerProcessRef = currentExecJob.getProcessRefFromRoot();
                    errorHandlerItemId = currentProcess.getErrorHandlerItem().getId();
                    if ( logger.isDebugEnabled() ) {
                        logger.debug( "Found process error handler" +
                            " processId = " + errorHandlerProcessRef +
                            " errorHandlerId = " + errorHandlerItemId
                        );
                    }
                    break;
                }
            }

            // pos holds the index of the job that owns the handler. For example, with a stack of 3
            // and a match at position 1, one job is popped.
            if ( errorHandlerItemId != null ) {
                // First pop all the Execution contexts that is created for
                // the inner process items
                for ( int j = sizeStack - 1; j > pos; j-- ) {
                    execContext.popJob();
                }

                // If this is an subprocess job,
                // restore the local namespace to parent
                if ( execContext.peekJob().getWorker() instanceof SubProcessWorker ) {
                    SubProcessWorker subProcessWorker =
                        (SubProcessWorker)execContext.peekJob().getWorker();
                    subProcessWorker.restoreOldLocalNS(
                        new TWComponentWorkerContext( execContext, null) );
                }

                // Assign tw_system.error and tw_system.error_type
                Throwable lowestThrowable = ExceptionHandler.findLowestThrowable(wpie);
                Element errorElement = ExceptionMapper.toXML(lowestThrowable);
                try {
                    execContext.setParameter( "tw_system.error", errorElement);
                    execContext.setParameter( "tw_system.error_type", wpie.getType() );
                }
                catch( AlraNoException twe ) {
                    throw WorkflowManagerException.asWorkflowManagerException( twe );
                }

                WMAction wmAction =
                    new ContinueWithProcessItemWMAction(
                        2, errorHandlerProcessRef, errorHandlerItemId );

                // Shared data is cleared so the handler item does not receive the failed step's
                // worker data.
                execContext.setSharedData( null );
                workerResult = new TWComponentWorkerResult( wmAction );
            }
            else {
                throw WorkflowManagerException.asWorkflowManagerException( wpie );
            }
        }
        catch( Exception e ) {
            throw WorkflowManagerException.asWorkflowManagerException( e );
        }
        return workerResult;
    }

    /**
     * Marks a failed ownership check, which doResumeWorkflowEngine turns into result code 7
     * without recording a runtime error.
     */
    private class OwnerShipException
        extends Exception
    {
    }
}
