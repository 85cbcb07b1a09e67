package com.alvilin.simulation;

import java.util.List;
import java.util.Set;

/**
 * Flow Objects are the generic interface for Activities, Gateways, Events and other flow nodes within the graph.
 *
 */
public interface FlowObject extends ProcessElement {

    /**
     * Add a token to this flow object. This method should only be called by Flow.placeToken().
     * @param incomingFlow to indicate which flow the token was approaching on.
     * @param t the token to be added to this flow object.
     */
    void acceptToken(Flow incomingFlow, Token t);

    /**
     * Get the collection of flows entering this object.
     * @return a modifiable list of incoming flows.
     */
    List getIncomingFlows();

    /**
     * Get the collection of flows leaving this object.
     * @return a modifiable list of outgoing flows.
     */
    List getOutgoingFlows();

    /**
     * Can it ever even occur that this FlowObject accepts a token on the specified flow in the given process instance?
     * @param inst the process instance in question.
     * @param incomingFlow the flow in question.
     * @param visited the set of FlowObjects that have already been visited, in order to avoid traversing cycles
     *      in the process model. Note: after this call returns, this visited set will have been modified in place to
     *      contain all of the (Flow)Objects visited during the search. Thus it should be used to bootstrap a total
     *      search for cycles run by the original caller.
     * @return if the flow object will ever receive a token along the specified flow.
     */
    boolean canEverProduceTokenOnFlow(ProcessInstance inst, Flow incomingFlow, Set visited);

    /**
     * If true, then a token could ever possibly arrive here given the incoming flows. This method
     * rely upon its inputs having been fully discovered. It ignores conditional flows on
     * gateways.
     * @param inst the process instance the search is being conducted within.
     * @param visited the set of FlowObjects that have already been visited, in order to avoid traversing cycles
     *      in the process model. Note: after this call returns, this visited set will have been modified in place to
     *      contain all of the (Flow)Objects visited during the search. Thus it should be used to bootstrap a total
     *      search for cycles run by the original caller.
     * @return true if a token could ever arrive here given the incoming flows.
     */
    boolean canTokenEverArrive(ProcessInstance inst, Set visited);
}
