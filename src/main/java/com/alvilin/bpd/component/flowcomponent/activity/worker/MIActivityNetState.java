/*
 * Holds the runtime state of a multi-instance activity while its instances run. It records the
 * tokens it creates and a cancellation flag. Lane owners, execution counts and the last user are
 * read from and written to the parent tree node's net state, so all instances share them. When an
 * instance completes, its token is dropped; unless the state is cancelled, the activity's worker
 * decides whether the parent continues with the next flow objects. If it does and the activity is
 * set to cancel remaining instances, the job of the node is cancelled. Only the instance count is
 * written to XML.
 */
package com.alvilin.bpd.component.flowcomponent.activity.worker;

import com.alvilin.bpd.component.flowcomponent.activity.model.BPDActivity;
import com.alvilin.bpd.component.flowcomponent.common.worker.BPDFlowComponentWorkerContext;
import com.alvilin.bpd.model.bpmn.BpmnObjectId;
import com.alvilin.bpd.model.runtime.BPDFlowObject;
import com.alvilin.bpd.runtime.engine.BPDExecutionContext;
import com.alvilin.bpd.runtime.engine.BPDToken;
import com.alvilin.bpd.runtime.engine.FlowObjectExecutionTreeNode;
import com.alvilin.bpd.runtime.engine.NetState;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.XMLUtilities;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

/**
 * The runtime representation while a multi-instance activity is executing.
 */
public class MIActivityNetState implements NetState {

	private static final long serialVersionUID = -3067587026118750838L;

	private final FlowObjectExecutionTreeNode treeNode;
    private final int numberOfInstances;
    /**
     * Tokens are added by createToken and removed by flowObjectInstanceCompleted. getTokens
     * returns this same list, so callers see it, and can change it, live.
     */
    private List tokens;

    /**
     * Once set to true, completing instances only drop their tokens and no longer advance the
     * parent.
     */
    private boolean isCancelled = false;

    public MIActivityNetState(FlowObjectExecutionTreeNode treeNode, BPDFlowObject bpdFlowObject, int numberOfInstances) {
        this.treeNode = treeNode;
        this.numberOfInstances = numberOfInstances;
        this.tokens = new ArrayList();
    }

    /**
     * For activities, don't do anything here.
     * @return null
     */
    public Map tryToEnableFlowObjects() throws AlraNoException {
        return null;
    }

    /**
     * The instance id and a new token id come from the execution context found through the tree
     * node. The token is recorded before it is returned.
     */
    public BPDToken createToken(BpmnObjectId locationId) {
        BPDExecutionContext execContext = treeNode.findBPDExecutionContext();
        BPDToken token = new BPDToken(execContext.getInstanceId(), execContext.generateTokenId(), locationId);
        tokens.add(token);
        return token;
    }

    public void flowObjectInstanceCompleted(BPDToken token, boolean produceNewTokens) throws AlraNoException {
        BPDActivityWorker worker = (BPDActivityWorker) treeNode.getWorker();
        BPDFlowComponentWorkerContext workerContext = treeNode.createWorkerContext(null);
        // The token is removed before the cancellation check, so a cancelled state still drops it.
        // A token that is not in the list leaves the list unchanged.
        tokens.remove(token);
        if (!isCancelled) {
            BPDActivity activity = (BPDActivity) treeNode.getFlowObject().getComponent();
            boolean needtoContinueWithNextActivities = worker.childWillProduceToken(workerContext, activity);
            // Continue in the parent only when the worker reports that this child produces a token
            if (needtoContinueWithNextActivities) {
                // The completing token is handed to the parent's net state, which carries the flow
                // on past this activity.
                treeNode.getParent().findNetState().continueWithTheNextFlowObjects(token);

                // getCancelRemainingInstances is a Boolean. The null check comes before unboxing,
                // so null counts as false instead of throwing a NullPointerException.
                if(activity.getCancelRemainingInstances() != null && activity.getCancelRemainingInstances() == true) {
                    // This runs only after the token has been handed to the parent, and only when
                    // the worker reported that a token is produced.
                    workerContext.getBPDExecutionTreeNode().cancelJob();
                }
            }
        }
    }

    public void continueWithTheNextFlowObjects(BPDToken token) throws AlraNoException {
        // Any call fails. Completion of an instance goes through flowObjectInstanceCompleted
        // instead.
        throw new RuntimeException("ActivityNetState.continueWithTheNextFlowObjects() should NOT be used");
    }

    public BigDecimal getLaneOwner(BpmnObjectId laneObjectId) {
        return treeNode.getParent().findNetState().getLaneOwner(laneObjectId);
    }

    public void setLaneOwner(BpmnObjectId laneObjectId, BigDecimal user) {
        treeNode.getParent().findNetState().setLaneOwner(laneObjectId, user);
    }

    public int getExecutionCount(BpmnObjectId flowObjectId) {
        return treeNode.getParent().findNetState().getExecutionCount(flowObjectId);
    }

    public void incrementExecutionCount(BpmnObjectId flowObjectId) {
        treeNode.getParent().findNetState().incrementExecutionCount(flowObjectId);
    }

    public BigDecimal getLastUser() {
        return treeNode.getParent().findNetState().getLastUser();
    }

    /**
     * The output holds only numberOfInstances; the tokens and the cancelled flag are not included.
     */
    public Element toXML() {
        Element element = new Element("activity-net-state");
        element.addContent(XMLUtilities.createElementWithText("number-of-instances", String.valueOf(numberOfInstances)));
        return element;
    }

    public List getTokens() {
        return this.tokens;
    }

    public void setCancelled(boolean b) {
        this.isCancelled = b;
    }
}
