package com.alvilin.bpd.component.flowcomponent.common.worker;

import com.alvilin.bpd.component.flowcomponent.common.model.BPDFlowComponentModel;
import com.alvilin.bpd.runtime.engine.WorkResult;
import com.alvilin.core.AlraNoException;

import java.io.Serializable;

/**
 * The BPDFlowComponentWorker manages runtime functionality of BPD components. It can receive notifications of certain 
 * actions occurring for the component at runtime and can perform actions. 
 */
public interface BPDFlowComponentWorker extends Serializable {

    /**
     * This is an event that occurs before pre-assignments are evaluated.
     * 
     * @param context The context for the flow component
     * @param model The model for the flow component
     */
    public void beforePreAssignmentsExecution(BPDFlowComponentWorkerContext context, BPDFlowComponentModel model) throws AlraNoException;

    /**
     * Performs the work of the flow component.
     * 
     * @param context The context for the flow component
     * @param model The model for the flow component
     * 
     * @return The result of the work
     */
    public WorkResult doWork(BPDFlowComponentWorkerContext context, BPDFlowComponentModel model) throws AlraNoException;

    /**
     * Whether this component should be allowed to execute its pre- and post-assignments.
     * 
     * @param context The context for the flow component
     * @param model The model for the flow component
     * 
     * @return Whether this component should be allowed to execute its assignments
     */
    public boolean canExecutePreAndPostAssignments(BPDFlowComponentWorkerContext context, BPDFlowComponentModel model) throws AlraNoException;

    /**
     * Whether or not this component can execute its attached events.
     * 
     * @param context The context for the flow component
     * @param model The model for the flow component
     * 
     * @return boolean (Whether this component can execute its attached events)
     */
    public boolean canExecuteAttachedEvents(BPDFlowComponentWorkerContext context, BPDFlowComponentModel model) throws AlraNoException;

    /**
     * Gives the worker the opportunity to let the component proceed when no worker data is available.
     * 
     * @param context The context for the flow component
     * @param model The model for the flow component
     * 
     * @return boolean (Whether or not the worker wants the component to proceed)
     */
    public boolean canContinueWithoutWorkerData(BPDFlowComponentWorkerContext context, BPDFlowComponentModel model);

    /**
     * This is an event that occurs when the work of the flow component is canceled.
     * 
     * @param context The context for the flow component
     * @param model The model for the flow component
     */
    public void cancelWork(BPDFlowComponentWorkerContext context, BPDFlowComponentModel model) throws AlraNoException;

}
