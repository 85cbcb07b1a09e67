/*
 * Routes an incoming token out of a split gateway on all, some or one of its outgoing flows,
 * chosen by the integer type, and answers reachability queries that match those routing choices.
 * startWork and canEverProduceTokenOnFlow switch on the same values 1, 2 and 3, so each routing
 * method has a matching reachability method. The XOR weighting is built from flow percentages on
 * first use and then shared by routing and reachability, so percentage or flow changes made after
 * that point are not seen.
 */
package com.alvilin.simulation.bpd.impl.worker;

import com.alvilin.data.analysis.Histogram;
import com.alvilin.data.analysis.Range;
import com.alvilin.simulation.Flow;
import com.alvilin.simulation.ProcessInstance;
import com.alvilin.simulation.Token;
import com.alvilin.simulation.bpd.SimBPDFlow;
import com.alvilin.simulation.bpd.impl.SimBPDFlowObjectWorkerImpl;
import com.alvilin.simulation.bpd.worker.Split;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class SplitImpl extends SimBPDFlowObjectWorkerImpl implements Split {
    /**
     * Picks the routing and reachability behaviour; any value other than 1, 2 or 3 reaches an
     * assertion in both switches.
     */
    private int type;
    /**
     * Cached weighting of outgoing flow indices; null until getXORHistogram first runs.
     */
    private Histogram xorHistogram;

    public SplitImpl(int type) {
        setType(type);
    }

    /*-[ Split implementation ]-------------------------------------------------------------------*/

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void startWork(SimBPDFlow incomingFlow, Token token) {
        switch(getType()) {
            case 1:
                startANDWork(token);
                break;
            case 2:
                startORWork(token);
                break;
            case 3:
                startXORWork(token);
                break;
            default:
                assertion(false, "unknown split type: " + getType());
        }
    }

    protected void startANDWork(Token token) {
        recordSplit(token);
        // Uses the flowOut overload with no flow selection, unlike the OR and XOR paths, which
        // pass a chosen flow or list.
        getFlowObject().flowOut(token, getOutgoingToken(token), true);
    }

    protected void startORWork(Token token) {
        SimBPDFlow defaultFlow = null;
        List flows = getFlowObject().getOutgoingFlows();
        List outFlows = new ArrayList(flows.size());
        int i = 0;
        // Each non-default flow is drawn on its own, taken when 100 times the random draw is below
        // its percentage, so several flows can be taken at once; with a draw of 0.25 a flow at 30
        // is taken and one at 20 is not.
        while (i < flows.size()) {
            SimBPDFlow flow = (SimBPDFlow) flows.get(i);
            if (flow.isDefault()) {
                // The default flow is never drawn; if several are marked default, the last one in
                // the list is kept.
                defaultFlow = flow;
            } else {
                if ((100 * getSimulation().getRandom().nextDouble()) < flow.getPercentage()) {
                    outFlows.add(flow);
                }
            }
            i = i + 1;
        }
        // Recorded before any flowOut, so the split is tracked even when the token is consumed.
        recordSplit(token);
        // The default flow is used only when no other flow was drawn; with no default either, the
        // token is consumed and goes no further.
        if (outFlows.size() == 0) {
            if (defaultFlow != null) {
                getFlowObject().flowOut(token, getOutgoingToken(token), defaultFlow, true);
            } else {
                getFlowObject().consumeToken(token);
            }
        } else {
            getFlowObject().flowOut(token, getOutgoingToken(token), outFlows, true);
        }
    }

    protected void startXORWork(Token token) {
        recordSplit(token);
        // The histogram value is truncated to an int and used as an index into the outgoing flow
        // list, in the same order used to set the weights.
        int flowIndex = (int) getXORHistogram().random();
        SimBPDFlow flow = (SimBPDFlow) getFlowObject().getOutgoingFlows().get(flowIndex);
        getFlowObject().flowOut(token, getOutgoingToken(token), flow, true);
    }

    protected Histogram getXORHistogram() {
        if (xorHistogram == null) {
            List flows = getFlowObject().getOutgoingFlows();
            // One bucket per outgoing flow over 0 to the flow count, so bucket i lines up with
            // list index i.
            xorHistogram = new Histogram(new Range(0, flows.size()), flows.size());
            xorHistogram.setRandom(getSimulation().getRandom());
            int defaultIndex = -1;
            // Starts at 100 and loses each non-default percentage, leaving the remainder for the
            // default: flows at 30 and 50 leave 20; if they reach 100 or more, the default gets no
            // weight here.
            int defaultPercentage = 100;
            for (int i = 0; i < flows.size(); i++) {
                SimBPDFlow flow = (SimBPDFlow) flows.get(i);
                if (flow.isDefault()) {
                    defaultIndex = i;
                } else {
                    xorHistogram.setWeightingAt(i, flow.getPercentage());
                    defaultPercentage -= flow.getPercentage();
                }
            }
            // if we have a default index and it's weighting hasn't been set,
            // establish the default percentage
            if ((defaultIndex != -1) && (defaultPercentage > 0)) {
                xorHistogram.setWeightingAt(defaultIndex, defaultPercentage);
            }
        }
        return xorHistogram;
    }

    public boolean
    canEverProduceTokenOnFlow(ProcessInstance instance, Flow flow, Set excludedFlows) {
        // Flows that do not leave this gateway return false before the switch, which also keeps
        // indexOf in the XOR case from returning -1.
        if (!getFlowObject().getOutgoingFlows().contains(flow)) {
            return false;
        }
        switch(getType()) {
            case 1:
                return canEverProduceTokenOnFlowAND(instance, flow, excludedFlows);
            case 2:
                return canEverProduceTokenOnFlowOR(instance, flow, excludedFlows);
            case 3:
                return canEverProduceTokenOnFlowXOR(instance, flow, excludedFlows);
            default:
                assertion(false, "unknown split type: " + getType());
                return false;
        }
    }

    protected boolean
    canEverProduceTokenOnFlowAND(ProcessInstance instance, Flow flow, Set excludedFlows) {
        // Every outgoing flow can produce whenever a token can reach the gateway.
        return getFlowObject().getOutgoingFlows().contains(flow) && (getFlowObject().canTokenEverArrive(instance, excludedFlows));
    }

    protected boolean
    canEverProduceTokenOnFlowOR(ProcessInstance instance, Flow flow, Set excludedFlows) {
        SimBPDFlow defaultFlow = null;
        List flows = getFlowObject().getOutgoingFlows();
        // Set when a non-default flow has 100, which is drawn on every pass, so the default flow
        // can then never fire.
        boolean have100 = false;
        for (int i = 0; i < flows.size(); i++) {
            SimBPDFlow outFlow = (SimBPDFlow) flows.get(i);
            if (outFlow.isDefault()) {
                defaultFlow = outFlow;
            } else {
                int percentage = outFlow.getPercentage();
                // A 0 percentage is never drawn, so that flow never produces; any positive
                // percentage produces whenever a token can arrive.
                if (percentage == 0) {
                    if (flow == outFlow) {
                        return false;
                    }
                } else {
                    if (flow == outFlow) {
                        return getFlowObject().canTokenEverArrive(instance, excludedFlows);
                    }
                    if (percentage == 100) {
                        have100 = true;
                    }
                }
            }
        }
        // The default flow counts as reachable only if no non-default flow has 100.
        if ((flow == defaultFlow) && !have100) {
            return getFlowObject().canTokenEverArrive(instance, excludedFlows);
        }
        return false;
    }

    protected boolean
    canEverProduceTokenOnFlowXOR(ProcessInstance instance, Flow flow, Set excludedFlows) {
        List flows = getFlowObject().getOutgoingFlows();
        // A zero weight is never picked, which also covers a default flow left unweighted because
        // the other percentages reached 100.
        if (getXORHistogram().getWeightingAt(flows.indexOf(flow)) == 0) {
            return false;
        }
        return getFlowObject().canTokenEverArrive(instance, excludedFlows);
    }

    /**
     * Tracks a start and an immediate finish for the token, with both numeric finish arguments
     * zero.
     */
    protected void recordSplit(Token token) {
        getSimulation().getCurrentTime();
        trackFlowObjectStart(token);
        trackFlowObjectFinish(token, 0, 0);
    }
}
