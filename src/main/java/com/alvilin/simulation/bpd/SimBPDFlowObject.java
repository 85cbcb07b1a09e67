package com.alvilin.simulation.bpd;

import com.alvilin.simulation.FlowObject;
import com.alvilin.simulation.Simulation;
import com.alvilin.simulation.Token;

import java.util.List;

/**
 * BPD implementation of the FlowObject interface
 *
 */
public interface SimBPDFlowObject extends SimBPDProcessElement, FlowObject {

    /**
     * This is the prefix passed to Simulation.newId for traversal ids. It is matched by the
     * traversalId argument of trackFlowObjectFinish.
     */
    String FLOW_OBJECT_TRAVERSAL_ID_SCOPE = "FLOW_OBJECT_TRAVERSAL_ID";

    void addIncomingFlow(SimBPDFlow incomingFlow);

    /**
     * The isDefault flag marks the flow that getDefaultOutgoingFlow returns.
     */
    void addOutgoingFlow(SimBPDFlow outgoingFlow, boolean isDefault);

    /**
     * This is the delegate that performs the behavior specific to this flow object.
     */
    void setWorker(SimBPDFlowObjectWorker worker);

    SimBPDFlowObjectWorker getWorker();

    Simulation getSimulation();

    /**
     * Move the token from this activity out to the target
     *
     * @param sourceToken  is the token to move, provides the process instance and subsequent token will be based on this one
     * @param targetToken  this is the token to use when flowing out.
     * @param checkFlowCount if the flow count should be checked to ensure it is not a loop.
     */
    void flowOut(Token sourceToken, Token targetToken, boolean checkFlowCount);

    /**
     * The token arrives here but should have flowed in from another activity. This kind of form moves to a specific target
     * because it is a gateway and it needed to know which outgoing flow to flow through based on a choice or
     * some other gateway calculation.
     *
     * @param sourceToken   is the token to move, provides the process instance and subsequent token will be based on this one
     * @param targetToken   this is the token to use when flowing out.
     * @param outgoingFlow the outgoing flow that the token should move through.
     * @param checkFlowCount if the flow count should be checked to ensure it is not a loop.
     */
    void flowOut(Token sourceToken, Token targetToken, SimBPDFlow outgoingFlow, boolean checkFlowCount);

    /**
     * Move the token from this activity out to the targets. If the multiple flowObjects are the source,
     * then this method should not be called as the flow count should only be checked once per
     * complete step (when one token source is moved over to another flow object).
     *
     * @param sourceToken  is the token to move, provides the process instance and subsequent token will be based on this one
     * @param targetToken  this is the token to use when flowing out.
     * @param targetFlows are the possible flows the target should traverse.
     * @param checkFlowCount if the flow count should be checked to ensure it is not a loop.
     */
    void flowOut(Token sourceToken, Token targetToken, List targetFlows, boolean checkFlowCount);

    /**
     * Remove the token from this FlowObject, commonly used in joining gateways, etc.
     * @param token the token to consume
     */
    public void consumeToken(Token token);

    /**
     * @return all outgoing flows that DO NOT have target events
     */
    List getNonEventOutgoingFlows();

    /**
     * helper method to return the default flow, null if none
     */
    public SimBPDFlow getDefaultOutgoingFlow();

    /**
     * Used for tracking. Given a token, track the start of this flow object.
     */
    void trackFlowObjectStart(Token token);

    /**
     * Used for tracking. Given a token and start time, track the end of this flow object.
     */
    void trackFlowObjectFinish(Token token, long startTime, long duration);

    /**
     * Used for tracking. Given a token, track the end of this flow object.
     */
    void trackFlowObjectFinish(Token token, long startTime, long endTime, long duration, String bpdStackTrackingId, long traversalId);
}
