package com.alvilin.simulation;

import java.util.Set;

/**
 * Flows are the top-level connecting element between all Flow Objects.
 *
 */
public interface Flow extends ProcessElement {

    /**
     * Add a token to this flow. This method should only be called by FlowObject.flowOut().
     * @param t the token to be added to this flow.
     */
    void placeToken(Token t);

    /**
     * Remove the specified token. One should only call this on tokens they've added.
     * @param t the token to be removed from this flow.
     */
    void removeToken(Token t);

    /**
     * Get the flow object it should connect to as a source.
     * @return the flow object
     */
    FlowObject getSource();

    /**
     * Get the flow object it should connect to as a target/destination.
     * @return the flow object
     */
    FlowObject getTarget();

    /**
     * Can any tokens ever pass through the flow from the source to the target. Cycles in the graph make this
     * problem slightly difficult. The caller should detect cycles in their graph, pre-seed the visited set
     * with any nodes in the cycles(caller initiated nodes), and call this method on the source FlowObject start.
     * Since the source FlowObject could in turn start other searches of the network, the visited set ensures we
     * do not get stuck in an infinite loop.
     *
     * @param processInstance the process instance to search within.
     * @param visited the set of FlowObjects that have already been visited, in order to avoid traversing cycles
     *      in the process model. Note: after this call returns, this visited set will have been modified in place to
     *      contain all of the (Flow)Objects visited during the search. Thus it should be used to bootstrap a total
     *      search for cycles run by the original caller.
     * @return if any tokens will ever pass through the flow.
     */
    boolean canTokenEverFlow(ProcessInstance processInstance, Set visited);
}
