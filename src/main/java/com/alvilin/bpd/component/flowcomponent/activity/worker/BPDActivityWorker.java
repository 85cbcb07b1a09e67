/*
 * Drives one activity node of a running process diagram: the engine calls doWork repeatedly, and
 * each returned WorkResult says what happens next. The state field, together with miCounter and
 * miStartQuantity, carries progress between calls, so a looped or multi-instance activity requests
 * child instances while a plain one runs its implementation. A task is created on one call and its
 * outputs are mapped back on the call after completion; a script runs at once; a sub-process is
 * requested and completed later. Recipient, routing, priority and due-date helpers feed task
 * creation, and the created task ids are kept for output handling, scheduling and cancellation.
 */
package com.alvilin.bpd.component.flowcomponent.activity.worker;

import com.alvilin.bpd.component.flowcomponent.activity.model.BPDActivity;
import com.alvilin.bpd.component.flowcomponent.activity.model.BPDActivityImpl;
import com.alvilin.bpd.component.flowcomponent.activity.model.BPDActivityImplementation;
import com.alvilin.bpd.component.flowcomponent.activity.model.scriptactivity.BPDScriptActivity;
import com.alvilin.bpd.component.flowcomponent.activity.model.subbpdactivity.BPDSubBpdActivity;
import com.alvilin.bpd.component.flowcomponent.activity.model.taskactivity.BPDExternalTaskActivity;
import com.alvilin.bpd.component.flowcomponent.activity.model.taskactivity.BPDExternalTaskActivityImpl;
import com.alvilin.bpd.component.flowcomponent.activity.model.taskactivity.BPDInfoPathFormTaskActivity;
import com.alvilin.bpd.component.flowcomponent.activity.model.taskactivity.BPDSharePoint2007CollaborationTaskActivity;
import com.alvilin.bpd.component.flowcomponent.activity.model.taskactivity.BPDTaskActivity;
import com.alvilin.bpd.component.flowcomponent.activity.model.taskactivity.BPDTaskActivityImpl;
import com.alvilin.bpd.component.flowcomponent.activity.model.taskactivity.TaskRoutingPolicyImpl;
import com.alvilin.bpd.component.flowcomponent.activity.model.taskactivity.TaskRoutingPolicyRuleImpl;
import com.alvilin.bpd.component.flowcomponent.activity.worker.notification.TaskActivityCompletedNotificationFilter;
import com.alvilin.bpd.component.flowcomponent.activity.worker.notification.TaskActivityWorkerData;
import com.alvilin.bpd.component.flowcomponent.activity.worker.workresult.ComplexMIConditionActivityCompletedWorkResult;
import com.alvilin.bpd.component.flowcomponent.activity.worker.workresult.CreateMIActivityChildWorkResult;
import com.alvilin.bpd.component.flowcomponent.activity.worker.workresult.CreateSubBPDActivityWorkResult;
import com.alvilin.bpd.component.flowcomponent.activity.worker.workresult.FinishActivityWorkResult;
import com.alvilin.bpd.component.flowcomponent.common.model.BPDFlowComponentModel;
import com.alvilin.bpd.component.flowcomponent.common.model.BPDParameterMapping;
import com.alvilin.bpd.component.flowcomponent.common.model.BPDProcessParameterMapping;
import com.alvilin.bpd.component.flowcomponent.common.worker.BPDFlowComponentWorker;
import com.alvilin.bpd.component.flowcomponent.common.worker.BPDFlowComponentWorkerContext;
import com.alvilin.bpd.model.bpmn.BpmnException;
import com.alvilin.bpd.model.impl.BPDBusinessProcessDiagramFactory;
import com.alvilin.bpd.model.impl.BPDBusinessProcessDiagramImpl;
import com.alvilin.bpd.model.impl.BPDLaneImpl;
import com.alvilin.bpd.model.impl.BPDOfficeIntegrationImpl;
import com.alvilin.bpd.model.impl.BPDPoolImpl;
import com.alvilin.bpd.model.impl.BPDTrackingFactory;
import com.alvilin.bpd.model.runtime.BPDBusinessProcessDiagram;
import com.alvilin.bpd.model.runtime.BPDLane;
import com.alvilin.bpd.runtime.BPDInstanceId;
import com.alvilin.bpd.runtime.engine.AttachedFlowObjectExecutionTreeNode;
import com.alvilin.bpd.runtime.engine.BPDCaughtException;
import com.alvilin.bpd.runtime.engine.BPDExecutionTree;
import com.alvilin.bpd.runtime.engine.BPDExecutionTreeNode;
import com.alvilin.bpd.runtime.engine.BPDTokenSnapshot;
import com.alvilin.bpd.runtime.engine.FlowObjectExecutionTreeNode;
import com.alvilin.bpd.runtime.engine.WorkResult;
import com.alvilin.bpd.runtime.engine.quartz.BPDSchedulerHelper;
import com.alvilin.bpd.runtime.engine.quartz.ExecuteSystemLaneActivityTask;
import com.alvilin.bpd.runtime.engine.workresult.FlowObjectCompletedWorkResult;
import com.alvilin.bpd.runtime.engine.workresult.WaitForNotificationWorkResult;
import com.alvilin.client.delegate.EnvironmentServicesDelegateFactory;
import com.alvilin.client.delegate.OfficeServicesDelegate;
import com.alvilin.client.delegate.OfficeServicesDelegateFactory;
import com.alvilin.client.delegate.ParticipantGroupsDelegateFactory;
import com.alvilin.client.delegate.SecurityDelegate;
import com.alvilin.client.delegate.SecurityDelegateFactory;
import com.alvilin.client.delegate.TaskServicesDelegateFactory;
import com.alvilin.client.delegate.TemporaryGroupsDelegate;
import com.alvilin.client.delegate.TemporaryGroupsDelegateFactory;
import com.alvilin.client.persistence.BPDInstance;
import com.alvilin.client.persistence.BPDInstanceFactory;
import com.alvilin.client.persistence.ExternalActivity;
import com.alvilin.client.persistence.ExternalActivityFactory;
import com.alvilin.client.persistence.HolidaySchedule;
import com.alvilin.client.persistence.OrganizationExpression;
import com.alvilin.client.persistence.Participant;
import com.alvilin.client.persistence.ParticipantFactory;
import com.alvilin.client.persistence.Priority;
import com.alvilin.client.persistence.PriorityFactory;
import com.alvilin.client.persistence.TWProcess;
import com.alvilin.client.persistence.TWProcessFactory;
import com.alvilin.client.persistence.Task;
import com.alvilin.client.persistence.TaskFactory;
import com.alvilin.client.persistence.TimeSchedule;
import com.alvilin.client.persistence.UserGroup;
import com.alvilin.client.persistence.common.BasedReference;
import com.alvilin.client.persistence.common.DependencyPath;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.ReferenceHelper;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.component.common.workflow.ExecutionContextHelper;
import com.alvilin.component.trackingpoint.worker.TrackedValuesRecord;
import com.alvilin.core.DynamicGroup;
import com.alvilin.core.DynamicGroupConstraint;
import com.alvilin.core.GUID;
import com.alvilin.core.TWConstants;
import com.alvilin.core.Registry;
import com.alvilin.core.StringUtilities;
import com.alvilin.core.TWObject;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.core.routing.Address;
import com.alvilin.core.script.js.VariableBindingScriptifier;
import com.alvilin.core.util.MessageCache;
import com.alvilin.server.PsRegistryConstants;
import com.alvilin.server.calendar.MultiCalendarUtils;
import com.alvilin.server.core.DynamicGroupHelper;
import com.alvilin.server.core.GroupCore;
import com.alvilin.server.core.TaskCore;
import com.alvilin.server.core.TaskUtil;
import com.alvilin.server.ejb.externalclient.ExternalTaskData;
import com.alvilin.server.ejb.externalclient.ExternalTaskDataDAO;
import com.alvilin.server.ejb.office.TaskInfoPathFormData;
import com.alvilin.server.ejb.office.TaskInfoPathFormDataDAO;
import com.alvilin.server.queue.TransferQueue;
import com.alvilin.server.scheduler.BlackoutBehavior;
import com.alvilin.server.scheduler.ScheduledTask;
import com.alvilin.server.taskservices.DueDateSpecification;
import com.alvilin.userorg.UserOrgModule;
import com.alvilin.utility.ThunderdomeMarker;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.Undefined;

/**
 * Each field below is instance state that must be kept between doWork calls on the same worker.
 * Child workers of a loop read and set the parent's ad-hoc group id through
 * getTaskAdHocUserGroupId and setTaskAdHocUserGroupId.
 */
public class BPDActivityWorker implements BPDFlowComponentWorker
{
    private static final long serialVersionUID = -3067587026118750838L;
    private static final Logger logger = Logger.getLogger(BPDActivityWorker.class);
    
    /**
     * These are the phases of the state machine. NOT_INITIALIZED holds before any work.
     * TASK_CREATED holds after createTask has sent a task and is waiting for it to complete. LOOP
     * holds once this worker controls child instances, and SUB_BPD_EXECUTED after a sub-process
     * start was requested. canContinueWithoutWorkerData reads them.
     */
    private static final int STATE_NOT_INITIALIZED = 0;
    private static final int STATE_TASK_CREATED = 1;
    private static final int STATE_LOOP = 2;
    private static final int STATE_SUB_BPD_EXECUTED = 3;
    
    private int state = STATE_NOT_INITIALIZED;
    /**
     * True when this worker runs one iteration of a looped parent; resolveSendToAdHocUserGroup
     * then reaches the parent node's worker so that one ad-hoc group is shared across iterations.
     */
    private boolean loopStep = false;
    /**
     * When true, doWork skips all loop handling and runs the implementation directly, and the two
     * can-execute checks near the end of the class flip for looped activities.
     */
    private boolean ignoreMIData = false;
    /**
     * Number of instances for a multi-instance activity. It is evaluated once in doWork and
     * compared with miCounter on each later call when ordering is sequential.
     */
    private int miStartQuantity;
    /**
     * Zero-based index of the last child instance requested. The value -1 means none yet, which
     * matters to isLoopMaximumReached on the very first check.
     */
    private int miCounter = -1;
    /**
     * Ids, as strings, of the tasks returned by the task service. Most later steps use only the
     * first entry, while cancelWork closes every one of them.
     */
    private List<String> createdTasks;
    /**
     * Id of the temporary group built from an ad-hoc user list. It is cached so that later
     * resolutions on this worker, or on sibling loop steps through the parent, reuse it instead of
     * creating another group.
     */
    private BigDecimal taskAdHocUserGroupId;
    
    /**
     * Empty: nothing runs before pre-assignments for this worker.
     */
    public void beforePreAssignmentsExecution(BPDFlowComponentWorkerContext context, BPDFlowComponentModel model)
            throws AlraNoException
    {
        
    }

    /**
     * Chooses one of three paths, in this order of precedence. ignoreMIData forces a direct run of
     * the implementation. An existing LOOP state hands control to evaluateLoopIterationWorkResult.
     * Otherwise the loop type decides: null or 0 runs the implementation, 1 is a condition-driven
     * loop and 2 a multi-instance activity. Any other loop type throws a RuntimeException.
     */
    public WorkResult doWork(BPDFlowComponentWorkerContext context, BPDFlowComponentModel model)
            throws AlraNoException
    {
        if (logger.isDebugEnabled())
        {
            logger.debug("BEGIN: doWork() state = " + state);
        }

        WorkResult result;
        BPDActivity activity = (BPDActivity) model;
        
        if (ignoreMIData)
        {
            result = executeImplementation(context, activity);
        }
        else if (state == STATE_LOOP)
        {
            // Returns straight away, so the END debug line below is not logged for iteration
            // calls.
            return evaluateLoopIterationWorkResult(context, activity);
        }
        else if (activity.getLoopType() == null || 0 == activity.getLoopType().intValue())
        {
            result = executeImplementation(context, activity);
        }
        else if (1 == activity.getLoopType().intValue())
        {
            // The checks run before the first iteration, so a loop whose condition is false at the
            // start completes without any child. Because of the || short-circuit, the condition is
            // not evaluated once the maximum is reached. With a maximum of "1", miCounter is still
            // -1 here, so -1 >= 0 is false and child 0 is requested; the next check sees 0 >= 0
            // and finishes.
            if (isLoopMaximumReached(context, activity) || !evaluateLoopCondition(context, activity))
            {
                result = new FlowObjectCompletedWorkResult();
            }
            else
            {
                // The first child gets index 0; the counter moves on only in
                // evaluateLoopIterationWorkResult.
                miCounter = 0;
                result = new CreateMIActivityChildWorkResult(1, miCounter);
                state = STATE_LOOP;
            }
        }
        else if (2 == activity.getLoopType().intValue())
        {
            // Stored in the field because the sequential branch of evaluateLoopIterationWorkResult
            // compares against it on every later call without evaluating the expression again.
            miStartQuantity = calcStartQuantity(context, activity);

            // A zero or negative count, for example an expression that yields 0, completes the
            // activity with no child instances and leaves state unchanged.
            if (miStartQuantity <= 0)
            {
                result = new FlowObjectCompletedWorkResult();
            }
            else
            {
                // A null or 0 ordering is sequential: one child is requested now with index 0, and
                // each later call requests the next one until miStartQuantity is reached.
                if (activity.getMIOrdering() == null || 0 == activity.getMIOrdering().intValue())
                {
                    miCounter = 0;
                    result = new CreateMIActivityChildWorkResult(1, miCounter);
                }
                else if (1 == activity.getMIOrdering().intValue())
                {
                    // Ordering 1 requests every instance at once. With a start quantity of 3, this
                    // returns a request for 3 children starting at index 0, and miCounter is not
                    // used.
                    result = new CreateMIActivityChildWorkResult(miStartQuantity, 0);
                }
                else
                {
                    throw new RuntimeException("Unknown multi instance ordering: " + activity.getMIOrdering().intValue());
                }

                // Set for both orderings, so the next doWork call goes to
                // evaluateLoopIterationWorkResult instead of recomputing the start quantity.
                state = STATE_LOOP;
            }
        }
        else
        {
            throw new RuntimeException("Unknown loop type: " + activity.getLoopType().intValue());
        }

        if (logger.isDebugEnabled())
        {
            logger.debug("END: doWork(), result = " + result);
        }

        return result;
    }

    /**
     * Returns true when the condition is null or only whitespace, so such a loop is bounded only
     * by the loop maximum. Otherwise the expression must produce a real Boolean, or
     * convertToBoolean throws.
     */
    private boolean evaluateLoopCondition(BPDFlowComponentWorkerContext context, BPDActivity activity)
            throws AlraNoException
    {
        boolean loopCondition = true;

        if (activity.getLoopCondition() != null && activity.getLoopCondition().trim().length() > 0)
        {
            String errorMessageLocation = MessageCache.getInstance().getMessage(
                "bpd.component.flowcomponent.activity.worker.BPDActivityWorker.jsLocation.loopCondition");
            loopCondition = convertToBoolean(context.evaluateExpression(activity.getLoopCondition(), errorMessageLocation), errorMessageLocation);
        }
        return loopCondition;
    }
    
    /**
     * Returns false when no maximum is set, so the loop then runs until its condition fails. The
     * maximum is evaluated again on each call and converted with convertToInt. With a maximum of
     * 3, the check first passes after children 0, 1 and 2 have run, because miCounter 2 >= 3 - 1.
     */
    private boolean isLoopMaximumReached(BPDFlowComponentWorkerContext context, BPDActivity activity)
        throws AlraNoException
    {
        if(activity.getLoopMaximum() != null && activity.getLoopMaximum().length() > 0) {
            
            String errorMessageLocation = MessageCache.getInstance().getMessage(
                "bpd.component.flowcomponent.activity.worker.BPDActivityWorker.jsLocation.loopMaximum");
            Object temp = context.evaluateExpression(activity.getLoopMaximum(), errorMessageLocation);
            int loopMaximum = context.convertToInt(temp, errorMessageLocation);
            return miCounter >= (loopMaximum - 1); //maximum is 1-based, miCounter is 0-based
        }
        return false;
    }

    /**
     * Answers from the activity's MI flow condition alone. A null or 0 condition gives false. A
     * value of 1 evaluates the complex condition expression, which must yield a real Boolean. Any
     * other value throws a RuntimeException.
     */
    public boolean childWillProduceToken(BPDFlowComponentWorkerContext context, BPDActivity activity)
            throws AlraNoException
    {
        if (logger.isDebugEnabled())
        {
            logger.debug("BEGIN: childWillProduceToken()");
        }

        boolean result;
        
        if (activity.getMIFlowCondition() == null ||
            0 == activity.getMIFlowCondition().intValue())
        {
            result = false;
        }
        else if (1 == activity.getMIFlowCondition().intValue())
        {
            String errorMessageLocation = MessageCache.getInstance().getMessage(
                "bpd.component.flowcomponent.activity.worker.BPDActivityWorker.jsLocation.complexFlowCondition");
            Object temp = context.evaluateExpression(activity.getMIComplexCondition(), errorMessageLocation);
            result = convertToBoolean(temp, errorMessageLocation);
        }
        else
        {
            throw new RuntimeException("Unknown MIFlowCondition type: " + activity.getMIFlowCondition());
        }

        if (logger.isDebugEnabled())
        {
            logger.debug("END: childWillProduceToken(), result = " + result);
        }

        return result;
    }

    /**
     * Called from doWork only while state is LOOP, once per engine call after children were
     * requested. The first call in doWork returns FlowObjectCompletedWorkResult when no child is
     * needed; here, by contrast, the end of a running loop is reported with
     * FinishActivityWorkResult.
     */
    private WorkResult evaluateLoopIterationWorkResult(BPDFlowComponentWorkerContext context,
        BPDActivity activity) throws AlraNoException
    {
        WorkResult result;
        if (1 == activity.getLoopType().intValue())
        {
            // Same test as in doWork, now with miCounter pointing at the child that just ran.
            if (isLoopMaximumReached(context, activity) || !evaluateLoopCondition(context, activity))
            {
                result = new FinishActivityWorkResult();
            }
            else
            {
                // The counter advances before the request, so children are numbered 0, 1, 2 and
                // onward in order.
                miCounter++;
                result = new CreateMIActivityChildWorkResult(1, miCounter);
            }
        }
        else if (2 == activity.getLoopType().intValue())
        {
            if (activity.getMIOrdering() == null || 0 == activity.getMIOrdering().intValue())
            {
                // Sequential instances continue while the next index is below the start quantity.
                // With miStartQuantity 3: counter 0 gives 1 < 3 and requests child 1, and counter
                // 1 requests child 2. Counter 2 gives 3 < 3, which is false, so the activity
                // finishes after exactly three children.
                if (miCounter + 1 < miStartQuantity)
                {
                    miCounter++;
                    result = new CreateMIActivityChildWorkResult(1, miCounter);
                }
                else
                {
                    result = new FinishActivityWorkResult();
                }
            }
            else if (1 == activity.getMIOrdering().intValue())
            {
                // Parallel children were all requested in doWork, so this call only reports the
                // outcome. Flow condition 1 gives a ComplexMIConditionActivityCompletedWorkResult;
                // a null or any other condition finishes the activity.
                if (activity.getMIFlowCondition() != null &&
                    1 == activity.getMIFlowCondition().intValue())
                {
                    result = new ComplexMIConditionActivityCompletedWorkResult();
                }
                else
                {
                    result = new FinishActivityWorkResult();
                }
            }
            else
            {
                throw new RuntimeException("Unknown multi instance ordering: " + activity.getMIOrdering().intValue());
            }
        }
        else
        {
            throw new RuntimeException("Unknown loop type");
        }
        return result;
    }

    /**
     * Evaluates the start quantity expression and converts the result with convertToInt, using the
     * start-quantity message as the error location. doWork calls it once per run and keeps the
     * value in miStartQuantity.
     */
    private int calcStartQuantity(BPDFlowComponentWorkerContext context, BPDActivity activity) throws AlraNoException
    {
        String errorMessageLocation = MessageCache.getInstance().getMessage(
            "bpd.component.flowcomponent.activity.worker.BPDActivityWorker.jsLocation.startQuantity");
        Object temp = context.evaluateExpression(activity.getStartQuantity(), errorMessageLocation);
        return context.convertToInt(temp, errorMessageLocation);
    }

    /**
     * Only a real Boolean is accepted. Other values, including null or a string such as "true",
     * cause a AlraNoException that names the expression location and the value.
     */
    private boolean convertToBoolean(Object obj, String errorMessageLocation)
        throws AlraNoException
    {
        if (obj instanceof Boolean)
        {
            return ((Boolean) obj).booleanValue();
        }
        else
        {
            throw new AlraNoException(MessageCache.getInstance().getMessage(
                "bpd.component.flowcomponent.activity.worker.BPDActivityWorker.notABoolean", new Object[]
                { errorMessageLocation, obj }));
        }
    }

    /*
     * Looks through the attached activity (a task, script, or subprocess), and
     * executes the appropriate code.
     */
    private WorkResult executeImplementation(BPDFlowComponentWorkerContext context, BPDActivity activity) throws AlraNoException
    {
        if (logger.isDebugEnabled())
        {
            logger.debug("executeImplementation(...) ");
        }
        WorkResult result;
        BPDActivityImplementation activityImplementation = activity.getImplementation();
        // An activity with no implementation completes at once, whatever the state.
        if (activityImplementation == null)
        {
            return new FlowObjectCompletedWorkResult();
        }
        else if (activityImplementation instanceof BPDTaskActivity)
        {
            BPDTaskActivity taskActivity = (BPDTaskActivity) activityImplementation;
            BPDInfoPathFormTaskActivity formTaskActivity = null;
            BPDExternalTaskActivity extTaskActivity = null;
            // A task implementation may also be a form task or an external task. Each cast is kept
            // in its own variable, so later code tells them apart by which one is non-null.
            if (taskActivity instanceof BPDInfoPathFormTaskActivity)
            {
                formTaskActivity = (BPDInfoPathFormTaskActivity) taskActivity;
            }
            if (taskActivity instanceof BPDExternalTaskActivity)
            {
                extTaskActivity = (BPDExternalTaskActivity) taskActivity;
            }
            
            // Completes without creating anything when none of the attachment ids is set.
            if (taskActivity.getAttachedActivityId() == null &&
                (formTaskActivity == null || formTaskActivity.getAttachedActivityId() == null) &&
                (extTaskActivity == null || extTaskActivity.getAttachedActivityId() == null))
            {
                if (logger.isDebugEnabled())
                {
                    logger.debug("executeImplementation(...) no attachedActivityId or attachedFormId or attachedExternalActivityId");
                }
                return new FlowObjectCompletedWorkResult();
            }

            // A worker that resumes after exception data was recorded neither creates a task again
            // nor maps outputs; it waits once more for the completion notification for this token.
            // When the engine configuration asks for it, the system-lane task is scheduled again.
            // This relies on createdTasks still holding the ids from the earlier createTask call.
            if (context.getWorkerData() != null &&
                ((TaskActivityWorkerData) context.getWorkerData()).isResumed() &&
                ((TaskActivityWorkerData) context.getWorkerData()).isExceptionDataPresent())
            {
                result = new WaitForNotificationWorkResult(new TaskActivityCompletedNotificationFilter(context.getToken()));
                
                if(TWConfiguration.getInstance().getServer().getBpdEngine().isAutorunSystemlaneTasksOnResume()){
                    executeSystemLaneActivityTask(context, ((BPDLane)activity.getFlowObject().getLane()).getSystemLane());
                }
            }
            else
            {
                // Two-step task lifecycle: the first call creates the task and waits, and the call
                // made after the completion notification maps the outputs and completes.
                switch (state)
                {
                case STATE_NOT_INITIALIZED:
                    result = createTask(context, activity, taskActivity, formTaskActivity, extTaskActivity);
                    break;
                case STATE_TASK_CREATED:
                    result = processCompletedTaskOutputs(context, activity, taskActivity, formTaskActivity, extTaskActivity);
                    break;
                // A worker already in LOOP state completes here without touching any task.
                case STATE_LOOP:
                    result = new FlowObjectCompletedWorkResult();
                    break;
                default:
                    throw new RuntimeException("Unknown TaskActivityWorker state: " + state);
                }
            }
        }
        else if (activityImplementation instanceof BPDScriptActivity)
        {
            BPDScriptActivity scriptImpl = (BPDScriptActivity) activityImplementation;
            if (scriptImpl.getScript() != null)
            {
                // The script runs for its side effects only, with "TWScript" as its location
                // label. A null script is skipped, and the activity still completes.
                context.executeJSScript(scriptImpl.getScript(), "TWScript");
            }
            result = new FlowObjectCompletedWorkResult();
        }
        else if (activityImplementation instanceof BPDSubBpdActivity)
        {
            BPDSubBpdActivity subBpd = (BPDSubBpdActivity) activityImplementation;
            // Two-step sub-process lifecycle: the first call asks the engine to start the
            // sub-process, and the next call completes the activity.
            switch (state)
            {
            case STATE_NOT_INITIALIZED:
                Reference<POType.BPD> subBpdRef = subBpd.getAttachedProcessId();
                boolean isDiagramRefRelativeToParent = true;

                String dynamicSubBPDErrorLocation = MessageCache.getInstance().getMessage(
                        "bpd.component.flowcomponent.activity.worker.BPDActivityWorker.jsLocation.dynamicSubProcessExpression");

                // With a dynamic expression, the evaluated name is looked up first in this node's
                // versioning context and then in the root context. A match found only in the root
                // clears isDiagramRefRelativeToParent. A name found in neither context throws an
                // AlraNoException carrying the name.
                if(subBpd.usesDynamicSubProcessExpression()){
                    String subBPDName = (String) context.evaluateExpression(subBpd.getDynamicSubProcessExpression(), dynamicSubBPDErrorLocation);
                    subBpdRef = ReferenceHelper.getBPDByName(context.getBPDExecutionTreeNode().getVersioningContext(), subBPDName);
                    if(subBpdRef == null){
                        subBpdRef = ReferenceHelper.getBPDByName(context.getBPDExecutionTreeNode().getRootVersioningContext(), subBPDName);
                        if(subBpdRef == null){
                            throw new AlraNoException("bpd.component.flowcomponent.activity.worker.BPDActivityWorker.bpdWithNameNotFound", new Object[]{subBPDName});
                        }
                        isDiagramRefRelativeToParent = false;


                    }

                }

                // The target diagram is loaded so that its default pool can say which input
                // parameters it declares.
                BPDBusinessProcessDiagram subBPD = BPDBusinessProcessDiagramFactory.getInstance().findByPrimaryKey(
                    context.getBPDExecutionTreeNode().getVersioningContext(), subBpdRef);

                BPDProcessParameterMapping[] inputProcessParameterMapping = subBpd.getInputProcessParameterMapping();

                HashMap assignments = new HashMap();
                String errorMessageLocation = MessageCache.getInstance().getMessage(
                    "bpd.component.flowcomponent.activity.worker.BPDActivityWorker.jsLocation.inputParameterMappings");

                if (inputProcessParameterMapping != null)
                {
                    BPDPoolImpl pool = (BPDPoolImpl) subBPD.getDefaultPool();
                    for (int i = 0; i < inputProcessParameterMapping.length; i++)
                    {
                        // A mapping is evaluated only when it has a value and the target pool
                        // declares that parameter id; other mappings are skipped without error.
                        // Keys get a "tw.local." prefix, so a mapping named "customer" is stored
                        // as "tw.local.customer".
                        if (inputProcessParameterMapping[i].getValue() != null &&
                            pool.findInputParameter(inputProcessParameterMapping[i].getParameterId()) != null)
                        {
                            Object value = context.evaluateExpression(inputProcessParameterMapping[i].getValue(), errorMessageLocation);
                            assignments.put("tw.local."+inputProcessParameterMapping[i].getName(), value);
                        }
                    }
                }
                // The result carries this flow object's id, the target reference, whether that
                // reference is relative to the parent, and the evaluated inputs. The state change
                // makes the next call complete the activity.
                result = new CreateSubBPDActivityWorkResult(activity.getFlowObject().getBpmnId(), subBpdRef, isDiagramRefRelativeToParent, assignments);
                state = STATE_SUB_BPD_EXECUTED;
                break;

            case STATE_SUB_BPD_EXECUTED:
                result = new FlowObjectCompletedWorkResult();
                break;

            default:
                throw new RuntimeException("Unknown SubBPDActivityWorker state: " + state);
            }
        }
        else
        {
            throw new RuntimeException("Unknown implementation type. activityImplementation = " + activityImplementation);
        }
        return result;
    }

    /**
     * Returns the fixed priority when the priority type says so. Otherwise the priority expression
     * is evaluated and its text is used as a name, and a known name gives that priority's id. An
     * unknown name falls back to the normal priority with an error log, except on a repository
     * server. There the id stays null, and an AlraNoException naming the expression and the name
     * is thrown.
     */
    private ID<POType.Priority> findPriorityId(BPDFlowComponentWorkerContext context, BPDTaskActivity taskActivity)
            throws AlraNoException
    {
        ID<POType.Priority> priorityID = null;
        Integer priorityType = taskActivity.getPriorityType();
        if (priorityType.equals(BPDTaskActivity.PRIORITY_TYPE_USE_PRIORITY))
        {
            priorityID = taskActivity.getPriority();
        }
        else
        {
            String priorityExpressionErrorLocation = MessageCache.getInstance().getMessage(
                    "bpd.component.flowcomponent.activity.worker.BPDActivityWorker.jsLocation.priorityExpression");
            String priorityName = context.evaluateExpression(taskActivity.getPriorityExpression(), priorityExpressionErrorLocation).toString();

            Priority priority = PriorityFactory.getInstance().findByName(priorityName);
            if (priority != null)
            {
                priorityID = priority.getPriorityId();
            }
            else
            {
                boolean isRepository = EnvironmentServicesDelegateFactory.getInstance().newInstance().isRepository();
                if (!isRepository)
                {
                    priorityID = Priority.PRIORITY_ID_NORMAL;
                    logger.error("BPD Instance ID " + context.getBPDInstanceId() + ": Using priority Normal instead of " + priorityName
                            + ".  Custom priorities have been deprecated.");
                }
            }

            if (priorityID == null)
            {
                throw new AlraNoException(MessageCache.getInstance().getMessage(
                        "bpd.component.flowcomponent.activity.worker.BPDActivityWorker.customPriorityWarning", new Object[]
                        { taskActivity.getPriorityExpression(), priorityName }));
            }
        }
        return priorityID;
    }

    /**
     * Builds every input for the task service and creates the tasks. It then does the extra work
     * for system lanes, form tasks, external tasks and collaboration tasks, and finally returns a
     * wait on the completion notification for this token. Recipients are resolved before routing,
     * which may rewrite them, and state becomes TASK_CREATED so that the next doWork maps outputs.
     */
    private WorkResult createTask(BPDFlowComponentWorkerContext context, BPDActivity activity, BPDTaskActivity taskActivity,
            BPDInfoPathFormTaskActivity formTaskActivity, BPDExternalTaskActivity externalTaskActivity) throws AlraNoException
    {
        WorkResult result;
        // The configured principal name is mapped to a real user id, which becomes the sender of
        // the created tasks.
        String userToCreateTheTask = TWConfiguration.getInstance().getServer().getBpdEngine().getUserToCreateTask();
        
        BigDecimal senderUserId = ID.getBigDecimal(UserOrgModule.getInstance().getRealIdFromPrincipalName(userToCreateTheTask));

        // Resolved first because processTaskRouting may replace a group address in this same
        // object with a single user.
        Address sendTo = resolveTaskSendToList(context, activity);
        // Non-null only when load-balance or round-robin routing chose a user from a role. The
        // role name is then used below to point the first task back at the role's group.
        String savedRole = processTaskRouting(activity, taskActivity, sendTo);
        ID<POType.Priority> priorityId = findPriorityId(context, taskActivity);
        String subject;
        // A subject with text is evaluated as embedded script, and a null result gives an empty
        // subject. A null or blank subject uses the default message built from the activity name.
        if (taskActivity.getSubject() != null && taskActivity.getSubject().trim().length() > 0)
        {
            Object temp = context.evaluateEmbeddedJSScript(taskActivity.getSubject(), MessageCache.getInstance().getMessage(
                    "bpd.component.flowcomponent.activity.worker.BPDActivityWorker.jsLocation.subject"));
            if (temp == null)
            {
                subject = "";
            }
            else
            {
                subject = String.valueOf(temp);
            }
        }
        else
        {
            subject = MessageCache.getInstance().getMessage(
                    "bpd.component.flowcomponent.activity.worker.BPDActivityWorker.taskActivitySubject", new Object[]
                    { activity.getFlowObject().getName() });
        }
        String narrative = null;
        if (taskActivity.getNarrative() != null)
        {
            Object temp = context.evaluateEmbeddedJSScript(taskActivity.getNarrative(), MessageCache.getInstance().getMessage(
                    "bpd.component.flowcomponent.activity.worker.BPDActivityWorker.jsLocation.narrative"));
            narrative = String.valueOf(temp);
        }
        String[] attachmentFileNames = null;
        Map processParameterValues = null;
        // a form activity maps no parameters: its form data comes from its data source (below)
        if (taskActivity.getAttachedActivityId() != null && formTaskActivity == null)
        {
            processParameterValues = processParameterMappings(context, taskActivity);
        }
        DueDateSpecification dueDateSpecification = createDueDateSpecification(context, activity, taskActivity, priorityId);
        boolean forceSend = taskActivity.getForceSend();
        
        Boolean isSystemLane = ((BPDLane)activity.getFlowObject().getLane()).getSystemLane();
        
        // isNoTask is passed to the task service as the neverSaveExecContext flag, and
        // processCompletedTaskOutputs removes such a task once it completes.
        boolean neverSaveExecContext = taskActivity.isNoTask();
        
        // a "No Task" activity is only allowed in a system lane
        if(!isSystemLane && neverSaveExecContext){
            throw new AlraNoException("Cannot have a \"No Task\" Activity in a non-system lane"); 
        }
        
        // Each attachment reference is passed as a based reference, built from the root versioning
        // context and this node's dependency path from the root.
        VersioningContext rootContext = context.getBPDExecutionContext().getRootVersioningContext();
        DependencyPath pathFromRoot = context.getBPDExecutionTreeNode().getDependencyPathFromRoot();
        
        Reference<POType.InfoPathForm> attachedFormRef = formTaskActivity != null ? formTaskActivity.getAttachedActivityId() : null;
        Reference<POType.ExternalActivity> attachedExternalActivityRef = externalTaskActivity != null ? externalTaskActivity.getAttachedActivityId()
                : null;
        Reference<POType.TWProcess> startProcessRef = null;
        // The process reference is used only when there is neither a form reference nor an
        // external activity reference.
        if (attachedFormRef == null && attachedExternalActivityRef == null)
        {
            startProcessRef = taskActivity.getAttachedActivityId();
        }
        // The service returns the created task ids as strings. Later steps in this class use the
        // first id for the role fix-up, form data, external data, the discussion thread and
        // scheduling.
        createdTasks = TaskServicesDelegateFactory.getInstance().newInstance().createTasks(rootContext,
                pathFromRoot,
                senderUserId,
                new BPDTokenSnapshot(context.getBPDExecutionTreeNode().getDiagramRefFromRoot(), context.getToken()),
                sendTo.toArray(), priorityId, subject, dueDateSpecification, narrative,
                BasedReference.get(rootContext, pathFromRoot, startProcessRef),
                processParameterValues, attachmentFileNames, forceSend, neverSaveExecContext,
                BasedReference.get(rootContext, pathFromRoot, attachedFormRef),
                BasedReference.get(rootContext, pathFromRoot, attachedExternalActivityRef));
        
        // After load-balance or round-robin routing, the first task's group is set to the role's
        // group, which is created if missing. The group id is stored negated, with the no-role
        // group type, and the task is saved again.
        if(savedRole != null){
            String taskId = createdTasks.get(0);
            UserGroup userGroup = GroupCore.getOrCreateGroup(savedRole);
            
            Task task = TaskUtil.getTask(ID.get(POType.Task, new BigDecimal(taskId)));

            task.setGroupId(ID.get(POType.UserGroup, ID.getBigDecimal(userGroup.getGroupId()).negate()));
            task.setGroupIdType(TaskCore.TASK_NO_ROLE_TYPE_ID);
            TaskUtil.saveTask(task);
        }

        // send tracking messages for the tasks that were created.
        if (context.getBPDExecutionTreeNode().findBPDExecutionContext().isTrackingEnabled() &&
            TWConfiguration.getInstance().getCommon().getPerformanceServerCommunication().isEnabled())
        {
            // Reached only when tracking is on for this execution context and performance server
            // communication is enabled. Here the root diagram's default pool must also have auto
            // tracking set; a null flag counts as false.
            Boolean autoTrack = context.getBPDExecutionContext().getExecutionTree().getRoot().getDiagram().getDefaultPool()
                    .getAutoTrackingEnabled();
            if (autoTrack != null && autoTrack.booleanValue())
            {

                TransferQueue tq = new TransferQueue();
                // One record is built per created task and stamped with the current time as both
                // creation and event time. It names the diagram, the activity and its tracking
                // point id, is added to this node's auto-tracked values, and is then queued for
                // transfer.
                for (Iterator it = createdTasks.iterator(); it.hasNext();)
                {
                    String taskId = (String) it.next();
                    TrackedValuesRecord tvr = new TrackedValuesRecord(context.getBPDExecutionContext(), null);
                    tvr.setTaskId(taskId + "a"); // add an 'a' to the task id
                    tvr.setCreationTime(new Timestamp(System.currentTimeMillis()));
                    tvr.setStartTime(null);

                    BPDBusinessProcessDiagramImpl bpd = (BPDBusinessProcessDiagramImpl) activity.getDiagram();
                    tvr.setStartingProcessGuid(bpd.getGuid());
                    tvr.setStartingProcessContext(bpd.getVersioningContext());

                    tvr.setBpdName(bpd.getDisplayName());
                    tvr.setActivityName(activity.getFlowObject().getName());
                    tvr.setCreatedByProcessItemId(activity.getFlowObject().getBpmnId().getObjectId());

                    if (sendTo != null)
                        tvr.setAssignedGroupId(sendTo.toString());

                    tvr.setGroupExternalUniqueId(bpd.getGuid());
                    tvr.setGroupVersioningContext(context.getBPDExecutionTreeNode().getVersioningContext());

                    tvr.setPointExternalUniqueId(BPDTrackingFactory.generateActivityPrePostEuid(context.getBPDExecutionTreeNode().getFlowObject(),
                        false));
                    tvr.setPointVersioningContext(context.getBPDExecutionTreeNode().getVersioningContext());
                    tvr.setWhen(tvr.getCreationTime());

                    ((FlowObjectExecutionTreeNode) context.getBPDExecutionTreeNode()).addAutoTrackedValues(tvr, context, false);

                    tq.queueForTransfer(tvr, 0L);
                }
            }
        }

        if (logger.isDebugEnabled())
        {
            logger.debug("tasks created: " + createdTasks);
        }
        state = STATE_TASK_CREATED;

        // Only system lanes schedule execution. The task must already have a user id, or a
        // AlraNoException is thrown.
        executeSystemLaneActivityTask(context, isSystemLane);

        // Form data is saved under the first task id, together with this token and the attached
        // form id. The data source expression is evaluated now, at creation time, and
        // processCompletedTaskOutputs later assigns the form output back to the same data source.
        if (formTaskActivity != null)
        {
            // use the first task id for the form data.
            BigDecimal taskId = new BigDecimal(createdTasks.get(0));
            TaskInfoPathFormData formData = new TaskInfoPathFormData();
            formData.setBpdToken(context.getToken());
            ThunderdomeMarker.todo("THU-964");
            formData.setInfoPathFormId(Reference.getTargetId(formTaskActivity.getAttachedActivityId()));

            String formInputErrorMessageLocation = MessageCache.getInstance().getMessage(
                "bpd.component.flowcomponent.activity.worker.BPDActivityWorker.jsLocation.infoPathFormInput");
            formData.setDataSource(context.evaluateExpression(formTaskActivity.getDataSource(), formInputErrorMessageLocation));

            TaskInfoPathFormDataDAO.save(taskId, formData, true);
        }

        // External task data keeps this token, the external activity reference and the input
        // values from processParameterMappings. For external tasks those values are keyed by plain
        // parameter names, without a "local." prefix.
        if (externalTaskActivity != null)
        {
            // use the first task id for the external task data.
            BigDecimal taskId = new BigDecimal(createdTasks.get(0));
            ExternalTaskData taskData = new ExternalTaskData();
            taskData.setBpdToken(context.getToken());
            taskData.setReference(attachedExternalActivityRef);
            taskData.setVariables(processParameterMappings(context, externalTaskActivity));

            ExternalTaskDataDAO.save(taskId, taskData, true);
        }
        // A collaboration task needs office integration enabled on the root diagram, otherwise an
        // AlraNoException is thrown. A workspace site is created only when the process instance
        // has no site URL yet, so later collaboration tasks in the same instance skip this step. A
        // discussion thread is then started for the first task.
        if (taskActivity instanceof BPDSharePoint2007CollaborationTaskActivity)
        {
            BPDSharePoint2007CollaborationTaskActivity sharePointCollaboration = (BPDSharePoint2007CollaborationTaskActivity) taskActivity;
            
            BPDBusinessProcessDiagram bpd =
                BPDBusinessProcessDiagramFactory.getInstance().findByPrimaryKey(
                    context.getBPDExecutionContext().getRootVersioningContext(),
                    context.getBPDExecutionTreeNode().getDiagramRefFromRoot());
            
            if(bpd.getOfficeIntegration() == null || !bpd.getOfficeIntegration().isSharePointIntegrationEnabled()){
                throw new AlraNoException("Root process " + bpd.getName() + " must have SharePoint integration enabled in order to perform this activity.");
            }
            
            BPDOfficeIntegrationImpl officeIntegration = bpd.getOfficeIntegration();
                
            // create the SharePoint site only if the instance has none yet
            BigDecimal instanceId = context.getToken().getBpdInstanceId().getData();
            BPDInstance instance = BPDInstanceFactory.getInstance().findByPrimaryKey(ID.get(POType.BPDInstance, instanceId));
            if(instance.getSharepointSiteUrl() == null)
            {
                // Evaluate any JavaScript referenced by our variables:
                BPDExecutionTree tree = context.getBPDExecutionContext().getExecutionTree();
                // The site settings are embedded scripts, evaluated on the execution tree root
                // rather than on this node's context.
                String sharepointURL = (String) tree.getRoot().evaluateEmbeddedJSScript(officeIntegration.getSharePointURL(), "SharePoint URL");

                String parentSiteName = null;
                String parentSiteTemplate = null;
                // Parent site name and template stay null when the parent site is disabled; the
                // disabled flag is passed to the service as well.
                if(!officeIntegration.isSharePointParentSiteDisabled())
                {
                    parentSiteName = (String) tree.getRoot().evaluateEmbeddedJSScript(officeIntegration.getSharePointParentSiteName(), "SharePoint Parent Site Name");
                    parentSiteTemplate = (String) tree.getRoot().evaluateEmbeddedJSScript(officeIntegration.getSharePointParentSiteTemplate(), "SharePoint Parent Site Template");
                }
                
                String workspaceSiteTemplate = (String) tree.getRoot().evaluateEmbeddedJSScript(officeIntegration.getSharePointWorkspaceSiteTemplate(), "SharePoint Workspace Site Template");
                String workspaceSiteName = (String) tree.getRoot().evaluateEmbeddedJSScript(officeIntegration.getSharePointWorkspaceSiteName(), "SharePoint Workspace Site Name");
                String workspaceSiteDescription = (String) tree.getRoot().evaluateEmbeddedJSScript(officeIntegration.getSharePointWorkspaceSiteDescription(), "SharePoint Workspace Site Description");
                int lcid = officeIntegration.getSharePointLCID();

                OfficeServicesDelegate officeServices = OfficeServicesDelegateFactory.getInstance().newInstance();
                
              officeServices.createProcessInstanceSharePointSite(
                   officeIntegration.getSharePointUserName(), 
                   officeIntegration.getSharePointPassword(),  
                   instanceId, 
                   sharepointURL,
                   officeIntegration.isSharePointParentSiteDisabled(),
                   parentSiteName,
                   parentSiteTemplate,
                   workspaceSiteTemplate,
                   workspaceSiteName,
                   workspaceSiteDescription,
                   lcid);
            }
            
            //we assume the site now exists
            
            // use the first task id for the discussion thread.
            BigDecimal taskId = new BigDecimal(createdTasks.get(0));
            // The invitee list is evaluated as an expression, while the forum name, thread title
            // and description are embedded scripts. Each result is cast to String.
            String inviteeList = (String) context.evaluateExpression(sharePointCollaboration.getInviteeList(), "Invitee List");
            String forumName = (String) context.evaluateEmbeddedJSScript(sharePointCollaboration.getForumName(), "Forum Name");
            String threadTitle = (String) context.evaluateEmbeddedJSScript(sharePointCollaboration.getThreadTitle(), "Thread Title");
            String threadDescription = (String) context.evaluateEmbeddedJSScript(sharePointCollaboration.getThreadDescription(), "Thread Description");
            
            // start the collaboration discussion thread
            OfficeServicesDelegateFactory.getInstance().newInstance().startSharePointDiscussionThread(
                officeIntegration.getSharePointUserName(), 
                officeIntegration.getSharePointPassword(),
                instanceId,
                taskId,
                inviteeList,
                forumName,
                threadTitle,
                threadDescription
            );
        }

        // Leaves the activity waiting for a notification that matches this token. On the next
        // doWork call, state TASK_CREATED routes the call to processCompletedTaskOutputs.
        result = new WaitForNotificationWorkResult(new TaskActivityCompletedNotificationFilter(context.getToken()));
        return result;
    }

    /**
     * Does nothing unless the lane is a system lane. For a system lane, the first created task
     * must already have a user id, otherwise an AlraNoException is thrown. A job is then scheduled
     * to run the task as that user, and any failure from scheduling is rethrown as an
     * AlraNoException.
     */
    void executeSystemLaneActivityTask(BPDFlowComponentWorkerContext context, Boolean systemLane) throws AlraNoException {
        if (systemLane)
        {
            BigDecimal taskId = new BigDecimal(createdTasks.get(0));
            Task task = TaskFactory.getInstance().findByPrimaryKey(ID.get(POType.Task, taskId));
            if (task.getUserId() == null)
            {
                throw new AlraNoException(
                        MessageCache
                                .getInstance()
                                .getMessage(
                                        "bpd.component.flowcomponent.activity.worker.BPDActivityWorker.cannotScheduleSystemLaneTaskActivityTheUserIdIsNull"));
            }
            try
            {
                scheduleSystemLaneActivityTaskExecution(context.getBPDInstanceId(), taskId, ID.getBigDecimal(task.getUserId()));
            }
            catch (Exception e)
            {
                throw AlraNoException.asAlraNoException(e);
            }
        }
    }

    /**
     * Only a group address is routed. Load-balance routing asks the task router for one user of
     * the role, and round-robin also passes this activity's object id, so its rotation is kept per
     * activity. In both cases sendTo is changed in place to that user and the role name is
     * returned. Other routings and user addresses return null and leave sendTo unchanged.
     */
    private String processTaskRouting(BPDActivity activity, BPDTaskActivity taskActivity, Address sendTo) throws AlraNoException {
        String savedRole = null;
        if (sendTo != null && sendTo.isToGroup())
        {
            String role = sendTo.getName();
            if (BPDTaskActivity.TASK_ROUTING_LOAD_BALANCE.equals(taskActivity.getTaskRouting()))
            {
                UserGroup group = SecurityDelegateFactory.getInstance().newInstance().getGroupByName(role);
                TaskRouterDAO dao = Registry.getInstance().getObject(PsRegistryConstants.DAO_TASK_ROUTER);
                String userInRoleUsingLoadBalance = dao.getUserInRoleUsingLoadBalance(group.getId());
                sendTo.set(Address.toUser(userInRoleUsingLoadBalance));
                savedRole = role;

                if (logger.isDebugEnabled())
                {
                    logger.debug("Routing (load-balance): Updating role " + role + " to user: " + sendTo);
                }
            }
            else if (BPDTaskActivity.TASK_ROUTING_ROUND_ROBIN.equals(taskActivity.getTaskRouting()))
            {
                UserGroup group = SecurityDelegateFactory.getInstance().newInstance().getGroupByName(role);
                TaskRouterDAO dao = Registry.getInstance().getObject(PsRegistryConstants.DAO_TASK_ROUTER);
                String userInRoleUsingRoundRobin = dao.getUserInRoleUsingRoundRobin(group.getId(), activity.getFlowObject().getBpmnId().getObjectId());
                sendTo.set(Address.toUser(userInRoleUsingRoundRobin));
                savedRole = role;

                if (logger.isDebugEnabled())
                {
                    logger.debug("Routing (round-robin): Updating role " + role + " to user: " + sendTo);
                }
            }
        }
        return savedRole;
    }

    /**
     * Evaluates each input mapping that has a value. When the attached process or external
     * activity can be loaded, mappings whose parameter id it does not declare are skipped; when
     * neither is loaded, every mapping with a value is used. External tasks key values by plain
     * parameter name, others by "local." plus the name, so a mapping "amount" becomes
     * "local.amount".
     */
    private Map processParameterMappings(BPDFlowComponentWorkerContext context, BPDTaskActivity taskActivity) throws AlraNoException
    {
        Map processParameterValues = new HashMap();
        
        {
            BPDParameterMapping[] inputParameterMappings = taskActivity.getInputParameterMapping();
            if (inputParameterMappings != null)
            {
                TWProcess process = null;
                ExternalActivity ea = null;
                if (taskActivity.getAttachedActivityId() != null)
                {
                    if (taskActivity instanceof BPDTaskActivityImpl)
                    {
                        process = TWProcessFactory.getInstance().findByPrimaryKey(
                                context.getBPDExecutionTreeNode().getVersioningContext(), ((BPDTaskActivityImpl) taskActivity).getAttachedActivityId());
                    }
                    else if (taskActivity instanceof BPDExternalTaskActivityImpl)
                    {
                        ea = ExternalActivityFactory.getInstance().findByPrimaryKey(
                                context.getBPDExecutionTreeNode().getVersioningContext(),
                                ((BPDExternalTaskActivityImpl) taskActivity).getAttachedActivityId());
                    }
                }
                String errorMessageLocation = MessageCache.getInstance().getMessage(
                    "bpd.component.flowcomponent.activity.worker.BPDActivityWorker.jsLocation.inputParameterMappings");
                for (int i = 0; i < inputParameterMappings.length; i++)
                {
                    if ((inputParameterMappings[i].getValue() != null) 
                            && ((process == null) || (process.getParameterById(inputParameterMappings[i].getParameterId()) != null))
                            && ((ea == null) || (ea.findInputParameter(inputParameterMappings[i].getParameterId()) != null)))
                    {
                        Object value = context.evaluateExpression(inputParameterMappings[i].getValue(), errorMessageLocation);

                        if (logger.isDebugEnabled())
                        {
                            logger.debug("Input Parameter name='" + inputParameterMappings[i].getName() + "' has value = " + value);
                        }
                        if(taskActivity instanceof BPDExternalTaskActivity){
                            processParameterValues.put(inputParameterMappings[i].getName(), value);
                        } else {
                            processParameterValues.put("local." + inputParameterMappings[i].getName(), value);
                        }
                    }
                }
            }
        }
        return processParameterValues;
    }

    /**
     * Runs on the call after task completion. Exception data that has not been resumed is thrown
     * as a BPDCaughtException. Otherwise the outputs are mapped back, and the completing user
     * becomes the lane owner, which a later task sending to the current lane owner reads. The
     * first task's execution context is then cleaned, or the task removed, when the activity asks
     * for it.
     */
    private WorkResult processCompletedTaskOutputs(BPDFlowComponentWorkerContext context, BPDActivity activity, BPDTaskActivity taskActivity,
            BPDInfoPathFormTaskActivity formTaskActivity, BPDExternalTaskActivity externalTaskActivity) throws AlraNoException
    {
        TaskActivityWorkerData taskActivityWorkerData = (TaskActivityWorkerData) context.getWorkerData();
        
        // if there is exception data which has not yet been resumed, throw a BPD exception.
        if(taskActivityWorkerData.isExceptionDataPresent() && !taskActivityWorkerData.isResumed()){
            throw new BPDCaughtException(taskActivityWorkerData.getExceptionData());
        }
        
        if (formTaskActivity != null)
        {
            String formOutputErrorMessageLocation = MessageCache.getInstance().getMessage(
                "bpd.component.flowcomponent.activity.worker.BPDActivityWorker.jsLocation.infoPathFormOutput");

            // A form task returns its whole result under the "output" key, which is assigned back
            // to the data source expression the form was created from.
            context.assign(formTaskActivity.getDataSource(), taskActivityWorkerData.getOutputParameters().get("output"), formOutputErrorMessageLocation);
        } else if (externalTaskActivity != null) {
            BPDParameterMapping[] parameterMappings = externalTaskActivity.getOutputParameterMapping();
            processCompletedTaskOutputMappings(context, taskActivityWorkerData, parameterMappings);
        }
        else
        {
            BPDParameterMapping[] parameterMappings = taskActivity.getOutputParameterMapping();
            processCompletedTaskOutputMappings(context, taskActivityWorkerData, parameterMappings);
        }
        
        context.getBPDExecutionTreeNode().findNetState().setLaneOwner(activity.getFlowObject().getLane().getBpmnId(), taskActivityWorkerData.getUserId());
        
        BigDecimal taskIdToClean = getCreatedTaskId();
        
        if(taskActivity.isCleanExecutionContext())
        {   
            ExecutionContextHelper.cleanExecutionContext(taskIdToClean);
        }

        if (taskActivity.isNoTask())
        {
            TaskUtil.removeTask(taskIdToClean);
        }
        
        return new FlowObjectCompletedWorkResult();
    }
    
    /**
     * For each mapping with a value, the output stored under the mapping's name is assigned to the
     * mapping's value expression. Mappings without a value are skipped, and a null array does
     * nothing.
     */
    private void processCompletedTaskOutputMappings(BPDFlowComponentWorkerContext context, TaskActivityWorkerData taskActivityWorkerData,
            BPDParameterMapping[] parameterMappings) throws AlraNoException
    {
        if (parameterMappings != null)
        {
            String errorMessageLocation = MessageCache.getInstance().getMessage(
                    "bpd.component.flowcomponent.activity.worker.BPDActivityWorker.jsLocation.outputParameterMappings");
            for (int i = 0; i < parameterMappings.length; i++)
            {
                if (parameterMappings[i].getValue() != null)
                {
                    Object value = taskActivityWorkerData.getOutputParameters().get(parameterMappings[i].getName());
                    if (logger.isDebugEnabled())
                    {
                        logger.debug("Assigning value to output parameter name = "
                                + parameterMappings[i].getName() + ", value = " + value);
                    }
                    context.assign(parameterMappings[i].getValue(), value, errorMessageLocation);
                }
            }
        }
    }

    /**
     * Parses the first created task id, the same id that createTask uses for form data, external
     * data and scheduling.
     */
    private BigDecimal getCreatedTaskId()
    {
    	//we always use the first task
		String taskIdAsString = createdTasks.get(0);
        return new BigDecimal(taskIdAsString);
    }

    /**
     * Builds a due date from the task's time schedule, holiday schedule and timezone. A time-based
     * due date evaluates the amount as an int and picks a unit code from the resolution. A custom
     * due date evaluates an expression whose result is cast to Calendar and passed with amount 0
     * and empty units. Any other due-date type, or an unknown resolution, throws a
     * RuntimeException.
     */
    private DueDateSpecification createDueDateSpecification(BPDFlowComponentWorkerContext context, BPDActivity activity,
            BPDTaskActivity taskActivity, ID<POType.Priority> priorityId) throws AlraNoException
    {
        TimeSchedule timeScheduleToUse = MultiCalendarUtils.getTimeScheduleFromBPDTaskActivity(context, taskActivity);
        HolidaySchedule holidayScheduleToUse = MultiCalendarUtils.getHolidayScheduleFromBPDTaskActivity(context, taskActivity);
        String timezoneToUse = MultiCalendarUtils.getTimezoneFromBPDTaskActivity(context, taskActivity);
        
        DueDateSpecification result;
        
        ThunderdomeMarker.todo("Hacking this temporarily");
        // A priority-based due-date type is changed to time-based on the task model itself. It is
        // then handled by the time-based branch below, and it stays changed for later calls.
        if (BPDTaskActivity.DUE_DATE_TYPE_USE_PRIORITY.equals(taskActivity.getDueDateType()))
        {
        	try {
				taskActivity.setDueDateType(BPDTaskActivity.DUE_DATE_TYPE_TIME_BASED);
			} catch (BpmnException e) {
				throw new AlraNoException("", e);
			}
        }
        if (BPDTaskActivity.DUE_DATE_TYPE_TIME_BASED.equals(taskActivity.getDueDateType()))
        {

            String dueDateTimeErrorLocation = MessageCache.getInstance().getMessage(
                "bpd.component.flowcomponent.activity.worker.BPDActivityWorker.jsLocation.dueDateTime");
            int dueDateTime = context.convertToInt(context.evaluateExpression(taskActivity.getDueDateTime(), dueDateTimeErrorLocation), dueDateTimeErrorLocation);
            Calendar incrementFixedHourAndMinute = null;
            String incrementUnits;
            // Minutes, hours and days map to the unit codes "4", "3" and "2", which are passed to
            // DueDateSpecification as text.
            if (BPDTaskActivity.DUE_DATE_INCR_TYPE_MINUTES.equals(taskActivity.getDueDateTimeResolution()))
            {
                incrementUnits = "4";
            }
            else if (BPDTaskActivity.DUE_DATE_INCR_TYPE_HOURS.equals(taskActivity.getDueDateTimeResolution()))
            {
                incrementUnits = "3";
            }
            else if (BPDTaskActivity.DUE_DATE_INCR_TYPE_DAYS.equals(taskActivity.getDueDateTimeResolution()))
            {
                incrementUnits = "2";
                // For days, the time of day is parsed by position from text of the form HH:mm. For
                // "09:30", substring(0, 2) is "09", giving 9 hours, and substring(3) is "30",
                // giving 30 minutes. The Calendar keeps today's date and the current seconds; only
                // the hour and minute are set. For minutes and hours, the fixed time stays null.
                incrementFixedHourAndMinute = Calendar.getInstance();
                int hours = Integer.parseInt(taskActivity.getDueDateTimeTOD().substring(0, 2));
                int minutes = Integer.parseInt(taskActivity.getDueDateTimeTOD().substring(3));
                incrementFixedHourAndMinute.set(Calendar.HOUR_OF_DAY, hours);
                incrementFixedHourAndMinute.set(Calendar.MINUTE, minutes);
            }
            else
            {
                throw new RuntimeException("Unknown DueDateIncrementType: " + taskActivity.getDueDateTimeResolution());
            }
            result = new DueDateSpecification(timeScheduleToUse, timezoneToUse, holidayScheduleToUse, dueDateTime, incrementUnits,
                    incrementFixedHourAndMinute, 2);
        }
        else if (BPDTaskActivity.DUE_DATE_TYPE_CUSTOM.equals(taskActivity.getDueDateType()))
        {
            String customDueDateErrorLocation = MessageCache.getInstance().getMessage(
                "bpd.component.flowcomponent.activity.worker.BPDActivityWorker.jsLocation.customDueDateErrorLocation");
            Calendar customDueDate = (Calendar) context.evaluateExpression(taskActivity.getDueDateCustom(), customDueDateErrorLocation);
            result = new DueDateSpecification(timeScheduleToUse, timezoneToUse, holidayScheduleToUse, 0, "", customDueDate,
                    1);
        }
        else
        {
            throw new RuntimeException("Unknown DueDateType: " + taskActivity.getDueDateType());
        }
        return result;
    }

    /**
     * In LOOP state the answer is true when the node has no children, or only attached flow object
     * children; a single running child activity makes it false. Outside LOOP, NOT_INITIALIZED and
     * SUB_BPD_EXECUTED give true. TASK_CREATED gives false, and in that state the next call goes
     * to processCompletedTaskOutputs, which reads the worker data.
     */
    public boolean canContinueWithoutWorkerData(BPDFlowComponentWorkerContext context, BPDFlowComponentModel model)
    {
        if (state == STATE_LOOP)
        {
            List children = context.getBPDExecutionTreeNode().getChildren();
            if (children != null)
            {
                boolean onlyAttachedEvents = true;
                for (Iterator it = children.iterator(); it.hasNext();)
                {
                    BPDExecutionTreeNode child = (BPDExecutionTreeNode) it.next();
                    if (!(child instanceof AttachedFlowObjectExecutionTreeNode))
                    {
                        onlyAttachedEvents = false;
                        break;
                    }
                }
                return onlyAttachedEvents;
            }
            return true;
        }
        else
        {
            return state == STATE_NOT_INITIALIZED || state == STATE_SUB_BPD_EXECUTED;
        }
    }

    /**
     * Picks the recipients by send-to type. Lane participant and routing policy resolve a
     * participant through participant groups, unless the participant is defined by an organization
     * expression, which becomes a dynamic group. Custom and ad-hoc types have their own methods,
     * and any other type throws a RuntimeException.
     */
    private Address resolveTaskSendToList(BPDFlowComponentWorkerContext context, BPDActivity model)
        throws AlraNoException
    {
        BPDTaskActivity taskActivity = (BPDTaskActivity) model.getImplementation();
        Address result;
        if (BPDTaskActivity.SEND_TO_TYPE_CURRENT_LANE_OWNER.equals(taskActivity.getSendToType()))
        {
            // Reads the user that processCompletedTaskOutputs stored as owner of this lane, and
            // uses that user's send-to address.
            BigDecimal userId = context.getBPDExecutionTreeNode().findNetState().getLaneOwner(model.getFlowObject().getLane().getBpmnId());

            result = SecurityDelegateFactory.getInstance().newInstance().getUserInformation(ID.get(POType.User, userId), null).getSendToAddress();
        }
        else if (BPDTaskActivity.SEND_TO_TYPE_LANE_PARTICIPANT.equals(taskActivity.getSendToType()))
        {
            BPDLane lane = (BPDLane) model.getFlowObject().getLane();
            
            // A participant defined by an organization expression is resolved into a dynamic
            // group. Otherwise resolveParticipantIfNecessary returns null, and the participant
            // reference, prefixed with this node's dependency path from the root, is resolved to
            // an address.
            Reference<POType.Participant> participantRef = lane.getAttachedParticipant();

            Participant participant =
                ParticipantFactory.getInstance().findByPrimaryKey(context.getBPDExecutionTreeNode().getVersioningContext(), participantRef);

            DynamicGroup dgroup = resolveParticipantIfNecessary(participantRef, participant, null, context, (BPDActivityImpl) model);
            
            if(dgroup == null){
                result = ParticipantGroupsDelegateFactory.getInstance().newInstance().resolveAddress(
                    context.getBPDExecutionContext().getRootVersioningContext(),
                    Reference.prepend(context.getBPDExecutionTreeNode().getDependencyPathFromRoot(), participantRef));
            } else {
                result = dgroup.getSendToAddress();
            }
            
        }
        else if (BPDTaskActivity.SEND_TO_TYPE_ROUTING_POLICY.equals(taskActivity.getSendToType()))
        {
            TaskRoutingPolicyImpl routingPolicy = (TaskRoutingPolicyImpl) (Object) taskActivity.getRoutingPolicy();

            // The first satisfied rule supplies an organization expression. When none matches, the
            // default is either the lane's participant or the policy's default participant,
            // handled like the lane participant case.
            OrganizationExpression orgExpression = resolveRoutingPolicyOrganizationExpression(routingPolicy, context);
            
            if(orgExpression == null){
                
                Reference<POType.Participant> participantRef;
                if(routingPolicy.getDefaultSendToLaneParticipant()){
                    BPDLane lane = (BPDLane) model.getFlowObject().getLane();
                    participantRef = lane.getAttachedParticipant();
                } else
                    participantRef = routingPolicy.getDefaultSendToParticipant();
                
             
                Participant participant =
                    ParticipantFactory.getInstance().findByPrimaryKey(context.getBPDExecutionTreeNode().getVersioningContext(), participantRef);
                
                DynamicGroup dgroup = resolveParticipantIfNecessary(participantRef, participant, routingPolicy, context, (BPDActivityImpl) model);
                
                if(dgroup == null){
                    result = ParticipantGroupsDelegateFactory.getInstance().newInstance().resolveAddress(
                        context.getBPDExecutionContext().getRootVersioningContext(),
                        Reference.prepend(context.getBPDExecutionTreeNode().getDependencyPathFromRoot(), participantRef));
                } else {
                    result = dgroup.getSendToAddress();
                }
                              
            } else {
                BPDLaneImpl lane = (BPDLaneImpl) ((BPDActivityImpl) model).getFlowObject().getLane();
                
                DynamicGroup dynamicGroup = DynamicGroupHelper.resolveDynamicGroup(
                    context.getBPDExecutionContext().getRootVersioningContext(),
                    context.getBPDExecutionTreeNode().getDependencyPathFromRoot(), 
                    orgExpression, 
                    context,
                    lane.getAttachedParticipant());
                

                // A dynamic group that reduces to one plain participant constraint is sent to that
                // participant's resolved address. One that reduces to a single role constraint
                // uses the constraint's own address. Anything else is sent to the dynamic group's
                // address.
                if(canResolveDynamicGroupToSingleSimpleParticipant(dynamicGroup, context)){
                    DynamicGroupConstraint constraint = dynamicGroup.getConstraints().get(0);
                    Reference<POType.Participant> participantRef = POType.Participant.cast(constraint.getLibraryElementRef());
                    result = ParticipantGroupsDelegateFactory.getInstance().newInstance().resolveAddress(
                        context.getBPDExecutionContext().getRootVersioningContext(),
                        Reference.prepend(context.getBPDExecutionTreeNode().getDependencyPathFromRoot(), participantRef));
                } else if(canResolveDynamicGroupToSingleRole(dynamicGroup)){
                    DynamicGroupConstraint constraint = dynamicGroup.getConstraints().get(0);
                    result = constraint.getSendToAddress();
                } else {
                    BigDecimal groupId = dynamicGroup.getDynamicGroupId();
                    if (logger.isDebugEnabled())
                    {
                        logger.debug("resolved dynamic group id = " + groupId);
                    }
                    result = dynamicGroup.getSendToAddress();
                }
            }
        }
        else if (BPDTaskActivity.SEND_TO_TYPE_CUSTOM.equals(taskActivity.getSendToType()))
        {
            result = resolveSendToCustom(context, model, taskActivity);
        }
        else if (BPDTaskActivity.SEND_TO_TYPE_AD_HOC_USER_GROUP.equals(taskActivity.getSendToType()))
        {
            result = resolveSendToAdHocUserGroup(context, model, taskActivity);
        }
        else
        {
            throw new RuntimeException("Unknown sendToType: " + taskActivity.getSendToType());
        }

        if (logger.isDebugEnabled())
        {
            logger.debug("END: calculateTaskSendToList(), result = " + Arrays.asList(new Address[] { result }));
        }
        return result;
    }

    /**
     * Requires a non-empty send-to expression, otherwise an AlraNoException is thrown. The
     * expression must yield a String, which becomes the Address. Any other result, including null,
     * throws an AlraNoException that shows both the value and the expression.
     */
    private Address resolveSendToCustom(BPDFlowComponentWorkerContext context, BPDActivity activity,
            BPDTaskActivity taskActivity) throws AlraNoException
    {
        Address result;
        if (taskActivity.getSendTo() == null || taskActivity.getSendTo().length() == 0)
        {
            throw new AlraNoException(MessageCache.getInstance().getMessage(
                "bpd.component.flowcomponent.activity.worker.BPDActivityWorker.jsLocation.sendToIsEmpty"));
        }
        
        String errorMessage = MessageCache.getInstance().getMessage(
            "bpd.component.flowcomponent.activity.worker.BPDActivityWorker.jsLocation.sendTo", taskActivity.getSendTo());
        Object temp = context.evaluateExpression(taskActivity.getSendTo(), errorMessage);
        
        if (temp instanceof String)
        {
            result = new Address((String)temp);
        }
        else
        {
            throw new AlraNoException(MessageCache.getInstance().getMessage(
                    "bpd.component.flowcomponent.activity.worker.BPDActivityWorker.jsLocation.sendTo", new Object[]{temp, taskActivity.getSendTo()}));
        }
        
        return result;
    }

    /**
     * Resolves recipients from an ad-hoc user list that is either shared with the loop parent or
     * newly created as a temporary group. A missing binding or an invalid list raises a
     * AlraNoException.
     */
    private Address resolveSendToAdHocUserGroup(BPDFlowComponentWorkerContext context, BPDActivity activity,
            BPDTaskActivity taskActivity) throws AlraNoException
    {
        Address result;

        if (logger.isDebugEnabled())
        {
            logger.debug("resolveSendToAdHocUserGroup(): variable binding = "
                    + taskActivity.getSendToAdHocUserGroupVariableBinding());
        }

        // Tasks inside a loop share the ad-hoc user group of the parent worker.
        if (taskAdHocUserGroupId == null && isLoopStep())
        {
            // The casts take the parent node as a flow object node whose worker is also a
            // BPDActivityWorker. The parent's id is adopted only when this worker has none yet.
            FlowObjectExecutionTreeNode parentNode = (FlowObjectExecutionTreeNode) context.getBPDExecutionTreeNode().getParent();
            BPDActivityWorker parentWorker = (BPDActivityWorker) parentNode.getWorker();

            if (parentWorker.getTaskAdHocUserGroupId() != null)
            {
                if (logger.isDebugEnabled())
                {
                    logger.debug("resolveSendToAdHocUserGroup(): using shared Ad-Hoc User Group, groupId = "
                            + parentWorker.getTaskAdHocUserGroupId());
                }
                taskAdHocUserGroupId = parentWorker.getTaskAdHocUserGroupId();
            }
        }

        // A known group id, own or inherited, short-cuts everything below: the group is loaded and
        // its send-to address returned without evaluating the binding again.
        if (taskAdHocUserGroupId != null)
        {
            SecurityDelegate delegate = SecurityDelegateFactory.getInstance().newInstance();
            UserGroup group = delegate.getGroup(ID.get(POType.UserGroup, taskAdHocUserGroupId));
            result = group.getSendToAddress();

            return result;
        }

        if (taskActivity.getSendToAdHocUserGroupVariableBinding() != null
                && taskActivity.getSendToAdHocUserGroupVariableBinding().length() != 0)
        {

            Object value = null;
            String errorMessage = MessageCache.getInstance().getMessage(
                "bpd.component.flowcomponent.activity.worker.BPDActivityWorker.jsLocation.sendToAdhHocUserGroup.cantEvaluate",
                taskActivity.getSendToAdHocUserGroupVariableBinding());
            String script = null;

            // The variable binding is turned into a script first; a failure is rethrown with a
            // message that names the binding.
            try
            {
                VariableBindingScriptifier varBindingScriptifier = new VariableBindingScriptifier();
                script = varBindingScriptifier.scriptify(taskActivity.getSendToAdHocUserGroupVariableBinding());
            }
            catch (AlraNoException ex)
            {
                throw new AlraNoException(errorMessage, ex);
            }

            value = context.evaluateExpression(script, errorMessage);

            List<Object> userIds = null;

            // Four shapes are accepted. A String is split on commas, so "u1,u2" gives two entries.
            // A Java List, a Rhino NativeArray or a TWObject array is read item by item through
            // addUserToAdHocUserGroupMemberList. Any other value, or an empty list, leaves userIds
            // null and leads to the invalid-list error below.
            if (value instanceof String)
            {
                userIds = new ArrayList<Object>(Arrays.asList(StringUtilities.splitString((String) value, ",")));
            }
            else if (value instanceof List)
            {
                List list = (List) value;
                if (!list.isEmpty())
                {
                    userIds = new ArrayList<Object>(list.size());
                    for (int i = 0, count = list.size(); i < count; i++)
                    {
                        Object item = list.get(i);
                        addUserToAdHocUserGroupMemberList(taskActivity, userIds, item);
                    }
                }
            }
            else if (value instanceof NativeArray)
            {
                NativeArray list = (NativeArray) value;
                if (list.getLength() > 0)
                {
                    userIds = new ArrayList<Object>((int) list.getLength());

                    for (int i = 0, count = (int) list.getLength(); i < count; i++)
                    {
                        Object item = list.get(i, list);
                        addUserToAdHocUserGroupMemberList(taskActivity, userIds, item);
                    }
                }
            }
            else if (value instanceof TWObject)
            {
                TWObject list = (TWObject) value;
                if (list.isArray() && list.getArraySize() > 0)
                {
                    userIds = new ArrayList<Object>(list.getArraySize());
                    for (int i = 0, count = list.getArraySize(); i < count; i++)
                    {
                        Object item = list.getArrayData(i);
                        addUserToAdHocUserGroupMemberList(taskActivity, userIds, item);
                    }
                }
            }

            if (userIds != null && !userIds.isEmpty())
            {
                // A single String entry is used directly as the address, and no group is created
                // or cached. A single numeric id still goes through a temporary group.
                if (userIds.size() == 1 && userIds.get(0) instanceof String)
                {
                    result = new Address((String) userIds.get(0));
                    return result;
                }

                String activityName = context.getBPDExecutionTreeNode().getFlowObjectName();
                String processName = context.getBPDExecutionContext().getInstanceName();

                if (logger.isDebugEnabled())
                {
                    logger.debug("resolveSendToAdHocUserGroup(): creating new Ad-Hoc User Group");
                }

                // A temporary group named "Ad-Hoc Group" is created from the collected ids, and
                // its id is cached on this worker. Its description names the activity and the
                // process instance.
                UserGroup group = new UserGroup();
                group.setName("Ad-Hoc Group");
                group.setDisplayName(group.getName());
                group.setDescription("Automatically created for \"" + activityName + "\" activity in \"" + processName + "\" process");

                TemporaryGroupsDelegate delegate = TemporaryGroupsDelegateFactory.getInstance().newInstance();
                group = delegate.createTemporaryGroup(group, userIds);
                taskAdHocUserGroupId = ID.getBigDecimal(group.getGroupId());

                if (logger.isDebugEnabled())
                {
                    logger.debug("resolveSendToAdHocUserGroup(): created Ad-Hoc User Group, groupId = " + taskAdHocUserGroupId + "groupName = "
                            + group.getName());
                }

                // Tell the parent worker about the shared ad-hoc user group when inside a loop.
                if (isLoopStep())
                {
                    FlowObjectExecutionTreeNode parentNode = (FlowObjectExecutionTreeNode) context.getBPDExecutionTreeNode().getParent();
                    BPDActivityWorker parentWorker = (BPDActivityWorker) parentNode.getWorker();

                    // The parent keeps the first group that any step gives it; a step that finds
                    // the parent already set leaves it alone.
                    if (parentWorker.getTaskAdHocUserGroupId() == null)
                    {
                        if (logger.isDebugEnabled())
                        {
                            logger.debug("resolveSendToAdHocUserGroup(): sharing Ad-Hoc User Group, groupId = " + taskAdHocUserGroupId);
                        }

                        parentWorker.setTaskAdHocUserGroupId(taskAdHocUserGroupId);
                    }
                }

                result = group.getSendToAddress();
            }
            else
            {
                throw new AlraNoException(MessageCache.getInstance().getMessage(
                    "bpd.component.flowcomponent.activity.worker.BPDActivityWorker.jsLocation.sendToAdHocUserGroup.invalidListValue",
                    new Object[] { taskActivity.getSendToAdHocUserGroupVariableBinding(), value }));
            }
        }
        else
        {
            throw new AlraNoException(MessageCache.getInstance().getMessage(
                "bpd.component.flowcomponent.activity.worker.BPDActivityWorker.jsLocation.sendToAdHocUserGroup.notSpecified"));
        }
        return result;
    }

    /**
     * Skips null and Rhino Undefined items. Strings are kept as given, and numbers become a
     * BigDecimal of their long value, so 42.9 becomes 42. Any other item throws an AlraNoException
     * naming the binding and the item.
     */
    private void addUserToAdHocUserGroupMemberList(BPDTaskActivity taskActivity, List<Object> userIds, Object item)
            throws AlraNoException
    {
        if (item != null && !(item instanceof Undefined))
        {
            if (item instanceof String)
            {
                userIds.add(item);
            }
            else if (item instanceof Number)
            {
                userIds.add(new BigDecimal(((Number) item).longValue()));
            }
            else
            {
                throw new AlraNoException(MessageCache.getInstance().getMessage(
                    "bpd.component.flowcomponent.activity.worker.BPDActivityWorker.jsLocation.sendToAdHocUserGroup.invalidListValue",
                    new Object[] { taskActivity.getSendToAdHocUserGroupVariableBinding(), item }));
            }
        }
    }

    /**
     * Returns null unless the participant exists and is defined as an organization expression. In
     * that case it resolves a dynamic group, using the dependency path of the participant
     * reference prefixed from the root and the lane's attached participant.
     */
    private DynamicGroup resolveParticipantIfNecessary(Reference<POType.Participant> pRef,Participant p, TaskRoutingPolicyImpl routingPolicy,
        BPDFlowComponentWorkerContext context, BPDActivityImpl activity) throws AlraNoException
    {
        if(p != null && p.isDefinedAsOrganizationExpression()){
            
            BPDLaneImpl lane = (BPDLaneImpl) activity.getFlowObject().getLane();
            
            return DynamicGroupHelper.resolveDynamicGroup(
                context.getBPDExecutionContext().getRootVersioningContext(), 
                Reference.prepend(context.getBPDExecutionTreeNode().getDependencyPathFromRoot(), pRef).getDependencyPath(),
                p.getOrganizationExpression(),
                context,
                lane.getAttachedParticipant());
            
        }
        return null;
    }

    /**
     * True only for a dynamic group with exactly one constraint whose constraint type is 0 and
     * match type is 0, and whose participant is not itself defined by an organization expression.
     */
    private boolean canResolveDynamicGroupToSingleSimpleParticipant(DynamicGroup dynamicGroup, BPDFlowComponentWorkerContext context) throws AlraNoException
    {
        if(dynamicGroup.getConstraints() != null && dynamicGroup.getConstraints().size() == 1){
            DynamicGroupConstraint constraint = dynamicGroup.getConstraints().get(0);
            if(constraint.getConstraintType() != 0)
                return false;
            
            Reference<POType.Participant> participantRef = POType.Participant.cast(constraint.getLibraryElementRef());
            Participant participant =
                ParticipantFactory.getInstance().findByPrimaryKey(context.getBPDExecutionTreeNode().getVersioningContext(), participantRef);
            
            if(participant.isDefinedAsOrganizationExpression())
                return false;
            
            return constraint.getMatchType() == 0; 
        }
        return false;
    }
    
    /**
     * True only for exactly one constraint with constraint type 2 and match type 0; the caller
     * then uses that constraint's send-to address.
     */
    private boolean canResolveDynamicGroupToSingleRole(DynamicGroup dynamicGroup)
    {
        if(dynamicGroup.getConstraints() != null && dynamicGroup.getConstraints().size() == 1){
            DynamicGroupConstraint constraint = dynamicGroup.getConstraints().get(0);
            if(constraint.getConstraintType() != 2)
                return false;
            return constraint.getMatchType() == 0; 
        }
        return false;
    }

    /**
     * Tests the rules in iteration order and returns the organization expression of the first
     * satisfied rule. Null rules, or no match, return null.
     */
    private OrganizationExpression resolveRoutingPolicyOrganizationExpression(TaskRoutingPolicyImpl routingPolicy, BPDFlowComponentWorkerContext context)
        throws AlraNoException
    {
        if(routingPolicy.getRules() != null){
            Iterator iterator = routingPolicy.getRules().iterator();
            while (iterator.hasNext())
            {
                TaskRoutingPolicyRuleImpl rule = (TaskRoutingPolicyRuleImpl) iterator.next();
                if(isRuleSatisfied(rule, routingPolicy, context))
                    return rule.getSendToOrganizationExpression();
            }
        }
        return null;
    }
    
    /**
     * Pairs each policy variable expression with the rule value at the same index and builds a
     * comparison from them. Blank values are skipped, so a rule whose values are all blank
     * matches. A value without a leading <, > or != gets "==": variable "tw.local.amount" with
     * value "5" gives "tw.local.amount==5", while "> 100" gives "tw.local.amount> 100". A
     * non-Boolean or false result fails the rule at once.
     */
    private boolean isRuleSatisfied(TaskRoutingPolicyRuleImpl rule, TaskRoutingPolicyImpl routingPolicy, BPDFlowComponentWorkerContext context)
        throws AlraNoException
    {
        if(routingPolicy.getVariables() != null){
            String[] variables = routingPolicy.getVariables();
            for (int i = 0; i < variables.length; i++)
            {
                String expr = variables[i];
                
                String value = rule.getValuesToMatch(i);
                if(value == null || value.trim().length() == 0)
                    continue;
                
                value = value.trim(); // trim the value before checking for an operator prefix
                // if the value doesn't start with an operator sign (<, >, !=), prepend it with "=="
                if(!(value.startsWith("<") || value.startsWith(">") || value.startsWith("!="))){
                    expr = expr + "==" + value;
                } else {
                    expr = expr + value;
                }
                
                String errorMessage = MessageCache.getInstance().getMessage(
                    "bpd.component.flowcomponent.activity.worker.BPDActivityWorker.jsLocation.sendTo", expr);
                
                Object temp = context.evaluateExpression(expr, errorMessage);
                if (!(temp instanceof Boolean))
                    return false;
                
                boolean eval = ((Boolean) temp).booleanValue();
                if(!eval)
                    return false;
            }
        }
        return true;
        
    }
    
    /**
     * True for a non-looped activity. For a looped one it is true only when ignoreMIData is set,
     * so the worker that runs the implementation directly also runs the assignments.
     */
    public boolean canExecutePreAndPostAssignments(BPDFlowComponentWorkerContext context, BPDFlowComponentModel model)
            throws AlraNoException
    {
        BPDActivity activity = (BPDActivity) model;
        return (activity.getLoopType() == null || 0 == activity.getLoopType().intValue()) || ignoreMIData;
    }
    
    /**
     * True for a non-looped activity. For a looped one it is true only when ignoreMIData is not
     * set, so on a given looped worker exactly one of this check and the one above is true.
     */
    public boolean canExecuteAttachedEvents (BPDFlowComponentWorkerContext context, BPDFlowComponentModel model)
            throws AlraNoException
    {
        BPDActivity activity = (BPDActivity) model;
        return (activity.getLoopType() == null || 0 == activity.getLoopType().intValue()) || !ignoreMIData;
    }

    public boolean shouldIgnoreMIData()
    {
        return ignoreMIData;
    }

    public void setIgnoreMIData(boolean ignoreMIData)
    {
        this.ignoreMIData = ignoreMIData;
    }

    public boolean isLoopStep()
    {
        return loopStep;
    }

    public void setLoopStep(boolean loopStep)
    {
        this.loopStep = loopStep;
    }

    /**
     * Closes each task in createdTasks, in order, as the configured close user, and saves each
     * one. A worker that never created tasks does nothing.
     */
    public void cancelWork(BPDFlowComponentWorkerContext context, BPDFlowComponentModel model) throws AlraNoException
    {
        if (logger.isDebugEnabled())
        {
            logger.debug("BEGIN: cancelWork(), flowObject: " + model.getFlowObject().getName());
        }

        // if there's a bound task, close it.
        if (createdTasks != null)
        {
            for (Iterator iter = createdTasks.iterator(); iter.hasNext();)
            {
                BigDecimal taskId = new BigDecimal((String) iter.next());
            
                String userToCloseTheTask = TWConfiguration.getInstance().getServer().getBpdEngine().getUserToCloseTask();
                BigDecimal userIdToCloseTheTask = ID.getBigDecimal(UserOrgModule.getInstance().getRealIdFromPrincipalName(userToCloseTheTask));
                Task taskToAction = TaskUtil.getTask(ID.get(POType.Task, taskId));
                TaskCore.changeTaskStatus(TWConstants.STATUS_CLOSED, taskToAction, userIdToCloseTheTask);
                TaskUtil.saveTask(taskToAction);
                if (logger.isDebugEnabled())
                {
                    logger.debug("Task " + taskId + " closed.");
                }
            }
        }
    }

    /**
     * Returns a list of String representations of task Ids created by the worker
     * 
     * @return List object
     */
    public List getCreatedTaskIds()
    {
        return createdTasks;
    }

    /**
     * Called from resolveSendToAdHocUserGroup on a parent worker, and only while that parent has
     * no id yet.
     */
    protected void setTaskAdHocUserGroupId(BigDecimal taskAdHocUserGroupId)
    {
        this.taskAdHocUserGroupId = taskAdHocUserGroupId;
    }

    public BigDecimal getTaskAdHocUserGroupId()
    {
        return taskAdHocUserGroupId;
    }

    /**
     * Registers a one-off job with no repeat string that runs ExecuteSystemLaneActivityTask with
     * the task id and user id as arguments. Its keywords hold a fresh GUID and the process
     * instance id, and its description names the task id. Blackout calendar 1,
     * EXECUTE_ONE_AFTER_BLACKOUT and queue -101 are passed as fixed values.
     */
    private void scheduleSystemLaneActivityTaskExecution(BPDInstanceId bpdInstanceId, BigDecimal taskId, BigDecimal userId) throws Exception
    {
        String guid = GUID.generateGUID();
        
        ScheduledTask task = new ScheduledTask();
        // The scheduled time is the current moment, so the job is due as soon as the scheduler
        // picks it up.
        task.setScheduledTime(new Date());
        task.setRepeatString(null);
        task.setExecClassName(ExecuteSystemLaneActivityTask.class.getName());
        task.setArguments(new ExecuteSystemLaneActivityTask.Arguments(taskId, userId).toString());
        task.setDescription("SystemLane activity " + taskId);
        task.setBlackoutCalendarId(1);
        task.setBlackoutBehavior(BlackoutBehavior.EXECUTE_ONE_AFTER_BLACKOUT);
        task.setQueueId(-101);
        task.setInClosingTransaction(false);
        
        List keywords = new LinkedList();
        keywords.add(BPDSchedulerHelper.getGuidKeyword(guid));
        keywords.add(BPDSchedulerHelper.getBpdInstanceKeyword(bpdInstanceId.getData()));
        
        task.setKeywords(keywords);
        
        BPDSchedulerHelper.scheduleTask(task, true);
        
        if (logger.isDebugEnabled())
        {
            logger.debug("SystemLane Activity task is scheduled. guid = " + guid);
        }
    }
}
