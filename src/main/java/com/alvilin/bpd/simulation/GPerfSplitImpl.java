/*
 * Split worker for gateways that, when the gateway's settings element has a conditions child,
 * picks outgoing flows with script conditions evaluated against the process instance. An exclusive
 * gateway (type 3) takes the first non-default flow whose condition is true, or else the default
 * flow. An inclusive gateway (type 2) takes all flows whose condition is true, or else the default
 * flow. Conditions are keyed by the flow's bpmnId, and there must be one for each outgoing flow
 * except the default. If there are no settings, the gateway is of another type or condition
 * handling returns false, the inherited split behaviour runs.
 */
package com.alvilin.bpd.simulation;

import com.alvilin.simulation.Token;
import com.alvilin.simulation.bpd.GPerfSimSettings;
import com.alvilin.simulation.bpd.SimBPDFlow;
import com.alvilin.simulation.bpd.impl.worker.SplitImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Category;
import org.jdom.Element;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.JavaScriptException;
import org.mozilla.javascript.ScriptRuntime;

/**
 * GPerfSplitImpl is an implementation of split which will calculate the
 * conditions of gateways when running the Global Performance Simulation
 */
public class GPerfSplitImpl extends SplitImpl {

    private static final Category logger = Category.getInstance(GPerfSplitImpl.class);

    private GPerfSimSettings settings;

    /**
     * Constructor
     * @param type
     * @param settings
     */
    public GPerfSplitImpl(int type, GPerfSimSettings settings) {
        super(type);
        this.settings = settings;
    }

    /**
     * Start work and evaluate any conditions
     * @see com.alvilin.simulation.bpd.impl.worker.SplitImpl#startWork(com.alvilin.simulation.bpd.SimBPDFlow, com.alvilin.simulation.Token)
     */
    public void startWork(SimBPDFlow incomingFlow, Token token) {
        // Looks up settings with the same process id, process name and object id key as
        // GPerfSimBPDFlowObject.
        Element setting = settings.getFlowObjectSettings(getFlowObject().getBPDProcess().getProcessId(),
                getFlowObject().getBPDProcess().getName(),
                getFlowObject().getBpmnId().getObjectId());
        // type 3: exclusive gateway
        if (setting != null && getType() == 3) {
            Element conditions = setting.getChild("conditions");
            if (conditions != null) {
                // Returns only when the conditions routed the token; a false result falls through
                // to the inherited split.
                if (doConditionalXOR(token, conditions)) return;
            }
        }

        // type 2: inclusive gateway
        if (setting != null && getType() == 2) {
            Element conditions = setting.getChild("conditions");
            if (conditions != null) {
                if (doConditionalOR(token, conditions)) return;
            }
        }

        // Inherited split behaviour, reached whenever no conditions routed the token.
        super.startWork(incomingFlow, token);
    }

    /**
     * Evaluates the conditions of an Exclusive Gateway
     * goes out of the first true path
     *
     * @param token        the token to pass out
     * @param conditions   the conditions map for this gateway
     * @return             true if successfull
     */
    private boolean doConditionalXOR(Token token, Element conditions) {
        // Recorded before the checks below, so the split is recorded even when this returns false.
        recordSplit(token);

        List flows = getFlowObject().getOutgoingFlows();
        Map flowConditions = getConditionsByBpmnId(conditions);

        // One condition is needed per flow besides the default: 3 outgoing flows need 2
        // conditions, and 2 conditions with 4 flows fail here.
        if ((flows.size() - 1) != flowConditions.size()) { // minus 1 to ignore the default sequence flow
            logger.error("There is not the right amound of flow conditions " + flowConditions.size() + " comapred to flows " + flows.size() + ". Flow conditions will be ignored on " + getFlowObject().getName() + "!");
            return false;
        }

        // Flows are tried in list order, and the first true condition wins, so later conditions
        // are not evaluated.
        for (int i = 0; i < flows.size(); i++) {
            SimBPDFlow simBPDFlow = (SimBPDFlow) flows.get(i);
            if (!simBPDFlow.isDefault()) {
                if (flowConditions.containsKey(simBPDFlow.getBpmnId().getObjectId())) {
                    try {
                        // Entered here and exited in finally, around evaluateExpression, which
                        // enters and exits its own context as well.
                        Context.enter();
                                String script = (String) flowConditions.get(simBPDFlow.getBpmnId().getObjectId());
                                Object result = ((GPerfProcessInstance) token.getInstance()).evaluateExpression(script, Collections.EMPTY_MAP);
                                if (logger.isDebugEnabled()) {
                                    logger.debug("doConditionalXOR: condition '" + script + "'==" + ScriptRuntime.toBoolean(result) + ", values='" + ((GPerfProcessInstance) token.getInstance()).getValues() + "', result=" + result + " (" + result.getClass() + ")");
                                }
                        // Truth follows JavaScript rules, so results such as 0, an empty string or
                        // undefined count as false.
                        if (Context.toBoolean(result)) {
                            getFlowObject().flowOut(token, getOutgoingToken(token), simBPDFlow,
                                    true);
                            return true;
                        }
                    } catch (JavaScriptException e) {
                        // A failing script gives up on the conditions for this token, and
                        // startWork falls back to the inherited split.
                        logger.error("Flow condition " + flowConditions.get(simBPDFlow.getBpmnId().getObjectId()) + " FAILED on " + getFlowObject().getName() + "!" + e, e);
                        return false;
                    } finally {
                        Context.exit();
                    }
                } else {
                    // A non-default flow without a condition is possible even after the count
                    // check, when a condition names some other bpmnId.
                    logger.error("No flow condition found for BpmnId " + simBPDFlow.getBpmnId().getObjectId());
                    return false;
                }
            }
        }

        // No condition was true, so the token leaves through the first flow marked default.
        for (int i = 0; i < flows.size(); i++) {
            SimBPDFlow simBPDFlow = (SimBPDFlow) flows.get(i);
            if (simBPDFlow.isDefault()) {
                getFlowObject().flowOut(token, getOutgoingToken(token), simBPDFlow, true);
                return true;
            }
        }
        // Without a default flow this returns false and startWork runs the inherited split.
        logger.error("No default line found");
        return false;
    }

    /**
     * Evaluates the conditions of an Inclusive Gateway
     * goes out of the all true paths
     *
     * @param token
     * @param conditions
     * @return true if successful
     */
    protected boolean doConditionalOR(Token token, Element conditions) {

        SimBPDFlow defaultFlow = null;
        List flows = getFlowObject().getOutgoingFlows();
        Map flowConditions = getConditionsByBpmnId(conditions);

        if ((flows.size() - 1) != flowConditions.size()) { // minus 1 to ignore the default sequence flow
            logger.error("There is not the right amound of flow conditions " + flowConditions.size() + " comapred to flows " + flows.size() + ". Flow conditions will be ignored on " + getFlowObject().getName() + "!");
            return false;
        }

        // Gathers every non-default flow whose condition is true.
        List outFlows = new ArrayList(flows.size());
        for (int i = 0; i < flows.size(); i++) {
            SimBPDFlow simBPDFlow = (SimBPDFlow) flows.get(i);
            if (!simBPDFlow.isDefault()) {
                if (flowConditions.containsKey(simBPDFlow.getBpmnId().getObjectId())) {
                    try {
                        Context.enter();
                        String script = (String) flowConditions.get(simBPDFlow.getBpmnId().getObjectId());
                        Object result = ((GPerfProcessInstance) token.getInstance()).evaluateExpression(script, Collections.EMPTY_MAP);
                        if (logger.isDebugEnabled()) {
                            logger.debug("doConditionalOR: condition '" + script + "'==" + ScriptRuntime.toBoolean(result) + ", values='" + ((GPerfProcessInstance) token.getInstance()).getValues() + "', result=" + result + " (" + result.getClass() + ")");
                        }
                        // Unlike the exclusive case, every condition is evaluated, even after one
                        // was true.
                        if (Context.toBoolean(result))
                            outFlows.add(simBPDFlow);

                    } catch (JavaScriptException e) {
                        logger.error("Flow condition " + flowConditions.get(simBPDFlow.getBpmnId().getObjectId()) + " FAILED on " + getFlowObject().getName() + "!" + e, e);
                        return false;
                    } finally {
                        Context.exit();
                    }
                } else {
                    logger.error("No flow condition found for BpmnId " + simBPDFlow.getBpmnId().getObjectId());
                    return false;
                }
            }
        }
        // Recorded only after every condition has evaluated without error, unlike the exclusive
        // case, which records first.
        recordSplit(token);

        // With no true condition the first default flow is used; if there is none, flowOut gets an
        // empty list.
        if (outFlows.size() == 0) {
            for (int i = 0; i < flows.size(); i++) {
                SimBPDFlow simBPDFlow = (SimBPDFlow) flows.get(i);
                if (simBPDFlow.isDefault()) {
                    outFlows.add(simBPDFlow);
                    break;
                }
            }
        }
        // One flowOut call sends the token out on all chosen flows together.
        getFlowObject().flowOut(token, getOutgoingToken(token), outFlows, true);
        return true;
    }

    /**
     * get the flow conditions mapped to their bpmn ids
     *
     * @param conditions   the conditions elements containing the flow conditions children
     * @return             a map with key = bpmnId and value = the scripted condition
     */
    private Map getConditionsByBpmnId(Element conditions) {
        // Condition elements without a bpmnId are skipped, and a repeated bpmnId keeps the last
        // text, so either case shrinks the map and can fail the count check.
        Map conditionsByBpmnId = new HashMap();
        List flowConditions = conditions.getChildren("condition");
        for (int i = 0; i < flowConditions.size(); i++) {
            Element flowCondition = (Element) flowConditions.get(i);
            String bpmnId = flowCondition.getAttributeValue("bpmnId");
            if (bpmnId != null)
                conditionsByBpmnId.put(bpmnId, flowCondition.getText());
        }
        return conditionsByBpmnId;

    }

}
