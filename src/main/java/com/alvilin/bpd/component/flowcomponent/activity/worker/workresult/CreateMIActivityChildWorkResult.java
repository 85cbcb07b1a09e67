/*
 * Expands an activity node into multiple child instances. execute gives the node a new
 * MIActivityNetState sized for numberToCreate. It then creates that many child execution nodes
 * under it, each with its own token from that net state and a counter offset by
 * counterToStartFrom. isJobCompleted returns false, so this result does not report the parent node
 * as finished.
 */
package com.alvilin.bpd.component.flowcomponent.activity.worker.workresult;

import com.alvilin.bpd.component.flowcomponent.activity.worker.BPDActivityWorker;
import com.alvilin.bpd.component.flowcomponent.activity.worker.MIActivityNetState;
import com.alvilin.bpd.model.runtime.BPDFlowObject;
import com.alvilin.bpd.runtime.engine.BPDExecutionContext;
import com.alvilin.bpd.runtime.engine.BPDExecutionTreeNode;
import com.alvilin.bpd.runtime.engine.BPDToken;
import com.alvilin.bpd.runtime.engine.FlowObjectExecutionTreeNode;
import com.alvilin.bpd.runtime.engine.NetState;
import com.alvilin.bpd.runtime.engine.WorkResult;
import com.alvilin.core.AlraNoException;

import org.apache.log4j.Category;

public class CreateMIActivityChildWorkResult implements WorkResult {

    private static final Category logger = Category.getInstance(CreateMIActivityChildWorkResult.class);

    private final int numberToCreate;
    private final int counterToStartFrom;

    public CreateMIActivityChildWorkResult(int numberToCreate, int counterToStartFrom) {
        this.numberToCreate = numberToCreate;
        this.counterToStartFrom = counterToStartFrom;
    }

    public boolean isJobCompleted() {
        return false;
    }

    public void execute(BPDExecutionContext executionContext,
            BPDExecutionTreeNode treeNode) throws AlraNoException {
        if (logger.isDebugEnabled())
            logger.debug("BEGIN: execute(), treeNode = " + treeNode);

        BPDFlowObject flowObject = treeNode.getFlowObject();
        NetState newParentNetState = new MIActivityNetState((FlowObjectExecutionTreeNode)treeNode, flowObject, numberToCreate);
        // The net state must be installed first, because each child's token is created from it.
        treeNode.setNetState(newParentNetState);

        // With numberToCreate 0, the net state is still replaced but no children are made.
        for (int i=0; i < numberToCreate; i++) {
            BPDToken token = newParentNetState.createToken(flowObject.getBpmnId());
            FlowObjectExecutionTreeNode job =
                new FlowObjectExecutionTreeNode(treeNode, flowObject.getBpmnId(), token);
            ((BPDActivityWorker)job.getWorker()).setLoopStep(true);
            ((BPDActivityWorker)job.getWorker()).setIgnoreMIData(true);
            // Counters run upward from counterToStartFrom; for example, 3 children starting from 2
            // get counters 2, 3 and 4.
            job.setCounter(i + counterToStartFrom);
        }
    }
}
