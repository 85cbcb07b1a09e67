package com.alvilin.simulation.bpd;

import com.alvilin.data.metric.MultipleMetricSettings;
import com.alvilin.data.sla.SLATargetReference;
import com.alvilin.simulation.Flow;
import com.alvilin.simulation.ProcessInstance;
import com.alvilin.simulation.Token;

import java.util.Set;

/**
 * The following are coded following the delegation design pattern.  SimBPD is supposed to function as the engine handling
 * the simulation for a FlowObject.  As to a particular FlowObject's behavior, a SimBPDFlowObjectWorker would be associated
 * with that FlowObject.
 *
 */
public interface SimBPDFlowObjectWorker {

    /**
     * Worker and flow object reference each other, so both sides must be set to the same pair.
     */
    void setFlowObject(SimBPDFlowObject flowObject);

    SimBPDFlowObject getFlowObject();

    /**
     * Notify the delegate that a token has been accepted at time of arrival, include the token.  Also
     * give a chance to the delegate to consume and/or alter the token.  If nothing within the delegate
     * has a notion of the SimBPDTokenMarkingListener, the worker should be responsible for informing the
     * listener.
     *
     * @param token         token that has been accepted with its marking
     */
    void startWork(SimBPDFlow incomingFlow, Token token);

    /**
     * This is the process simulation informing the task that it should end its work for some reason. The
     * task sole responsibility is doing work, if it can/wants to terminate, that is fine. However, it is
     * possible that the work was done and therefore would be ignored by the process simulation.
     */
    void cancelWork(Token token);

    /**
     * This is fired at the beginning of a process instances with this root, but it isn't fired per se
     * when each "instantiate" object is fired.
     */
    void processStarted(SimBPDProcessInstance instance);

    /**
     * For parallel safety, the task holder may need to clean up, clear, or do some other activity
     * that ties to a specific instance. This is the opportunity.
     */
    void processFinished(SimBPDProcessInstance instance);

    /**
     * Get the metric settings utilized
     */
    MultipleMetricSettings getMetricSettings();

    /**
     * Sets the metricSettings for the worker
     */
    void setMetricSettings(MultipleMetricSettings metricSettings);

    /**
     * The SLA target reference that this worker's work is measured against.
     */
    public SLATargetReference getSLATargetReference();

    /**
     * This follows the same contract as FlowObject.canEverProduceTokenOnFlow: the visited set is
     * updated in place to cut off cycles.
     */
    boolean canEverProduceTokenOnFlow(ProcessInstance inst, Flow incomingFlow, Set visited);
}
